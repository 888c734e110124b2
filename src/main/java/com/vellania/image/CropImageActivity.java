/*
 * Shows an image decoded either from a local file path or from a remote NetImageBase, and lets the
 * user rotate and crop it in CropImageView. Intent extras choose the source ("path" first, then
 * "netimage"), whether cropping is enabled ("iscrop", default true) and preview mode ("preview",
 * default false), which keeps the bottom bar hidden. Once an image is set, mHandler shows the
 * bottom bar and fixes the aspect ratio. Crop saves the result to ChatUtils.getPhotoPath() and
 * returns that path under "cropimagepath" with RESULT_OK.
 */
package com.vellania.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.chat.ChatUtils;
import com.vellania.chat.PictureUtils;
import com.vellania.model.NetImageBase;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;

public class CropImageActivity extends Activity implements ImageLoadingListener, View.OnClickListener {

	private CropImageView mCropImageView;
	private static final int ROTATE_NINETY_DEGREES = 90;
	private boolean mCropEnable = false;
	private FrameLayout smallImageFrameLayout;
	private ImageView smallImageView;
	private NetImageBase mNetImageBase;
	private TextView tv_crop;
	private boolean mPreview = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage_activity);

		mCropImageView = (CropImageView) findViewById(R.id.CropImageView);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		findViewById(R.id.tv_rotation).setOnClickListener(this);
		tv_crop = (TextView) findViewById(R.id.tv_crop);

		tv_cancel.setClickable(true);
		tv_cancel.setFocusable(true);
		tv_cancel.setOnClickListener(this);

		tv_crop.setClickable(true);
		tv_crop.setFocusable(true);
		tv_crop.setOnClickListener(this);

		Intent intent = getIntent();
		String filePath = intent.getStringExtra("path");
		mCropEnable = intent.getBooleanExtra("iscrop", true);
		boolean preview = intent.getBooleanExtra("preview", false);
		mPreview = preview;
		mCropImageView.setCropEnable(mCropEnable);

		mNetImageBase = (NetImageBase) intent.getSerializableExtra("netimage");

		// When neither a path nor a NetImageBase is given, no image is loaded and the bottom bar
		// is left as laid out.
		if (filePath != null && filePath.length() > 0) {
			Bitmap bitmap = null;
			try {
				bitmap = PictureUtils.revitionImage(filePath);
				mCropImageView.setImageBitmap(bitmap);
				// Posting a message defers the bottom-bar and aspect-ratio setup until after
				// onCreate returns.
				mHandler.sendEmptyMessage(0);
			} catch (IOException e) {
				e.printStackTrace();
				T.showLong(R.string.crop_getimage_fail);
				finish();
			}
		} else if (mNetImageBase != null) {
			// In the network case the small image shows at once while the large one loads, and
			// tapping either image closes the activity.
			smallImageFrameLayout = (FrameLayout) findViewById(R.id.smallImageFrameLayout);
			smallImageFrameLayout.setVisibility(View.VISIBLE);
			smallImageView = (ImageView) findViewById(R.id.smallImageView);
			smallImageView.setVisibility(View.VISIBLE);
			AsyncImageLoader.setAsynAvatarImages(smallImageView, mNetImageBase.getSmall());

			findViewById(R.id.bottomBar).setVisibility(View.GONE);
			// Passing this as the listener routes the result to onLoadingComplete or
			// onLoadingFailed.
			AsyncImageLoader.getImage(mNetImageBase.getLarge(), this);

			mCropImageView.setOnClickListener(this);
			smallImageFrameLayout.setOnClickListener(this);
		}

		if (preview) {
			findViewById(R.id.bottomBar).setVisibility(View.GONE);
		}
	}

	/**
	 * The message contents are ignored. Every message fixes the crop aspect ratio and shows the
	 * bottom bar unless preview mode is on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!mPreview) {
				findViewById(R.id.bottomBar).setVisibility(View.VISIBLE);
			}
			mCropImageView.setFixedAspectRatio(true);
		}
	};

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		View viewDecor = getWindow().getDecorView();
		if (viewDecor != null) {
			PublicFunction.recycleImage(viewDecor);
			System.gc();
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Only reached through the network branch, where smallImageFrameLayout was assigned.
		smallImageFrameLayout.setVisibility(View.GONE);
		mCropImageView.setImageBitmap(loadedImage);
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		T.showLong(R.string.crop_getimage_fail);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_rotation) {
			// Each tap turns the image another 90 degrees.
			mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
		} else if (v.getId() == R.id.smallImageFrameLayout || v.getId() == R.id.CropImageView) {
			finish();
		} else if (v.getId() == R.id.tv_crop) {
			try {
				// 获取剪裁好的图片
				Bitmap croppedImage = mCropImageView.getCroppedImage();

				// A null crop leaves the activity open with no result set.
				if (croppedImage != null) {
					String filePath = ChatUtils.getPhotoPath();

					if (mCropEnable) {
						// 需要压缩至500*500的图片
						Bitmap resizeimg = PublicFunction.resizeImage(croppedImage, 500, 500);

						// 保存到相应路径
						PublicFunction.saveBitmap(resizeimg, filePath);
					} else { // 图片无需压缩
						// 保存到相应路径
						PublicFunction.saveBitmap(croppedImage, filePath);
					}

					// The cropped bitmap is recycled once saved, before the path is returned.
					if (!croppedImage.isRecycled()) {
						croppedImage.recycle();
					}

					Intent intent = new Intent();
					intent.putExtra("cropimagepath", filePath);
					setResult(RESULT_OK, intent);
					finish();
				}
			} catch (Exception e) {
				T.showLong(R.string.cropimage_fail);
			}
		} else if (v.getId() == R.id.tv_cancel) {
			finish();
		}
	}

}
