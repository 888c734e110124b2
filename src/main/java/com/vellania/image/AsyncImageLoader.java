package com.vellania.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.midatra.main.R;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.util.BFLOG;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Static-only helper; all state is held in static fields shared by every caller.
 */
public class AsyncImageLoader {
	
	/**
	 * Last URL requested for each view, as a plain LRU capped at 256 entries (default size is one
	 * per entry). Completion listeners set a bitmap only when its URI still matches this value and
	 * then drop the entry. While an entry exists, a later call with a different URL resets the
	 * view to a placeholder first.
	 */
	private static LruCache<View, String> mImageHash = new LruCache<View, String>(256);

	/**
	 * Shared listener that fades a bitmap in the first time its URI is shown.
	 */
	private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Shared listener that applies the same stale-URL check but never animates.
	 */
	private static ImageLoadingListener firstListener = new FirstDisplayListener();

	/**
	 * URIs already shown at least once, used to decide whether to fade in. Wrapped as a
	 * synchronized list so each add and contains call is serialized.
	 */
	private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	/**
	 * Bitmaps decoded from local files, keyed by the full source string and limited to 256
	 * entries. A failed decode is never stored, so it is retried on the next call.
	 */
	private static final LruCache<String, Bitmap> mSdcardImage = new LruCache<String, Bitmap>(256);
	/**
	 * Null until first use and again after recycle(), which lets initImageLoaderConfiguration()
	 * run init again.
	 */
	private static ImageLoaderConfiguration mImageLoaderConfiguration = null;

	/**
	 * Default avatar shown while loading, for an empty URI and on failure, with memory and disc
	 * caching and EXIF orientation applied.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.general_default_avatar)
		.showImageForEmptyUri(R.drawable.general_default_avatar)
		.showImageOnFail(R.drawable.general_default_avatar)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();

	private static DisplayImageOptions storelogooptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.general_cate_shop_default_bg_2_normal)
		.showImageForEmptyUri(R.drawable.general_cate_shop_default_bg_2_normal)
		.showImageOnFail(R.drawable.general_cate_shop_default_bg_2_normal)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();

	private static DisplayImageOptions locationoptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.general_default_map_bottom_bg)
		.showImageForEmptyUri(R.drawable.general_default_map_bottom_bg)
		.showImageOnFail(R.drawable.general_default_map_bottom_bg)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
	
	private static DisplayImageOptions avatarbgoptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.profile_information_default_bottom_bg)
		.showImageForEmptyUri(R.drawable.profile_information_default_bottom_bg)
		.showImageOnFail(R.drawable.profile_information_default_bottom_bg)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();

	private static DisplayImageOptions shareimgbgoptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.build();
	
	/**
	 * No placeholders and no downscaling: images decode at full size with two bytes per pixel, so
	 * a 1000x800 image takes 1,600,000 bytes instead of 3,200,000 with ARGB_8888.
	 */
	private static DisplayImageOptions originaloptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.imageScaleType(ImageScaleType.NONE)
	.build();
	
