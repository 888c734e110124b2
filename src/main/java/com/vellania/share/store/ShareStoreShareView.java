/*
 * Shows a web page previewing a shared list of stores, with a grid of share targets under it that
 * send the list's link to in-app chat, SMS or the two Weixin channels. A caller picks a mode with
 * setMode and supplies content through setShareUrl, one of the setInfo overloads or setRankBase.
 * onViewCreated then restores any saved state, and initView loads the page that the mode selects.
 * In "showrank" and "actioninfo" modes, loadListDetailInfo fetches the list's stores through
 * ApiStore under a five-second retry timer. On the first tap of a share target the record is
 * created (initShareUrl), then doShare finds the logo file and sendOut dispatches it, while the
 * WXEntryListener callbacks mark the Weixin targets.
 */
package com.vellania.share.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.main.wxapi.WXEntryListener;
import com.midatra.main.wxapi.WXEntryObserver;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnGetShareStoreListener;
import com.vellania.api.listener.OnShareStoreListener;
import com.vellania.chat.FileUtils;
import com.vellania.chat.ui.ChatShareInfo;
import com.vellania.chat.ui.RecentDialogUtils;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.ShareStoreRecordBase;
import com.vellania.model.StoreBase;
import com.vellania.share.send.SendShareDialogAdapter;
import com.vellania.share.send.SendShareItem;
import com.vellania.share.send.SendShareType;
import com.vellania.share.send.SendShareUtils;
import com.vellania.sharecommentview.CommentViewUtils;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareStoreShareView extends BaseFragment implements AdapterView.OnItemClickListener, WXEntryListener, ShareStoreWebView.StoreClickListener {
	private final String TAG = "ShareStoreShareView";
	private ShareStoreWebView mMainWebView = null;
	private GridView mGridView = null;
	private SendShareDialogAdapter mSendShareDialogAdapter = null;
	/**
	 * Message code for the timer that loadListDetailInfo posts; onHandleMessage retries on it, and
	 * every API callback removes it before doing its own work.
	 */
	private int HANDLER_LOAD_DETAIL_TIMEOUT = 1;
	private View mShareBottomView = null;
	private Animation mInAnim = null;
	private Animation mOutAnim = null;
	/**
	 * Whether the bottom share bar is meant to be visible; it starts true, so scroll-up events do
	 * nothing until a scroll-down has hidden the bar.
	 */
	private boolean mBottomViewShow = true;
	/**
	 * Bitmap handed to the Weixin share calls; this fragment recycles it when it is replaced and
	 * in onDestroy.
	 */
	private Bitmap mSharebit = null;

	/**
	 * Page loaded into the web view; either built by getSharePreViewUrl or setInfo(String), or
	 * taken as given from setShareUrl.
	 */
	private String mSharePreViewUrl = null;
	private String mShareText = null;
	private String mShareTitle = null;
	/**
	 * Public link of the saved list; it is non-null only once a record exists, and onItemClick
	 * uses that to decide whether initShareUrl must create the record first.
	 */
	private String mShareUrl = null;

	/**
	 * Mode string checked against "chatdate", "storebase", "showrank" and "actioninfo"; any other
	 * value, or null, loads no page in initView.
	 */
	private String mMode = null;
	private ArrayList<StoreBase> mStoreBases = null;
	/**
	 * Saved list record; doShare does nothing while it is null, and it supplies the logo and the
	 * id used in share links.
	 */
	private ShareStoreRecordBase mRankBase = null;

	/**
	 * Filled from the JSON passed to setInfo(String); mActionStoreID stays -1 unless an addstore
	 * action carries a "storeid".
	 */
	private String mListID = null;
	private String mAction = null;
	private int mActionStoreID = -1;
	/**
	 * 0 after a WEIXIN share, 1 after a WEIXINMOMENT share, -1 before either;
	 * updateWeixinShareStat uses it to pick which adapter flag to set.
	 */
	private int mShareType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatiticsUtils.tongji(TAG, StatiticsUtils.SHOW_STORE_LIST);
		setTitle(R.string.store_list_title);

		mInAnim = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.push_bottom_in);
		mOutAnim = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.push_bottom_out);

		// Registers for Weixin share results; the matching removeObserver in onDestroy stops later
		// results from reaching a destroyed fragment.
		WXEntryObserver.getInstance().addObserver(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		WXEntryObserver.getInstance().removeObserver(this);

		// The bitmap is held for the share call, so it is freed here once the fragment goes away.
		if (mSharebit != null && !mSharebit.isRecycled()) {
			mSharebit.recycle();
			mSharebit = null;
		}
	}
	/**
	 * Takes the preview URL as it is, without building it from a mode, and keeps the caller's list
	 * by reference.
	 */
	public void setShareUrl(String aTitle, String aUrl, String aContent, ArrayList<StoreBase> aStoreBases) {
		mShareTitle = aTitle;
		mSharePreViewUrl = aUrl;
		mShareText = aContent;
		mStoreBases = aStoreBases;
	}
	
	/**
	 * Fills the placeholders of the mode's preview template. Text and title are URL-encoded, while
	 * user ID and store IDs go in raw. In "chatdate" mode the title is ignored; for any other
	 * mode, or a null mode, the result is null. Example: mode "storebase", content "a b", store
	 * IDs "12" gives text=a+b and storeids=12 in the query.
	 */
	private String getSharePreViewUrl(String aUserID, String aContent, String aStoreIDs, String aTitle){
		String tUrl = null;

		if (mMode != null) {
			if (mMode.equals("chatdate")) {
				tUrl = "http://wx.midatra.com/opfood/dinnerstorespreview?userid=[userid]&text=[text]&storeids=[storeids]";
				tUrl = tUrl.replace("[userid]", aUserID);
				tUrl = tUrl.replace("[text]", encodeParam(aContent));
				tUrl = tUrl.replace("[storeids]", aStoreIDs);
			} else if (mMode.equals("storebase")) {
				tUrl = "http://wx.midatra.com/opfood/sharestorespreview?userid=[userid]&text=[text]&title=[title]&storeids=[storeids]";
				tUrl = tUrl.replace("[userid]", aUserID);
				tUrl = tUrl.replace("[text]", encodeParam(aContent));
				tUrl = tUrl.replace("[storeids]", aStoreIDs);
				tUrl = tUrl.replace("[title]", encodeParam(aTitle));
			}
		}
		return tUrl;
	}

	/**
	 * UTF-8 support is required on every Java platform, so the catch branch, which falls back to
	 * the raw value, is not expected to run. Example: "a b&c" becomes "a+b%26c".
	 */
	private String encodeParam(String aValue) {
		try {
			return URLEncoder.encode(aValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return aValue;
		}
	}
	/**
	 * mMode must already be set, because getSharePreViewUrl reads it and returns null for an unset
	 * mode. The store list is replaced by a new one-element list holding aStoreBase.
	 */
	public void setInfo(String aContent, StoreBase aStoreBase, String aTitle){
		mSharePreViewUrl = getSharePreViewUrl(PublicFunction.getUserId(), aContent, String.valueOf(aStoreBase.getId()), aTitle);
		mShareText = aContent;
		
		mStoreBases = new ArrayList<StoreBase>();
		mStoreBases.add(aStoreBase);
	}

	/**
	 * Expects JSON with "action" and "id", plus "storeid" for the addstore variants. getString
	 * throws on a missing key; the exception is caught and printed, and fields assigned before it
	 * keep their new values. Example: a missing "id" leaves mAction updated and mListID unchanged.
	 */
	public void setInfo(String aActionInfo) {
		try {
			BFLOG.e("dataString", aActionInfo);
			JSONObject appactionjson = new JSONObject(aActionInfo);

			mAction = appactionjson.getString("action");
			mListID = appactionjson.getString("id");

			if (mAction != null && mAction.length() > 0) {
				// The two custom actions point the preview at the rank page, and the other two at
				// the shared-stores page; each appends the list ID as the last query value.
				if (mAction.equals("add_all_custom")) {
					String tUrl = "http://www.midatra.com/index.php?c=rank&showall=1&myid=[myid]&rankid=";
					tUrl = tUrl.replace("[myid]", PublicFunction.getUserId());
					mSharePreViewUrl = tUrl + mListID;
				}else if (mAction.equals("addstore_custom")) {
					String tUrl = "http://www.midatra.com/index.php?c=rank&showall=1&myid=[myid]&rankid=";
					tUrl = tUrl.replace("[myid]", PublicFunction.getUserId());
					mSharePreViewUrl = tUrl + mListID;
					
					// Only the single-store actions carry a store ID; showActionStoreDialog uses
					// it to choose that store from the fetched list.
					mActionStoreID = PublicFunction.String2int(appactionjson.getString("storeid"));
				}else if (mAction.equals("addstore")) {
					String tUrl = "http://wx.midatra.com/opfood/sharestores?myid=[myid]&id=";
					tUrl = tUrl.replace("[myid]", PublicFunction.getUserId());
					mSharePreViewUrl = tUrl + mListID;

					mActionStoreID = PublicFunction.String2int(appactionjson.getString("storeid"));
				} else if (mAction.equals("add_all")) {
					String tUrl = "http://wx.midatra.com/opfood/sharestores?myid=[myid]&id=";
					tUrl = tUrl.replace("[myid]", PublicFunction.getUserId());
					mSharePreViewUrl = tUrl + mListID;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * In "showrank" mode initView reads mRankBase.getId(), so this must be called before the view
	 * is created.
	 */
	public void setRankBase(ShareStoreRecordBase aRankBase) {
		mShareText = aRankBase.getContent();
		mRankBase = aRankBase;
	}

	public void setMode(String aMode) {
		mMode = aMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = View.inflate(getBaseActivity(), R.layout.share_store_webview, null);

		// The loading indicator stays up until the web chrome client reports progress 100.
		if (getBaseActivity() != null) {
			((ShareStoreActivity) getBaseActivity()).showLoading();
		}
		return mRootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only store IDs are saved, not the store objects; onViewCreated looks them up again
		// through StoreInfoStorage.
		if (mStoreBases != null && mStoreBases.size() > 0) {
			ArrayList<Integer> t = new ArrayList<Integer>();
			for (StoreBase tStoreBase : mStoreBases) {
				t.add(tStoreBase.getId());
			}
			outState.putIntegerArrayList("selected", t);
		}

		// The mode is written even when null, while the other strings are skipped when null, so
		// the containsKey checks on restore leave those fields at their current values.
		outState.putString("mode", mMode);

		if (mSharePreViewUrl != null) {
			outState.putString("sharepreviewurl", mSharePreViewUrl);
		}

		if (mShareText != null) {
			outState.putString("sharetext", mShareText);
		}

		if (mShareTitle != null) {
			outState.putString("sharetitle", mShareTitle);
		}

		if (mShareUrl != null) {
			outState.putString("shareurl", mShareUrl);
		}

		if (mShareText != null) {
			outState.putString("sharetext", mShareText);
		}

		if (mRankBase != null) {
			outState.putSerializable("rankbase", mRankBase);
		}

		if (mListID != null) {
			outState.putString("listid", mListID);
		}

		if (mAction != null) {
			outState.putString("action", mAction);
		}

		// Both ints are written on every save so that onViewCreated can read them without a
		// containsKey check.
		outState.putInt("actionstoreid", mActionStoreID);
		outState.putInt("sharetype", mShareType);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("selected")) {
				ArrayList<Integer> selected = savedInstanceState.getIntegerArrayList("selected");
				// The lookup result is appended to any existing list; if the lookup returns null
				// or nothing, mStoreBases is left as it was.
				StoreBase[] tStoreBase = StoreInfoStorage.getInstance().getMyStores(selected);
				if (tStoreBase != null && tStoreBase.length > 0) {
					if (mStoreBases == null) {
						mStoreBases = new ArrayList<StoreBase>();
					}
					for (StoreBase t : tStoreBase) {
						mStoreBases.add(t);
					}
				}
			}

			if (savedInstanceState.containsKey("rankbase")) {
				mRankBase = (ShareStoreRecordBase) savedInstanceState.getSerializable("rankbase");
			}

			if (savedInstanceState.containsKey("sharepreviewurl")) {
				mSharePreViewUrl = savedInstanceState.getString("sharepreviewurl");
			}

			if (savedInstanceState.containsKey("mode")) {
				mMode = savedInstanceState.getString("mode");
			}

			if (savedInstanceState.containsKey("sharetext")) {
				mShareText = savedInstanceState.getString("sharetext");
			}

			if (savedInstanceState.containsKey("shareurl")) {
				mShareUrl = savedInstanceState.getString("shareurl");
			}

			if (savedInstanceState.containsKey("sharetitle")) {
				mShareTitle = savedInstanceState.getString("sharetitle");
			}

			if (savedInstanceState.containsKey("listid")) {
				mListID = savedInstanceState.getString("listid");
			}

			if (savedInstanceState.containsKey("action")) {
				mAction = savedInstanceState.getString("action");
			}

			// getInt returns 0 for a missing key, but onSaveInstanceState writes these keys every
			// time.
			mActionStoreID = savedInstanceState.getInt("actionstoreid");
			mShareType = savedInstanceState.getInt("sharetype");
		}

		// initView must follow the restore because it reads mMode, mSharePreViewUrl and mRankBase;
		// the scroll listener comes after it because it needs mMainWebView.
		initView();
		webViewScroolChangeListener();
	}

	private void webViewScroolChangeListener() {
		// Only the scroll direction matters here: scrolling down hides the share bar and scrolling
		// up brings it back.
		mMainWebView.setOnCustomScroolChangeListener(new ShareStoreWebView.ScrollInterface() {

			@Override
			public void onReachTop() {

			}

			@Override
			public void onReachBottom() {

			}

			@Override
			public void onScrollDown() {
				hideShareMenu();
			}

			@Override
			public void onScrollUp() {
				showShareMenu();
			}

			@Override
			public void onScrollPause() {

			}

			@Override
			public void onPagerFinish(String aNewTitle) {
			}

		});
	}

	private void showShareMenu() {
		// In "actioninfo" mode the share bar is always kept gone.
		if (mMode != null && mMode.equals("actioninfo")) {
			mShareBottomView.setVisibility(View.GONE);
		} else {
			// The early return stops repeated scroll-up events from restarting the slide-in
			// animation.
			if (mShareBottomView.isShown() || mBottomViewShow) {
				return;
			}
			mBottomViewShow = true;
			// Cancels a running slide-out so it cannot act on the bar while it comes back.
			mOutAnim.cancel();
			mShareBottomView.setVisibility(View.VISIBLE);
			mShareBottomView.startAnimation(mInAnim);
		}

	}

	private void hideShareMenu() {
		if (mMode != null && mMode.equals("actioninfo")) {
			mShareBottomView.setVisibility(View.GONE);
		} else {
			// Mirrors showShareMenu, so a bar that is already hidden, or flagged hidden, does not
			// animate again.
			if (!mShareBottomView.isShown() || !mBottomViewShow) {
				return;
			}
			mBottomViewShow = false;
			mInAnim.cancel();
			mShareBottomView.setVisibility(View.GONE);
			mShareBottomView.startAnimation(mOutAnim);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			back();
		} else if (item.getItemId() == R.id.share_store_close) {
			// The close item finishes with RESULT_OK, while back() finishes with RESULT_CANCELED.
			getBaseActivity().setResult(Activity.RESULT_OK);
			getBaseActivity().finish();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share_store_webview, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cm) {
			// Returning true marks every page console message as handled, so the WebView does not
			// log them itself.
			return true;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}

		@Override
		public void onHideCustomView() {
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			// Progress 100 hides the loader and 1 to 99 shows it; progress 0 leaves it as it is.
			if (progress == 100) {
				if (getBaseActivity() != null) {
					((ShareStoreActivity) getBaseActivity()).hideLoading();
				}

			} else if (progress > 0) {
				if (getBaseActivity() != null) {
					((ShareStoreActivity) getBaseActivity()).showLoading();
				}
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// The adapter is created once and kept, so a recreated view reuses it.
		if (mSendShareDialogAdapter == null) {
			mSendShareDialogAdapter = new SendShareDialogAdapter(getBaseActivity());
		}

		mShareBottomView = mRootView.findViewById(R.id.share_store_bottom_view);
		mMainWebView = (ShareStoreWebView) mRootView.findViewById(R.id.share_store_webview);
		mMainWebView.setOnStoreClickListener(this);
		mGridView = (GridView) mRootView.findViewById(R.id.share_store_sendshare_list);
		mGridView.setAdapter(mSendShareDialogAdapter);
		mGridView.setOnItemClickListener(this);

		mMainWebView.setWebChromeClient(mWebChromeClient);
		mMainWebView.getSettings().setBuiltInZoomControls(false);
		mMainWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// setPluginState exists only from API level 8 (FROYO) on, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mMainWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		mMainWebView.getSettings().setDatabaseEnabled(true);
		mMainWebView.getSettings().setDomStorageEnabled(true);
		mMainWebView.getSettings().setLightTouchEnabled(true);
		mMainWebView.getSettings().setJavaScriptEnabled(true);
		// With caching off and the cache cleared, each open fetches the list page again, not a
		// stale copy.
		mMainWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mMainWebView.clearCache(true);
		mMainWebView.clearFormData();
		mMainWebView.requestFocusFromTouch();

		// Every mode appends "&atapp=1"; this relies on the page URL already having a query
		// string.
		if (mMode != null) {
			if (mMode.equals("showrank")) {
				String tUrl = "http://wx.midatra.com/opfood/sharestores?myid=[myid]&id=";
				tUrl = tUrl.replace("[myid]", PublicFunction.getUserId());
				// In "showrank" the share link is built straight from the record's id, so share
				// taps skip initShareUrl; mRankBase must be non-null here.
				mShareUrl = tUrl + mRankBase.getId();
				mMainWebView.loadUrl(mShareUrl + "&atapp=1");

				// mListID must be set before loadListDetailInfo, because the request uses it.
				mListID = String.valueOf(mRankBase.getId());
				loadListDetailInfo();

			} else if (mMode.equals("chatdate")) {
				setTitle(R.string.share_store_goto_date);
				mMainWebView.loadUrl(mSharePreViewUrl + "&atapp=1");
			} else if (mMode.equals("storebase")) {
				mMainWebView.loadUrl(mSharePreViewUrl + "&atapp=1");
			}else if (mMode.equals("actioninfo")) {
				setTitle(R.string.store_list_title);
				// "actioninfo" hides the share bar and then fetches the list, which ends in
				// showActionStoreDialog.
				mShareBottomView.setVisibility(View.GONE);
				mMainWebView.loadUrl(mSharePreViewUrl + "&atapp=1");
				loadListDetailInfo();
			}
		}

		// Resets the adapter's checked state for this fresh view.
		mSendShareDialogAdapter.clearStatus();
	}

	/**
	 * Posts a five-second timer before the request; if no callback removes it first,
	 * onHandleMessage calls this method again. mMode is read without a null check, because the
	 * callers are initView branches that have already checked it, and the timer they started.
	 */
	private void loadListDetailInfo() {
		showLoadingProgressDialog(R.string.waiting);
		sendEmptyMessageDelayed(HANDLER_LOAD_DETAIL_TIMEOUT, 5 * 1000);

		if (mMode.equals("actioninfo")) {
			// Plain actions fetch the list through getShareStore, and custom actions through
			// getCustomRank.
			if (mAction.equals("addstore") || mAction.equals("add_all")) {
				// A retry cancels the request still in flight, so two responses do not both update
				// the fields.
				if (mCurrentRequestHandle != null) {
					mCurrentRequestHandle.cancel(true);
				}
				mCurrentRequestHandle = ApiStore.getInstance().getShareStore(getBaseActivity(), mListID, new OnGetShareStoreListener() {

					@Override
					public void onSuccess(ShareStoreRecordBase aShareStoreRecordBase, StoreBase[] aStores, String aListAuthorUserid) {
						ShareStoreShareView.this.removeMessages(HANDLER_LOAD_DETAIL_TIMEOUT);
						// An empty or null store array keeps the previous list, while mRankBase is
						// replaced in every case.
						if (aStores != null && aStores.length > 0) {
							if (mStoreBases == null) {
								mStoreBases = new ArrayList<StoreBase>();
							}
							mStoreBases.clear();
							for (StoreBase t : aStores) {
								mStoreBases.add(t);
							}
						}
						mRankBase = aShareStoreRecordBase;

						dismissProgressDialog();
						showActionStoreDialog();
					}

					@Override
					public void onFailure(String aResponseCode) {
						ShareStoreShareView.this.removeMessages(HANDLER_LOAD_DETAIL_TIMEOUT);
						T.showLong(ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
						dismissProgressDialog();
						ShareStoreShareView.this.getBaseActivity().setResult(Activity.RESULT_CANCELED);
						ShareStoreShareView.this.getBaseActivity().finish();
					}
				});
			} else if (mAction.equals("addstore_custom") || mAction.equals("add_all_custom")) {
				if (mCurrentRequestHandle != null) {
					mCurrentRequestHandle.cancel(true);
				}
				mCurrentRequestHandle = ApiStore.getInstance().getCustomRank(getBaseActivity(), mListID, new OnGetShareStoreListener() {

					@Override
					public void onSuccess(ShareStoreRecordBase aShareStoreRecordBase, StoreBase[] aStores, String aListAuthorUserid) {
						ShareStoreShareView.this.removeMessages(HANDLER_LOAD_DETAIL_TIMEOUT);
						if (aStores != null && aStores.length > 0) {
							if (mStoreBases == null) {
								mStoreBases = new ArrayList<StoreBase>();
							}
							mStoreBases.clear();
							for (StoreBase t : aStores) {
								mStoreBases.add(t);
							}
						}
						mRankBase = aShareStoreRecordBase;

						dismissProgressDialog();
						showActionStoreDialog();
					}

					@Override
					public void onFailure(String aResponseCode) {
						ShareStoreShareView.this.removeMessages(HANDLER_LOAD_DETAIL_TIMEOUT);
						T.showLong(ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
						dismissProgressDialog();
						ShareStoreShareView.this.getBaseActivity().setResult(Activity.RESULT_CANCELED);
						ShareStoreShareView.this.getBaseActivity().finish();
					}
				});
			}
		} else if (mMode.equals("showrank")) {
			if (mCurrentRequestHandle != null) {
				mCurrentRequestHandle.cancel(true);
			}
			mCurrentRequestHandle = ApiStore.getInstance().getShareStore(getBaseActivity(), mListID, new OnGetShareStoreListener() {

				@Override
				public void onSuccess(ShareStoreRecordBase aShareStoreRecordBase, StoreBase[] aStores, String aListAuthorUserid) {
					ShareStoreShareView.this.removeMessages(HANDLER_LOAD_DETAIL_TIMEOUT);
					if (aStores != null && aStores.length > 0) {
						if (mStoreBases == null) {
							mStoreBases = new ArrayList<StoreBase>();
						}
						mStoreBases.clear();
						for (StoreBase t : aStores) {
							mStoreBases.add(t);
						}
					}
					dismissProgressDialog();
				}

				@Override
				public void onFailure(String aResponseCode) {
					ShareStoreShareView.this.removeMessages(HANDLER_LOAD_DETAIL_TIMEOUT);
					T.showLong(ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
					dismissProgressDialog();
					ShareStoreShareView.this.getBaseActivity().setResult(Activity.RESULT_CANCELED);
					ShareStoreShareView.this.getBaseActivity().finish();
				}
			});
		}
	}

	/**
	 * For the single-store actions, the store whose id equals mActionStoreID is chosen; for
	 * example id 7 with stores [3, 7] picks the second. If none matches, the dialog is still shown
	 * without store info. The add_all actions pass the whole list.
	 */
	private void showActionStoreDialog() {
		if (mAction != null) {
			ShareStoreListDialog tShareStoreListDialog = new ShareStoreListDialog(this);
			if ((mAction.equals("addstore") || mAction.equals("addstore_custom")) && mStoreBases != null) {
				for (StoreBase t : mStoreBases) {
					if (t.getId() == mActionStoreID) {
						tShareStoreListDialog.setStoreInfo(t, mListID);
						break;
					}
				}

			} else if (mAction.equals("add_all") || mAction.equals("add_all_custom")) {
				tShareStoreListDialog.setStoreInfo(mStoreBases, mListID);
			}
			tShareStoreListDialog.setCanceledOnTouchOutside(true);
			tShareStoreListDialog.show();
		}
	}

	@Override
	public void back() {
		// "actioninfo" asks before leaving, so the user can share the list instead; the other
		// modes finish at once.
		if (mMode != null && mMode.equals("actioninfo")) {
			showExitDialog();
		} else {
			getBaseActivity().setResult(Activity.RESULT_CANCELED);
			getBaseActivity().finish();
		}
	}

	private void shareList(ShareStoreRecordBase aShareStoreRecordBase) {
		SendShareUtils.showShareListDialog(getBaseActivity(), aShareStoreRecordBase);
	}

	private void showExitDialog() {
		VellaniaDialog tDialog = new VellaniaDialog(getBaseActivity());
		tDialog.setVellaniaDialogMessage(R.string.store_list_exit);
		tDialog.setLeftString(R.string.store_list_exit_left);
		tDialog.setRightString(R.string.store_list_exit_right);
		tDialog.setCanceledOnTouchOutside(true);
		tDialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {

			@Override
			public void OnRightClick(Dialog aDialog) {
				// Shares the record that loadListDetailInfo fetched into mRankBase.
				shareList(mRankBase);
				aDialog.dismiss();
			}

			@Override
			public void OnLeftClick(Dialog aDialog) {
				ShareStoreShareView.this.getBaseActivity().setResult(Activity.RESULT_CANCELED);
				ShareStoreShareView.this.getBaseActivity().finish();
				aDialog.dismiss();
			}

			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				// The back key only closes the dialog and keeps the screen open.
				aDialog.dismiss();
			}
		});
		tDialog.show();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		// Request the list details again when the previous request timed out
		if (aMsg.what == HANDLER_LOAD_DETAIL_TIMEOUT) {
			// Each retry posts a new timer, so retries repeat every five seconds until a success
			// or failure callback removes the message.
			loadListDetailInfo();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SendShareItem item = (SendShareItem) mSendShareDialogAdapter.getItem(position);
		// These two targets are marked checked on tap; the Weixin targets are marked later by the
		// WXEntryListener callbacks through updateWeixinShareStat.
		if (item.getType() == SendShareType.MIDATRA || item.getType() == SendShareType.SMS) {
			item.setIscheck(true);
		}

		// A non-empty share link means the record already exists; otherwise initShareUrl creates
		// it and then calls doShare.
		if (mShareUrl != null && mShareUrl.length() > 0) {
			doShare(item);
		} else {
			initShareUrl(item);
		}
		// Redraws the grid so a newly checked item shows its state.
		mSendShareDialogAdapter.notifyDataSetChanged();
	}

	/**
	 * Creates the server record: dinnerStore in "chatdate" mode, shareStore in "storebase" mode.
	 * It builds mShareUrl from the returned id and continues to doShare. Other modes show the
	 * loader and send nothing. mStoreBases must be non-null.
	 */
	private void initShareUrl(final SendShareItem aSendShareItem) {

		((ShareStoreActivity) getBaseActivity()).showLoading();
		// Sends the selected stores as a JSON array of ids, for example [12, 40].
		JSONArray storeids = new JSONArray();
		for (StoreBase t : mStoreBases) {
			storeids.put(t.getId());
		}

		if (mMode != null) {
			if (mMode.equals("chatdate")) {
				ApiStore.getInstance().dinnerStore(getBaseActivity(), mShareText, storeids, new OnShareStoreListener() {

					@Override
					public void onSuccess(ShareStoreRecordBase aRankBase) {
						// A response that arrives after the fragment is detached is dropped,
						// because the share needs the activity.
						if (getBaseActivity() != null) {
							String tUrl = "http://wx.midatra.com/opfood/dinnerstores?myid=[myid]&id=";
							tUrl = tUrl.replace("[myid]", PublicFunction.getUserId());
							mShareUrl = tUrl + aRankBase.getId();

							mRankBase = aRankBase;

							doShare(aSendShareItem);
						}
					}

					@Override
					public void onFailure(String aResponseCode) {
						if (getBaseActivity() != null) {
							((ShareStoreActivity) getBaseActivity()).hideLoading();

							T.showLong(ErrorCode.getErrorStrResId(getBaseActivity(), aResponseCode));
						}
					}
				});
			} else if (mMode.equals("storebase")) {
				ApiStore.getInstance().shareStore(getBaseActivity(), mShareTitle, mShareText, storeids, new OnShareStoreListener() {

					@Override
					public void onSuccess(ShareStoreRecordBase aRankBase) {
						if (getBaseActivity() != null) {
							String tUrl = "http://wx.midatra.com/opfood/sharestores?myid=[myid]&id=";
							tUrl = tUrl.replace("[myid]", PublicFunction.getUserId());
							mShareUrl = tUrl + aRankBase.getId();

							mRankBase = aRankBase;

							// After a successful save, the account's stored list count goes up by
							// one (3 becomes 4) along with the new list's title and logo.
							int listtotal = AccountInfoStorage.getInstance().getListTotal();
							AccountInfoStorage.getInstance().setShareListInfo(listtotal + 1, mRankBase.getTitle(), aRankBase.getLogo());

							doShare(aSendShareItem);
						}
					}

					@Override
					public void onFailure(String aResponseCode) {
						if (getBaseActivity() != null) {
							((ShareStoreActivity) getBaseActivity()).hideLoading();

							T.showLong(ErrorCode.getErrorStrResId(getBaseActivity(), aResponseCode));
						}
					}
				});
			}
		}
	}

	/**
	 * Needs mRankBase and does nothing without it. The logo's small-picture URL is looked up in
	 * the image cache, and a cached file is sent at once; otherwise the image is downloaded first
	 * and sent when loading completes.
	 */
	private void doShare(final SendShareItem aSendShareItem) {
		if (mRankBase != null) {
			String url = null;
			if(mRankBase.getLogo()!=null){
				url = ApiConfig.getSmallPicUrl(mRankBase.getLogo().getPic_url(), mRankBase.getLogo().getPic_id());
			}
			String path = null;
			if(mRankBase.getLogo()!=null){
				path = AsyncImageLoader.getImagePath(url);
			}
			if (path != null && path.length() > 0 && FileUtils.isFileExsit(path)) {
				sendOut(aSendShareItem, path);
				if (getBaseActivity() != null) {
					((ShareStoreActivity) getBaseActivity()).hideLoading();
				}
			} else {
				final String logoUrl = url;
				AsyncImageLoader.getImage(url, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						if (getBaseActivity() != null) {
							T.showLong(R.string.sharesdk_loading_error);
							((ShareStoreActivity) getBaseActivity()).hideLoading();
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The path is looked up again because the download has just placed the
						// file in the cache.
						String path = AsyncImageLoader.getImagePath(logoUrl);
						sendOut(aSendShareItem, path);
						if (getBaseActivity() != null) {
							((ShareStoreActivity) getBaseActivity()).hideLoading();
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (getBaseActivity() != null) {
							T.showLong(R.string.sharesdk_loading_error);
							((ShareStoreActivity) getBaseActivity()).hideLoading();
						}
					}
				});
			}
		}
	}
	
	/**
	 * One store gives its name, and any other count gives the count followed by a resource string;
	 * for example three stores give "3" plus that text. A null list gives "".
	 */
	private String getShareStoreTitle(){
		String ret = "";
		if(mStoreBases!=null){
			if (mStoreBases.size() == 1) {
				ret = mStoreBases.get(0).getName();
			} else {
				ret = mStoreBases.size() + getString(R.string.search_store_finish_stores);
			}
		}
		
		return ret;
	}

	private void sendOut(SendShareItem aSendShareItem, String aPath) {
		// The share text is first formatted by CommentViewUtils and then flattened to a plain
		// string for the external targets.
		SpannableStringBuilder commentText = CommentViewUtils.formatStringForComment(getBaseActivity(), mShareText, null);
		String tmpsharetext = commentText.toString();

		if (aSendShareItem.getType() == SendShareType.WEIXIN) {
			// Recorded so that the later Weixin result updates the WEIXIN item, not the moment
			// item.
			mShareType = 0;

			Bitmap tSharebit = BitmapFactory.decodeFile(aPath);
			// An image wider or taller than SHARE_IMG_MAX_SIZE is resized to fit that limit on
			// both sides, and the decoded original is recycled because only the copy is kept; the
			// previous mSharebit is freed before being replaced.
			if (tSharebit.getWidth() > SendShareUtils.SHARE_IMG_MAX_SIZE || tSharebit.getHeight() > SendShareUtils.SHARE_IMG_MAX_SIZE) {
				if (mSharebit != null && !mSharebit.isRecycled()) {
					mSharebit.recycle();
					mSharebit = null;
				}

				mSharebit = PublicFunction.resizeImage(tSharebit, SendShareUtils.SHARE_IMG_MAX_SIZE, SendShareUtils.SHARE_IMG_MAX_SIZE);
				tSharebit.recycle();
			} else {
				if (mSharebit != null && !mSharebit.isRecycled()) {
					mSharebit.recycle();
					mSharebit = null;
				}
				mSharebit = tSharebit;
			}
			SendShareUtils.share2Weixin(mShareUrl, "", tmpsharetext, mSharebit);
		} else if (aSendShareItem.getType() == SendShareType.WEIXINMOMENT) {
			// Marks the moment item for the coming result; this call takes the flattened text as
			// title and the raw mShareText as description.
			mShareType = 1;

			Bitmap tSharebit = BitmapFactory.decodeFile(aPath);
			if (tSharebit.getWidth() <= SendShareUtils.SHARE_IMG_MAX_SIZE && tSharebit.getHeight() <= SendShareUtils.SHARE_IMG_MAX_SIZE) {
				mSharebit = tSharebit;
			} else {
				mSharebit = PublicFunction.resizeImage(tSharebit, SendShareUtils.SHARE_IMG_MAX_SIZE, SendShareUtils.SHARE_IMG_MAX_SIZE);
				tSharebit.recycle();
			}
			SendShareUtils.share2WeixinCircle(mShareUrl, tmpsharetext, mShareText, mSharebit);
		} else if (aSendShareItem.getType() == SendShareType.SMS) {
			// SMS has no link field, so the link is appended to the message on its own line.
			tmpsharetext = tmpsharetext + "\n " + mShareUrl + " ";
			PublicFunction.sendsms(getBaseActivity(), null, null, tmpsharetext);
		} else if (aSendShareItem.getType() == SendShareType.MIDATRA) {
			// In-app chat sends a URL-type share with the list logo and a title from
			// getShareStoreTitle.
			ChatShareInfo tChatShareInfo = new ChatShareInfo();
			tChatShareInfo.setType(RecentDialogUtils.ChatShareType.URL);
			tChatShareInfo.setContent(mShareText);
			tChatShareInfo.setUrl(mShareUrl);
			tChatShareInfo.setPic(mRankBase.getLogo());
			tChatShareInfo.setTitle(getShareStoreTitle());
			RecentDialogUtils.showRecentDialog(getBaseActivity(), tChatShareInfo);
		}
	}

	/**
	 * Maps a Weixin result to the item that started the share; while mShareType is -1 no flag
	 * changes.
	 */
	private void updateWeixinShareStat(boolean aSelected) {
		if (mShareType == 0) {
			if (mSendShareDialogAdapter != null) {
				mSendShareDialogAdapter.setWeixinSelect(aSelected);
			}
		} else if (mShareType == 1) {
			if (mSendShareDialogAdapter != null) {
				mSendShareDialogAdapter.setWeixinMomentSelect(aSelected);
			}
		}
	}

	@Override
	public void onSuccess() {
		// Only a success marks the item selected; deny, cancel and unknown results all clear it.
		updateWeixinShareStat(true);
	}

	@Override
	public void onDeny() {
		updateWeixinShareStat(false);
	}

	@Override
	public void onCancel() {
		updateWeixinShareStat(false);
	}

	@Override
	public void onUnknow() {
		updateWeixinShareStat(false);
	}

	/**
	 * Dialog for stores tapped on the web page, created on first use and reused;
	 * showActionStoreDialog builds its own separate dialog.
	 */
	private ShareStoreListDialog mShareStoreListDialog = null;

	@Override
	public void onStoreClick(int aStoreID) {

		// With a known list, the tapped store opens in the reused dialog; if no id matches, the
		// dialog keeps the store info it held before. With no list, the store's detail view opens.
		if (mStoreBases != null && mStoreBases.size() > 0) {
			if (mShareStoreListDialog == null) {
				mShareStoreListDialog = new ShareStoreListDialog(this);
			}

			for (StoreBase t : mStoreBases) {
				if (t.getId() == aStoreID) {
					mShareStoreListDialog.setStoreInfo(t, mListID);
					break;
				}
			}
			mShareStoreListDialog.setCanceledOnTouchOutside(true);
			// The isShowing check stops a second tap from showing the same dialog twice.
			if (!mShareStoreListDialog.isShowing()) {
				mShareStoreListDialog.show();
			}
		} else {
			StoreUtils.showStoreDetailView(this, aStoreID, PublicFunction.getUserId());
		}
	}

	@Override
	public void onAllStoreClick() {
		if (mShareStoreListDialog == null) {
			mShareStoreListDialog = new ShareStoreListDialog(this);
		}
		// Passes the whole list as it stands, including when it is null.
		mShareStoreListDialog.setStoreInfo(mStoreBases, mListID);
		mShareStoreListDialog.setCanceledOnTouchOutside(true);
		if (!mShareStoreListDialog.isShowing()) {
			mShareStoreListDialog.show();
		}
	}

	@Override
	public void onUserClick(String aUserID) {
		UserProfileUtils.showUserProfile(getBaseActivity(), aUserID);
	}

	@Override
	public void onTuanClick(String aSite, String aUrl) {
		PublicFunction.gotoTuan(getBaseActivity(), aSite, aUrl);
	}

	@Override
	public void onShowStoreInfoClick(int aStoreID) {
		// Always opens the store's detail view directly, unlike onStoreClick, which prefers the
		// list dialog.
		StoreUtils.showStoreDetailView(this, aStoreID, PublicFunction.getUserId());
	}
}
