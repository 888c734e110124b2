package com.vellania.camera;

import android.hardware.Camera;

import java.util.List;

/**
 * 相机预览尺寸选择
 */
public class CameraTools {

	private static final float RATE_TOLERANCE = 0.05f;
	private static CameraTools mInstance = null;

	public static CameraTools getInstance() {
		if (mInstance == null) {
			mInstance = new CameraTools();
		}
		return mInstance;
	}

	/**
	 * 在宽高比(长边/短边)与 aRate 相差不超过 0.05 的尺寸中, 取短边不小于 aMinWidth 的最小一个;
	 * 都小于 aMinWidth 时取其中最大的; 没有比例合适的尺寸时返回 null
	 */
	public Camera.Size getPreviewSize(List<Camera.Size> aSizes, int aMinWidth, float aRate) {
		Camera.Size tBigEnough = null;
		Camera.Size tLargest = null;
		for (Camera.Size t : aSizes) {
			float tRate = (float) Math.max(t.width, t.height) / Math.min(t.width, t.height);
			if (Math.abs(tRate - aRate) > RATE_TOLERANCE) {
				continue;
			}
			int tShort = Math.min(t.width, t.height);
			if (tShort >= aMinWidth && (tBigEnough == null || tShort < Math.min(tBigEnough.width, tBigEnough.height))) {
				tBigEnough = t;
			}
			if (tLargest == null || tShort > Math.min(tLargest.width, tLargest.height)) {
				tLargest = t;
			}
		}
		return tBigEnough != null ? tBigEnough : tLargest;
	}
}
