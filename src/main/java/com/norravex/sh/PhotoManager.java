/*
 * Turns the result of a camera, gallery or crop activity into messages for the Unity object
 * "GameMain". A cancelled result always sends CandleShowPhoto with an empty string. Otherwise
 * requestCode picks the branch: the image is decoded from a file path, from the gallery URI or
 * from the crop output, then sent Base64-encoded as ShowPhoto, SaveMiniPhoto or ShowPhotoPlus. The
 * two CUT_PLUS codes send nothing and instead hand the image URI to MainActivity.startPhotoZoom,
 * while PIC_CUT_RESULT reads the cropped file from cutImagePath.
 */
package com.norravex.sh;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PhotoManager {

    /**
     * @param mainAcitvity 裁切需要呼叫MainActivity
     */
    public static void  HandlePhoto(
            int requestCode
            , int resultCode
            , Intent data
            , String PhotoPath
            , ContentResolver cResolver
            , String cutImagePath
            , MainActivity mainAcitvity
    ) {
        // Only RESULT_CANCELED counts as a cancel. Any other result code goes on to the
        // request-code checks, each of which is tested on its own rather than as an else chain.
        if (resultCode == Activity.RESULT_CANCELED) {
            UnityPlayer.UnitySendMessage("GameMain","CandleShowPhoto","");
        } else {

            //透過相機所拍的原比例照片
            if (requestCode == MainActivity.PIC_TAKE_PHOTO) {

                // The raw camera file path is sent first. Then the same file is decoded twice with
                // the same quality argument of 55: once at 500 by 750, sent as ShowPhoto, and once
                // at 60 by 80, sent as SaveMiniPhoto.
                UnityPlayer.UnitySendMessage("GameMain", "GetPath", PhotoPath);

				Bitmap bm =  PhotoUtil.getImageFromPath(PhotoPath, 55, 500f, 750f);
				Bitmap bmSmall =  PhotoUtil.getImageFromPath(PhotoPath, 55, 60f, 80f);

                UnityPlayer.UnitySendMessage("GameMain", "ShowPhoto", PhotoUtil.getBitmapStrBase64(bm));
                UnityPlayer.UnitySendMessage("GameMain", "SaveMiniPhoto", PhotoUtil.getBitmapStrBase64(bmSmall));
            }

            //從相簿選取的原比例照片
            if (requestCode == MainActivity.PIC_TAKE_PICK) {

				Bitmap bm = null;


				//照片的原始資源地址
				Uri originalUri = data.getData();

				// The gallery URI is resolved to a file path through the DATA column. With no
				// cursor, no row or no DATA value, the image is instead decoded from the URI
				// through the resolver.
				Cursor cursor = cResolver.query(originalUri,null,null,null,null);
				if(cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0 && !cursor.isNull(cursor.getColumnIndex(MediaStore.Images.Media.DATA))) {
				    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				    cursor.close();

                    bm = PhotoUtil.getImageFromPath(path, 55, 500f, 750f);
                    Bitmap bmSmall = PhotoUtil.getImageFromPath(path, 55, 60f, 80f);
                    UnityPlayer.UnitySendMessage("GameMain", "ShowPhoto", PhotoUtil.getBitmapStrBase64(bm));
                    UnityPlayer.UnitySendMessage("GameMain", "SaveMiniPhoto", PhotoUtil.getBitmapStrBase64(bmSmall));
                }else {
                    if(cursor != null) cursor.close();

                    try {
                        //使用ContentProvider通過URI獲取原始圖片
                        bm = MediaStore.Images.Media.getBitmap(cResolver, originalUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    if (bm != null) {

                        // In this fallback, no ShowPhoto or SaveMiniPhoto message is sent from
                        // here; the decoded bitmap is only passed to YaSuoPicThread, which is
                        // started as a new thread.
                        new YaSuoPicThread(bm).start();

                    }
                }
            }

            //透過相機所拍照片後 進行裁切頭像
            int sigHeight 		= PhotoUtil.GetHeight();
            int sigWidth 		= PhotoUtil.GetWidth();
            int sigCompress 	= PhotoUtil.GetCompress();
            if (requestCode == MainActivity.PIC_TAKE_PHOTO_PLUS) {
                UnityPlayer.UnitySendMessage(
                        "GameMain"
                        , "ShowPhotoPlus"
                        , PhotoUtil.getBitmapStrBase64(
                                PhotoUtil.getImageFromPath(
                                        PhotoPath
                                        ,sigCompress
                                        ,sigHeight
                                        ,sigWidth)));
            }

            //從相簿選取照片後 進行裁切頭像
            if (requestCode == MainActivity.PIC_TAKE_PICK_PLUS) {

				Bitmap bm = null;
				//照片的原始資源地址
				Uri originalUri = data.getData();

				// Same path lookup as the plain gallery case. Here, though, the fallback bitmap
				// from the URI is sized with compBitmap using the same height and width and sent
				// directly rather than through a thread.
				Cursor cursor = cResolver.query(originalUri,null,null,null,null);
				if(cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0 && !cursor.isNull(cursor.getColumnIndex(MediaStore.Images.Media.DATA))) {
				    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				    cursor.close();
                    UnityPlayer.UnitySendMessage(
                            "GameMain"
                            , "ShowPhotoPlus"
                            ,PhotoUtil.getBitmapStrBase64(
                                    PhotoUtil.getImageFromPath(
                                            path
                                            ,sigCompress
                                            ,sigHeight
                                            ,sigWidth)));
                }else {
                    if(cursor != null) cursor.close();
                    try {
                        //使用ContentProvider通過URI獲取原始圖片
                        bm = MediaStore.Images.Media.getBitmap(cResolver, originalUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bm != null) {

                        UnityPlayer.UnitySendMessage(
                                "GameMain"
                                , "ShowPhotoPlus"
                                , PhotoUtil.getBitmapStrBase64(
                                        PhotoUtil.compBitmap(
                                                bm,
                                                sigHeight,
                                                sigWidth)
                                )
                        );

                    }
                }
            }

            //透過相機所拍照片後進入裁剪頁面
            if (requestCode == MainActivity.PIC_TAKE_PHOTO_CUT_PLUS) {

                //得到图片的絕對路徑
                Uri picUri = Uri.fromFile(new File(PhotoPath));

                // A file URI is built from the camera path, so the crop step receives a URI in
                // both the camera case and the gallery case.
                mainAcitvity.startPhotoZoom(picUri,sigHeight,sigWidth); //裁切需要呼叫MainActivity
            }

            //從相簿選取照片後進入裁剪頁面
            if (requestCode == MainActivity.PIC_TAKE_PICK_CUT_PLUS) {
                //得到图片的URI
                Uri originalUri = data.getData();

                // The gallery URI is passed unchanged; no path lookup is done before cropping.
                mainAcitvity.startPhotoZoom(originalUri,sigHeight,sigWidth); //裁切需要呼叫MainActivity
            }

            //裁切完畢後進入
            if (requestCode == MainActivity.PIC_CUT_RESULT) {

                //得到图片的絕對路徑
                File cutImageFile = new File(cutImagePath);
                //從絕對路徑中 解析出Bitmap
                android.graphics.Bitmap bitmap = null;
                try {
                    // A missing crop file leaves bitmap null, as does a stream the decoder cannot
                    // read, and both outcomes are reported the same way as a cancel.
                    bitmap = BitmapFactory.decodeStream(cResolver.openInputStream(Uri.fromFile(cutImageFile))); //通過InputStream 來解析圖片
                } catch (FileNotFoundException e) { }

                if(bitmap == null){
                    UnityPlayer.UnitySendMessage("GameMain","CandleShowPhoto","");
                }else{

                    UnityPlayer.UnitySendMessage("GameMain","ShowPhotoPlus",PhotoUtil.getBitmapStrBase64(bitmap));
                }

            }


        }
    }
}
