package com.vellania.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * cropper 的 CropImageView 加上 setCropEnable: 不裁剪时隐藏裁剪框, getCroppedImage 返回显示的整张图片
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {
	private boolean mCropEnable = true;

	public CropImageView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	public void setCropEnable(boolean aCropEnable) {
		mCropEnable = aCropEnable;
		findViewById(com.edmodo.cropper.R.id.CropOverlayView).setVisibility(aCropEnable ? VISIBLE : GONE);
	}

	@Override
	public Bitmap getCroppedImage() {
		if (mCropEnable) {
			return super.getCroppedImage();
		}
		ImageView tImage = (ImageView) findViewById(com.edmodo.cropper.R.id.ImageView_image);
		return tImage.getDrawable() == null ? null : ((BitmapDrawable) tImage.getDrawable()).getBitmap();
	}
}
