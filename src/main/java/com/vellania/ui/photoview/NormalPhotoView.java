package com.vellania.ui.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * 可双指缩放、拖动、双击放大、旋转的图片, 手势由 PhotoViewAttacher 处理
 */
public class NormalPhotoView extends ImageView {

	/** 大图加载过程的回调 */
	public interface PhotoViewLoadingListener {
		void onLoadingStart(String aUrl);

		void onLoadingFinish(String aUrl);

		void onLoadingError(FailReason aFailReason, String aUrl);

		void onLoadingCancelled(String aUrl);
	}

	private PhotoViewAttacher mAttacher;

	public NormalPhotoView(Context aContext) {
		this(aContext, null);
	}

	public NormalPhotoView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setRotationTo(float aDegrees) {
		mAttacher.setRotationTo(aDegrees);
	}

	public void setRotationBy(float aDegrees) {
		mAttacher.setRotationBy(aDegrees);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener aListener) {
		mAttacher.setOnViewTapListener(aListener);
	}

	@Override
	public void setImageDrawable(Drawable aDrawable) {
		super.setImageDrawable(aDrawable);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int aResId) {
		super.setImageResource(aResId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri aUri) {
		super.setImageURI(aUri);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int aWidth, int aHeight, int aOldWidth, int aOldHeight) {
		super.onSizeChanged(aWidth, aHeight, aOldWidth, aOldHeight);
		mAttacher.update();
	}
}
