/*
 * A single shared instance looks up images by url in three tiers: memory, then local files, then
 * the network. A local-file hit is copied into memory. Network downloads go through
 * DalleRioImageNetCacheUtil, which writes them back to both tiers. Every tier uses the same key:
 * the url's md5 plus its file extension.
 */
package com.dallerio.android.utils;

import android.graphics.Bitmap;

import com.dallerio.android.GaeaConfig;
import com.dallerio.android.DalleRioUtil;

public class DalleRioImageUtil {
    private static final String TAG = "DalleRioImageUtil";
    
    /**
     * Computed when the class loads, so GaeaConfig must already hold a context before this class
     * is first used.
     */
    public static final String IMAGE_CACHE_DIR = GaeaConfig.getContext().getExternalCacheDir().getAbsolutePath();
    
    private static DalleRioImageUtil instance = null;
    private DalleRioImageLocalCacheUtil imageLocalCacheUtil = new DalleRioImageLocalCacheUtil();
    private DalleRioImageLruCacheUtils lruCacheUtils = new DalleRioImageLruCacheUtils();
    private DalleRioImageNetCacheUtil imageNetCacheUtil = new DalleRioImageNetCacheUtil(this.imageLocalCacheUtil, this.lruCacheUtils);
    
    private DalleRioImageUtil() {
    }
    
    /**
     * Created on the first call and reused afterwards.
     */
    public static DalleRioImageUtil getInstance() {
	if (instance == null) {
	    instance = new DalleRioImageUtil();
	}
	return instance;
    }
    
    /**
     * Checks the caches only and never downloads; it returns null for a null or empty url or when
     * both tiers miss.
     */
    public Bitmap getLocalImage(String imageUrl){
        Bitmap bitmap =null;
	//1 内存缓存
	if (imageUrl!=null && !imageUrl.isEmpty()){
	    String bitName = getImageName(imageUrl);
	    DalleRioLogUtil.i(TAG, "imageUrl1====" + imageUrl);
	    DalleRioLogUtil.i(TAG, "bitName1====" + bitName);
	    DalleRioLogUtil.i(TAG, "imagePath1====" + IMAGE_CACHE_DIR);
	    bitmap = lruCacheUtils.getBitmapFromMemCache(bitName);
	    if (bitmap!=null){
		DalleRioLogUtil.i(TAG, "从内存获取的图片1");
	    }else {
		//本地缓存
		bitmap =DalleRioImageLocalCacheUtil.getBitmapFromLocal(bitName);
		if (bitmap!=null){
		    DalleRioLogUtil.i(TAG, "从本地获取的图片1");
		    // A disk hit is promoted to memory so the next lookup skips the file read.
		    lruCacheUtils.addBitmapToMemoryCache(bitName, bitmap);
		}
	    }
	}
	return bitmap;
    }
    
    /**
     * A cached image reaches the callback immediately on this thread, while a miss reaches it
     * later from the download task; a null or empty url never calls it.
     */
    public void getLocalImage(String imageUrl, InterfaceBitmap interfaceBitmap){
	Bitmap LocalBitmap = null;
	if (imageUrl!=null &&!imageUrl.isEmpty()){
	    LocalBitmap = getLocalImage(imageUrl);
	    if (LocalBitmap!=null){
		interfaceBitmap.getDataOfBitmap(imageUrl, LocalBitmap);
	    } else {
		DalleRioLogUtil.i(TAG, "从网络获取的图片2");
		getNetImage(imageUrl, interfaceBitmap);
	    }
	}
     }

    /**
     * Used for preloading: it downloads only on a cache miss, and the result is cached without any
     * callback.
     */
    public void initImageCache( String imageUrl){
        if (getLocalImage(imageUrl)==null){
            getNetImage(imageUrl);
        }
    }
    private void getNetImage(String imageUrl,InterfaceBitmap interfaceBitmap){
        imageNetCacheUtil.getBitmapFromNet(imageUrl, interfaceBitmap);
    }
    private void getNetImage(String imageUrl){
        imageNetCacheUtil.getBitmapFromNet(imageUrl);
    }
    public String getImageName(String imageUrl){
        String bitName =null;
        // An empty url yields a null name, which callers treat as "do not cache".
        if (!DalleRioStringUtil.isEmpty(imageUrl)){
            String  fileType =imageUrl.substring(imageUrl.lastIndexOf("."),imageUrl.length());
            DalleRioLogUtil.i(TAG, "fileType====" + fileType);
            bitName =DalleRioUtil.md5(imageUrl) + fileType;
        }
        return bitName;
    }
}
