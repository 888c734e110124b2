/*
 * Shows one page, given by the "url" extra, in a ShareStoreWebView, with an optional "title" extra
 * for the action bar. When the url is missing, the activity finishes at once. onCreate configures
 * the view and wires mWebChromeClient, which drives the progress bar, closes the window on request
 * and hands full-screen custom views to showCustomView and hideCustomView. Those two share
 * mCustomView and mCustomCustomViewCallback to switch between landscape full screen and the normal
 * portrait layout. Back navigation walks web history first, and onDestroy stops the page and
 * empties the app cache directory.
 */
package com.vellania.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.midatra.main.R;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.share.store.ShareStoreWebView;

import java.io.File;
import java.util.Date;

public class WebViewActivity extends BaseActivity implements View.OnTouchListener,
		View.OnClickListener, ShareStoreWebView.ScrollInterface {

	private String mCurrentUrl = null;
	private String mCurrentTitle = null;

	private ShareStoreWebView mWebView = null;

	/**
	 * Request code checked in onActivityResult: a result from that request carrying gotoindex true
	 * closes this page as well.
	 */
	private int REQUEST_NEWPAGE = 1;

	private ProgressBar mProgressBar = null;

	private View mLoadingView = null;

	String TAG = "WebViewActivity";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		findViewById(R.id.webview_close_custom_view).setOnClickListener(this);
		// The close button for full-screen custom views stays hidden until showCustomView makes it
		// visible.
		findViewById(R.id.webview_close_custom_view).setVisibility(View.GONE);
		Bundle extras = getIntent().getExtras();
		// Either extra may be absent. A null url leads to the error branch below.
		mCurrentUrl = extras != null ? extras.getString("url") : null;
		mCurrentTitle = extras != null ? extras.getString("title") : null;

		// When there is no url, every view field stays null, which is why the lifecycle methods
		// null-check mWebView.
		if (mCurrentUrl != null) {
			mWebView = (ShareStoreWebView) findViewById(R.id.WV_VellaniaWebView_Content);
			mWebView.setOnCustomScroolChangeListener(this);
			mProgressBar = (ProgressBar) findViewById(R.id.PB_WebView_Progress);

			mLoadingView = findViewById(R.id.RL_WebView_Loading);
			// The loading overlay is hidden right away; progress is shown only through
			// mProgressBar from the chrome client.
			mLoadingView.setVisibility(View.GONE);

			// The chrome client is set before loadUrl so that progress and custom-view callbacks
			// arrive for the first page too.
			mWebView.setWebChromeClient(mWebChromeClient);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings()
					.setJavaScriptCanOpenWindowsAutomatically(true);// 支持多开窗口
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			}

			mWebView.setDownloadListener(new MyWebViewDownLoadListener());
			mWebView.getSettings().setDatabaseEnabled(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setLightTouchEnabled(true);

			mWebView.getSettings().setJavaScriptEnabled(true);
			// LOAD_NO_CACHE together with clearCache(true) and clearFormData means each opening
			// fetches from the network and starts with no saved form data.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.clearCache(true);
			mWebView.clearFormData();

			mWebView.requestFocusFromTouch();
			mWebView.setOnTouchListener(this);
			mWebView.loadUrl(mCurrentUrl);

			// The "Loading......" placeholder is used only when no title was passed; onPagerFinish
			// later replaces it with the page's own title.
			getSupportActionBar()
					.setTitle(
							mCurrentTitle != null && mCurrentTitle.length() > 0 ? mCurrentTitle
									: "Loading......");
		} else {
			T.showLong(this, "error url");
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The home arrow goes through onKeyBack, so it follows web history exactly like the back
		// key.
		if (item.getItemId() == android.R.id.home) {
			onKeyBack();
		} else if (item.getItemId() == R.id.webview_settting_menu_copy) {
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			// This copies the url the activity was opened with. mCurrentUrl is never updated when
			// the page navigates.
			cmb.setText(mCurrentUrl);
			T.showLong(R.string.menu_copy_link_ok);
		} else if (item.getItemId() == R.id.webview_settting_menu_openout) {
			// Any exception, for example when no app can handle the url, is shown as a toast
			// instead of ending the activity.
			try {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(mCurrentUrl);
				intent.setData(content_url);
				startActivity(intent);
			} catch (Exception e) {
				T.showLong(e.toString());
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	@Override
	protected void onActivityResult(int requestCode, int arg1, Intent intent) {
		// getBoolean returns false when the key is missing, so only an explicit gotoindex true
		// closes this page.
		if (REQUEST_NEWPAGE == requestCode && intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				boolean gotoindex = extras.getBoolean("gotoindex");
				if (gotoindex) {
					finish();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mWebView is null when the activity was started without a url.
		if (mWebView != null) {
			mWebView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWebView != null) {
			mWebView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.clearView();
			// After stopLoading, loading a placeholder asset address replaces the current page
			// before the view reference is dropped.
			mWebView.loadUrl("file:///android_asset/nonexistent.html");
		}

		// With numDays 0 the cutoff is the current moment, so every cache entry modified before
		// now is deleted.
		clearCache(this, 0);
		mCurrentUrl = null;
		mWebView = null;
		mProgressBar = null;
		mLoadingView = null;
		mWebChromeClient = null;
	}

	/**
	 * Walks dir recursively and returns how many files and directories were deleted. Example:
	 * numDays 2 gives a cutoff of now minus 2 × 86,400,000 ms = 172,800,000 ms, and only entries
	 * modified earlier than that are removed.
	 */
	int clearCacheFolder(final File dir, final int numDays) {

		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// An exception anywhere in the walk stops it; the count gathered so far is logged
				// past and still returned.
				for (File child : dir.listFiles()) {

					// first delete subdirectories recursively
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}

					// then delete the files and subdirectories in this dir
					// only empty directories can be deleted, so subdirs have
					// been done first
					if (child.lastModified() < new Date().getTime() - numDays
							* DateUtils.DAY_IN_MILLIS) {
						// A directory is deleted only if the recursive call above has emptied it.
						// A failed delete is not counted.
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}

			} catch (Exception e) {
				BFLOG.e(TAG, String.format(
						"Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}

	/*
	 * Delete the files older than numDays days from the application cache
	 * 0 means all files.
	 */
	public void clearCache(final Context context, final int numDays) {
		BFLOG.e(TAG, String.format(
				"Starting cache prune, deleting files older than %d days",
				numDays));
		// getCacheDir is the app's internal cache directory, so only this app's cached files are
		// pruned.
		int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
		BFLOG.e(TAG, String.format(
				"Cache pruning completed, %d files deleted", numDeletedFiles));
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to another app through ACTION_VIEW instead of being saved by
			// this activity.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				T.showLong(e.toString());
			}
		}

	}

	/**
	 * mCustomView is non-null only while a full-screen view is attached; onKeyBack checks it.
	 */
	private View mCustomView = null;
	private WebChromeClient.CustomViewCallback mCustomCustomViewCallback = null;

	private void hideCustomView() {
		if (mCustomView != null) {
			if (mCustomCustomViewCallback != null) {
				mCustomCustomViewCallback.onCustomViewHidden();
				mCustomCustomViewCallback = null;
			}
			findViewById(R.id.webview_close_custom_view).setVisibility(View.GONE);
			FrameLayout fl = (FrameLayout) mCustomView;
			if (fl != null) {
				View child = fl.getChildAt(0);
				if (child != null) {
					String classname = child.getClass().getName();

					// The framework's full-screen surface view is left alone. A plain VideoView is
					// stopped, and any error from stopPlayback is ignored.
					if (classname
							.equals("android.webkit.HTML5VideoFullScreen$VideoSurfaceView")) {
						// Skip removing.
					} else if (classname.equals("android.widget.VideoView")) {
						// Good, this is a plain HTML5 video
						try {
							((VideoView) child).stopPlayback();
						} catch (Exception e) {
						}
					}
				}
				getSupportActionBar().show();
				ViewGroup parent = (ViewGroup) mCustomView.getParent();
				// Resets the black background set in showCustomView before the view is removed.
				parent.setBackgroundResource(R.color.transparent);
				parent.removeView(mCustomView);
				mCustomView = null;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	private void showCustomView(View view,
			WebChromeClient.CustomViewCallback paramCustomViewCallback) {
		// If a callback is already held, a second show request only tells the old view to hide and
		// clears the callback. The new view is not added, and mCustomView stays as it was.
		if (mCustomCustomViewCallback != null) {
			mCustomCustomViewCallback.onCustomViewHidden();
			mCustomCustomViewCallback = null;
		} else {
			findViewById(R.id.webview_close_custom_view).setVisibility(View.VISIBLE);
			getSupportActionBar().hide();
			// Landscape and full screen here are reversed by hideCustomView, which sets portrait
			// and clears the flag.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			RelativeLayout parent = (RelativeLayout) findViewById(R.id.webview_custom_view);
			parent.setBackgroundResource(R.color.black);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The custom view is wrapped to its content and pinned to the bottom of the black
			// container.
			rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			parent.addView(view, rl);
			mCustomView = view;
			if (mCustomView instanceof FrameLayout) {
				FrameLayout fl = (FrameLayout) mCustomView;
				View child = fl.getChildAt(0);
				if (child != null) {
					String classname = child.getClass().getName();

					if (classname
							.equals("android.webkit.HTML5VideoFullScreen$VideoSurfaceView")) {
						// Leave the surface view as it is.
					} else if (classname.equals("android.widget.VideoView")) {
						// Good, this is a plain HTML5 video
						((VideoView) child).start();
					}
				}
			}
			// The callback is stored last so that hideCustomView or a later show request can
			// notify it.
			mCustomCustomViewCallback = paramCustomViewCallback;
		}

	}

	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			finish();
		}

		// Returning true marks page console messages as handled, so none are passed on.
		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Do not report any messages.
			return true;
		}

		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback paramCustomViewCallback) {
			showCustomView(view, paramCustomViewCallback);
		}

		@Override
		public void onHideCustomView() {
			hideCustomView();
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (mProgressBar != null) {
				// At 100 the bar is hidden, at 0 it is left unchanged, and at 1–99 it is shown and
				// updated. For example, a value of 40 makes the bar visible at 40.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.INVISIBLE);
				} else if (newProgress > 0) {
					if (mProgressBar.getVisibility() == View.GONE
							|| mProgressBar.getVisibility() == View.INVISIBLE) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				}
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onKeyBack() {
		// While a full-screen view is open, back hides it first. Otherwise web history is walked,
		// and the activity closes only when neither applies.
		if (mCustomView != null) {
			hideCustomView();
		} else if (mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
		} else {
			mWebView.clearView();
			mWebView.stopLoading();
			finish();
		}
	}

	@Override
	protected void onGestureBack() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onReachTop() {
	}

	@Override
	public void onReachBottom() {
	}

	@Override
	public void onScrollDown() {
	}

	@Override
	public void onScrollUp() {
	}

	@Override
	public void onScrollPause() {
	}

	@Override
	public void onPagerFinish(String aNewTitle) {
		// A non-empty title extra always wins; otherwise the title the page reports is shown.
		getSupportActionBar().setTitle(
				mCurrentTitle != null && mCurrentTitle.length() > 0 ? mCurrentTitle
						: aNewTitle);
	}
}
