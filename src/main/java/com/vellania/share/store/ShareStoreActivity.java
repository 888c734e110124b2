/*
 * Hosts the store-sharing flow in a single content frame and picks the first fragment from the
 * "mode" intent extra. With no mode it shows the compose screen (ShareStoreIndex); with a mode it
 * shows the share view, set up from the matching extras. It owns the list of selected stores,
 * which the compose and selection fragments read and edit through getSelects, isHaveSelected,
 * removeSelectsStoreBase and setSelects. When the activity is recreated, only store IDs and the
 * mode are saved. The stores are then reloaded from StoreInfoStorage, and the fragment fields are
 * reattached from the fragment manager instead of being rebuilt.
 */
package com.vellania.share.store;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.midatra.main.R;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.ShareStoreRecordBase;
import com.vellania.model.StoreBase;
import com.vellania.util.StatiticsUtils;

import java.util.ArrayList;

public class ShareStoreActivity extends BaseActivity {
	private String TAG = "ShareStoreActivity";
	/**
	 * getSelects returns this same instance, so ShareStoreIndex and its grid adapter read and edit
	 * one shared list.
	 */
	private ArrayList<StoreBase> mSelects = new ArrayList<StoreBase>();
	
	
	private ShareStoreIndex mShareStoreIndex = null;
	
	private ShareStoreShareView mShareStoreShareView = null;
	
	
	private SelectShareStoreBaseFragment mSelectShareStoreBaseFragment = null;
	
	
	private View mLoadingView = null;
	
