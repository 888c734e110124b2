/*
 * Builds the settings screen hosted by FunctionpageActivity. onCreateView loads the stored user,
 * phone number and country code, fills the views, wires the clickable rows to onClick and
 * registers the fragment as a profile observer, which onDestroy undoes. Clicks either hand
 * navigation to the host activity or start an asynchronous request (verification code, logout,
 * version check); each request shows a progress dialog, stores its handle in mCurrentRequestHandle
 * and dismisses the dialog in both callbacks. Logout and declining a compulsory update finish the
 * host with a RESULT_OK intent carrying "finish"=1, while returning from contact sync sets one
 * carrying "sync"=1.
 */
package com.vellania.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfigure;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnCheckVersionListener;
import com.vellania.api.listener.OnForgetpwdListener;
import com.vellania.api.listener.OnLogoutListener;
import com.vellania.bussiness.InitAppUtils;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.account.OnProfileInfoListener;
import com.vellania.database.account.ProfileInfoObservers;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.database.dbmanager.DBManagerStorage;
import com.vellania.foodcardcase.FunctionpageActivity;
import com.vellania.foodcardcase.Homepage;
import com.vellania.model.Pic;
import com.vellania.model.UserInfo;
import com.vellania.service.PushInfoObserver;
import com.vellania.synccontact.SyncContactActivity;
import com.vellania.util.BFLOG;
import com.vellania.util.DownloadingSoftwareDialog;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

public class SettingFragment extends BaseFragment implements View.OnClickListener, OnProfileInfoListener{

	private static final String TAG = "SettingFragment";
	/**
	 * Request code that onActivityResult matches to recognise the return from SyncContactActivity.
	 */
	private final int REQUESTCODE_SYNC_CONTACT = 2;
	
	private TextView versionname;
	private View verify_agian;
	private View sync_contacts_for_store_status;
	private TextView phone;
	private TextView isverify;
	private View privacy;
	private View changepwd;
	private View share_software;
	private View checkupdate;
	private View about;
	private TextView logout;
	
	/**
	 * Possible aForceUpdate values from the version-check callback; any other value falls into the
	 * switch's default branch and nothing is shown.
	 */
	private final static int VERSION_NEWEST = 0;
	private final static int VERSION_COMPULSORY = 1;
	private final static int VERSION_NONCOMPULSORY = 2;
	
