/*
 * Hosts store pages in a WebView that turns clicks on action: links into listener callbacks and
 * reports how the page is scrolled. Each action: URL carries a JSON object whose action field
 * selects one StoreClickListener method, and the load is always stopped for such links. Scroll
 * callbacks fire at the top, at the bottom and on each move up or down. A Handler message delivers
 * onScrollPause right away at an edge, or 500 ms after the last movement otherwise. JavaScript
 * stays off, and a page that raises an SSL error is not loaded.
 */
package com.vellania.share.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellania.util.BFLOG;
import com.vellania.util.PublicFunction;

import org.json.JSONObject;

public class ShareStoreWebView extends WebView {
	private  StoreClickListener mStoreClickListener = null;
	/**
	 * 自定义滚动监听器
	 */
	public interface ScrollInterface {

		/**
		 * 滚动到顶部
		 */
		public void onReachTop();

		/**
		 * 滚动到底部
		 */
		public void onReachBottom();

		/**
		 * 暂停滚动
		 */
		public void onScrollPause();

		/**
		 * 向上滚动
		 */
		public void onScrollUp();

		/**
		 * 向下滚动
		 */
		public void onScrollDown();
		
		/**页面加载结束*/
		public void onPagerFinish(String aTitle);
	}
	
	public interface StoreClickListener {
		// 分享中栏目名称点击事件
		public void onTuanClick(String site, String type);
		// 分享中用户名称点击事件
		public void onUserClick(String aUserId);
		// 店铺点击事件
		public void onStoreClick(int aStoreId);
		// 获取店铺详情
		public void onShowStoreInfoClick(int aStoreId);
		// 添加所有店铺
		public void onAllStoreClick();
	}

	private ScrollInterface mScrollInterface;

	private int lastscrolly = 0;
	/**
	 * Any message here means scrolling has stopped; onScrollChanged posts and cancels message 0 so
	 * the pause fires only once movement ends.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (null != mScrollInterface) {
				mScrollInterface.onScrollPause();
			}
		}
	};
	private WebViewClient mWebViewClient = new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bOverrideUrl = false;
				// For example, action:{"action":"storeinfo","storeid":"12"} calls
				// onShowStoreInfoClick with the id returned by PublicFunction.String2int. An
				// unknown action calls nothing. A missing key or bad JSON also calls nothing,
				// because the thrown exception is only printed.
				if (url != null && url.startsWith("action:")) {
					String dataString = null;
					if (url.startsWith("action:")) {
						dataString = url.replace("action:", "");
					}
					if (dataString != null && dataString.length() > 0) {
						try {
							BFLOG.e("dataString", dataString);
							JSONObject appactionjson = new JSONObject(dataString);
							String mAction = appactionjson.getString("action");
							if (mAction != null && mAction.length() > 0) {
								if (mAction.equals("addstore")
										|| mAction.equals("addstore_custom")) {
									int tActionStoreID = PublicFunction
											.String2int(appactionjson
													.getString("storeid"));
									if (mStoreClickListener != null) {
										mStoreClickListener.onStoreClick(tActionStoreID);
									}
								} else if (mAction.equals("add_all")
										|| mAction.equals("add_all_custom")) {
									if (mStoreClickListener != null) {
										mStoreClickListener.onAllStoreClick();
									}
								}  else if (mAction.equals("storeinfo")) {
									int tActionStoreID = PublicFunction
											.String2int(appactionjson.getString("storeid"));
									if (mStoreClickListener != null) {
										mStoreClickListener.onShowStoreInfoClick(tActionStoreID);
									}
								} else if (mAction.equals("userinfo")) {
									String userid = appactionjson
											.getString("userid");
									if (mStoreClickListener != null) {
										mStoreClickListener.onUserClick(userid);
									}
								} else if (mAction.equals("tuan")) {
									String tuansite = appactionjson
											.getString("site");
									String tuanurl = appactionjson
											.getString("type");
									if (mStoreClickListener != null) {
										mStoreClickListener.onTuanClick(tuansite,tuanurl);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Every action: link is consumed and its navigation stopped, whether or not
					// its JSON was handled.
					bOverrideUrl = true;
					view.stopLoading();
				} else {
					bOverrideUrl = super
							.shouldOverrideUrlLoading(view, url);
				}
				return bOverrideUrl;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(mScrollInterface != null){
					mScrollInterface.onPagerFinish(view.getTitle());
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling means any certificate error leaves the page unloaded instead of going
				// ahead.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
	};

	public ShareStoreWebView(Context context) {
		super(context);
		init();
	}

	public ShareStoreWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShareStoreWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		setWebViewClient(mWebViewClient);
		// Only action: links drive the app, so pages run without scripts.
		getSettings().setJavaScriptEnabled(false);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Content height is scaled so it matches the view's pixel height. For example, content of
		// 1000 at scale 1.5 is 1500; with a height of 800 and scrollY of 700 the gap is 0, which
		// is under 1, so the bottom is reported.
		float webViewContentHeight = getContentHeight() * getScale();
		float webViewCurrentHeight = getHeight() + getScrollY();

		if ((webViewContentHeight - webViewCurrentHeight) < 1) {
			mHandler.sendEmptyMessage(0);
			if (null != mScrollInterface) {
				mScrollInterface.onReachBottom();
			}
		} else if (getScrollY() == 0) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessage(0);
			if (null != mScrollInterface) {
				mScrollInterface.onReachTop();
			}
		} else if (getScrollY() > lastscrolly) {
			// Each step down or up cancels the pending pause and posts it again 500 ms out, so
			// onScrollPause fires only after movement stops.
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 500);
			if (mScrollInterface != null) {
				mScrollInterface.onScrollDown();
			}
		} else if (getScrollY() < lastscrolly) {
			if (null != mScrollInterface) {
				mScrollInterface.onScrollUp();
			}
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 500);
		}
		// Kept for the next call's direction test; an unchanged offset away from the edges reports
		// nothing.
		lastscrolly = getScrollY();
	}
	
	/**
	 * 设置监听器
	 * 
	 * @param scrollInterface
	 */
	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.mScrollInterface = scrollInterface;
	}
	
	public void setOnStoreClickListener(StoreClickListener aStoreClickListener) {
		mStoreClickListener = aStoreClickListener;
	}

}