	/**
	 * Null in the compose flow; otherwise one of "showrank", "chatdate", "storebase" or
	 * "actioninfo". It is passed to the share view through setMode.
	 */
	private String mMode = null;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only store IDs are saved; for example, stores with IDs 5 and 9 become [5, 9] under
		// "selected". The key is left out when nothing is selected, which is why the restore side
		// checks containsKey.
		if(mSelects!=null&&mSelects.size()>0){
			ArrayList<Integer> t = new ArrayList<Integer>();
			for (StoreBase tStoreBase : mSelects) {
				t.add(tStoreBase.getId());
			}
			outState.putIntegerArrayList("selected", t);
		}
		outState.putString("mode", mMode);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState!=null&&savedInstanceState.containsKey("selected")){
			ArrayList<Integer> selected = savedInstanceState.getIntegerArrayList("selected");
			 // Turns the saved IDs back into full StoreBase objects. A null or empty result leaves
			 // the list unchanged, and the stores are appended to the existing list.
			 StoreBase[] tStoreBase = StoreInfoStorage.getInstance().getMyStores(selected );
			if(tStoreBase!=null&&tStoreBase.length>0){
				for (StoreBase t : tStoreBase) {
					mSelects.add(t);
				}
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_store_main);
		mLoadingView = this.findViewById(R.id.share_store_loading);
		
		StatiticsUtils.tongji(TAG,StatiticsUtils.STORE_MAKE_LIST);
		// Fragments are built only on a fresh launch. On recreation the fragment manager has
		// already restored them, so only the field references are recovered.
		if(savedInstanceState==null){
			mMode = getIntent().getStringExtra("mode");
			if(mMode!=null){
				if(mMode.equals("showrank")){//排行榜分享
					ShareStoreRecordBase rankBase = (ShareStoreRecordBase)getIntent().getSerializableExtra("rankbase");
					showShareStoreWebView(rankBase);
				}else if(mMode.equals("chatdate")){//来自会话框的分享
					StoreBase tStoreBase = (StoreBase)getIntent().getSerializableExtra("storebase");
					String tContent = getIntent().getStringExtra("content");
					// The title is passed as empty; the content and the store come from the intent
					// extras.
					showShareStoreWebView("",tContent, tStoreBase);
				}else if(mMode.equals("storebase")){//来自详情页面的分享
					StoreBase tStoreBase = (StoreBase)getIntent().getSerializableExtra("storebase");
					String tContent = getIntent().getStringExtra("content");
					showShareStoreWebView("",tContent, tStoreBase);
				}else if(mMode.equals("actioninfo")){//来之于服务器的分享实现
					String actioninfo = getIntent().getStringExtra("actioninfo");
					// The server-provided string is handed to the share view unchanged.
					showShareStoreWebView(actioninfo);
 				}
			}else{
				// With no mode, the user composes a share by picking stores and writing text.
				showShareStoreIndex();
			}
	
		}else{//恢复
			mMode = savedInstanceState.getString("mode");
			BaseFragment tBaseFragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.share_store_content_frame);
			if(tBaseFragment!=null&&tBaseFragment instanceof ShareStoreIndex){
				mShareStoreIndex = (ShareStoreIndex)tBaseFragment;
			}else if(tBaseFragment!=null&&tBaseFragment instanceof ShareStoreShareView){
				mShareStoreShareView = (ShareStoreShareView)tBaseFragment;
			}else if(tBaseFragment!=null&&tBaseFragment instanceof SelectShareStoreBaseFragment){
				mSelectShareStoreBaseFragment = (SelectShareStoreBaseFragment)tBaseFragment;
				mShareStoreIndex = (ShareStoreIndex)getSupportFragmentManager().findFragmentByTag("ShareStoreIndex");
			}
		}
	}
	
	/**
	 * Called when store picking ends. Forwards to the index, which restores its title and menu and
	 * refreshes its grid.
	 */
	public void selectStoreFinish(){
		if(mShareStoreIndex!=null){
			mShareStoreIndex.selectStoreFinish();
		}
	}
	
	public void showLoading(){
		// Only a GONE view is switched to VISIBLE; an INVISIBLE one stays as it is.
		if(mLoadingView!=null&&mLoadingView.getVisibility()==View.GONE){
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}
	public void hideLoading(){
		if(mLoadingView!=null){
			mLoadingView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onKeyBack() {
		// Back is delegated to whichever fragment currently occupies the content frame; the
		// activity finishes only if the frame is empty.
		BaseFragment tBaseFragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.share_store_content_frame);
		if(tBaseFragment!=null){
			tBaseFragment.back();
		}else{
			finish();
		}
		
	}

	@Override
	protected void onGestureBack() {
		
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}
	
	public void showShareStoreIndex(){
		if(mShareStoreIndex==null){
			mShareStoreIndex = new ShareStoreIndex();
		}
		 FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		  // The tag "ShareStoreIndex" is what onCreate uses to find this fragment again after
		  // recreation. commitAllowingStateLoss lets the change run even after state has been
		  // saved.
		  ft.replace(R.id.share_store_content_frame,mShareStoreIndex,"ShareStoreIndex");
		  ft.commitAllowingStateLoss();
	}
	
	public void showShareStoreWebView(String aActionInfo){
		if(mShareStoreShareView==null){
			mShareStoreShareView = new ShareStoreShareView();
		}
		// Every showShareStoreWebView overload reuses one fragment instance and sets the mode
		// before the content.
		mShareStoreShareView.setMode(mMode);
		mShareStoreShareView.setInfo(aActionInfo);
		  FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		  ft.replace(R.id.share_store_content_frame,mShareStoreShareView);
		  ft.commitAllowingStateLoss();
	}
	
	public void showShareStoreWebView(String aTitle,String aContent,StoreBase aStoreBase){
		if(mShareStoreShareView==null){
			mShareStoreShareView = new ShareStoreShareView();
		}
		mShareStoreShareView.setMode(mMode);
		mShareStoreShareView.setInfo(aContent, aStoreBase,aTitle);
		  FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		  ft.replace(R.id.share_store_content_frame,mShareStoreShareView);
		  ft.commitAllowingStateLoss();
	}
	
	public void showShareStoreWebView(final String aUrl,final String aTitle,final String aContent,final ArrayList<StoreBase>aStoreBases){
		if(mShareStoreShareView==null){
			mShareStoreShareView = new ShareStoreShareView();
		}
		// In the compose flow mMode is still null, so it becomes "storebase". That value is also
		// what onSaveInstanceState later stores.
		if(mMode==null){
			mMode = "storebase";
		}
		mShareStoreShareView.setMode(mMode);
		mShareStoreShareView.setShareUrl(aTitle,aUrl, aContent, aStoreBases);
		  FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		  ft.replace(R.id.share_store_content_frame,mShareStoreShareView);
		  ft.commitAllowingStateLoss();
	}
	
	public void gotoSelectStore(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(mSelectShareStoreBaseFragment==null){
			mSelectShareStoreBaseFragment = new SelectShareStoreBaseFragment();
		}
		// add keeps the index alive underneath, and addToBackStack lets back pop the selection
		// screen to return to it.
		ft.add(R.id.share_store_content_frame, mSelectShareStoreBaseFragment,"gotoSelectStore");
		ft.addToBackStack("gotoSelectStore");
		ft.commitAllowingStateLoss();
	}
	public void showShareStoreWebView(ShareStoreRecordBase aRankBase){
		if(mShareStoreShareView==null){
			mShareStoreShareView = new ShareStoreShareView();
		}
		mShareStoreShareView.setMode(mMode);
		mShareStoreShareView.setRankBase(aRankBase);
		  FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		  ft.replace(R.id.share_store_content_frame,mShareStoreShareView);
		  ft.commitAllowingStateLoss();
	}
	
	
	public ArrayList<StoreBase> getSelects() {
		return mSelects;
	}
	
	
	/**
	 * Removes only the first store with a matching ID. The break right after the removal stops the
	 * for-each before its iterator advances again.
	 */
	public void removeSelectsStoreBase(int aStoreID){
		 if (mSelects != null && mSelects.size() > 0) {
			for (StoreBase t : mSelects) {
				if (t.getId() == aStoreID) {
					mSelects.remove(t);
					break;
				}	
			}
	   }
	}
	
	/**
	 * Linear scan by ID; returns false for an empty list.
	 */
	public boolean isHaveSelected(int aStoreID){
		boolean ret = false;
		for (StoreBase t : mSelects) {
			if (t.getId() == aStoreID) {
				ret = true;
				break;
			}	
		}
		return ret;
	}
	
	/**
	 * Replaces the reference itself, so a fragment that already fetched the old list keeps that
	 * old list.
	 */
	public void setSelects(ArrayList<StoreBase> aSelects) {
		this.mSelects = aSelects;
	}
}
