/*
 * A full-screen pager of photos whose URLs arrive as a JSON array string in the intent extras,
 * along with the page to open first. The adapter builds one PhotoView per page. Their loading
 * callbacks record a per-URL status in a map and show or hide one shared progress bar, but only
 * for the selected page. Tapping any photo closes the activity, and the save button writes the
 * current page's bitmap into MediaStore. An "n/total" label tracks the selected page when there is
 * more than one photo.
 */
package com.vellania.ui.photoview.main;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.ui.photoview.NormalPhotoView;
import com.vellania.ui.photoview.PhotoView;
import com.vellania.ui.photoview.PhotoViewAttacher;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class ViewPagerActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	enum PHOTOSTATUS {
		LOADING,
		ERROR,
		CANCEL,
		FINISH,
	}
	
	/**
	 * Order here is pager position order; every position lookup indexes this list.
	 */
	ArrayList<String> mShowPhotoUrl = new ArrayList<String>();
	/**
	 * -1 until onCreate reads the extras; setLoadingView must not run before then.
	 */
	int mSelectedIndex = -1;
	String mFdid = null;
	int mReportType = 1;
	ViewPager mViewPager = null;
	ProgressBar mLoadingProgressBar = null;
	TextView mViewIndex = null;
	JSONArray mMultiImages = null;
	int mCurrentRotation = 0;
	int mPosition = 0;
	/**
	 * Keyed by URL, so duplicate URLs in the list share one status entry and one page's callbacks
	 * affect the other's progress bar.
	 */
	HashMap<String, PHOTOSTATUS> mShowPhotoStatus = new HashMap<String, ViewPagerActivity.PHOTOSTATUS>();
	PhotoViewAttacher.OnViewTapListener mOnViewTapListener = new PhotoViewAttacher.OnViewTapListener() {

		@Override
		public void onViewTap(View view, float x, float y) {
			finish();
		}
	};

	/**
	 * Callbacks arrive for any page the pager has built, including off-screen ones. Status is
	 * always recorded, and setLoadingView touches the bar only for the selected URL.
	 */
	NormalPhotoView.PhotoViewLoadingListener mPhotoViewLoadingListener = new NormalPhotoView.PhotoViewLoadingListener() {
		
		@Override
		public void onLoadingFinish(String aUrl) {
			mShowPhotoStatus.put(aUrl, PHOTOSTATUS.FINISH);
			setLoadingView(aUrl, View.GONE);
		}
		
		@Override
		public void onLoadingStart(String aUrl) {
			mShowPhotoStatus.put(aUrl, PHOTOSTATUS.LOADING);
			setLoadingView(aUrl, View.VISIBLE);
		}
		
		@Override
		public void onLoadingError(FailReason afailReason, String aUrl) {
			mShowPhotoStatus.put(aUrl, PHOTOSTATUS.ERROR);
			setLoadingView(aUrl, View.GONE);
			
			// Each failure type picks its own short toast after the bar is hidden.
			if(afailReason.getType() == FailReason.FailType.DECODING_ERROR) {
				T.showShort(ViewPagerActivity.this, R.string.imageload_error_decode);
			} else if(afailReason.getType() == FailReason.FailType.IO_ERROR) {
				T.showShort(ViewPagerActivity.this, R.string.imageload_error_io);
			} else if(afailReason.getType() == FailReason.FailType.NETWORK_DENIED) {
				T.showShort(ViewPagerActivity.this, R.string.imageload_error_network);
			} else if(afailReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
				T.showShort(ViewPagerActivity.this, R.string.imageload_error_oom);
			} else if(afailReason.getType() == FailReason.FailType.UNKNOWN) {
				T.showShort(ViewPagerActivity.this, R.string.imageload_error_unknow);
			}	
		}
		
		@Override
		public void onLoadingCancelled(String aUrl) {
			mShowPhotoStatus.put(aUrl, PHOTOSTATUS.CANCEL);
			setLoadingView(aUrl, View.GONE);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle extras = getIntent().getExtras();
		// getExtras() must be non-null here; getInt returns 0 for a missing key, so the first page
		// opens by default.
		String multiimages = extras.getString("multiimages");
		mSelectedIndex = extras.getInt("selectedindex");
		mFdid = extras.getString("fdid");
		mReportType = extras.getInt("reporttype");
		
		if(multiimages != null) {
			try {
				mMultiImages = new JSONArray(multiimages);
				// Null entries are skipped, so pages can shift: an array [a, null, b] gives pages
				// a and b, with b at position 1.
				for(int i = 0; i < mMultiImages.length(); i++) {
					if(!mMultiImages.isNull(i)) {
						String imageurl = mMultiImages.getString(i);
						if(imageurl.startsWith("sdcard://") || imageurl.startsWith("res://")) {
							
						} else if(imageurl.startsWith("http://")) {
							
						}
						mShowPhotoUrl.add(imageurl);
						// Every URL starts as LOADING, so a page selected before its first
						// callback still shows the progress bar.
						mShowPhotoStatus.put(imageurl, PHOTOSTATUS.LOADING);
					}
				}
			} catch(Exception e) {
				// finish() only schedules the close, so the layout setup below still runs.
				finish();
			}
		}
		setContentView(R.layout.activity_photoview_pager);
		// The cast requires the layout's pager to be a HackyViewPager.
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		mLoadingProgressBar = (ProgressBar) findViewById(R.id.view_image_loading);
		mViewIndex = (TextView) findViewById(R.id.view_image_index);
		
		findViewById(R.id.btn_report).setOnClickListener(this);
		findViewById(R.id.btn_save_img).setOnClickListener(this);
		
		mViewPager.setAdapter(new SamplePagerAdapter());
		// The adapter is set first because ViewPager ignores setCurrentItem while it has no
		// adapter.
		mViewPager.setCurrentItem(mSelectedIndex, true);
		mViewPager.setOnPageChangeListener(this);
		// For example, selectedindex 2 with five photos shows "3/5"; a single photo hides the
		// label.
		if(mShowPhotoUrl.size() > 1) {
			mViewIndex.setVisibility(View.VISIBLE);
			mViewIndex.setText(new StringBuilder().append(mSelectedIndex+1).append("/").append(mShowPhotoUrl.size()));
		} else {
			mViewIndex.setVisibility(View.GONE);
		}
    }

    // only the progress bar of the currently selected page is shown or hidden
    private void setLoadingView(String aUrl, int aVisiable) {
    	// Throws if the list is empty or mSelectedIndex is out of range.
    	String url = mShowPhotoUrl.get(mSelectedIndex);
    	if(url != null && url.equals(aUrl)) {
    		if(mLoadingProgressBar != null) {
    			mLoadingProgressBar.setVisibility(aVisiable);
    		}
    	}
    }
    @Override
	public void onPageScrollStateChanged(int state) {
    	
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The bar state is rebuilt from the map, so a page that finished loading while off-screen
		// shows no spinner when selected.
		mSelectedIndex = position;
		String url = mShowPhotoUrl.get(position);
		PHOTOSTATUS tPHOTOSTATUS = mShowPhotoStatus.get(url);
		setLoadingView(url, tPHOTOSTATUS == PHOTOSTATUS.LOADING ? View.VISIBLE : View.GONE);
		mViewIndex.setText(new StringBuilder().append(position+1).append("/").append(mShowPhotoUrl.size()));
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    class SamplePagerAdapter extends PagerAdapter {
    	
    	/**
    	 * Set by setPrimaryItem, which the pager calls with its current page; the save button
    	 * reads it through getPrimaryItem.
    	 */
    	private PhotoView mCurrentView = null;

        @Override
        public int getCount() {
            return mShowPhotoUrl.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
        	// A new PhotoView is made for every instantiation and dropped in destroyItem, so
        	// revisiting a page reloads its image.
        	PhotoView photoView = new PhotoView(container.getContext());
        	photoView.setImageInfo(mShowPhotoUrl.get(position), mPhotoViewLoadingListener);
        	photoView.setOnViewTapListener(mOnViewTapListener);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }
        
        @Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			mCurrentView = (PhotoView)object;
		}
        
        public PhotoView getPrimaryItem() {
        	return mCurrentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so identity is the match.
            return view == object;
        }

    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_report) {
			String imageurl = mShowPhotoUrl.get(mViewPager.getCurrentItem());
			if(imageurl.startsWith("http://")) {
				
			}
		} else if(v.getId() == R.id.btn_save_img && v.isEnabled()) {
			// briefly disable the button to avoid saving the same image twice
			v.setEnabled(false);
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					v.setEnabled(true);
				}
			}, 500);
			PhotoView selectedPhotoView = ((SamplePagerAdapter)mViewPager.getAdapter()).getPrimaryItem();
			// getBitmap is null while the page is still loading, which leads saveImage to show the
			// failure toast.
			Bitmap bit = selectedPhotoView.getBitmap();
			saveImage(bit);
		}
	}
	
	private void updateGallery(String filename) {
        // Asks the media scanner to scan the given string and logs the path and resulting URI when
        // done.
        MediaScannerConnection.scanFile(this,
            new String[] { filename }, null,
            new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
        });
    }
	
	/**
	 * Checks run in order: storage mounted, bitmap present, insertImage result, then row update.
	 * Each failure shows its own toast and stops.
	 */
	private void saveImage(Bitmap aBitmap) {
		String state = Environment.getExternalStorageState();  
	    if (state.equals(Environment.MEDIA_MOUNTED)) {  
	    	if(aBitmap != null) {
	    		// insertImage returns the new row's content URI as a string, or null on failure;
	    		// title and description are left empty.
	    		String path = MediaStore.Images.Media.insertImage(getContentResolver(), aBitmap, "", "");
	    		if(path != null) {
	    			// parseId takes the URI's trailing number, so ".../media/42" gives 42 and the
	    			// where clause becomes "_id=42".
	    			long imageid = ContentUris.parseId(Uri.parse(path));
	    			String where = BaseColumns._ID+"="+imageid;
	            	ContentValues values = new ContentValues(3);
	            	// One value from PublicFunction.getCurrentTime is written to all three date
	            	// columns of the new row, in seconds for added/modified and in milliseconds for taken.
	            	long currenttime = PublicFunction.getCurrentTime();
	                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, currenttime / 1000);
	                values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, currenttime / 1000);
	                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, currenttime);
	                int count = getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, where, null);
	                // A count of 0 means no row matched the id, which is reported as a failed
	                // save.
	                if(count > 0) {
	                	updateGallery(path);
	                	T.showShort(ViewPagerActivity.this, R.string.image_saved);
	                } else {
	                	T.showShort(ViewPagerActivity.this, R.string.image_save_fail);
	                }
	    		} else {
	    			T.showShort(ViewPagerActivity.this, R.string.image_save_fail);
	    		}
	    	} else {
	    		T.showShort(ViewPagerActivity.this, R.string.image_save_fail);
	    	}
	    } else {
	    	T.showShort(ViewPagerActivity.this, R.string.image_saved_no_sdcard);
	    }
	}
}
