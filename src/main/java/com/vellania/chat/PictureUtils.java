package com.vellania.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.vellania.camera.ImageTools;

import java.io.IOException;

/**
 * 聊天图片: 发送前的缩小与摆正, 消息列表里的缩略图
 */
public class PictureUtils {

	/** 发送和裁剪用的图片长边不超过这个像素数 */
	private static final int MAX_SIDE = 1024;
	private static final int THUMBNAIL_SIDE = 240;

	/** 读入图片, 长边缩到 1024 像素以内, 再按拍摄方向(EXIF)转正; 读不出时返回 null */
	public static Bitmap revitionImage(String aPath) throws IOException {
		BitmapFactory.Options tOptions = new BitmapFactory.Options();
		tOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aPath, tOptions);
		int tLongSide = Math.max(tOptions.outWidth, tOptions.outHeight);
		tOptions.inSampleSize = 1;
		while (tLongSide / (tOptions.inSampleSize * 2) >= MAX_SIDE) {
			tOptions.inSampleSize *= 2;
		}
		tOptions.inJustDecodeBounds = false;
		Bitmap tBitmap = BitmapFactory.decodeFile(aPath, tOptions);
		if (tBitmap == null) {
			return null;
		}
		Matrix tMatrix = new Matrix();
		float tScale = (float) MAX_SIDE / Math.max(tBitmap.getWidth(), tBitmap.getHeight());
		if (tScale < 1) {
			tMatrix.postScale(tScale, tScale);
		}
		int tDegree = getExifDegree(new ExifInterface(aPath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL));
		tMatrix.postRotate(tDegree);
		if (tMatrix.isIdentity()) {
			return tBitmap;
		}
		Bitmap ret = Bitmap.createBitmap(tBitmap, 0, 0, tBitmap.getWidth(), tBitmap.getHeight(), tMatrix, true);
		if (ret != tBitmap) {
			tBitmap.recycle();
		}
		return ret;
	}

	/** 消息列表里显示的缩略图 */
	public static Bitmap createImageThumbnail(String aPath) {
		BitmapFactory.Options tOptions = new BitmapFactory.Options();
		tOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aPath, tOptions);
		tOptions.inSampleSize = ImageTools.computeSampleSize(tOptions, -1, THUMBNAIL_SIDE * THUMBNAIL_SIDE);
		tOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(aPath, tOptions);
	}

	private static int getExifDegree(int aOrientation) {
		switch (aOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}
}
