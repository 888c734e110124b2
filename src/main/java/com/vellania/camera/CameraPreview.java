package com.vellania.camera;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vellania.util.BFLOG;

import java.io.IOException;

/**
 * 相机预览: 创建时打开相机(打不开时抛出异常), 竖屏显示, stop() 关闭相机
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	/** FitToParent: 按父布局给的大小显示, 预览尺寸按视图的宽高比选择 */
	public static enum LayoutMode {
		FitToParent
	}

	private static final String TAG = "CameraPreview";
	private Camera mCamera = null;

	public CameraPreview(Activity aActivity, int aCameraId, LayoutMode aLayoutMode) {
		super(aActivity);
		mCamera = Camera.open(aCameraId);
		getHolder().addCallback(this);
	}

	public Camera getCamera() {
		return mCamera;
	}

	public void stop() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder aHolder) {
		try {
			if (mCamera != null) {
				mCamera.setPreviewDisplay(aHolder);
			}
		} catch (IOException e) {
			BFLOG.e(TAG, "setPreviewDisplay: " + e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight) {
		if (mCamera == null || aWidth == 0 || aHeight == 0) {
			return;
		}
		mCamera.stopPreview();
		Camera.Parameters tParameters = mCamera.getParameters();
		int tShort = Math.min(aWidth, aHeight);
		float tRate = (float) Math.max(aWidth, aHeight) / tShort;
		Camera.Size tSize = CameraTools.getInstance().getPreviewSize(tParameters.getSupportedPreviewSizes(), tShort, tRate);
		if (tSize != null) {
			tParameters.setPreviewSize(tSize.width, tSize.height);
		} else {
			Point tPoint = ImageTools.getCameraResolution(tParameters, new Point(aWidth, aHeight));
			tParameters.setPreviewSize(tPoint.x, tPoint.y);
		}
		mCamera.setParameters(tParameters);
		// 相机图像是横向的, 竖屏显示要转 90 度
		mCamera.setDisplayOrientation(90);
		mCamera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder aHolder) {
		stop();
	}
}
