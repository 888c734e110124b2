/*
 * Shows the signed-in user's profile summary from the AccountInfo held by MyProfileActivity:
 * avatar, name, user number, share and list sections, and a settings badge. Tapping the avatar
 * opens a preview, and the top-left control switches the host to the edit fragment. The other rows
 * open sharing, the store list or settings. The settings result can finish the host with that
 * result, or reload the account from AccountInfoStorage and redraw the three sections through
 * mRootView.
 */
package com.midatra.friend.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.emoji.EmojiTextView;
import com.vellania.foodcardcase.FunctionpageActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.image.AsyncImageLoader;
import com.vellania.image.ImageUtils;
import com.vellania.model.AccountInfo;
import com.vellania.model.NetImageBase;
import com.vellania.model.Pic;
import com.vellania.service.PushInfoObserver;
import com.vellania.share.FoodShareUtils;
import com.vellania.sharecommentview.CommentViewTextView;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;

public class MyProfileFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "MyProfileFragment";
	private static final int REQUESTCODE_SETTING = 1;

	private AccountInfo mAccountInfo = null;
    private ImageView mVersionStatus = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatiticsUtils.tongji(TAG, StatiticsUtils.USER_INDEX);
		setTitle(R.string.profile_center);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAccountInfo = ((MyProfileActivity) getBaseActivity())
				.getAccountInfo();
		// mRootView is inherited from BaseFragment and is reused by updateListInfo,
		// updateShareInfo and the sync branch, so those need onCreateView to have run.
		mRootView = inflater.inflate(R.layout.profile_mine_layout, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.profile_mine_sys_setting)
				.setOnClickListener(this);
		view.findViewById(R.id.profile_mine_share).setOnClickListener(this);
		view.findViewById(R.id.profile_mine_foodlist).setOnClickListener(this);
		view.findViewById(R.id.lefttop).setOnClickListener(this);
		initProfile(view);
		initShare(view);
		initList(view);
		mVersionStatus = (ImageView) view.findViewById(R.id.profile_mine_sys_setting_status);
	}
	/**
	 * Redraws the list section from the current mAccountInfo without rebuilding the view.
	 */
	public void updateListInfo(){
	    initList(mRootView);
	}
	public void updateShareInfo(){
	    initShare(mRootView);
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Starts from the pending version count. When none is pending, a verify status other than
	    // 1 for the current user also turns the badge on. E.g. count 0 with status 0 becomes 1,
	    // and the badge shows.
	    int needUpdate = PushInfoObserver.getInstance().getVersion(getActivity());
	    if(needUpdate <= 0 ){
    	    if(PublicFunction.getIfverify(PublicFunction
                .getUserId()) == 1){
	        }else{
	            needUpdate = 1;
	        }
	    }
	    setNeedUpdate(needUpdate);
	}
	private void setNeedUpdate(int aCount) {
		// GONE means the hidden badge takes no layout space.
		mVersionStatus.setVisibility((aCount > 0) ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the host through back(), and the superclass result is returned either way.
		if (item.getItemId() == android.R.id.home) {
			back();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	@Override
	public void onClick(View v) {
	    if( v.getId() == R.id.lefttop){
	        ((MyProfileActivity) getBaseActivity()).showMyProfileEditIndexFragment();
	    }else if (v.getId() == R.id.profile_mine_sys_setting) {
	        gotoSetting();
	    } else if (v.getId() == R.id.profile_mine_share && mAccountInfo.getUserinfo() != null) {
	        FoodShareUtils.showFriendsShare(getBaseActivity(), mAccountInfo.getUserinfo().toUserBase());
			
		}else if (v.getId() == R.id.profile_mine_foodlist) {
		    Intent i = new Intent(getBaseActivity(), UserShareStoreListActivity.class);
            startActivity(i);
        }else if(v.getId() == R.id.img && mAccountInfo.getUserinfo() != null){
            NetImageBase tNetImageBase = new NetImageBase();
            // The preview gets the head pic's original-size URL as large and its icon URL as
            // small, with -1 as the last argument.
            String avatarurl = ApiConfig.getOrginalPicUrl(mAccountInfo.getUserinfo().getHead().getPic_url(), mAccountInfo.getUserinfo().getHead().getPic_id());
            String smallurl = ApiConfig.getIconPicUrl(mAccountInfo.getUserinfo().getHead().getPic_url(), mAccountInfo.getUserinfo().getHead().getPic_id());
            tNetImageBase.setSmall(smallurl);
            tNetImageBase.setLarge(avatarurl);
            ImageUtils.showPreviewImage(this, tNetImageBase, -1);
        }
	}

	private void initProfile(View aView) {
		TextView age = (TextView) aView.findViewById(R.id.age);
		// The age view is hidden but is still filled below.
		age.setVisibility(View.GONE);
		TextView dinnerbookid = (TextView)aView.findViewById(R.id.midatra_id);
		ImageView head_img = (ImageView) aView.findViewById(R.id.img);
		EmojiTextView name = (EmojiTextView) aView.findViewById(R.id.username);
		head_img.setOnClickListener(this);
		if(mAccountInfo.getUserinfo() != null){
		    // The avatar loads only for a pic id above 0; otherwise the layout's image stays.
		    if(mAccountInfo.getUserinfo().getHead().getPic_id() > 0){
	            String avatarurl = ApiConfig.getIconPicUrl(mAccountInfo.getUserinfo().getHead().getPic_url(), mAccountInfo.getUserinfo().getHead().getPic_id());
	            AsyncImageLoader.setAsynAvatarImages(head_img, avatarurl);
	        }
	        
	        // Age uses only the year parts of now and the birthday, ignoring month and day; years
	        // 30 apart show "30".
	        int currentyear = PublicFunction.String2int(PublicFunction.getYear(PublicFunction.getCurrentTime()));
	        int birthday_year = PublicFunction.String2int(PublicFunction.getYear(PublicFunction.getBirthdayLong(mAccountInfo
	                .getUserinfo().getBirthday())));
	        age.setText(new StringBuilder(String.valueOf(currentyear - birthday_year)).toString());
	        // Sex 1 picks the man icon and any other value the woman icon, drawn at the start
	        // side.
	        age.setCompoundDrawablesRelativeWithIntrinsicBounds((mAccountInfo.getUserinfo().getSex() == 1) ?
	                R.drawable.general_sex_icon_man :
	                R.drawable.general_sex_icon_woman,
	                0, 0, 0);
	        name.setEmojiText(mAccountInfo.getUserinfo().getName());
	        // Shows the dinerbookid label followed directly by the user number.
	        dinnerbookid.setText(new StringBuilder(String.valueOf(getString(R.string.dinerbookid))).append(mAccountInfo.getUserinfo().getUser_num()).toString());
		}
	}

	private void initShare(View aView) {
		TextView sharetitle = (TextView) aView.findViewById(R.id.sprofile_mine_share_title);
		CommentViewTextView sharetips = (CommentViewTextView) aView
				.findViewById(R.id.profile_mine_share_tips);
		ImageView shareicon = (ImageView) aView
				.findViewById(R.id.profile_mine_share_icon);
		String content = mAccountInfo.getSharecontent();
		int sharecount = mAccountInfo.getSharetotal();
		Pic iconpic = mAccountInfo.getShareimg();
		String title = getString(R.string.profile_center_share_title);
		// A positive total is added in parentheses, e.g. 3 gives the title plus "(3)"; 0 or less
		// leaves the plain title.
		if(sharecount > 0){
		    title =new StringBuilder(String.valueOf(title)).append("(").append(sharecount).append(")").toString();
		}
		sharetitle.setText(title);
		sharetips.setShareTextforfriend(content);
		// A missing image, or one with id 0 or below, makes the icon INVISIBLE, which keeps its
		// space in the layout.
		if(iconpic != null && iconpic.getPic_id() > 0){
		    shareicon.setVisibility(View.VISIBLE);
		    String avatarurl = ApiConfig.getIconPicUrl(iconpic.getPic_url(), iconpic.getPic_id());
		    AsyncImageLoader.setAsynShareImages(shareicon, avatarurl);
		}else{
		    shareicon.setVisibility(View.INVISIBLE);
		}
	}
	private void initList(View aView){
	    TextView listtitle = (TextView) aView.findViewById(R.id.profile_mine_foodlist_title);
	    TextView listtips = (TextView) aView.findViewById(R.id.profile_mine_foodlist_tips);
	    ImageView listicon = (ImageView) aView.findViewById(R.id.profile_mine_foodlist_icon);
	    String content = mAccountInfo.getListtitle();
	    int sharecount = mAccountInfo.getListtotal();
	    Pic iconpic = mAccountInfo.getListimg();
	    String title = getString(R.string.profile_center_list);
	    if(sharecount > 0){
	        title =new StringBuilder(String.valueOf(title)).append("(").append(sharecount).append(")").toString();
	    }
	    listtitle.setText(title);
	    // A null or empty list title hides the tips line with GONE; setText still runs in that
	    // case.
	    if(content != null && content.length() >0){
	        listtips.setVisibility(View.VISIBLE);
	        listtips.setText(content);
	    }else{
	        listtips.setVisibility(View.GONE);
	        listtips.setText(content);
	    }
	    
	    if(iconpic != null && iconpic.getPic_id() > 0){
	        listicon.setVisibility(View.VISIBLE);
	        String avatarurl = ApiConfig.getIconPicUrl(iconpic.getPic_url(), iconpic.getPic_id());
	        AsyncImageLoader.setAsynShareImages(listicon, avatarurl);
	    }else{
	        listicon.setVisibility(View.INVISIBLE);
	    }
	}
	

	private void gotoSetting() {
		Intent intent = new Intent(getBaseActivity(), FunctionpageActivity.class);
		Bundle bundle = new Bundle();
		// Settings opens with flag 1 in a Bundle stored under "data" and returns under
		// REQUESTCODE_SETTING.
		bundle.putInt("flag", 1);
		intent.putExtra("data", bundle);
		startActivityForResult(intent, REQUESTCODE_SETTING);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUESTCODE_SETTING == requestCode) {
			if (data != null) {
				// "finish" of 1 passes the returned Intent up as RESULT_OK and closes the host.
				// Otherwise, "sync" of 1 reloads the account, redraws all three sections and sets
				// RESULT_OK without closing. Missing extras read as -1 and change nothing.
				int logout = data.getIntExtra("finish", -1);
				if (logout == 1) {
					getBaseActivity().setResult(Activity.RESULT_OK, data);
					getBaseActivity().finish();
				}else{
				    int sync = data.getIntExtra("sync", -1);
				    if(sync == 1){
			            mAccountInfo = AccountInfoStorage.getInstance().getAccountInfo();
			            initProfile(mRootView);
			            initShare(mRootView);
			            initList(mRootView);
				        getBaseActivity().setResult(Activity.RESULT_OK, data);
				    }
				}
			}
		}
	}

	@Override
	public void back() {
		// Back closes the whole activity rather than switching fragments.
		getBaseActivity().finish();
	}
	
	
}