	/**
	 * Set by an unchecked cast in onCreateView, so attaching this fragment to any other activity
	 * type throws ClassCastException.
	 */
	private FunctionpageActivity main;
	/**
	 * Cached profile that can be null; the sync tag and the profile callbacks check for null
	 * before using it.
	 */
	private UserInfo user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the home/up item reaches onOptionsItemSelected.
		setHasOptionsMenu(true);
	}
	
    /**
     * Both values are read from config storage on every onCreateView and used for the phone label,
     * the re-verification prompt and the verification-code request.
     */
    private String mCountryCode = null;
	private String mPhonenumber = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.setting, container, false);
		main = (FunctionpageActivity) getActivity();
		user = AccountInfoStorage.getInstance().getUserInfo();
	    mCountryCode = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_ACCOUNT_COUNTRYCODE);
        mPhonenumber = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_ACCOUNT_PHONENUMBER);
		// Order matters: initview must run first because initdata, initMonitor, setNeedUpdate and
		// setSyncTag use the views it looks up, and mPhonenumber must already be loaded because
		// initview writes it into the phone label.
		initview();
		initdata();
		initMonitor();

        // A count above zero puts the prompt drawable beside the version name; zero or less clears
        // it.
        int lNeedUpdate = PushInfoObserver.getInstance().getVersion(getActivity());
        setNeedUpdate(lNeedUpdate);
        
		if(user!=null){
			// The sync-status marker is shown only when the user has zero synced contacts; with no
			// stored user it keeps the layout's default visibility.
			setSyncTag(user.getContactnum()==0);
		}
		return mRootView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.five);
	}

	private void initdata() {
		
		versionname.setText(PublicFunction.getVersionName(getActivity()));
	}

	private void initview() {
		mRootView.findViewById(R.id.sync_contacts_for_store).setOnClickListener(this);
		sync_contacts_for_store_status = mRootView.findViewById(R.id.sync_contacts_for_store_status);
		
		versionname = (TextView) mRootView.findViewById(R.id.versionname);
		isverify = (TextView) mRootView.findViewById(R.id.isverify);
		phone = (TextView) mRootView.findViewById(R.id.phone);
		privacy = mRootView.findViewById(R.id.privacy);
		changepwd = mRootView.findViewById(R.id.c_pwd);
		logout = (TextView) mRootView.findViewById(R.id.logout);
		share_software = mRootView.findViewById(R.id.share_software);
		checkupdate = mRootView.findViewById(R.id.checkupdate);
		verify_agian = mRootView.findViewById(R.id.verify_again);
		about = mRootView.findViewById(R.id.about);
		
		phone.setText(mPhonenumber);
		
		int dip20 = (int) PublicFunction.dip2px(getBaseActivity(), 20);
		// A verification flag of 1 means verified: the row is disabled and the error icon removed;
		// any other value shows the error icon and keeps the row clickable so onClick can offer
		// re-verification. Both branches apply the same 20 dp horizontal padding.
		if(PublicFunction.getIfverify(PublicFunction.getUserId())==1){
			isverify.setText(R.string.verifyed);
			isverify.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			verify_agian.setEnabled(false);
			verify_agian.setClickable(false);
			verify_agian.setPadding(dip20, 0, dip20, 0);
		}else{
			isverify.setText(R.string.noverifyed);
			isverify.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.convo_error, 0);
			verify_agian.setPadding(dip20, 0, dip20, 0);
			verify_agian.setEnabled(true);
			verify_agian.setClickable(true);
		}
	}

	private void initMonitor(){
		verify_agian.setOnClickListener(this);
		privacy.setOnClickListener(this);
		changepwd.setOnClickListener(this);
		share_software.setOnClickListener(this);
		checkupdate.setOnClickListener(this);
		about.setOnClickListener(this);
		logout.setOnClickListener(this);
		
		// Must stay paired with removeObserver in onDestroy, or the singleton keeps a reference to
		// this fragment after it is gone.
		ProfileInfoObservers.getInstance().addObserver(this);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        ProfileInfoObservers.getInstance().removeObserver(this);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean lHasConsumed = false;
		// Home/up finishes the host activity through back(); any other item is left to the base
		// class.
		switch (item.getItemId())	{	
		case android.R.id.home:
            back();
            lHasConsumed = true;
			break;
		default:
			lHasConsumed = super.onOptionsItemSelected(item);
			break;
		}
		return lHasConsumed;
	}
	
	@Override
	public void onClick(View v) {
		// Rows are told apart by view id; the integers passed to main.showDetails are handed to
		// the host activity unchanged.
		if(v.getId() ==R.id.c_pwd){
			StatiticsUtils.tongji(TAG, StatiticsUtils.MODIFY_PASSWORD);
			main.showDetails(2);
		}else if(v.getId() ==R.id.sync_contacts_for_store){
			// The result comes back through onActivityResult under REQUESTCODE_SYNC_CONTACT, which
			// refreshes the sync marker.
			Intent lIntent = new Intent(getBaseActivity(), SyncContactActivity.class); 
			Bundle lBundle = new Bundle();
			lBundle.putInt("flag", 0);
			lIntent.putExtra("data", lBundle);
			lIntent.putExtra("fromregister",false);
			startActivityForResult(lIntent, REQUESTCODE_SYNC_CONTACT);
			
		}else if(v.getId() ==R.id.privacy){
			main.showPrivateSetting(user);
		}else if(v.getId() ==R.id.share_software){
			main.showShareSoftwareFragment();
		}else if(v.getId() ==R.id.checkupdate){
			if(getActivity()==null) return;
			checkVersion();
			
		}else if(v.getId() ==R.id.about){
			main.showDetails(6);
		}else if(v.getId() ==R.id.logout){
			if(getActivity()==null) return;
			logout_dialog();
		}else if(v.getId() ==R.id.verify_again){
            StatiticsUtils.tongji(TAG, StatiticsUtils.MODIFY_PRIVATE);
			// Re-checks the stored flag at click time, so an already verified account never gets
			// the prompt.
			if(PublicFunction.getIfverify(PublicFunction.getUserId())==1){
				return;
			}
			// The array is read as title, message (prompt text followed by the phone number), left
			// button, right button; only the right button goes on to findpwd.
			publicDialog(getActivity(), new String[]{getActivity().getResources().getString(R.string.prompt),main.getString(R.string.account_xunwen)+mPhonenumber,getActivity().getResources().getString(R.string.cancel),getActivity().getResources().getString(R.string.confirm)}, new VellaniaDialog.OnVellaniaDialogClick() {
				
				@Override
				public void OnRightClick(Dialog aDialog) {
					aDialog.dismiss();
					findpwd();
				}
				
				@Override
				public void OnLeftClick(Dialog aDialog) {
					aDialog.dismiss();
				}

				@Override
				public void OnBackKeyClick(Dialog aDialog) {
					aDialog.dismiss();
					
				}
			});
			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs whatever the result code is; the user is reloaded because the sync may have changed
		// its contact count.
		if(requestCode == REQUESTCODE_SYNC_CONTACT){
			user = AccountInfoStorage.getInstance().getUserInfo();
			setSyncTag(user != null && user.getContactnum()==0);
			
			//同步完成更新home，更新好友列表
			Intent lIntent = new Intent(getActivity(), Homepage.class);
			lIntent.putExtra("sync", 1);
			// Sets the host activity's result so that whichever activity started it receives
			// "sync"=1 when it closes.
			getActivity().setResult(Activity.RESULT_OK, lIntent);
		}
	}
	
	
	
	 private void findpwd() {
		 // String.replace swaps every "x" in the template for the phone number, not only the
		 // first.
		 showLoadingProgressDialog(main.getString(R.string.account_nowsend_yzm).replace("x", mPhonenumber));
		 // On success the phone and country code are stored on the host through setBundle before
		 // showDetails(7), so the screen shown next can read them.
		 mCurrentRequestHandle = ApiUser.getInstance().sendVerifyCode(getActivity(),mCountryCode,mPhonenumber, 2, new OnForgetpwdListener(){

		 @Override
		 public void onSuccess() {
			 BFLOG.e("forgetpwd", "onSuccess");
			 dismissProgressDialog();
			 Bundle lBundle = new Bundle();
			 lBundle.putString("phone", mPhonenumber);
			 lBundle.putString("code", mCountryCode);
			 main.setBundle(lBundle);
			 main.showDetails(7);
		 }
		 @Override
		 public void onFailure(String aResponseCode) {
			 BFLOG.e("forgetpwd", "onFailure:" + aResponseCode);
			 dismissProgressDialog();
			 // Code "20007" gets its own message; every other code is turned into text by
			 // ErrorCode.getErrorStr.
			 if (aResponseCode.equals("20007")) {
				 T.showLong(R.string.return_20007_tips);
			 } else {
				 T.showLong(getActivity(), ErrorCode.getErrorStr(getActivity(),aResponseCode));
			 }
		    }});
	
	}


	 private void logout_dialog() {
		 publicDialog(getActivity(), new String[]{getActivity().getResources().getString(R.string.prompt),getActivity().getResources().getString(R.string.account_logout),getActivity().getResources().getString(R.string.cancel),getActivity().getResources().getString(R.string.confirm)}, new VellaniaDialog.OnVellaniaDialogClick() {
			
			@Override
			public void OnRightClick(Dialog aDialog) {
				aDialog.dismiss();
				logout();
			}
			
			@Override
			public void OnLeftClick(Dialog aDialog) {
				aDialog.dismiss();
				
			}

			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				aDialog.dismiss();
				
			}
		});
		
	}


	 /**
	  * Right button opens a non-cancelable download dialog for url. Left button only dismisses for
	  * non-compulsory updates, but for VERSION_COMPULSORY it finishes the host with "finish"=1.
	  * The back key only dismisses, whatever the flag.
	  */
	 private void findnew(final int flag,String title,String cout,final String url) {
		 publicDialog(getActivity(), new String[]{title,cout,getActivity().getResources().getString(R.string.yihou),getActivity().getResources().getString(R.string.down)}, new VellaniaDialog.OnVellaniaDialogClick() {
			
			@Override
			public void OnRightClick(Dialog aDialog) {
				aDialog.dismiss();
				DownloadingSoftwareDialog dialog = new DownloadingSoftwareDialog(getActivity());
				dialog.setCancelable(false);
				dialog.setDownloadUrl(url);
				dialog.show();
			}
			
			@Override
			public void OnLeftClick(Dialog aDialog) {
			    if(flag!=VERSION_COMPULSORY){
			        aDialog.dismiss();
			    } else {
					Intent lIntent = new Intent(getActivity(),
							Homepage.class);
					lIntent.putExtra("finish", 1);
					getActivity().setResult(Activity.RESULT_OK, lIntent);   
					getActivity().finish();
			    }
			}

			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				aDialog.dismiss();
				
			}
		});
	}


	private void logout() {
		 showLoadingProgressDialog(R.string.logouting);
		 mCurrentRequestHandle = ApiUser.getInstance().logout(getActivity(), new OnLogoutListener(){

		 @Override
		 public void onSuccess() {
			 BFLOG.e("logout", "onSuccess");
			 dismissProgressDialog();
			 // Local session state is reset (use status cleared, contacts and friends init flags
			 // set to "0", app stopped) before the activity check, so it happens even if the
			 // fragment has been detached meanwhile.
			 DBManagerStorage.getInstance().clearUseStatus();
			 ConfigInfoStorage.getInstance().setConfigInfo(
						ConfigUtils.CONFIG_TYPE_CONTACTS_INIT_FINISH, "0");
			 ConfigInfoStorage.getInstance().setConfigInfo(
						ConfigUtils.CONFIG_TYPE_FRIENDS_INIT_FINISH, "0");
			 InitAppUtils.getInstance().stopApp();
			// The callback can arrive after the fragment has left its activity; then there is
			// nothing left to finish.
			if(getActivity()==null){
				return ;
			}
			Intent lIntent = new Intent(getActivity(),
					Homepage.class);
			lIntent.putExtra("finish", 1);
			getActivity().setResult(Activity.RESULT_OK, lIntent);
			getActivity().finish();
		 }
		 @Override
		 public void onFailure(String aResponseCode) {
			 BFLOG.e("logout", "onFailure:" + aResponseCode);
			 dismissProgressDialog();
			  T.showShort(getActivity(), ErrorCode.getErrorStr(getActivity(), aResponseCode));
		  }});
		
	}


	private void checkVersion() {
			showLoadingProgressDialog(R.string.check_updateing);
	    // The installed version code is sent as a decimal string.
	    mCurrentRequestHandle = ApiConfigure.getInstance().checkVersion(getActivity(), String.valueOf(PublicFunction.getVersionCode(getActivity())), new OnCheckVersionListener() {
	      @Override
	      public void onSuccess(int aForceUpdate, int aVersionCode, String aVersionName, String aDesc, String aDownloadUrl,String aPackageName) {
					dismissProgressDialog();
	        BFLOG.e("checkVersion", "onSuccess");
	        switch(aForceUpdate){
	        case VERSION_NEWEST://版本为最新版本
	            
	            T.showShort(getActivity(), getActivity().getResources().getString(R.string.newest_version));
	            break;
	        case VERSION_COMPULSORY://强制升级
	            findnew(VERSION_COMPULSORY,getActivity().getResources().getString(R.string.update_version),aDesc,aDownloadUrl);
	            break;
	        case VERSION_NONCOMPULSORY://有新版本，不是强制更新
	            // For a non-compulsory update an extra line is appended to the server description
	            // before it is shown.
	            findnew(VERSION_NONCOMPULSORY,getActivity().getResources().getString(R.string.update_version),aDesc+"\n"+getActivity().getResources().getString(R.string.version_noncompulsory),aDownloadUrl);
	            break;
	        default:
	              break;
	         }
	          
	       }
	       @Override
	       public void onFailure(String aResponseCode) {
						dismissProgressDialog();
	             BFLOG.e("checkVersion", "onFailure:" + aResponseCode);
	       }
	     });
	}


	 private void setNeedUpdate(int aCount) {
		    // Uses the relative end slot, so the marker sits after the text in both left-to-right
		    // and right-to-left layouts.
		    versionname.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, (aCount > 0) ? R.drawable.msg_new_dot_prompt : 0, 0);
	    }
	 
	private void setSyncTag(boolean aEnable) {
		sync_contacts_for_store_status.setVisibility(aEnable ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	@Override
    public void back() {
        // Closes the whole host activity instead of switching to another screen.
        getActivity().finish();
	}
	/**
	 * The profile callbacks patch the cached UserInfo in place so later uses such as
	 * showPrivateSetting see the new values; signature, list and share updates are ignored.
	 */
	@Override
	public void OnNewName(String aName) {
		if(user!=null) user.setName(aName);
		
	}
	@Override
	public void OnNewSex(int aSex) {
		if(user!=null) user.setSex(aSex);
		
	}
	@Override
	public void OnNewAvatar(Pic aAvatar) {
		if(user!=null) user.setHead(aAvatar);
	
	}
	@Override
	public void OnNewSignature(String aSignature) {
		
	}
	@Override
	public void OnNewBirthDay(long aBirthday) {
		if(user!=null) user.setBirthday(aBirthday);
		
	}
	@Override
	public void OnNewListInfo(int aListTotal, String aListTitle, Pic aListImg) {
		
	}
	@Override
	public void OnNewShareInfo(int aShareTotal, String aShareTitle, Pic aShareImg) {
	
	}

}
