package com.vellania.ui.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.vellania.chat.FileUtils;
import com.vellania.choosepic.LongImageView;
import com.vellania.image.AsyncImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PhotoView extends FrameLayout {

	/**
	 * Stays null until the first image needs the normal view, so rotation and tap setters called
	 * before that only reach the stored fields.
	 */
	NormalPhotoView tNormalPhotoView = null;
	LongImageView mLongImageView = null;
	PhotoViewAttacher.OnViewTapListener mOnViewTapListener = null;

	/**
	 * Last bitmap passed to this view; null before any load, or after an async load that delivered
	 * no bitmap.
	 */
	Bitmap mLoadedImage = null;


	public PhotoView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PhotoView(Context context) {
		this(context, null);
		init();
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}
	
	private void init() {

	}

	/**
	 * Ignored when no normal view exists yet, and the angle is not remembered for one created
	 * later.
	 */
	public void setPhotoViewRotation(float rotationDegree){
		if (tNormalPhotoView != null) {
			tNormalPhotoView.setRotationTo(rotationDegree);
		}
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		if (tNormalPhotoView != null) {
			tNormalPhotoView.setOnViewTapListener(listener);
		}
		mOnViewTapListener = listener;
	}
	
	public Bitmap getBitmap() {
		return mLoadedImage;
	}
	
	/**
	 * Removing all children first keeps exactly one child, so switching between normal and long
	 * views never stacks them.
	 */
	private void setMatchView(View aView) {
		removeAllViews();
		addView(aView);
	}
	
	/**
	 * aUrl must be non-null, since startsWith is called on it directly.
	 */
	public void setImageInfo(String aUrl, NormalPhotoView.PhotoViewLoadingListener aPhotoViewLoadingListener) {
		if(!aUrl.startsWith("http://") && !aUrl.startsWith("https://")) {
			// Decoded synchronously on the calling thread, so a large local file blocks until
			// done.
			Bitmap loadedImage = FileUtils.getBitmap(aUrl);
			if (tNormalPhotoView == null) {
				tNormalPhotoView = new NormalPhotoView(getContext());
				if (mOnViewTapListener != null) {
					tNormalPhotoView.setOnViewTapListener(mOnViewTapListener);
				}
			}
			tNormalPhotoView.setImageBitmap(loadedImage);
			setMatchView(tNormalPhotoView);
			mLoadedImage = loadedImage;
			// The local branch reports only onLoadingFinish, never onLoadingStart, so listeners
			// must not depend on a start call preceding it.
			if (aPhotoViewLoadingListener != null) {
				aPhotoViewLoadingListener.onLoadingFinish(aUrl);
			}
		} else {

			AsyncImageLoader.getImage(aUrl, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					if (aPhotoViewLoadingListener != null) {
						aPhotoViewLoadingListener.onLoadingStart(imageUri);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (aPhotoViewLoadingListener != null) {
						aPhotoViewLoadingListener.onLoadingError(failReason, imageUri);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Height / width is integer division: a 400x1300 image gives 3 and stays in
					// the normal view, while 400x1600 gives 4 and goes to the long view.
					if (loadedImage != null) {
						// very tall images are shown in a scrolling long-image view
						if (loadedImage.getHeight() / loadedImage.getWidth() > 3) {
							if (mLongImageView == null) {
								mLongImageView = new LongImageView(getContext());
								mLongImageView.setClickable(true);
								// The long view has no touch coordinates here, so taps are
								// reported as (0, 0).
								mLongImageView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (mOnViewTapListener != null) {
											mOnViewTapListener.onViewTap(v, 0.0f, 0.0f);
										}
									}
								});
							}
							mLongImageView.initImage(loadedImage);
							setMatchView(mLongImageView);
						} else {
							if (tNormalPhotoView == null) {
								tNormalPhotoView = new NormalPhotoView(getContext());
								if (mOnViewTapListener != null) {
									tNormalPhotoView.setOnViewTapListener(mOnViewTapListener);
								}
							}
							tNormalPhotoView.setImageBitmap(loadedImage);
							setMatchView(tNormalPhotoView);
						}
					}
					// Stored and reported as finished even when the bitmap is null, in which case
					// the previous child view stays attached.
					mLoadedImage = loadedImage;
					if (aPhotoViewLoadingListener != null) {
						aPhotoViewLoadingListener.onLoadingFinish(imageUri);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					if (aPhotoViewLoadingListener != null) {
						aPhotoViewLoadingListener.onLoadingCancelled(imageUri);
					}
				}
			});
		}
	}
}
