/*
 * The compose screen for a store share: a title field, a message field and a grid of chosen
 * stores. Pressing next builds a preview URL and hands it to the activity's share view. The grid
 * adapter is bound to the activity's own selection list, so stores added on the selection screen
 * and stores removed here change the same list. A long press toggles edit mode, and a touch on the
 * root view or on blank grid space ends it. In edit mode tapping a store removes it; otherwise the
 * tap opens its details. checkEnableSend dims or restores the next icon, and donext rechecks the
 * same three conditions before moving on.
 */
package com.vellania.share.store;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.midatra.widget.ChooseGridView;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.StoreBase;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ShareStoreIndex extends BaseFragment implements AdapterView.OnItemClickListener , AdapterView.OnItemLongClickListener,ChooseGridView.OnTouchBlankPositionListener,TextWatcher{

	/**
	 * Assigned in onViewCreated to the list returned by the activity's getSelects.
	 */
	private ArrayList<StoreBase> mSelects = null;
	//发送的内容文本框
	private EditText mShareStoreContentView = null;
	private EditText mShareStoreTitleContentView = null;
	//已选择的内容框
	private ChooseGridView mShareStoreContentGridView = null;
	private ShareStoreContentAdapter mShareStoreContentAdapter = null;
	
	
	private MenuItem mMenuItem = null;
	private Drawable mMenuItemIcon = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = View.inflate(getBaseActivity(), R.layout.share_store_index, null);
		return mRootView;
	}
	
	@Override
	protected void onTouchRootView(MotionEvent event) {
		super.onTouchRootView(event);
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			 // Any touch-down on the root view ends edit mode.
			 if(mShareStoreContentAdapter.isEditMode()){
	        	 mShareStoreContentAdapter.setEditMode(false);
	         }
		}
	}
	
	public void selectStoreFinish(){
		this.setTitle(R.string.homepage_index_goto_share);
		// Brings back the menu that setHasOptionsMenu(false) hid when the selection screen opened.
		setHasOptionsMenu(true);
		if(mShareStoreContentAdapter!=null){
			mShareStoreContentAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		this.setTitle(R.string.homepage_index_goto_share);
		// The adapter is kept across view recreation, because the fragment instance outlives its
		// view.
		if(mShareStoreContentAdapter==null){
			mShareStoreContentAdapter = new ShareStoreContentAdapter();
		}
		mShareStoreContentGridView.setOnItemClickListener(this);
		mShareStoreContentGridView.setOnItemLongClickListener(this);
		mShareStoreContentGridView.setAdapter(mShareStoreContentAdapter);
		

		// The adapter is bound to the activity's list itself, not a copy, so removals in the grid
		// also update the activity's selection.
		mSelects = ((ShareStoreActivity)this.getBaseActivity()).getSelects();
		mShareStoreContentAdapter.setData(mSelects);
		checkEnableSend();
	}
	
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 boolean ret = true;
			 // When the fragment is not resumed, the menu item is passed to the superclass
			 // instead.
			 if(isResumed()){
				 if (item.getItemId() == android.R.id.home) {
					 this.getBaseActivity().finish();
					 return ret;
				 }else if (item.getItemId() == R.id.share_store_index_next) {
					 donext();
					 return ret;
				 }
		    }
		 ret = super.onOptionsItemSelected(item);
		return ret;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.share_store_index_menu, menu);
		mMenuItem = menu.findItem(R.id.share_store_index_next);
		// mutate gives this icon its own drawable state, so the setAlpha calls in checkEnableSend
		// do not change other drawables loaded from the same resource.
		mMenuItemIcon = getResources().getDrawable(R.drawable.general_title_button_sure).mutate();
		mMenuItem.setIcon(mMenuItemIcon);
		mMenuItem.setTitle(null);
		// The menu may be created after onViewCreated has already run checkEnableSend with no
		// icon, so the alpha is applied again here.
		checkEnableSend();
		super.onCreateOptionsMenu(menu, inflater);
	}

	
	/**
	 * Fills each placeholder in turn. Text and title are URL-encoded, while userid and storeids go
	 * in as they are; for example, content "a&b" becomes text=a%26b.
	 */
	private  String getSharePreViewUrl(String aUserID,String aContent,String aStoreIDs,String aTitle){
		String host = "http://share.example";
		String uri = "/opfood/sharestorespreview";
		String param = "?userid=[userid]&text=[text]&title=[title]&storeids=[storeids]";
		StringBuffer url = new StringBuffer();
		url.append(host).append(uri);
		url.append(param);
		String uformat = url.toString();
		uformat = uformat.replace("[userid]", aUserID);
		uformat = uformat.replace("[text]", encodeParam(aContent));
		uformat = uformat.replace("[storeids]", aStoreIDs);
		uformat = uformat.replace("[title]", encodeParam(aTitle));
		return uformat;
	}
	
	// Free text must be URL-encoded so '&', '#' or '=' cannot break the query
	private String encodeParam(String aValue){
		try {
			return URLEncoder.encode(aValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java runtime must support, so in practice this fallback
			// that returns the raw value is not reached.
			return aValue;
		}
	}
	
	private void donext(){
		   String sendcontent = mShareStoreContentView.getText().toString().trim();
		   String title = mShareStoreTitleContentView.getText().toString().trim();
	       // Requires at least one store plus a title and content that are non-empty after
	       // trimming.
	       if(mSelects.size()>0&&sendcontent.length()>0&&title.length()>0){
	    	   closeKeyboard();
	    	   // Joins the IDs with commas and no trailing comma; for example, stores 4, 7 and 9
	    	   // give "4,7,9".
	    	   StringBuffer storeids  =  new StringBuffer();
	    		for (int i = 0;i< mSelects.size();i++) {
					storeids.append(mSelects.get(i).getId());
					if(i!=mSelects.size()-1){//结束位置
						storeids.append(",");
					}
				}
	    		String url = getSharePreViewUrl(PublicFunction.getUserId(),sendcontent,storeids.toString(),title);
	    		((ShareStoreActivity)this.getBaseActivity()).showShareStoreWebView(url,title,sendcontent,this.mSelects);
		   }else{
				// Picks the string resource for the first missing input, checked in the order
				// stores, content, title.
				if(mSelects.size()==0){
					T.showLong(R.string.share_store_no_store);
				}else if(sendcontent.length()==0){
					T.showLong(R.string.share_store_no_message);
				}else if(title.length()==0){
					T.showLong(R.string.share_store_no_message_title);
				}
				
		   }
	}
	
	private void initView(){
		mShareStoreContentView = (EditText)mRootView.findViewById(R.id.share_store_content);
		mShareStoreTitleContentView = (EditText)mRootView.findViewById(R.id.share_store_content_title);
		mShareStoreContentGridView = (ChooseGridView)mRootView.findViewById(R.id.share_store_list_select);
		mShareStoreContentView.addTextChangedListener(this);
		mShareStoreTitleContentView.addTextChangedListener(this);
		mShareStoreContentView.setOnTouchListener(this);
		mShareStoreTitleContentView.setOnTouchListener(this);
		mShareStoreContentGridView.setOnTouchBlankPositionListener(this);
	}
	
	@Override
	public void back() {
		// Back from this screen closes the whole activity.
		this.getBaseActivity().finish();
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		if(mShareStoreContentAdapter!=null){
			if(mShareStoreContentAdapter.isEditMode()){
				// The last position is the add cell, because the adapter count includes it. In
				// edit mode a store cell is removed using the StoreBase kept in its view tag.
				if(position!=(parent.getCount()-1)){
					StoreBase t = (StoreBase)view.getTag();
					if(t!=null){
						mShareStoreContentAdapter.removeStore(t.getId());
						checkEnableSend();
					}
				}else{
					 // This branch runs only in edit mode, so the toggle always switches edit mode
					 // off before the selection screen opens.
					 mShareStoreContentAdapter.setEditMode(!mShareStoreContentAdapter.isEditMode());
					 // Hides this menu while the selection screen is on top; selectStoreFinish
					 // turns it back on.
					 setHasOptionsMenu(false);
					((ShareStoreActivity)this.getBaseActivity()).gotoSelectStore();
				}
			}else{
				 if(position==(parent.getCount()-1)){
					    setHasOptionsMenu(false);
						((ShareStoreActivity)this.getBaseActivity()).gotoSelectStore();
				 }else{
					 StoreBase tStoreBase = (StoreBase)view.getTag();
					 if(tStoreBase!=null){
						 StoreUtils.showStoreDetailView(this,tStoreBase.getId(), PublicFunction.getUserId());
					 }
				 }
			}
		}
		
		closeKeyboard();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		if(mShareStoreContentAdapter!=null){
			 // A long press on any cell toggles edit mode. Returning true consumes the event.
			 mShareStoreContentAdapter.setEditMode(!mShareStoreContentAdapter.isEditMode());
		}
		closeKeyboard();
		return true;
	}

	@Override
	public boolean onTouchBlankPosition() {
		// A touch on blank grid space ends edit mode.
		if(mShareStoreContentAdapter.isEditMode()){
			mShareStoreContentAdapter.setEditMode(false);
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Re-evaluates the next icon after every edit to either text field.
		checkEnableSend();
	}
	
	private void checkEnableSend(){
		if(mShareStoreContentView!=null&&mShareStoreTitleContentView!=null&&mShareStoreContentAdapter!=null){
			String sendcontent = mShareStoreContentView.getText().toString().trim();
			String title = mShareStoreTitleContentView.getText().toString().trim();
			// Alpha 255 shows the next icon fully and 80 dims it. Only the look changes; donext
			// repeats the same check before doing anything.
			if(mSelects.size()>0&&sendcontent.length()>0&&title.length()>0){
				if(mMenuItemIcon!=null){
					mMenuItemIcon.setAlpha(255);
				}
			}else{
				 if(mMenuItemIcon!=null){
					 mMenuItemIcon.setAlpha(80);
				 }
			}
		}
	}
}
