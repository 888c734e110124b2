package com.midatra.video;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.midatra.main.R;
import com.vellania.chat.ChatUtils;
import com.vellania.filter.FilterActivity;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.StoreDetail;
import com.vellania.share.ShareTextActivity;
import com.vellania.util.BFLOG;
import com.vellania.util.T;
import com.vellania.util.VellaniaDialog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发分享的第一步：拍照或录像（android.hardware.Camera 预览，MediaRecorder 录像）。
 * 照片裁成正方形后交给 FilterActivity（needfilter 为 false 时直接交给 ShareTextActivity），
 * 录像连同首帧缩略图交给 ShareTextActivity（videomode）；extra store（StoreDetail）一路带下去。
 * 后续页面发送成功（RESULT_OK）后本页关闭；打不开相机时和 CameraActivity 一样提示后关闭。
 */
public class FFmpegRecorderActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "FFmpegRecorderActivity";
	private static final int REQUESTCODE_SHARE = 1;
	private boolean mNeedFilter = false;
	private StoreDetail mStoreDetail = null;
	private SurfaceHolder mSurfaceHolder = null;
	private Camera mCamera = null;
	private MediaRecorder mMediaRecorder = null;
	private String mVideoPath = null;
	private ToggleButton mVideoButton = null;
	private VellaniaDialog mOpenCameraFail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ffmpeg_recorder_layout);
		getSupportActionBar().setTitle(R.string.camera);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mNeedFilter = getIntent().getBooleanExtra("needfilter", false);
		if (getIntent().hasExtra("store")) {
			mStoreDetail = (StoreDetail) getIntent().getSerializableExtra("store");
		}
		((SurfaceView) findViewById(R.id.recorder_preview)).getHolder().addCallback(this);
		findViewById(R.id.recorder_photo).setOnClickListener(this);
		mVideoButton = (ToggleButton) findViewById(R.id.recorder_video);
		mVideoButton.setOnCheckedChangeListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder aHolder) {
		mSurfaceHolder = aHolder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder aHolder, int aFormat, int aWidth, int aHeight) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder aHolder) {
		mSurfaceHolder = null;
		releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mSurfaceHolder != null) {
			openCamera();
		}
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			releaseCamera();
			openCameraFail();
		}
	}

	private void releaseCamera() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mVideoButton.setOnCheckedChangeListener(null);
			mVideoButton.setChecked(false);
			mVideoButton.setOnCheckedChangeListener(this);
		}
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void openCameraFail() {
		if (mOpenCameraFail == null) {
			mOpenCameraFail = new VellaniaDialog(this);
			mOpenCameraFail.setVellaniaDialogTitle(R.string.prompt);
			mOpenCameraFail.setVellaniaDialogMessage(R.string.open_camera_fail);
			mOpenCameraFail.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {
				@Override
				public void OnRightClick(Dialog aDialog) {
					aDialog.dismiss();
					finish();
				}

				@Override
				public void OnLeftClick(Dialog aDialog) {
					aDialog.dismiss();
					finish();
				}

				@Override
				public void OnBackKeyClick(Dialog aDialog) {
					aDialog.dismiss();
					finish();
				}
			});
		}
		if (!mOpenCameraFail.isShowing()) {
			mOpenCameraFail.show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.recorder_photo && mCamera != null && mMediaRecorder == null) {
			try {
				mCamera.takePicture(null, null, mPictureCallback);
			} catch (Exception e) {
				T.showShort(this, R.string.take_photo_error);
			}
		}
	}

	/** 照片转正后按短边缩到 1024，取左上角的正方形 */
	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] aData, Camera aCamera) {
			String tPath = ChatUtils.getPhotoPath();
			try {
				Bitmap tBitmap = BitmapFactory.decodeByteArray(aData, 0, aData.length);
				Matrix tMatrix = new Matrix();
				tMatrix.postRotate(90);
				float tScale = 1024.0f / Math.min(tBitmap.getWidth(), tBitmap.getHeight());
				tMatrix.postScale(tScale, tScale);
				Bitmap tRotated = Bitmap.createBitmap(tBitmap, 0, 0, tBitmap.getWidth(), tBitmap.getHeight(), tMatrix, false);
				int tSize = Math.min(tRotated.getWidth(), tRotated.getHeight());
				saveJpeg(Bitmap.createBitmap(tRotated, 0, 0, tSize, tSize), tPath);
				tBitmap.recycle();
				tRotated.recycle();
			} catch (Exception e) {
				BFLOG.e(TAG, "take photo:" + e);
				T.showShort(FFmpegRecorderActivity.this, R.string.take_photo_error);
				aCamera.startPreview();
				return;
			}
			Intent tIntent;
			if (mNeedFilter) {
				tIntent = new Intent(FFmpegRecorderActivity.this, FilterActivity.class);
				tIntent.putExtra("imagepath", tPath);
			} else {
				tIntent = new Intent(FFmpegRecorderActivity.this, ShareTextActivity.class);
				tIntent.putExtra("cameraSavePath", tPath);
			}
			startShare(tIntent);
		}
	};

	private void saveJpeg(Bitmap aBitmap, String aPath) throws IOException {
		FileOutputStream tOut = new FileOutputStream(aPath);
		try {
			aBitmap.compress(Bitmap.CompressFormat.JPEG, 100, tOut);
		} finally {
			tOut.close();
			aBitmap.recycle();
		}
	}

	private void startShare(Intent aIntent) {
		if (mStoreDetail != null) {
			aIntent.putExtra("store", mStoreDetail);
		}
		startActivityForResult(aIntent, REQUESTCODE_SHARE);
	}

	@Override
	public void onCheckedChanged(CompoundButton aButton, boolean aChecked) {
		if (aChecked) {
			startRecord();
		} else {
			stopRecord();
		}
	}

	private void startRecord() {
		if (mCamera == null) {
			mVideoButton.setChecked(false);
			return;
		}
		mVideoPath = ChatUtils.getVideoPath();
		try {
			mCamera.unlock();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
			mMediaRecorder.setOrientationHint(90);
			mMediaRecorder.setOutputFile(mVideoPath);
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			BFLOG.e(TAG, "start record:" + e);
			releaseRecorder();
			mVideoButton.setChecked(false);
			T.showShort(this, R.string.recorder_video_error);
		}
	}

	private void releaseRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mCamera.lock();
		}
	}

	private void stopRecord() {
		if (mMediaRecorder == null) {
			return;
		}
		String tImagePath = ChatUtils.getPhotoPath();
		try {
			mMediaRecorder.stop();
			releaseRecorder();
			saveJpeg(ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Images.Thumbnails.MINI_KIND), tImagePath);
		} catch (Exception e) {
			BFLOG.e(TAG, "stop record:" + e);
			releaseRecorder();
			T.showShort(this, R.string.recorder_video_error);
			return;
		}
		Intent tIntent = new Intent(this, ShareTextActivity.class);
		tIntent.putExtra("videomode", true);
		tIntent.putExtra("path", mVideoPath);
		tIntent.putExtra("imagePath", tImagePath);
		startShare(tIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_SHARE && resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	@Override
	protected void onKeyBack() {
		finish();
	}

	@Override
	protected void onGestureBack() {
		finish();
	}
}
