/*
 * Downloads images over HTTP on an AsyncTask background thread, then on the UI thread passes the
 * result to an optional callback. When decoding succeeds, the bitmap is also stored in the memory
 * and disk caches given to the constructor. Both caches use the key from
 * DalleRioImageUtil.getImageName. The callback receives null on any failure.
 */
package com.dallerio.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DalleRioImageNetCacheUtil {

    private static final String TAG = "DalleRioImageNetCacheUtil";

    private DalleRioImageLocalCacheUtil mLocalCacheUtils;
    private DalleRioImageLruCacheUtils mMemoryCacheUtils;

    /**
     * DalleRioImageUtil passes in its own cache instances, so downloads fill the same caches its
     * lookups read.
     */
    public DalleRioImageNetCacheUtil(DalleRioImageLocalCacheUtil mLocalCacheUtils, DalleRioImageLruCacheUtils mMemoryCacheUtils) {
        this.mLocalCacheUtils = mLocalCacheUtils;
        this.mMemoryCacheUtils = mMemoryCacheUtils;
    }

    /**
     * Each call starts a new task, so two requests for the same url download it twice.
     */
    public void getBitmapFromNet(String url, InterfaceBitmap interfaceBitmap) {
        new BitmapTask(interfaceBitmap).execute(url);
    }

    /**
     * The variant without a callback is used for preloading, where only the cache side effect
     * matters.
     */
    public void getBitmapFromNet(String url) {
        DalleRioLogUtil.i(TAG, "getBitmapFromNet url====" + url);
        new BitmapTask(null).execute(url);
    }

    /**
     * Returns null for a non-200 response or an IOException; the connect and read timeouts are 50
     * s each.
     */
    private Bitmap downLoadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection conn=null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() != 200) {
                return bitmap;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each side and ARGB_4444 uses 2 bytes per pixel, so an
            // 800x600 image decodes to 400x300, which is 240,000 bytes instead of 1,920,000 at
            // full size in ARGB_8888.
            options.inSampleSize = 2;
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            // The return value is computed before the finally block runs, so the stream is fully
            // decoded before disconnect; decodeStream yields null for data that is not an image.
            return BitmapFactory.decodeStream(conn.getInputStream(), null, options);
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    class BitmapTask extends AsyncTask<Object, Void, Bitmap> {
        private String url;
        // each download answers its own caller
        private InterfaceBitmap interfaceBitmap;

        BitmapTask(InterfaceBitmap interfaceBitmap) {
            this.interfaceBitmap = interfaceBitmap;
        }

        @Override
        protected Bitmap doInBackground(Object[] params) {
            // Kept in a field because onPostExecute needs the url both for the callback and for
            // the cache key.
            url = (String) params[0];
            DalleRioLogUtil.i(TAG, "DalleRioImageNetCacheUtil url====" + url);
            return downLoadBitmap(url);
        }

        @Override
        protected void onProgressUpdate(Void[] values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The callback runs before caching and is also called with a null result.
            try {
                if (interfaceBitmap != null) {
                    interfaceBitmap.getDataOfBitmap(url, result);
                }
                if (result != null) {
                    System.out.println("从网络缓存图片啦.....");
                    String bitName = DalleRioImageUtil.getInstance().getImageName(url);
                    // A null name, which comes from an empty url, skips both caches.
                    if (bitName!=null){
                        mMemoryCacheUtils.addBitmapToMemoryCache(bitName, result);
                        mLocalCacheUtils.setBitmapToLocal(bitName, result);
                    }
                }
            }catch (Exception e){
                e.getStackTrace();
            }
        }
    }

}