	/**
	 * Same full-size RGB_565 decoding as originaloptions, plus the shop placeholder for loading,
	 * empty and failed states.
	 */
	private static DisplayImageOptions originalnetworkoptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.general_cate_shop_default_bg_2_normal)
	.showImageForEmptyUri(R.drawable.general_cate_shop_default_bg_2_normal)
	.showImageOnFail(R.drawable.general_cate_shop_default_bg_2_normal)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.imageScaleType(ImageScaleType.NONE)
	.build();
	
	/**
	 * Must run before any ImageLoader.getInstance() display or load call, because the singleton
	 * only receives its configuration here.
	 */
	private static void initImageLoaderConfiguration() {
		if( mImageLoaderConfiguration == null ) {
			// LIFO order starts the newest requests first, so views on screen load before ones
			// already scrolled away. Each URI keeps only one decoded size in memory, and disc
			// cache files are named by MD5 of the URL.
			mImageLoaderConfiguration = new ImageLoaderConfiguration.Builder(MyApplication.context)
	        .threadPriority(3)
	        .denyCacheImageMultipleSizesInMemory()
	        .discCacheFileNameGenerator(new Md5FileNameGenerator())
	        .tasksProcessingOrder(QueueProcessingType.LIFO)
	        .build();
			ImageLoader.getInstance().init(mImageLoaderConfiguration);
		}
	}
	
	/**
	 * Shows a store logo. It resets the placeholder when the view is being reused for another URL,
	 * records the URL, then dispatches on the prefix. A string with no known prefix leaves the
	 * view as it was apart from that reset. A null URL makes the LruCache put throw; the exception
	 * is caught and logged.
	 */
	public static void setAsynStoreLogoImages(final ImageView aImageView, final String aImageUrl) {
		try {
			String url = mImageHash.get(aImageView);
			if( url != null ) {
				if( !url.equals(aImageUrl) ) {
					// Clears the previous image at once so the old logo does not stay visible
					// while the new one loads.
					aImageView.setImageResource(R.drawable.cate_shop_default_bottom_bg);
				}
			}
			
			mImageHash.put(aImageView, aImageUrl);

			// Resource names are resolved synchronously through ImageUtils and set directly, with
			// no caching.
			if( aImageUrl.startsWith("res://") ) {
				Drawable ret = ImageUtils.GetDrawableByResName(MyApplication.context, aImageUrl);
				aImageView.setImageDrawable(ret);
			}
			else if( aImageUrl.startsWith("http://") || aImageUrl.startsWith("https://") ) {
				initImageLoaderConfiguration();
				// Asynchronous; animateFirstListener later applies the bitmap only if this URL is
				// still the latest one for the view.
				ImageLoader.getInstance().displayImage(aImageUrl, aImageView, storelogooptions, animateFirstListener);
			}
			else if( aImageUrl.startsWith("sdcard://") ) {
				// Checks the file cache first, so a file is decoded only on a miss.
				Bitmap ret = mSdcardImage.get(aImageUrl);
				if( ret == null ) {
					ret = ImageUtils.File2Bitmap(aImageUrl);
					if( ret != null )
						mSdcardImage.put(aImageUrl, ret);
				}

				// On a decode failure the view keeps whatever it showed before, which may be the
				// placeholder set above.
				if( ret != null ) {
					aImageView.setImageBitmap(ret);
				}
			}
		} catch(Exception e) {
			BFLOG.e("setAsynAvatarImages", e.toString());
		}
	}
	
	/**
	 * Forgets every view-to-URL entry. In-flight downloads then find no match in their listeners,
	 * so those listeners leave the view as it is.
	 */
	public static void clearImageHash() {
		if( mImageHash != null && mImageHash.size() > 0 )	mImageHash.evictAll();
	}
	
	/**
	 * 释放内存.
	 */
	public static void recycle() {
		// The view map is cleared first so pending completions find no URL to apply.
		clearImageHash();
		ImageLoader.getInstance().denyNetworkDownloads(true);
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().stop();
		// destroy() resets the singleton. The configuration is nulled next so the next display
		// call initializes it again.
		ImageLoader.getInstance().destroy();
		if( mImageLoaderConfiguration != null )	mImageLoaderConfiguration = null;
		System.gc();
	}
	
	/**
	 * Same flow as the store logo method, using the default avatar as placeholder.
	 */
	public static void setAsynAvatarImages(final ImageView aImageView, final String aImageUrl) {
		try {
			String url = mImageHash.get(aImageView);
			if( url != null ) {
				if( !url.equals(aImageUrl) ) {
					aImageView.setImageResource(R.drawable.general_default_avatar);
				}
			}
			
			mImageHash.put(aImageView, aImageUrl);

			if( aImageUrl.startsWith("res://") ) {
				Drawable ret = ImageUtils.GetDrawableByResName(MyApplication.context, aImageUrl);
				aImageView.setImageDrawable(ret);
			}
			else if( aImageUrl.startsWith("http://") || aImageUrl.startsWith("https://") ) {
				initImageLoaderConfiguration();
				//asynchronous
				ImageLoader.getInstance().displayImage(aImageUrl, aImageView, options, animateFirstListener);
			}
			else if( aImageUrl.startsWith(Environment.getExternalStorageDirectory().toString()) ) {
				Bitmap ret = mSdcardImage.get(aImageUrl);
				if( ret == null ) {
					ret = ImageUtils.File2Bitmap(aImageUrl);
					if( ret != null )	mSdcardImage.put(aImageUrl, ret);
				}

				if( ret != null ) {
					aImageView.setImageBitmap(ret);
				}
			}
		} catch(Exception e) {
			BFLOG.e("setAsynAvatarImages", e.toString());
		}
	}
	
	/**
	 * Variant that reports to the caller's listener. For resource and file sources the listener is
	 * called synchronously before returning; for URLs the loader calls it.
	 */
	public static void setAsynAvatarImages(final ImageView aImageView, final String aImageUrl, 
			ImageLoadingListener aImageLoadingListener) {
		try {
			String url = mImageHash.get(aImageView);
			if( url != null ) {
				if( !url.equals(aImageUrl) ) {
					aImageView.setImageResource(R.drawable.general_default_avatar);
				}
			}
			
			mImageHash.put(aImageView, aImageUrl);
			// Tags the view with the requested URL, so callers can compare it to the tag later.
			aImageView.setTag("Asyn:" + aImageUrl);

			if( aImageUrl.startsWith("res://") ) {
				Drawable ret = ImageUtils.GetDrawableByResName(MyApplication.context, aImageUrl);
				aImageView.setImageDrawable(ret);
				// The resource drawable is converted to a bitmap only to pass it to the listener.
				if( aImageLoadingListener != null )
					aImageLoadingListener.onLoadingComplete(aImageUrl, aImageView, ImageUtils.Drawable2Bitmap(ret));
			}
			else if( aImageUrl.startsWith("http://") || aImageUrl.startsWith("https://") ) {
				initImageLoaderConfiguration();
				//asynchronous
				ImageLoader.getInstance().displayImage(aImageUrl, aImageView, options, aImageLoadingListener);
			}
			else if( aImageUrl.startsWith("sdcard://") ) {
				Bitmap ret = mSdcardImage.get(aImageUrl);
				if( ret == null ) {
					ret = ImageUtils.File2Bitmap(aImageUrl);
					if( ret != null )	mSdcardImage.put(aImageUrl, ret);
				}

				if( ret != null ) {
					aImageView.setImageBitmap(ret);
				}
				
				// Called even when decoding failed, in which case the bitmap argument is null.
				if( aImageLoadingListener != null )
					aImageLoadingListener.onLoadingComplete(aImageUrl, aImageView, ret);
			}
		} catch(Exception e) {
			BFLOG.e("setAsynAvatarImages", e.toString());
		}
	}
	
	/**
	 * Network image decoded at full size in RGB_565, with the shop placeholder for loading and
	 * failure.
	 */
	public static void setAsynNetworkImage(final ImageView aImageView, final String aImageUrl) {
		try {
			String url = mImageHash.get(aImageView);
			if( url != null ) {
				if( !url.equals(aImageUrl) ) {
					aImageView.setImageResource(R.drawable.general_cate_shop_default_bg_2_normal);
				}
			}
			
			mImageHash.put(aImageView, aImageUrl);

			if( aImageUrl.startsWith("res://") ) {
				Drawable ret = ImageUtils.GetDrawableByResName(MyApplication.context, aImageUrl);
				aImageView.setImageDrawable(ret);
			}
			else if( aImageUrl.startsWith("http://") || aImageUrl.startsWith("https://") ) {
				// Uses originalnetworkoptions, so the library shows its own placeholder as well as
				// the reset done above.
				initImageLoaderConfiguration();
				//asynchronous
				ImageLoader.getInstance().displayImage(aImageUrl, aImageView, originalnetworkoptions, animateFirstListener);
			}
			else if( aImageUrl.startsWith(Environment.getExternalStorageDirectory().toString()) ) {
				Bitmap ret = mSdcardImage.get(aImageUrl);
				if( ret == null ) {
					ret = ImageUtils.File2Bitmap(aImageUrl);
					if( ret != null )	mSdcardImage.put(aImageUrl, ret);
				}

				if( ret != null ) {
					aImageView.setImageBitmap(ret);
				}
			}
		} catch(Exception e) {
			BFLOG.e("setAsynNetworkImage", e.toString());
		}
	}
	
	/**
	 * Like setAsynNetworkImage, but originaloptions has no placeholders. While loading, the view
	 * shows only the reset image or its previous content.
	 */
	public static void setAsynImage(final ImageView aImageView, final String aImageUrl) {
		try {
			String url = mImageHash.get(aImageView);
			if( url != null ) {
				if( !url.equals(aImageUrl) ) {
					aImageView.setImageResource(R.drawable.general_cate_shop_default_bg_2_normal);
				}
			}
			
			mImageHash.put(aImageView, aImageUrl);

			if( aImageUrl.startsWith("res://") ) {
				Drawable ret = ImageUtils.GetDrawableByResName(MyApplication.context, aImageUrl);
				aImageView.setImageDrawable(ret);
			}
			else if( aImageUrl.startsWith("http://") || aImageUrl.startsWith("https://") ) {
				initImageLoaderConfiguration();
				//asynchronous
				ImageLoader.getInstance().displayImage(aImageUrl, aImageView, originaloptions, animateFirstListener);
			}
			else if( aImageUrl.startsWith(Environment.getExternalStorageDirectory().toString()) ) {
				Bitmap ret = mSdcardImage.get(aImageUrl);
				if( ret == null ) {
					ret = ImageUtils.File2Bitmap(aImageUrl);
					if( ret != null )	mSdcardImage.put(aImageUrl, ret);
				}

				if( ret != null ) {
					aImageView.setImageBitmap(ret);
				}
			}
		} catch(Exception e) {
			BFLOG.e("setAsynImage", e.toString());
		}
	}
	
	public static void setAsynImages(String aImageUrl, 
			ImageLoadingListener aImageLoadingListener) {
		if( aImageUrl != null ) {
			try {
				if( aImageUrl.startsWith("http://") || aImageUrl.startsWith("https://") ) {
					initImageLoaderConfiguration();
					// loadImage decodes into memory without binding to any view; the result
					// arrives through the listener.
					ImageLoader.getInstance().loadImage(aImageUrl, originaloptions, aImageLoadingListener);
				}
				else if( aImageUrl.startsWith("sdcard://") ) {
					Bitmap ret = mSdcardImage.get(aImageUrl);
					if( ret == null ) {
						ret = ImageUtils.File2Bitmap(aImageUrl);
						if( ret != null )	mSdcardImage.put(aImageUrl, ret);
					}

					// The view argument is null here because no view is involved.
					if( aImageLoadingListener != null )
						aImageLoadingListener.onLoadingComplete(aImageUrl, null, ret);
				}
			} catch(Exception e) {
				BFLOG.e("setAsynImage", e.toString());
			}
		}
	}
	
	/**
	 * Unlike the methods above, there is no placeholder reset when the URL changes. A null URL or
	 * any exception clears the view instead.
	 */
	public static void setAsynImages(final ImageView aImageView, final String aImageUrl, 
			ImageLoadingListener aImageLoadingListener) {
		try {
			
			if( aImageUrl != null )	{
				mImageHash.put(aImageView, aImageUrl);
				
				if( aImageUrl.startsWith("res://") ) {
					Drawable ret = ImageUtils.GetDrawableByResName(MyApplication.context, aImageUrl);
					aImageView.setImageDrawable(ret);
					if( aImageLoadingListener != null )
						aImageLoadingListener.onLoadingComplete(aImageUrl, aImageView, ImageUtils.Drawable2Bitmap(ret));
				}
				else if( aImageUrl.startsWith("http://") || aImageUrl.startsWith("https://") ) {
					initImageLoaderConfiguration();
					//asynchronous
					ImageLoader.getInstance().displayImage(aImageUrl, aImageView, originaloptions, aImageLoadingListener);
				}
				else if( aImageUrl.startsWith("sdcard://") ) {
					Bitmap ret = mSdcardImage.get(aImageUrl);
					if( ret == null ) {
						ret = ImageUtils.File2Bitmap(aImageUrl);
						if( ret != null )	mSdcardImage.put(aImageUrl, ret);
					}

					if( ret != null ) {
						aImageView.setImageBitmap(ret);
					}
					
					if( aImageLoadingListener != null )
						aImageLoadingListener.onLoadingComplete(aImageUrl, aImageView, ret);
				}
			}
			else
				aImageView.setImageDrawable(null);
		} catch(Exception e) {
			aImageView.setImageDrawable(null);
			BFLOG.e("setAsynImage", e.toString());
		}
	}

	/**
	 * Profile background. Null URL or an exception clears the view, and a file that cannot be
	 * decoded falls back to the default profile background.
	 */
	public static void setAsynProfileBgImages(final ImageView aImageView, final String aImageUrl) {
		try {
			if( aImageUrl != null )	{
				mImageHash.put(aImageView, aImageUrl);
				
				if( aImageUrl.startsWith("res://") ) {
					Drawable ret = ImageUtils.GetDrawableByResName(MyApplication.context, aImageUrl);
					aImageView.setImageDrawable(ret);
				}
				else if( aImageUrl.startsWith("http://") || aImageUrl.startsWith("https://") ) {
					initImageLoaderConfiguration();
					//asynchronous
					ImageLoader.getInstance().displayImage(aImageUrl, aImageView, avatarbgoptions, animateFirstListener);
				}
				else if( aImageUrl.startsWith("sdcard://") ) {
					Bitmap ret = mSdcardImage.get(aImageUrl);
					if( ret == null ) {
						ret = ImageUtils.File2Bitmap(aImageUrl);
						if( ret != null )	mSdcardImage.put(aImageUrl, ret);
					}

					if( ret != null ) {
						aImageView.setImageBitmap(ret);
					}
					else
						aImageView.setImageResource(R.drawable.profile_information_default_bottom_bg);
				}
			}
			else
				aImageView.setImageDrawable(null);
		} catch(Exception e) {
			aImageView.setImageDrawable(null);
			BFLOG.e("setAsynImage", e.toString());
		}
	}
	
	/**
	 * Share image without placeholders. firstListener applies the stale-URL check but never fades.
	 */
	public static void setAsynShareImages(final ImageView aImageView, final String aImageUrl) {
		try {
			if( aImageUrl != null )	{
				mImageHash.put(aImageView, aImageUrl);
				
				if( aImageUrl.startsWith("res://") ) {
					Drawable ret = ImageUtils.GetDrawableByResName(MyApplication.context, aImageUrl);
					aImageView.setImageDrawable(ret);
				}
				else if( aImageUrl.startsWith("http://") || aImageUrl.startsWith("https://") ) {
					initImageLoaderConfiguration();
					//asynchronous
					ImageLoader.getInstance().displayImage(aImageUrl, aImageView, shareimgbgoptions, firstListener);
				}
				else if( aImageUrl.startsWith("sdcard://") ) {
					Bitmap ret = mSdcardImage.get(aImageUrl);
					if( ret == null ) {
						ret = ImageUtils.File2Bitmap(aImageUrl);
						if( ret != null )	mSdcardImage.put(aImageUrl, ret);
					}

					if( ret != null ) {
						aImageView.setImageBitmap(ret);
					}
					else
						aImageView.setImageResource(R.drawable.profile_information_default_bottom_bg);
				}
			}
			else
				aImageView.setImageDrawable(null);
		} catch(Exception e) {
			aImageView.setImageDrawable(null);
			BFLOG.e("setAsynImage", e.toString());
		}
	}
	
	/**
	 * Share image that skips the loader when the URL is already cached. A memory-cache hit, or a
	 * disc-cache file that decodes, is shown at once and reported synchronously; otherwise a
	 * normal asynchronous display runs.
	 */
	public static void setAsynShareImages(final ImageView aImageView, final String aImageUrl, 
			ImageLoadingListener aImageLoadingListener) {
		try {
			
			if( aImageUrl != null )	{
				mImageHash.put(aImageView, aImageUrl);
				
				if( aImageUrl.startsWith("res://") ) {
					Drawable ret = ImageUtils.GetDrawableByResName(MyApplication.context, aImageUrl);
					aImageView.setImageDrawable(ret);
					if( aImageLoadingListener != null )
						aImageLoadingListener.onLoadingComplete(aImageUrl, aImageView, null);
				}
				else if( aImageUrl.startsWith("http://") || aImageUrl.startsWith("https://") ) {
					initImageLoaderConfiguration();
					// Try the memory cache first, then the disc cache, before loading
					MemoryCacheAware<String, Bitmap> mca = ImageLoader.getInstance().getMemoryCache();
					DiscCacheAware sca = ImageLoader.getInstance().getDiscCache();
					
					Bitmap bit = mca.get(aImageUrl);
					File cachefile = null;
					
					if( bit == null ) {
						// The disc cache is consulted only on a memory miss, so a memory hit never
						// touches the file system.
						cachefile = sca.get(aImageUrl);
					}
					
					// A disc-cached file is decoded here directly, and this code does not add the
					// result to the memory cache. The next memory miss decodes the file again.
					if( cachefile != null && cachefile.exists() )	bit = ImageUtils.File2Bitmap(cachefile);

					// A recycled bitmap from the memory cache cannot be drawn, so it is treated
					// like a miss and loaded again.
					if( bit == null || bit.isRecycled()) {
						ImageLoader.getInstance().displayImage(aImageUrl, aImageView, shareimgbgoptions, aImageLoadingListener);
					}
					else
					{
						aImageView.setImageBitmap(bit);
						if( aImageLoadingListener != null )
							aImageLoadingListener.onLoadingComplete(aImageUrl, aImageView, bit);
					}	
					
				}
				else if( aImageUrl.startsWith("sdcard://") ) {
					Bitmap ret = mSdcardImage.get(aImageUrl);
					if( ret == null ) {
						ret = ImageUtils.File2Bitmap(aImageUrl);
						if( ret != null )	mSdcardImage.put(aImageUrl, ret);
					}

					if( ret != null ) {
						aImageView.setImageBitmap(ret);
					}
					else
						aImageView.setImageResource(R.drawable.profile_information_default_bottom_bg);
					
					if( aImageLoadingListener != null )
						aImageLoadingListener.onLoadingComplete(aImageUrl, aImageView, ret);
				}
			}
			else
				aImageView.setImageDrawable(null);
		} catch(Exception e) {
			aImageView.setImageDrawable(null);
			BFLOG.e("setAsynImage", e.toString());
		}
	}
	
	/**
	 * Chat image: no placeholders from the options, fade-in on first display, and the profile
	 * background as fallback for an undecodable file.
	 */
	public static void setAsynChatImages(final ImageView aImageView, final String aImageUrl) {
		try {
			if( aImageUrl != null )	{
				mImageHash.put(aImageView, aImageUrl);
				
				if( aImageUrl.startsWith("res://") ) {
					Drawable ret = ImageUtils.GetDrawableByResName(MyApplication.context, aImageUrl);
					aImageView.setImageDrawable(ret);
				}
				else if( aImageUrl.startsWith("http://") || aImageUrl.startsWith("https://") ) {
					initImageLoaderConfiguration();
					//asynchronous
					ImageLoader.getInstance().displayImage(aImageUrl, aImageView, shareimgbgoptions, animateFirstListener);
				}
				else if( aImageUrl.startsWith("sdcard://") ) {
					Bitmap ret = mSdcardImage.get(aImageUrl);
					if( ret == null ) {
						ret = ImageUtils.File2Bitmap(aImageUrl);
						if( ret != null )	mSdcardImage.put(aImageUrl, ret);
					}

					if( ret != null ) {
						aImageView.setImageBitmap(ret);
					}
					else
						aImageView.setImageResource(R.drawable.profile_information_default_bottom_bg);
				}
			}
			else
				aImageView.setImageDrawable(null);
		} catch(Exception e) {
			aImageView.setImageDrawable(null);
			BFLOG.e("setAsynImage", e.toString());
		}
	}

	/**
	 * Location image using the map placeholder for loading, empty URI and failure, and as the
	 * fallback for an undecodable file.
	 */
	@SuppressLint("NewApi")
	public static void setAsynLocationImages(final ImageView aImageView, final String aImageUrl) {
		try {
			if( aImageUrl != null )	{
				mImageHash.put(aImageView, aImageUrl);
				
				if( aImageUrl.startsWith("res://") ) {
					Drawable ret = ImageUtils.GetDrawableByResName(MyApplication.context, aImageUrl);
					aImageView.setImageDrawable(ret);
				}
				else if( aImageUrl.startsWith("http://") || aImageUrl.startsWith("https://") )
				{
					initImageLoaderConfiguration();
					//asynchronous
					ImageLoader.getInstance().displayImage(aImageUrl, aImageView, locationoptions, animateFirstListener);
				}
				else if( aImageUrl.startsWith("sdcard://") ) {
					Bitmap ret = mSdcardImage.get(aImageUrl);
					if( ret == null ) {
						ret = ImageUtils.File2Bitmap(aImageUrl);
						if( ret != null )	mSdcardImage.put(aImageUrl, ret);
					}

					if( ret != null ) {
						aImageView.setImageBitmap(ret);
					}
					else
						aImageView.setImageResource(R.drawable.general_default_map_bottom_bg);
				}
			}
			else
				aImageView.setImageDrawable(null);
		} catch(Exception e) {
			aImageView.setImageDrawable(null);
			BFLOG.e("setAsynImage", e.toString());
		}
	}
	
	/**
	 * Pausing and resuming only affect the shared loader; exceptions are printed and not rethrown.
	 */
	public static void pauseDisplay() {
		try {
			ImageLoader.getInstance().pause();//pause display
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void resumeDisplay() {
		try {
			ImageLoader.getInstance().resume();//resume display
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels pending tasks without destroying the loader, so later display calls still work.
	 */
	public static void stopDisplay() {
		try {
			ImageLoader.getInstance().stop();
		} catch(Exception e) {
			e.printStackTrace();	
		}
	}
	
	/**
	 * Deletes the disc-cache file for the URL so the next request downloads it again.
	 */
	public static void deleteDiscCache(String aUrl) {
		DiskCacheUtils.removeFromCache(aUrl, ImageLoader.getInstance().getDiskCache());
	}
	
	/**
	 * Removes every memory-cache key the library stores for this URI, one per decoded size, and
	 * the local-file bitmap with the same key.
	 */
	public static void deleteMemoryCache(String aUrl) {
		MemoryCacheUtils.removeFromCache(aUrl, ImageLoader.getInstance().getMemoryCache());
		mSdcardImage.remove(aUrl);
	}
	
	/**
	 * Evicts and recycles every in-memory bitmap for the URL. Bitmap references are collected
	 * before eviction, because once deleteMemoryCache runs they can no longer be found.
	 */
	public static void deleteMemoryCache_Recycle(String aUrl) {
		MemoryCacheAware<String, Bitmap> mca = ImageLoader.getInstance().getMemoryCache();
		Bitmap tmp = null;

		// Recycle only the first memory cache entry whose key starts with the url
		Collection<String> tmplist = mca.keys();
		if( tmplist != null ) {
			// Library memory keys are the URI plus a size suffix such as "_480x800", so a prefix
			// match finds entries for this URL.
			for (String t : tmplist) {
				if( t.startsWith(aUrl) ) {
					tmp = mca.get(t);

					if( tmp != null && !tmp.isRecycled() )	tmp.recycle();
					
					mca.remove(t);
					
					BFLOG.e("Recycle MemoryCacheAware Cache", aUrl);
					break;
				}
			}
		}
		
		// Collected before deleteMemoryCache so the remaining bitmaps can still be recycled after
		// their keys are gone.
		List<Bitmap> bitlist = MemoryCacheUtils.findCachedBitmapsForImageUri(aUrl, ImageLoader.getInstance().getMemoryCache());
		
		// Read before deleteMemoryCache removes the entry from mSdcardImage.
		Bitmap bit = mSdcardImage.get(aUrl);
		deleteMemoryCache(aUrl);
		
		// Recycled only after eviction, so the cache no longer holds the bitmaps being freed.
		for( Bitmap t : bitlist ) {
			if( t != null && !t.isRecycled() ) {
				BFLOG.e("Recycle Memory Cache", aUrl);
				t.recycle();
			}
		}
		
		if( bit != null && !bit.isRecycled() ) {
			BFLOG.e("Recycle mSdcardImage", aUrl);
			bit.recycle();
			mSdcardImage.remove(aUrl);
		}		
	}
	
	/**
	 * Blocks the calling thread until the image is downloaded and decoded, using the full-size
	 * RGB_565 options.
	 */
	public static Bitmap getImageSync(String aUrl) {
		initImageLoaderConfiguration();
		return ImageLoader.getInstance().loadImageSync(aUrl, originaloptions);
	}
	
	/**
	 * Asynchronous load without a view, using the avatar options; the result reaches only the
	 * listener.
	 */
	public static void getImage(String aUrl, ImageLoadingListener aImageLoadingListener) {
		initImageLoaderConfiguration();
		ImageLoader.getInstance().loadImage(aUrl, options, aImageLoadingListener);
	}
	
	public static String getImagePath(String aUrl) {
		initImageLoaderConfiguration();
		// The file is named by the MD5 generator set in the configuration.
		return ImageLoader.getInstance().getDiscCache().get(aUrl).getPath();
	}
	
	/**
	 * Wraps setAsynImages with a progress bar that is visible only while the loader is working.
	 * Resource and file sources call only onLoadingComplete, so the bar stays hidden for them.
	 */
	public static void setAsynImage(ImageView aImageView, String aImageUrl, final ProgressBar aBar) {
		initImageLoaderConfiguration();
		// Hidden first so a synchronous source never shows the bar at all.
		if( aBar != null ) aBar.setVisibility(View.GONE);
		
		setAsynImages(aImageView, aImageUrl, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if( aBar != null ) aBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				if( aBar != null ) aBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if( aBar != null ) aBar.setVisibility(View.GONE);
				
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// Read before the fade so the stale check below uses the URL recorded when the
					// request was made.
					String url = mImageHash.get(view);
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						displayedImages.add(imageUri);
						FadeInBitmapDisplayer.animate(imageView, 500);
					}

					// Applies the bitmap only if this view still wants this URI. Removing the
					// entry afterwards means a later call with another URL does not reset the
					// placeholder first.
					if( url != null && url.equals(imageUri) ) {
						imageView.setImageBitmap(loadedImage);
						mImageHash.remove(imageView);
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if( aBar != null ) aBar.setVisibility(View.GONE);
			}
			
		});
	}
	
	/**
	 * Completion handler for the shared asynchronous loads. It fades in on first display and
	 * applies the bitmap only when the URI still matches the view's latest request.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if( loadedImage != null ) {
				ImageView imageView = (ImageView) view;
				String url = mImageHash.get(view);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				
				if( firstDisplay ) {
					// An invisible view is not animated, but its URI is still marked as displayed,
					// so it will not fade in later either.
					if( imageView.getVisibility() == View.VISIBLE )
						FadeInBitmapDisplayer.animate(imageView, 500);
					
					displayedImages.add(imageUri);
				}
				
				if( url != null && url.equals(imageUri) ) {
					imageView.setImageBitmap(loadedImage);
					mImageHash.remove(imageView);
				}
			}
		}
	}
	
	/**
	 * Same bookkeeping as AnimateFirstDisplayListener, without the animation.
	 */
	private static class FirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if( loadedImage != null ) {
				ImageView imageView = (ImageView) view;
				String url = mImageHash.get(view);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				
				if( firstDisplay ) {
					displayedImages.add(imageUri);
				}
				
				if( url != null && url.equals(imageUri) ) {
					imageView.setImageBitmap(loadedImage);
					mImageHash.remove(imageView);
				}
			}
		}
	}
}
