package com.vellania.camera;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;

/**
 * 图片与相机分辨率工具
 */
public class ImageTools {

	/**
	 * 解码图片时的 inSampleSize(2 的幂): 先取使像素数不超过 aMaxNumOfPixels 的最小值,
	 * 再在短边不小于 aMinSideLength 的前提下尽量缩小; -1 表示该项不限。aOptions 里是图片的原始宽高
	 */
	public static int computeSampleSize(BitmapFactory.Options aOptions, int aMinSideLength, int aMaxNumOfPixels) {
		double tPixels = (double) aOptions.outWidth * aOptions.outHeight;
		int tShortSide = Math.min(aOptions.outWidth, aOptions.outHeight);
		int ret = 1;
		while (aMaxNumOfPixels != -1 && tPixels / ((double) ret * ret) > aMaxNumOfPixels) {
			ret <<= 1;
		}
		while (aMinSideLength != -1 && tShortSide / (ret * 2) >= aMinSideLength) {
			ret <<= 1;
		}
		return ret;
	}

	/** 相机支持的预览尺寸中与 aScreenResolution 最接近的一个(相机尺寸是横向的, 比较时按横向) */
	public static Point getCameraResolution(Camera.Parameters aParameters, Point aScreenResolution) {
		int tScreenLong = Math.max(aScreenResolution.x, aScreenResolution.y);
		int tScreenShort = Math.min(aScreenResolution.x, aScreenResolution.y);
		Camera.Size tSize = aParameters.getPreviewSize();
		int tBestDiff = Integer.MAX_VALUE;
		for (Camera.Size t : aParameters.getSupportedPreviewSizes()) {
			int tDiff = Math.abs(t.width - tScreenLong) + Math.abs(t.height - tScreenShort);
			if (tDiff < tBestDiff) {
				tBestDiff = tDiff;
				tSize = t;
			}
		}
		return new Point(tSize.width, tSize.height);
	}
}
