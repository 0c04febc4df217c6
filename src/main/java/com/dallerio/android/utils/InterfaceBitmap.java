/*
 * Callback that hands back a bitmap together with its identifying string.
 */
package com.dallerio.android.utils;

import android.graphics.Bitmap;

/**
 * 获取bitmap及其识别码的回调
 * 
 */
public interface InterfaceBitmap {
	public void getDataOfBitmap(String str,Bitmap bitmap);
}
