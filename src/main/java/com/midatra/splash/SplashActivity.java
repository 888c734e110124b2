/*
 * Runs the launch screen: it stores any deep-link payload from the starting intent, shows a logout
 * notice or a swipeable guide when needed, then asks the server about the app version before
 * handing off to the main start-up. Control passes through mHandler messages:
 * HANDLE_CHECK_VERSION_UPDATE calls checkVersion, whose callback or a 3-second timeout leads to
 * initBaseData, then initAppConfig, and finally HANDLE_SHOW_CONTACT, which starts the app and
 * closes this screen. Version results are kept in ServerConfigInfoStorage slots, so a later launch
 * without network can still block on a package change. When start-up cannot continue, the register
 * and login buttons are revealed and lead to AccountManagerActivity.
 */
package com.midatra.splash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiConfigure;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnCheckVersionListener;
import com.vellania.api.listener.OnLoginListener;
import com.vellania.bussiness.InitAppUtils;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ServerConfigInfoStorage;
import com.vellania.database.dbmanager.DBManagerStorage;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.AccountManagerActivity;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.network.http.HttpTools;
import com.vellania.service.PushInfoObserver;
import com.vellania.service.PushNotificationManager;
import com.vellania.util.DownloadingSoftwareDialog;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;

public class SplashActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes for mHandler; each branch of handleMessage handles one of these four values.
	 */
	private static final int HANDLE_SHOW_CONTACT = 0;
	private static final int HANDLE_CHECK_VERSION_UPDATE = 1;
	private static final int HANDLE_SET_VERSION_STATUS = 2;
	private static final int HANDLE_SET_VERSION_STATUS_TIMEOUT = 3;

	/**
	 * Values of the force-update code passed to OnCheckVersionListener.onSuccess; any other value
	 * falls to the default case and start-up continues.
	 */
	private static final int VERSION_NEWEST = 0;
	private static final int VERSION_COMPULSORY = 1;
	private static final int VERSION_NONCOMPULSORY = 2;
	private static final int VERSION_CHANGE_PACKAGE = 3;
	
	/**
	 * Handle of the version request. It is assigned in checkVersion and read only by the timeout
	 * message, which is queued just before the assignment on the same thread.
	 */
	private RequestHandle mRequestHandle = null;
	/**
	 * Keeps the guide's last page from starting a second version check when the user swipes away
	 * and back.
	 */
	private boolean mGuideVersionCheckStarted = false;
	/**
	 * Guide pages, filled only on the guide path in onCreate; the adapter reads this list, so the
	 * pager must not be attached before it is built.
	 */
	private ArrayList<View> pageViews;
	private ImageView imageView;
	/**
	 * One dot per guide page except the blank last page, so with five pages it holds four.
	 */
	private ImageView[] imageViews;
	private ViewGroup viewPoints;
	private ViewPager viewPager;
	private TextView showversion = null;
	private View checkVersionView = null;
	private View mWelcomeView = null;
	private View mSplashView = null;

	/**
	 * Serves the fixed pageViews list to the pager: each page view is added to the container when
	 * needed and removed when destroyed, and the view itself is the key compared in
	 * isViewFromObject.
	 */
	private PagerAdapter mGuidePageAdapter = new PagerAdapter() {

		@Override
		public void destroyItem(View v, int position, Object object) {
			((ViewPager) v).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	};

	/**
	 * Moves the selected dot, and on reaching the blank fifth page hides the dots and version text
	 * so the splash view beneath can be used.
	 */
	private ViewPager.OnPageChangeListener mGuidePageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// the fifth page is the blank one that passes touches on to the splash view
			if (arg0 == 4) {
				viewPoints.setVisibility(View.GONE);
				showversion.setVisibility(View.GONE);
				// The check starts only once, and only while the register button is not showing,
				// since a shown register button means the user is already being offered register
				// and login.
				if(!mGuideVersionCheckStarted && !mSplashView.findViewById(R.id.welcome_goto_register).isShown()){
					mGuideVersionCheckStarted = true;
					mHandler.sendEmptyMessage(HANDLE_CHECK_VERSION_UPDATE);
				}
			} else {
				viewPoints.setVisibility(View.VISIBLE);
				showversion.setVisibility(View.VISIBLE);

				// For pages 0 to 3 the selected index gets the highlighted dot and the other three
				// get the plain one; page 4 never reaches this loop, so arg0 stays inside the
				// four-entry array.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[arg0]
							.setBackgroundResource(R.drawable.cate_book_guide_page_slide_dot_selected);

					if (arg0 != i) {
						imageViews[i]
								.setBackgroundResource(R.drawable.cate_book_guide_page_slide_dot_not_selected);
					}
				}

			}
		}

	};
	
	/**
	 * Runs start-up steps on the main thread, so view changes requested from network callbacks
	 * happen on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLE_SHOW_CONTACT) {
				InitAppUtils.getInstance().startApp(false);
				finish();
			} else if (msg.what == HANDLE_CHECK_VERSION_UPDATE) {
				checkVersionView.setVisibility(View.GONE);
				checkVersion();
			} else if (msg.what == HANDLE_SET_VERSION_STATUS) {
				// Declining the update writes the compulsory status to slot 6 and the current time
				// to slot 7; checkVersion later compares slot 7 against a 12-hour window before
				// prompting again.
				ServerConfigInfoStorage
						.getInstance()
						.setConfigInfo(
								6,
								String.valueOf(VERSION_COMPULSORY));
				ServerConfigInfoStorage
						.getInstance()
						.setConfigInfo(
								7,
								String.valueOf(PublicFunction.getCurrentTime()));
				initBaseData();
			} else if (msg.what == HANDLE_SET_VERSION_STATUS_TIMEOUT) {
				// Cancels the version request if it has not completed after 3 seconds, then
				// continues start-up as though the check had failed.
				if (!mRequestHandle.isFinished()) {
					mRequestHandle.cancel(true);
				}
				initBaseData();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_view);


		mWelcomeView = findViewById(R.id.welcome_view);
		mSplashView = findViewById(R.id.splash_view);

		Intent intent = getIntent(); // 获取已激活该应用的Intent对象
		String scheme = intent.getScheme();

		// A payload after the scheme is stored in slot 11; with no data or an empty data string,
		// slot 11 is cleared so only the current launch's payload is kept.
		Uri uri = intent.getData();

		if (uri != null) {

			String data = intent.getDataString();

			if (data != null && data.length() > 0) {

				String extralsobject = null;

				// Both backslash and slash separators are accepted; for example scheme "app" with
				// data "app:/x=1" leaves "x=1". replace removes every occurrence of the prefix
				// text, not only the leading one, and data in neither form leaves slot 11
				// untouched.
				if (data.startsWith(scheme + ":\\")) {
					extralsobject = data.replace(scheme + ":\\", "");
				} else if (data.startsWith(scheme + ":/")) {
					extralsobject = data.replace(scheme + ":/", "");
				}

				if (extralsobject != null) {
					// Only payloads containing an encoded double quote (%22) are URL-decoded;
					// others are stored as received.
					if (extralsobject.contains("%22")) {
						extralsobject = HttpTools.URLDecoder(extralsobject);
					}
					ServerConfigInfoStorage
							.getInstance()
							.setConfigInfo(
									11,
									extralsobject);
				}
			} else {
				ServerConfigInfoStorage
						.getInstance()
						.setConfigInfo(
								11,
								null);
			}
		} else {
			ServerConfigInfoStorage
					.getInstance()
					.setConfigInfo(
							11,
							null);
		}
		
		// Pending push notifications and their stored content are cleared on every launch of this
		// screen.
		PushNotificationManager.getInstance(MyApplication.context).clearAllNotification();
		PushNotificationManager.getInstance(MyApplication.context).clearContentList();
		

		// When getNow_Version_Code is not below getVersionCode(this), the guide pager is skipped;
		// otherwise the guide is shown unless the screen is returning from login or registration.
		if (PublicFunction.getNow_Version_Code() >= PublicFunction
				.getVersionCode(this)) {
				
			mWelcomeView.setVisibility(View.GONE);

			Intent i = getIntent();
			// Flag 1 in the intent requests the logout notice; a positive kicktime puts the
			// formatted time into the message in place of [time]. Slot 26 is cleared so the same
			// notice is not shown again on the next launch.
			int flag = i.getIntExtra("flag", -1);
			if (flag == 1) {
				long kicktime = i.getLongExtra("kicktime",-1);
				String push_logout = getString(R.string.push_logout);
				if(kicktime>0){
					push_logout = getString(R.string.push_logout_time).replace("[time]", PublicFunction.getKickDate(this, kicktime));
				}
				
				ServerConfigInfoStorage
				.getInstance()
				.setConfigInfo(
						26,
						null);		
				
				showLogoutDialog(this, getString(R.string.prompt), push_logout);
			} else {

				// Without the intent flag, a non-empty slot 26 still triggers the notice; its text
				// is parsed as the kick time, and text that fails to parse leaves 0, giving the
				// message without a time.
				String showed = ServerConfigInfoStorage
						.getInstance()
						.getConfigInfo(
								26);
				if (showed != null && showed.length() > 0) {
					String push_logout = getString(R.string.push_logout);
					ServerConfigInfoStorage
							.getInstance()
							.setConfigInfo(
									26,
									null);
										
					long kicktime = 0;
					try{
						kicktime = Long.valueOf(showed);
					}catch(Exception e){
					}
					
					if(kicktime>0){
						push_logout = getString(R.string.push_logout_time).replace("[time]", PublicFunction.getKickDate(this, kicktime));
					}
					
					showLogoutDialog(this, getString(R.string.prompt),
							push_logout);
					
				} else {

					// Returning from login or registration shows the register and login buttons
					// directly instead of checking the version.
					String actionstr = getIntent().getAction();
					if (actionstr != null
							&& (actionstr.equals("backfromlogin") || actionstr
									.equals("backfromregister"))) {
						mWelcomeView.setVisibility(View.GONE);
						findViewById(R.id.welcome_goto_register).setVisibility(
								View.VISIBLE);
						findViewById(R.id.welcome_goto_login).setVisibility(
								View.VISIBLE);
					} else {
						// Each path in this branch either shows the buttons, shows the logout
						// dialog whose buttons start the check, or starts the check here.
						mHandler.sendEmptyMessage(HANDLE_CHECK_VERSION_UPDATE);
					}
				}

			}

		} else {

			String actionstr = getIntent().getAction();
			if (actionstr != null
					&& (actionstr.equals("backfromlogin") || actionstr
							.equals("backfromregister"))) {
				mWelcomeView.setVisibility(View.GONE);
				findViewById(R.id.welcome_goto_register).setVisibility(
						View.VISIBLE);
				findViewById(R.id.welcome_goto_login).setVisibility(
						View.VISIBLE);
			} else {
				// First-run guide: four inflated pages plus a blank fifth page.
				mWelcomeView.setVisibility(View.VISIBLE);


				pageViews = new ArrayList<View>();

				View v1 = View.inflate(this, R.layout.welcome_one, null);
				View v2 = View.inflate(this, R.layout.welcome_two, null);
				View v3 = View.inflate(this, R.layout.welcome_three, null);	
				View v4 = View.inflate(this, R.layout.welcome_four, null);
				View v5 = new View(this);
				// The blank page forwards its touches to the splash view behind the pager, so the
				// register and login buttons in that view can be pressed.
				v5.setOnTouchListener(new View.OnTouchListener() {
		            public boolean onTouch(View v, MotionEvent event) {                  
		                return mSplashView.dispatchTouchEvent(event);
		            }
		        });
				pageViews.add(v1);
				pageViews.add(v2);
				pageViews.add(v3);
				pageViews.add(v4);
				pageViews.add(v5);
				imageViews = new ImageView[pageViews.size() - 1];

				viewPoints = (ViewGroup) mWelcomeView.findViewById(R.id.viewGroup);
				viewPager = (ViewPager) mWelcomeView
						.findViewById(R.id.guidePages);
				showversion = (TextView) mWelcomeView.findViewById(R.id.showversion);

				showversion.setText(PublicFunction.getAppInfo());

				// Builds one dot per real page; the first starts selected to match the pager's
				// initial page 0.
				for (int i = 0; i < pageViews.size() - 1; i++) {
					imageView = new ImageView(this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(5, 0, 5, 0);
					imageView.setLayoutParams(lp);

					imageViews[i] = imageView;
					if (i == 0) {
						imageViews[i]
								.setBackgroundResource(R.drawable.cate_book_guide_page_slide_dot_selected);
					} else {
						imageViews[i]
								.setBackgroundResource(R.drawable.cate_book_guide_page_slide_dot_not_selected);
					}

					viewPoints.addView(imageViews[i]);
				}

				viewPager.setAdapter(mGuidePageAdapter);
				viewPager.setOnPageChangeListener(mGuidePageChangeListener);
				
			}

		}
		

		checkVersionView = mSplashView.findViewById(R.id.welcome_request_version);
		checkVersionView.setVisibility(View.GONE);

		// Click listeners are set on every path, since the buttons can become visible later from
		// several places.
		mSplashView.findViewById(R.id.welcome_goto_register).setOnClickListener(
				this);
		mSplashView.findViewById(R.id.welcome_goto_login).setOnClickListener(
				this);


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Images under the window's decor view are recycled when the screen is destroyed.
		View viewDecor = this.getWindow().getDecorView();
		if (viewDecor != null) {
			PublicFunction.recycleImage(viewDecor);
			System.gc();
		}
	}

	/**
	 * Both outcomes of InitAppUtils.initAppInfo lead to initAppConfig, so start-up continues even
	 * when loading base data fails.
	 */
	private void initBaseData() {

		InitAppUtils.getInstance().initAppInfo(new InitAppUtils.OnInitAppListener() {

			@Override
			public void onFinish() {
				initAppConfig();
			}

			@Override
			public void onFail() {
				initAppConfig();
			}

		});

	}

	/**
	 * Single-button notice; its button and the back key each start the version check, so start-up
	 * resumes only after the user dismisses it.
	 */
	private void showLogoutDialog(Activity context, String title, String message) {
		VellaniaDialog tDialog = new VellaniaDialog(context);
		tDialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.SINGLE_BUTTON);
		tDialog.setVellaniaDialogTitle(title);
		tDialog.setVellaniaDialogMessage(message);

		tDialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {

			@Override
			public void OnRightClick(Dialog aDialog) {
				mHandler.sendEmptyMessage(HANDLE_CHECK_VERSION_UPDATE); 
			}

			@Override
			public void OnLeftClick(Dialog aDialog) {
				mHandler.sendEmptyMessage(HANDLE_CHECK_VERSION_UPDATE); 
			}

			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				mHandler.sendEmptyMessage(HANDLE_CHECK_VERSION_UPDATE); 				
			}

		});

		tDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// back is swallowed until the register/login buttons are shown
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(findViewById(R.id.welcome_goto_register).getVisibility()==View.GONE){
				return true;
			}		
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Continues start-up when PublicFunction.initAppConfig succeeds; otherwise it stops here with
	 * the register and login buttons shown.
	 */
	private void initAppConfig() {
		if (PublicFunction.initAppConfig(this)) {
			int changedversion;
			// Version code that needs a login refresh: 71 in test mode, 68 otherwise. For example,
			// with a running version code of 68 in normal mode and a lower getNow_Version_Code,
			// logininfo runs before the app starts.
			if (ApiConfig.TESTMODE == 1) {// 测试
				changedversion = 71;
			} else {
				changedversion = 68;
			}

			if (PublicFunction.getNow_Version_Code() < PublicFunction
					.getVersionCode(this)
					&& PublicFunction.getVersionCode(this) == changedversion) {
				ApiUser.getInstance().logininfo(this,new OnLoginListener(){				
					
					@Override
					public void onSuccess() {
						// On success slots 1 and 2 are reset to "0", the current user's store and
						// all share records are removed, then the app is started.
						ConfigInfoStorage.getInstance().setConfigInfo(2, "0");
						ConfigInfoStorage.getInstance().setConfigInfo(1, "0");
						StoreInfoStorage.getInstance().delStore(PublicFunction.getUserId());
						ShareInfoStorage.getInstance().cleareAllShare();
						mHandler.sendEmptyMessage(HANDLE_SHOW_CONTACT);
					}

					@Override
					public void onFailure(String aResponseCode) {						
						// On failure the use status is cleared and the user is sent to the
						// register or login buttons instead of starting the app.
						DBManagerStorage.getInstance().clearUseStatus();
						
						checkVersionView.setVisibility(View.GONE);
						findViewById(R.id.welcome_goto_register).setVisibility(View.VISIBLE);
						findViewById(R.id.welcome_goto_login).setVisibility(View.VISIBLE);
					}
					
				});				
			} else {
				mHandler.sendEmptyMessage(HANDLE_SHOW_CONTACT);
			}
		} else {

			checkVersionView.setVisibility(View.GONE);
			findViewById(R.id.welcome_goto_register).setVisibility(View.VISIBLE);
			findViewById(R.id.welcome_goto_login).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons open AccountManagerActivity, differing only by the boolean extra "register"
		// or "login".
		if (v.getId() == R.id.welcome_goto_register) {
			Bundle data = new Bundle();
			data.putBoolean("register", true);
			intent2Page(this, AccountManagerActivity.class, data);
		} else if (v.getId() == R.id.welcome_goto_login) {
			Bundle data = new Bundle();
			data.putBoolean("login", true);
			intent2Page(this, AccountManagerActivity.class, data);
		}
	}

	/**
	 * Starts the target activity with the bundle's extras when one is given, then finishes act so
	 * this screen is closed.
	 */
	protected void intent2Page(Activity act, Class<?> act2, Bundle bundle) {
		Intent missionIntent = new Intent(act, act2);
		if (bundle != null) {
			missionIntent.putExtras(bundle);
		}
			act.startActivity(missionIntent);
		act.finish();
	}

	/**
	 * Offline, with slot 8 set to "1" by an earlier package-change response, the stop dialog is
	 * shown from the stored URL and package name without contacting the server.
	 */
	private void checkVersion() {

		String stopservice = ServerConfigInfoStorage
				.getInstance()
				.getConfigInfo(
						8);

		if (!HttpTools.isNetConnect()
				&& (stopservice != null && stopservice.equals("1"))) {

			String url = ServerConfigInfoStorage
					.getInstance()
					.getConfigInfo(
							9);
			String pkgname = ServerConfigInfoStorage
					.getInstance()
					.getConfigInfo(
							10);
			stopVersion(url, pkgname);
		} else {
			// The 3-second timeout is queued before the request; each callback removes it, so a
			// reply within 3 seconds does not also trigger the timeout path.
			mHandler.sendEmptyMessageDelayed(HANDLE_SET_VERSION_STATUS_TIMEOUT, 3000);
			mRequestHandle = ApiConfigure.getInstance().checkVersion(this, String.valueOf(PublicFunction.getVersionCode(this)),
					new OnCheckVersionListener() {
	
						@Override
						public void onSuccess(int aForceUpdate, int aVersionCode,
								String aVersionName, String aDesc,
								String aDownloadUrl, String aPackagename) {
							mHandler.removeMessages(HANDLE_SET_VERSION_STATUS_TIMEOUT);
							switch (aForceUpdate) {
							default:
								initBaseData();
								break;
							case VERSION_NEWEST:// 版本号一致，不需要升级
								// Newest version: clears the package-change flag in slot 8, drops
								// any version notice, resets the reminder time in slot 7 and
								// continues.
								ServerConfigInfoStorage
										.getInstance()
										.setConfigInfo(
												8,
												"0");
								PushInfoObserver.getInstance().clearVersionNotice(SplashActivity.this);
								initBaseData();
								
								// 清除
								ServerConfigInfoStorage
										.getInstance()
										.setConfigInfo(
												7,
												"0");
	
								break;
							case VERSION_COMPULSORY:// 强制升级
								// A reminder older than 12 hours (12*60*60*1000 = 43,200,000 ms)
								// shows the update dialog; for example, a time stored 10 hours ago
								// gives 36,000,000 ms, so the status is saved and start-up
								// continues without prompting. With no stored time the difference
								// is the whole current time, so the dialog appears.
								String remindtime = ServerConfigInfoStorage
										.getInstance()
										.getConfigInfo(
												7);
								long remindtimelong = 0;
								if (remindtime != null) {
									remindtimelong = Long.valueOf(remindtime);
								}
								if (PublicFunction.getCurrentTime() - remindtimelong > 12 * 60 * 60 * 1000) {
									// This case passes false, so the dialog's left button reads
									// R.string.yihou and sends HANDLE_SET_VERSION_STATUS instead
									// of closing the screen.
									findnew(
											false,
											getResources().getString(
													R.string.update_version),
											aDesc, aDownloadUrl);
								} else {
									ServerConfigInfoStorage
											.getInstance()
											.setConfigInfo(
													6,
													String.valueOf(VERSION_COMPULSORY));
									initBaseData();
								}
								break;
							case VERSION_NONCOMPULSORY:// 非强制升级
								// This case passes true, so the left button reads R.string.exit
								// and closes the screen.
								findnew(true,
										getResources().getString(
												R.string.update_version),
										aDesc
												+ "\n\n"
												+ getResources()
														.getString(
																R.string.version_noncompulsory),
										aDownloadUrl);
								break;
							case VERSION_CHANGE_PACKAGE:
								// Package change: the URL and package name are saved with slot 8
								// set to "1", so checkVersion can show the same dialog offline.
								ServerConfigInfoStorage
										.getInstance()
										.setConfigInfo(
												8,
												"1");
								ServerConfigInfoStorage
										.getInstance()
										.setConfigInfo(
												9,
												aDownloadUrl);
								ServerConfigInfoStorage
										.getInstance()
										.setConfigInfo(
												10,
												aPackagename);
								stopVersion(aDownloadUrl, aPackagename);
	
							}
						}
	
						@Override
						public void onFailure(String aResponseCode) {
							// A failed check continues start-up the same way as a timeout.
							mHandler.removeMessages(HANDLE_SET_VERSION_STATUS_TIMEOUT);
							initBaseData();
						}
	
					});
		}

	}

	/**
	 * texts must hold at least four entries in order: title, message, left button text and right
	 * button text. Touching outside does not dismiss the dialog.
	 */
	public void publicDialog(Activity context, String[] texts, int aGravity,
			VellaniaDialog.OnVellaniaDialogClick listener) {
		VellaniaDialog tDialog = new VellaniaDialog(context);
		tDialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
		tDialog.setVellaniaDialogTitle(texts[0]);

		tDialog.setVellaniaDialogMessage(texts[1], aGravity);
		tDialog.setCanceledOnTouchOutside(false);
		tDialog.setLeftString(texts[2]);
		tDialog.setRightString(texts[3]);

		tDialog.setOnVellaniaDialogClick(listener);
		tDialog.show();
	}

	/**
	 * aCompulsory true makes the left button and back key finish this screen; false makes them
	 * send HANDLE_SET_VERSION_STATUS, which records the reminder time and continues start-up. The
	 * right button always opens a non-cancelable download dialog for url.
	 */
	private void findnew(final boolean aCompulsory, String title,
			String message, final String url) {
		
		String leftbuttontext = getResources().getString(aCompulsory ? R.string.exit : R.string.yihou);		
		String[] texts = new String[] {
				title,
				message,
				leftbuttontext,
				getResources().getString(R.string.down) };

		publicDialog(this, texts, Gravity.START,
				new VellaniaDialog.OnVellaniaDialogClick() {

					@Override
					public void OnLeftClick(Dialog aDialog) {
						aDialog.dismiss();
						if (aCompulsory) {
							finish();
						} else {
							Message s = mHandler.obtainMessage();
							s.what = HANDLE_SET_VERSION_STATUS;
							mHandler.sendMessage(s);
						}
					}

					@Override
					public void OnRightClick(Dialog aDialog) {
						aDialog.dismiss();
						DownloadingSoftwareDialog dialog = new DownloadingSoftwareDialog(
								SplashActivity.this);
						dialog.setCancelable(false);
						dialog.setDownloadUrl(url);
						dialog.show();
					}

					@Override
					public void OnBackKeyClick(Dialog aDialog) {
						aDialog.dismiss();
						if (aCompulsory) {
							finish();
						} else {
							Message s = mHandler.obtainMessage();
							s.what = HANDLE_SET_VERSION_STATUS;
							mHandler.sendMessage(s);
						}
					}

				});

	}

	/**
	 * Stops the app before offering a way out: if aNewPackage is installed, the right button
	 * launches it and finishes; otherwise it downloads from url. The left button and back key
	 * finish this screen, so start-up never continues from here.
	 */
	private void stopVersion(final String url, final String aNewPackage) {

		InitAppUtils.getInstance().stopApp();
		
		final boolean exist = PublicFunction.checkAppExist(aNewPackage);

		String leftbuttontext = getResources().getString(R.string.exit);
		String rightbuttontext = getResources().getString(
				exist ? R.string.launchapp : R.string.down);
		String showstr = getResources()
				.getString(
						exist ? R.string.not_update_install
								: R.string.not_update_download);
		String showtitle = getResources().getString(R.string.not_update_title);

		String[] texts = new String[] { showtitle, showstr, leftbuttontext,
				rightbuttontext };

		publicDialog(this, texts, Gravity.START, new VellaniaDialog.OnVellaniaDialogClick() {

			@Override
			public void OnLeftClick(Dialog aDialog) {
				aDialog.dismiss();
				finish();
			}

			@Override
			public void OnRightClick(Dialog aDialog) {
				aDialog.dismiss();
				if (exist) {
					PublicFunction.launchApp(SplashActivity.this, aNewPackage);
					finish();
				} else {
					DownloadingSoftwareDialog dialog = new DownloadingSoftwareDialog(
							SplashActivity.this);
					dialog.setCancelable(false);
					dialog.setDownloadUrl(url);
					dialog.show();
				}
			}

			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				aDialog.dismiss();
				finish();
			}

		});
	}
}
