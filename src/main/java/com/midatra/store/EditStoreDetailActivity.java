/*
 * Lets a user edit one store's logo, name, map location and phone numbers, identified by the
 * "storeid" intent extra. onCreate binds the views, then asks ApiStore for the store detail; the
 * success callback fills the screen through initdata, and a failure closes the activity. Taps open
 * EditStoreActivity or the location editor for a result, and onActivityResult merges the returned
 * object into storeDetail and phonelist and redraws the affected views. Phone changes also rebuild
 * the StorePhones array, write the store base to StoreInfoStorage and rebuild the phone rows
 * through setphoneView, so phonelist and storeDetail's phones must be kept in step.
 */
package com.midatra.store;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnDelPhoneListener;
import com.vellania.api.listener.OnEditDetailListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.store.StoreInfoObserver;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.image.AsyncImageLoader;
import com.vellania.location.LocationUtils;
import com.vellania.model.FriendBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StorePhones;
import com.vellania.model.UserInfo;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.List;

public class EditStoreDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onHandleMessage(Message aMsg) {
	}


	
	/**
	 * Store id taken from the intent; -1 means the extra was absent, and onCreate then finishes
	 * without building the screen.
	 */
	private int mStoreID = -1;
	private ImageView logo; 
    /**
     * Latest copy of the store, first from the server and later replaced by each object an editor
     * returns; every click handler passes it on to the next editor.
     */
    private StoreDetail storeDetail;
    private TextView logoediter;
    private TextView nameediter;//门店名字编辑者
    private TextView mapediter;
    private TextView storename;
    private ImageView mMapView;
    private LinearLayout phonelayout;
    private TextView address;
    /**
     * Working list of the shown phone numbers, in row order; setphoneView rebuilds it, and edits,
     * additions and deletions change it before the array copy is rebuilt from it.
     */
    private List<StorePhones> phonelist;

    private ImageView addphone;
    private RelativeLayout namelayout;
    
    /**
     * Current account, read in onCreate and stamped as author on phones that come back from an
     * edit or an add.
     */
    private UserInfo mSelfInfo = null;
	/**
	 * Request codes that send each editor's result to its own branch in onActivityResult.
	 */
	private final int REQUESTCODE_EDIT_LOGO              = 1;
	private final int REQUESTCODE_EDIT_NAME              = 2;
	private final int REQUESTCODE_EDIT_PHONE             = 3;
	private final int REQUESTCODE_EDIT_POSITION          = 4;
	private final int REQUESTCODE_ADD_PHONE              = 5;
	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editstore);
		getSupportActionBar().show();
		getSupportActionBar().setTitle(R.string.editstore);
		// Views are bound before the detail load starts because its success callback writes into
		// them through initdata.
		mStoreID = this.getIntent().getIntExtra("storeid", -1);
		if (mStoreID != -1) {
			initview();
			loadStoreDetail(mStoreID);
			// Read here because onActivityResult uses it later to mark returned phones as edited
			// by the current user.
			mSelfInfo = AccountInfoStorage.getInstance().getUserInfo(); 
			initMonitor();
		} else {
			finish();
		}
		    
	}
	private void initview(){
		phonelayout = (LinearLayout) findViewById(R.id.phonelayout);
		this.namelayout = (RelativeLayout) this.findViewById(R.id.namelayout);
		logo = (ImageView) this.findViewById(R.id.store_logo);
		this.findViewById(R.id.store_logo_do).setOnClickListener(this);
		logoediter = (TextView) this.findViewById(R.id.logo_name_editer);
		nameediter = (TextView) this.findViewById(R.id.store_name_editer);
		storename = (TextView) this.findViewById(R.id.store_name);
		addphone=(ImageView)findViewById(R.id.add_phone);
		mapediter = (TextView) this.findViewById(R.id.store_map_editer);
		mMapView = (ImageView) this.findViewById(R.id.mapimg);
		this.findViewById(R.id.mapimg_do).setOnClickListener(this);
		this.findViewById(R.id.store_name_do).setOnClickListener(this);		
		mMapView.getLayoutParams().width = this.getScreenWidth();
		mMapView.getLayoutParams().height = this.getScreenWidth()/2;
		address = (TextView) findViewById(R.id.store_edit_address);
	}
	/**
	 * Loads the full store detail asynchronously behind a progress dialog; only the success
	 * callback calls initdata, so the views stay empty until the server answers.
	 */
	private void loadStoreDetail(int aStoreID) {
	    // Show loading progress
	    showLoadingProgressDialog(R.string.waiting);

	    ApiStore.getInstance().editDetail(this,aStoreID,
	        new OnEditDetailListener() {
              @Override
              public void onSuccess(StoreDetail aStoreDetail) {
                storeDetail = aStoreDetail;
                initdata();
                dismissProgressDialog();
              }

	            @Override
        	    public void onFailure(String aResponseCode) {
        		    // On failure the error text for the response code is shown and the activity
        		    // closes, since there is nothing to edit.
        		    dismissProgressDialog();
        		    T.showLong(ErrorCode.getErrorStrResId(EditStoreDetailActivity.this, aResponseCode));
        		    finish();
        	    }
	    });
	}
	/**
	 * Fills every view from storeDetail; phonelist is reset first so it stays empty, and not null,
	 * when the store has no phones, which lets a later add or delete still work.
	 */
	private void initdata(){
		phonelist=new ArrayList<StorePhones>();
		// The logo URL is built from the picture URL and id, and the map URL from the location
		// picture; both images load asynchronously into their views.
		String avatarurl = ApiConfig.getIconPicUrl( storeDetail.getLogo().getLogo().getPic_url(), storeDetail.getLogo().getLogo().getPic_id());
        AsyncImageLoader.setAsynStoreLogoImages(logo, avatarurl);
        
        String locationsize = ApiConfig.getMapUrl(storeDetail.getLocation().getPic());
        AsyncImageLoader.setAsynLocationImages(mMapView, locationsize);
        //编辑人 
        if ( storeDetail.getLogo().getAuthor() != null  ) {
        	FriendBase tFriendBase = FriendInfoStorage.getInstance().getFriendBase(storeDetail.getLogo().getAuthor().getUser_id());
            if (tFriendBase!= null ) {
	            logoediter.setText(new StringBuilder(getString(R.string.editer)).append(tFriendBase.getBase().getshowName()).toString());
            } else {
            	logoediter.setText(new StringBuilder(getString(R.string.editer)).append(storeDetail.getLogo().getAuthor().getshowName()).toString());
            }
        } else {
        	logoediter.setText(getString(R.string.editer));
        }
        if ( storeDetail.getLocation().getAuthor() != null  ) {
        	FriendBase tFriendBase = FriendInfoStorage.getInstance().getFriendBase(storeDetail.getLocation().getAuthor().getUser_id());
            if (tFriendBase!= null ) {
	            mapediter.setText(new StringBuilder(getString(R.string.editer)).append(tFriendBase.getBase().getshowName()).toString());
            } else {
            	mapediter.setText(new StringBuilder(getString(R.string.editer)).append(storeDetail.getLocation().getAuthor().getshowName()).toString());
            }
        } else {
        	mapediter.setText(getString(R.string.editer));
        }
        if ( storeDetail.getName().getAuthor() != null  ) {
        	FriendBase tFriendBase = FriendInfoStorage.getInstance().getFriendBase(storeDetail.getName().getAuthor().getUser_id());
            if (tFriendBase!= null ) {
	            nameediter.setText(new StringBuilder(getString(R.string.editer)).append(tFriendBase.getBase().getshowName()).toString());
            } else {
            	nameediter.setText(new StringBuilder(getString(R.string.editer)).append(storeDetail.getName().getAuthor().getshowName()).toString());
            }
        } else {
        	nameediter.setText(getString(R.string.editer));
        }
        storename.setText(storeDetail.getName().getName());
        // Phone rows are built only for a non-null, non-empty array, so with no phones the layout
        // keeps whatever rows it already holds.
        if (storeDetail.getPhone() != null && storeDetail.getPhone().length > 0) {
        	setphoneView(storeDetail.getPhone());
        }  
      // The address line is the label prefix followed by the location's detail text.
      String  detailinfo=storeDetail.getLocation().getAddress().getShowDetailInfo();
       address.setText(new StringBuilder(getString(R.string.store_homepage_address)).append(detailinfo).toString());
	}
	/**
	 * Click handlers go on the tappable views; the *_do views were already wired in initview.
	 */
	private void initMonitor() {

		logo.setOnClickListener(this);
		mMapView.setOnClickListener(this);
		namelayout.setOnClickListener(this);
		addphone.setOnClickListener(this);

	}
	@Override
	protected void onKeyBack() {
		finish();
	}
	@Override
	protected void onGestureBack() {
		finish();
	}
	@Override
	public void onClick(View v) {
		// Logo, name and add-phone taps all open EditStoreActivity with the whole storeDetail; the
		// "edittype" extra (1 logo, 2 name, 3 add phone) selects what it edits, and the request
		// code sends the answer to the matching branch of onActivityResult.
		Intent intent;
		if (v.getId() == R.id.store_logo || v.getId() == R.id.store_logo_do) {
			intent = new Intent(this, EditStoreActivity.class);
			intent.putExtra("edittype", EditStoreActivity.EDITSTORE_LOGO);
			intent.putExtra("store", storeDetail);
			this.startActivityForResult(intent, REQUESTCODE_EDIT_LOGO);
		} else if (v.getId() == R.id.mapimg || v.getId() == R.id.mapimg_do) {
			// The map is edited through LocationUtils, which is given the position request code so
			// its result arrives in the REQUESTCODE_EDIT_POSITION branch.
			LocationUtils.editLocation(this,storeDetail, REQUESTCODE_EDIT_POSITION);
		} else if (v.getId() == R.id.namelayout || v.getId() == R.id.store_name_do) {
			intent  = new Intent(this, EditStoreActivity.class);
			intent.putExtra("edittype", EditStoreActivity.EDITSTORE_NAME);
			intent.putExtra("store", storeDetail);
			this.startActivityForResult(intent, REQUESTCODE_EDIT_NAME);		
		} else if (v.getId() == R.id.add_phone ) {
			intent  = new Intent(this, EditStoreActivity.class);
			intent.putExtra("edittype", EditStoreActivity.EDITSTORE_ADDPHONE);
			intent.putExtra("store", storeDetail);
			this.startActivityForResult(intent, REQUESTCODE_ADD_PHONE);
		}		
	}
    /**
     * Shared by every phone row's edit button; the tag set in setphoneView carries the phone,
     * which is sent with edittype 4 and the store id under the "storeID" key.
     */
    private View.OnClickListener mEditOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StorePhones tStorePhones = (StorePhones) v.getTag();
			if ( tStorePhones != null ) {
				Intent intent = new Intent(EditStoreDetailActivity.this, EditStoreActivity.class);
				intent.putExtra("edittype", EditStoreActivity.EDITSTORE_EDITPHONE);
				intent.putExtra("storeID",mStoreID);
				intent.putExtra("phones", tStorePhones);
				EditStoreDetailActivity.this.startActivityForResult(intent, REQUESTCODE_EDIT_PHONE);
			}
		}};
		
	 /**
	  * Shared by every phone row's delete button; it asks for confirmation before calling
	  * deletephone, and the title is the confirmation string with its "#" replaced by the phone
	  * number.
	  */
	 private View.OnClickListener mDelOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final StorePhones sPhone = (StorePhones) v.getTag();
				if ( sPhone != null ) {
					String title = getString(R.string.queren_delete).replace("#",sPhone.getPhone());
					publicDialog(EditStoreDetailActivity.this, new String[]{getString(R.string.delete_phone),title,getString(R.string.confirm),getString(R.string.cancel)}, new VellaniaDialog.OnVellaniaDialogClick(){

						// The left button is confirm and starts the server delete; the right
						// button and the back key only close the dialog.
						@Override
						public void OnLeftClick(Dialog aDialog) {
							deletephone(sPhone);
							aDialog.cancel();
						}

						@Override
						public void OnRightClick(Dialog aDialog) {
							aDialog.cancel();
						}

						@Override
						public void OnBackKeyClick(Dialog aDialog) {
							aDialog.cancel();
						}});

					
				}
			}
		 };

    @SuppressLint("NewApi") 
	private void setphoneView(StorePhones[] phones){
		phonelist=new ArrayList<StorePhones>();
	
		for(int i=0;i<phones.length;i++){
			phonelist.add(phones[i]);
		}
		
		// Every row is hidden first so that rows past the new phone count stay invisible.
		for(int j=0;j<(phonelayout.getChildCount());j++){
			phonelayout.getChildAt(j).setVisibility(View.GONE);
		}
		for(int j=0;j<phonelist.size();j++){
			View rel=null;
			if(j<phonelayout.getChildCount()){
				 rel=phonelayout.getChildAt(j);
				 rel.setVisibility(View.VISIBLE);
			}else{
				rel = View.inflate(EditStoreDetailActivity.this, R.layout.editstore_phone_item, null);
				phonelayout.addView(rel,-1);
			}

			rel.setBackgroundResource(R.drawable.general_content_show_bottom_bg);
			TextView phone=(TextView)rel.findViewById(R.id.store_phonenumber);
			TextView editer=(TextView)rel.findViewById(R.id.store_name_editer);
			View delete_phone =rel.findViewById(R.id.store_delete_phone_do);
			View edit_phone=rel.findViewById(R.id.store_edit_phone_do);
			
			phone.setText(phonelist.get(j).getPhone());
			// Each row's editor label uses the same rule as initdata, but the phone's author is
			// read without a null check, so every phone passed here must carry an author.
			FriendBase tFriendBase = FriendInfoStorage.getInstance().getFriendBase(phonelist.get(j).getAuthor().getUser_id());
            if (tFriendBase!= null ) { 
            	editer.setText(new StringBuilder(getString(R.string.editer)).append(tFriendBase.getBase().getshowName()).toString());
            } else {
              	editer.setText(new StringBuilder(getString(R.string.editer)).append(phonelist.get(j).getAuthor().getshowName()).toString());
            }
			
			 // Both buttons carry the StorePhones object so the shared listeners know which phone
			 // was tapped.
			 delete_phone.setTag(phonelist.get(j));
			 edit_phone.setTag(phonelist.get(j));
			
			 // Delete is offered only for a phone whose type is not 1 and that is not in the first
			 // row; for example, a type-2 phone in row 0 still has no delete button.
			 delete_phone.setVisibility(phonelist.get(j).getType()!= 1 && (j != 0) ? View.VISIBLE:View.GONE);
			 edit_phone.setOnClickListener(mEditOnClickListener);
			 delete_phone.setOnClickListener(mDelOnClickListener);
		}

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:			
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 
		 StoreDetail tStoreInfo;
		 StorePhones tPhone;
		 switch (requestCode) {
		 case REQUESTCODE_EDIT_LOGO:
			 // Logo branch: the returned store replaces storeDetail, the view shows a default
			 // picture, and the new logo is loaded 500 ms later.
			 if ( data != null ) {
                 tStoreInfo = (StoreDetail) data.getExtras().getSerializable("store");
                 if ( tStoreInfo != null ) {
                	 storeDetail = tStoreInfo;
                     
                     logo.setImageResource(R.drawable.general_cate_shop_default_bg_2_normal);
                 	logo.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             String avatarurl = ApiConfig.getIconPicUrl( storeDetail.getLogo().getLogo().getPic_url(), storeDetail.getLogo().getLogo().getPic_id());
                             AsyncImageLoader.setAsynAvatarImages(logo, avatarurl);
                         }
                     }, 500);       
                 	FriendBase tFriendBase = FriendInfoStorage.getInstance().getFriendBase(storeDetail.getLogo().getAuthor().getUser_id());
                         if (tFriendBase!= null ) { 
                 	        logoediter.setText(new StringBuilder(getString(R.string.editer)).append(tFriendBase.getBase().getshowName()).toString());
                         } else {
                 	         logoediter.setText(new StringBuilder(getString(R.string.editer)).append(storeDetail.getLogo().getAuthor().getshowName()).toString());
                         }
                     // The new logo is handed back to whoever started this screen; a later
                     // setResult call on this activity replaces this one.
                     Intent i = new Intent();
                     i.putExtra("newlogo", storeDetail.getLogo().getLogo());
                     setResult(RESULT_OK, i);
                    
                 }
             }
             break;
		 case REQUESTCODE_EDIT_NAME:
			 if ( data != null ) {
                 tStoreInfo = (StoreDetail) data.getExtras().getSerializable("store");
                 if ( tStoreInfo != null ) {
                	 storeDetail = tStoreInfo;
                     // Name branch: the editor label is refreshed only when the name has an
                     // author, and the new name is returned to the caller under "newname".
                     if(storeDetail.getName()!=null&&storeDetail.getName().getAuthor()!=null){
                    	 	FriendBase tFriendBase = FriendInfoStorage.getInstance().getFriendBase(storeDetail.getName().getAuthor().getUser_id());
                            if (tFriendBase!= null ) {
                    	        nameediter.setText(new StringBuilder(getString(R.string.editer)).append(tFriendBase.getBase().getshowName()).toString());
                            } else {
                    	        nameediter.setText(new StringBuilder(getString(R.string.editer)).append(storeDetail.getName().getAuthor().getshowName()).toString());
                         }
                     }
                     storename.setText(storeDetail.getName().getName());
                     Intent i = new Intent();
                     i.putExtra("newname", storeDetail.getName().getName());
                     setResult(RESULT_OK, i);
                 }
             }
             break;
		 
		 // Position branch: the map image is cleared and reloaded after 500 ms, the editor label
		 // takes the author's name directly, without the FriendInfoStorage lookup, and the address
		 // line is rebuilt.
		 case REQUESTCODE_EDIT_POSITION:
			 if ( data != null ) {
                 tStoreInfo = (StoreDetail) data.getExtras().getSerializable("store");
                 if ( tStoreInfo != null ) {
                	 storeDetail = tStoreInfo;
                   
                    mMapView.setImageBitmap(null);
                    mMapView.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                  	
                  	String locationsize = ApiConfig.getMapUrl(storeDetail.getLocation().getPic());
                          AsyncImageLoader.setAsynLocationImages(mMapView, locationsize);
                      }
                  }, 500);  
                        mapediter.setText(new StringBuilder(getString(R.string.editer)).append(storeDetail.getLocation().getAuthor().getName()).toString());  
                 	String  detailinfo=storeDetail.getLocation().getAddress().getShowDetailInfo();
                   address.setText(new StringBuilder(getString(R.string.store_homepage_address)).append(detailinfo).toString());
                 }
             }
             break;
         // Edit-phone branch: the returned phone, now authored by the current user, replaces the
         // entry with the same id in phonelist; if no id matches, the list is left as it was.
         case REQUESTCODE_EDIT_PHONE:
			 if ( data != null ) {
				 tPhone = (StorePhones) data.getExtras().getSerializable("phones");
                 if ( tPhone != null ) {
                 	tPhone.setAuthor(mSelfInfo.toUserBase());
                 	for(int i=0;i<phonelist.size();i++){
                 		if(tPhone.getId()== phonelist.get(i).getId()){
                         		phonelist.set(i, tPhone);
                         		break;
                 		}
                 	}
                 	// phonelist is copied into a fresh array so storeDetail, the storage layer and
                 	// setphoneView all get the current list in row order.
                 	StorePhones[] phones =new StorePhones[phonelist.size()];
                 	for(int i=0;i<phonelist.size();i++){
                 		phones[i]=phonelist.get(i);
                 	}
                 	
                 	// The observer is notified only when the store holds exactly one phone, which
                 	// is then the default phone.
                 	if  (phonelist.size() == 1) {
             		    StoreInfoObserver.getInstance().OnStoreDefaultPhoneChanged(storeDetail.getId(), phones, PublicFunction.getUserId());
                 	}
                 	storeDetail.setPhone(null);
                 	storeDetail.setPhone(phones);
                 	// The updated store base is written to StoreInfoStorage under the current user
                 	// id before the rows are redrawn.
                 	StoreInfoStorage.getInstance().setStoreInfo(storeDetail.getStoreBase(), PublicFunction.getUserId(), true);
                 	setphoneView(phones);
                 }
             }
  			 break;
         // Add-phone branch: the editor returns the phone under "phone", not "phones"; it is
         // appended, so a store that had no phones fires the default-phone notification once the
         // list holds exactly this one.
         case REQUESTCODE_ADD_PHONE:
			 if ( data != null ) {
				 tPhone = (StorePhones) data.getExtras().getSerializable("phone");
                 if ( tPhone != null ) {
                 	tPhone.setAuthor(mSelfInfo.toUserBase());
                 	phonelist.add(tPhone);
                 	StorePhones[] phones =new StorePhones[phonelist.size()];
                 	for(int i=0;i<phonelist.size();i++){
                 		phones[i]=phonelist.get(i);
                 	}
                 	
             		if  (phonelist.size() == 1) {                   	
                         StoreInfoObserver.getInstance().OnStoreDefaultPhoneChanged(storeDetail.getId(), phones, PublicFunction.getUserId());
                 	}
                 	storeDetail.setPhone(null);
                 	storeDetail.setPhone(phones);
                 	StoreInfoStorage.getInstance().setStoreInfo(storeDetail.getStoreBase(), PublicFunction.getUserId(), true);
                 	setphoneView(phones);
                 }
             }
  			 break;
           }
	
	 }
	 /**
	  * Deletes one phone on the server; the request handle goes into mCurrentRequestHandle, and
	  * the local list changes only once the callback arrives.
	  */
	 private void deletephone(final StorePhones aStorePhone) {
			// Show loading progress
			    showLoadingProgressDialog(R.string.now_del_phone);

			    mCurrentRequestHandle = ApiStore.getInstance().delPhone(this, aStorePhone.getId(), new OnDelPhoneListener() {

				    @Override
				    public void onSuccess() {
			    	    dismissProgressDialog();
			    	    // On success the phone is removed from phonelist, then storeDetail,
			    	    // storage and the rows are rebuilt from the shortened list.
			    	    phonelist.remove(aStorePhone);
			    	    StorePhones[] phones =new StorePhones[phonelist.size()];
			    	    for(int i=0;i<phonelist.size();i++){
			    	    	phones[i]=phonelist.get(i);
			    	    }
			    	    storeDetail.setPhone(phones);
			    	    StoreInfoStorage.getInstance().setStoreInfo(storeDetail.getStoreBase(), PublicFunction.getUserId(), true);
			    	    setphoneView(phones);
				    }

			@Override
			public void onFailure(String aResponseCode) {
					T.showShort(EditStoreDetailActivity.this, ErrorCode.getErrorStr(EditStoreDetailActivity.this, aResponseCode));
				   dismissProgressDialog();
				   // Only for response code "40009" is the phone also dropped from the list and
				   // the rows redrawn; this path does not write to StoreInfoStorage, and other
				   // codes leave the list unchanged.
				   if  ( aResponseCode.equals("40009")) {
					   phonelist.remove(aStorePhone);
					   StorePhones[] phones =new StorePhones[phonelist.size()];
					   for (int i = 0; i < phonelist.size(); i++) {
						   phones[i] = phonelist.get(i);
					   }
					   storeDetail.setPhone(phones);
					   setphoneView(phones);
				   }

			 }
		});
	 }	

	 
}
