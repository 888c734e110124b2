/*
 * Shows one store's details inside a scrolling-header fragment hosted by ShopDetailActivity. When
 * the content view is built, initdata reads the store and user ids from the host, draws any cached
 * StoreBase at once, and then asks ApiStore for fresh detail. The success callback caches the
 * result, replaces mStoreDetail, the tag list and the wifi tag, and calls refresh to bind the
 * header and content views. Clicks, menu items and tag-board callbacks open edit, comment, wifi,
 * favorite and share screens with the request codes below. onActivityResult merges what those
 * screens return back into these fields and redraws the tag board.
 */
package com.vellania.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.achep.header2actionbar.HeaderFragment;
import com.midatra.main.R;
import com.midatra.store.EditStoreDetailActivity;
import com.midatra.store.ShopDetailActivity;
import com.midatra.store.StoreFavoriteDialog;
import com.midatra.store.StoreUtils;
import com.midatra.store.Store_FriendActivity;
import com.vellania.adapter.SearchSelectDialogAdapter;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnDelTagListener;
import com.vellania.api.listener.OnStoreDetailListener;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.emoji.EmojiTextView;
import com.vellania.image.AsyncImageLoader;
import com.vellania.messageboard.StoreTagBoardView;
import com.vellania.messageboard.StoreTagEditListener;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreTags;
import com.vellania.model.StoreWifiTag;
import com.vellania.share.FoodShareUtils;
import com.vellania.share.ShareTextActivity;
import com.vellania.sharecommentview.EditComment;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopDetailFragment extends BaseHeaderFragment
		implements View.OnClickListener, PlatformActionListener , StoreTagEditListener {
	/**
	 * Request codes let onActivityResult tell which launched screen has returned; the literal 1001
	 * is also handled there.
	 */
	private final static int REQUESTCODE_EDITSTORE =			0x01; // 接受信息展示界面的返回编辑
	private final static int REQUESTCODE_OPENCAMERA =			0X02;// 传递相机资源
	private final static int REQUESTCODE_EDITCOMMENT =	 	0x03;
	private final static int REQUESTCODE_ADDCOMMENT =   		0x04;
	private final static int REQUESTCODE_EDITWIFI	=			0X05;
	private final static int REQUESTCODE_SELECTCCODE = 		0X06;
	private final static int REQUESTCODE_FAV_STORE = 			0X07;	//添加收藏后，店铺就被添加了

	private View mMainStoreDetail;
	private ImageView mStoreAvatarView;
	private EmojiTextView mStoreAddress;	//商家的地址
	private TextView callphone;//按钮
	private TextView mOptionView;

	private ImageView locationimg,add;
	private StoreTags storeTags;
	/**
	 * Zero means no store, and initdata then loads nothing.
	 */
	private int storeid;
	private String userid;

	private StoreTagBoardView mStoreTagBoardView = null;

	/**
	 * Tags drawn on the board. The server list replaces them only when it is non-empty; edit and
	 * add results change them locally, and a failed delete appends the tag back.
	 */
	private List<StoreTags> mStoreTags = new ArrayList<StoreTags>();
	/**
	 * Updated only by a non-null server wifi tag or by the wifi edit result.
	 */
	private StoreWifiTag mStoreWifiTag = null;
	/**
	 * Null until the cache or the server supplies a store; refresh and most handlers read it.
	 */
	private StoreDetail mStoreDetail = null;
	/**
	 * Kept so setEditMenuEnable can change the menu after creation; while it is null, that method
	 * does nothing.
	 */
	private Menu mOptionMenu = null;
	private ShopDetailActivity mShopDetdetailActivity = null;

	private StoreFavoriteDialog mStoreFavFinishDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a ShopDetailActivity, or this cast throws.
		mShopDetdetailActivity = (ShopDetailActivity) getActivity();
		ShareSDK.initSDK(getActivity());	//初始化 分享接口
		showActionBar();
	}

	/**
	 * With a cached store, the page draws at once and refreshes quietly from the server. Without
	 * one, a loading dialog covers the fetch until getDetail's callback dismisses it.
	 */
	private void initdata(){
		storeid = mShopDetdetailActivity.getStoreID();
		userid = mShopDetdetailActivity.getUserID();
		if (storeid != 0){
			final StoreBase sb = StoreInfoStorage.getInstance().getStoreBase(storeid,userid);
			if (sb != null){
				mStoreDetail = sb.getStoreDetail();
				refresh();
				getDetail(mStoreDetail.getId(), userid);
			} else{
				showLoadingProgressDialog(R.string.laoding_store_detail);
				getDetail(storeid, userid);
			}
		}
	}

	private void editStore() {
		// An is_add value of 1 allows editing; any other value only shows a toast.
		if(mStoreDetail.getIs_add() == 1){ //如果自己创建的店铺，就可以编辑
			Intent i = new Intent(getActivity(), EditStoreDetailActivity.class);
			i.putExtra("storeid", mStoreDetail.getId());
			startActivityForResult(i, REQUESTCODE_EDITSTORE);
		}
		else{
			T.showShort(getActivity(), R.string.error_edit_store);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////
	///								第三方分享服务
	////////////////////////////////////////////////////////////////////////////////
	public void showFriendsShare() {
		// The boolean picks the friends-only share (true) or the full share list (false).
		FoodShareUtils.showStoreShare(getActivity(), true, mStoreDetail.getStoreBase());
	}

	public void showAllShare() {
		FoodShareUtils.showStoreShare(getActivity(), false, mStoreDetail.getStoreBase());
	}
	
	public void showFriendList(){
		Intent intent = new Intent(getActivity(),Store_FriendActivity.class);
		// Sends the id as a String, while editStore and editTag send it as an int, so each
		// receiver must read the matching type.
		intent.putExtra("storeid", mStoreDetail.getId()+"");
		startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		// Only the latest request is cancelled, because getDetail and delTag each overwrite this
		// handle.
		if (mCurrentRequestHandle != null)
			mCurrentRequestHandle.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.storedetdetailmenu, menu);
		mOptionMenu = menu;
		// If the detail arrives after the menu is built, refresh calls setEditMenuEnable again, so
		// the edit item still ends up matching is_add.
		if ((mStoreDetail != null) && (mStoreDetail.getIs_add() == 1)){

			setEditMenuEnable(true); //自己创建的店铺，才可以编辑
		}
		else{
			setEditMenuEnable(false); //别人创建的店铺，就不能编辑
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	/**
	 * 设置Menu的编辑按钮是否可用
	 * @param aEnable
	 */
	private void setEditMenuEnable(boolean aEnable){
		if (mOptionMenu != null){
			// Assumes the inflated menu contains edit_store.
			MenuItem t = mOptionMenu.findItem(R.id.edit_store);
			t.setVisible(aEnable);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().finish();
				break;
			case R.id.forward_store:
				// Sharing is ignored until a store has loaded.
				if (mStoreDetail == null)
					break;
				String imageurl = ApiConfig.getSmallPicUrl(mStoreDetail.getLogo().getLogo().getPic_url(), mStoreDetail.getLogo().getLogo().getPic_id());
				showLoadingProgressDialog(R.string.sharesdk_loading);// 先加载图片，然后再来分享, 如果分享失败了则不分享
				// The logo is loaded before sharing. Only a completed load opens the share sheet;
				// failure or cancel shows an error and just closes the dialog.
				AsyncImageLoader.getImage(imageurl, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						T.showLong(R.string.sharesdk_loading_error);
						dismissProgressDialog();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						dismissProgressDialog();
						showAllShare();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						T.showLong(R.string.sharesdk_loading_error);
						dismissProgressDialog();
					}

				});
				break;
			case R.id.edit_store:
				editStore();
				break;
			default :
				ok = super.onOptionsItemSelected(item);
				break;
		}
		return ok;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; each case decides only from the data Intent.
		switch (requestCode) {
			case REQUESTCODE_OPENCAMERA://分享食物照片
				if (data != null) {
					Intent intent = new Intent(getActivity(),ShareTextActivity.class);
					intent.putExtra("store", mStoreDetail);
					intent.putExtra("cameraSavePath", data.getStringExtra("cameraSavePath"));
					intent.putExtra("foodname", data.getStringExtra("foodname"));
					intent.putExtra("price", data.getStringExtra("price"));
					startActivity(intent);
				}
				break;
			case REQUESTCODE_EDITSTORE: // 编辑商家信息
				if (data != null) {
					// A delete flag of 1 closes this page; data without that flag changes nothing.
					int type = data.getIntExtra("delete", 0);//在编辑商家信息中点击了删除店铺
					if (type == 1) { //店铺已删除，结束本界面
						getActivity().finish();
					}
				} else {	//data为空的时候，表示确实修改了店铺信息，需要更新一下数据
					// A null Intent here is treated as "store edited", so the detail is fetched
					// again.
					getDetail(storeid, userid);
				}
				break;
			case REQUESTCODE_EDITCOMMENT: // 编辑留言， 不需要与后台交互数据
				if (data != null) {
					storeTags = (StoreTags) data.getExtras().getSerializable("data");
					if (storeTags != null) {
						// Every entry whose id matches is replaced. If none matches, the list is
						// unchanged, but the board is still redrawn.
						for (int i = 0; i < mStoreTags.size(); i++) {
							if (mStoreTags.get(i).getId() == storeTags.getId()) {
								mStoreTags.set(i, storeTags);
							}
						}
						mStoreTagBoardView.setData(mStoreTags, getActivity(), mStoreWifiTag);
					}
				}
				break;
			case REQUESTCODE_ADDCOMMENT: // 增加留言
				if (data != null) {
					storeTags = new StoreTags();
					storeTags = (StoreTags) data.getExtras().getSerializable("data");
					// The board is shown even when no tag came back.
					mStoreTagBoardView.setVisibility(View.VISIBLE);
					if (storeTags != null) {
						mStoreTags.add(storeTags);
						mStoreTagBoardView.setData(mStoreTags, getActivity(), mStoreWifiTag);
					}
				}
				break;
			case REQUESTCODE_EDITWIFI:
				if (data != null) {
					// A null extra clears mStoreWifiTag, and the board is then not redrawn.
					mStoreWifiTag = (StoreWifiTag) data.getExtras().getSerializable("data");
					if (mStoreWifiTag != null) {
						mStoreTagBoardView.setData(mStoreTags, getActivity(), mStoreWifiTag);
					}
				}
				break;
			case REQUESTCODE_SELECTCCODE:
				if (data != null) {
					String selectedCode = data.getStringExtra("selectedcode");
					// The code must hold at least two space-separated tokens, as in "A B", which
					// gives "A" and "B"; a string without a space makes selecteds[1] throw.
					String selecteds[] = selectedCode.split(" ");
					if (mStoreFavFinishDialog != null){
						mStoreFavFinishDialog.updateCountryCode(selecteds[0], selecteds[1]);
					}
				}
				break;
			case REQUESTCODE_FAV_STORE:
				if (data != null) {
					StoreBase tStoreBase = (StoreBase) data.getSerializableExtra("savestorebase");
					if (tStoreBase != null) {
						// After a successful favorite, the store counts as added. The option
						// button switches to share, the edit item appears, and the host result
						// reports isadd and the store id to its caller.
						mStoreDetail.setIs_add(1);
						mOptionView.setText(getString(R.string.shareshop));
						setMenuVisibility(true);
						setEditMenuEnable(true);
						Intent i  = new Intent();
						i.putExtra("isadd", true);
						i.putExtra("storeid",mStoreDetail.getId());
						getBaseActivity().setResult(Activity.RESULT_OK, i);
					}
				}
				break;
			case 1001:
				// Any return from request 1001 reloads the detail.
				getDetail(mStoreDetail.getId(), userid);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.like) {
			//只有在自己是外来者，没有创建该商家的时候，该按键才有效
			if (mStoreDetail.getIs_add() == 0){
				showFavorite(mStoreDetail.getStoreBase(), userid);
			}
			else{		//如果自己是添加过了，就可以分享该商家
				shareStore();
			}
		}
		else if (v.getId() == R.id.phone) {  //点击列表 对动作,打电话
			// The dialog opens only when at least one phone entry exists.
			if ((mStoreDetail != null) && (mStoreDetail.getPhone() != null) && (mStoreDetail.getPhone().length > 0)){ // 如果已经添加了电话，点击后显示号码

				gotoCallStore();
			}
		}
		else if (v.getId() == R.id.rightbtn) {  //不应该调用添加的动作

		} else if (v.getId() ==  R.id.add_btn) {  //创建一个新的tag
			// A null tag makes editTag open the add flow.
			editTag(null);
		}
		else if (v.getId() == R.id.locationimg){
			//如果经纬度地址有效，就可以出发地图显示
			if (mStoreDetail != null){
				PublicFunction.showMapView(getActivity(), mStoreDetail.getName().getName(), mStoreDetail.getLocation());
			}
		}
	}

	/**
	 * 编辑用户创建的知识内容
	 * @param aStoreTags
	 */
	private void editTag(StoreTags aStoreTags) {
		// An existing tag opens in edit mode with wifi off, and returns through
		// REQUESTCODE_EDITCOMMENT. A null tag opens add mode, which returns through
		// REQUESTCODE_ADDCOMMENT.
		if (aStoreTags != null) {
			Intent i = new Intent(getActivity(), EditComment.class);
			i.putExtra("data", aStoreTags);
			i.putExtra("flag", "edit");
			i.putExtra("storeid",mStoreDetail.getId());
			i.putExtra("wifi", false);
			startActivityForResult(i, REQUESTCODE_EDITCOMMENT);
		} else { // 添加
			Intent i = new Intent(getActivity(), EditComment.class);
			i.putExtra("storeid", mStoreDetail.getId());
			i.putExtra("flag", "add");
			startActivityForResult(i, REQUESTCODE_ADDCOMMENT);
		}
	}

	/**
	 * 编辑WIFI
	 * @param aStoreWifiTag
	 */
	private void editWifiTag(StoreWifiTag aStoreWifiTag){
		// Wifi edits reuse the comment editor, with the wifi flag set, and return through
		// REQUESTCODE_EDITWIFI.
		Intent i = new Intent(getActivity(), EditComment.class);
		i.putExtra("data", aStoreWifiTag);
		i.putExtra("flag", "edit");
		i.putExtra("storeid", mStoreDetail.getId());
		i.putExtra("wifi",true);
		startActivityForResult(i, REQUESTCODE_EDITWIFI);
	}

	/**
	 * 打电话
	 */
	private void gotoCallStore(){
		//开启一个dialog
		LayoutInflater lyin = LayoutInflater.from(getActivity());
		View viewList = lyin.inflate(R.layout.publicdialog, null);
		final Dialog dialog = new Dialog(getActivity(),R.style.dialog);
		dialog.setContentView(viewList);
		ListView listview = (ListView)viewList.findViewById(R.id.dialog_list);
		TextView title=(TextView)viewList.findViewById(R.id.dialog_title);
		title.setText(R.string.store_call_phone);
		// The list shows getStorePhone, but a click indexes getPhone() by position, so both must
		// list the numbers in the same order.
		SearchSelectDialogAdapter mAdapter1 = new SearchSelectDialogAdapter(getActivity(),mStoreDetail.getStorePhone());
		listview.setAdapter(mAdapter1);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.dismiss();
				// A non-empty dial string is called in place of the plain phone number.
				if ((mStoreDetail.getPhone()[position].getDial() != null)
						&& (mStoreDetail.getPhone()[position].getDial().length() > 0)) // 如果有分机号
				{
					PublicFunction.callphone(getActivity(), null, mStoreDetail
							.getPhone()[position].getDial());
				} else // 如果没有分机号
				{
					PublicFunction.callphone(getActivity(), null, mStoreDetail
							.getPhone()[position].getPhone());
				}
			}
		});

		dialog.show();
	}

	/**
	 * 展示数据到界面控件
	 */
	private void refresh() {
		// Any exception, for example from a missing location or logo, stops binding at that point
		// and is only printed, so the later views keep their old content.
		try {
			mOptionView.setVisibility(View.VISIBLE);
			setTitle (mStoreDetail.getName().getName());
			StoreAddressInfo address = mStoreDetail.getLocation().getAddress();
			if (address != null){
				String detail = address.getDetail();
				if ((detail == null )|| detail.length()<= 0){
					mStoreAddress.setEmojiText("");
				}
				else{
					// A non-empty address gets a leading space; a missing or empty address shows
					// empty text.
					mStoreAddress.setEmojiText(" "+detail);
				}
			}else{
				mStoreAddress.setEmojiText("");
			}

			String locationmapurl =ApiConfig.getMapUrl(mStoreDetail.getLocation().getPic());
			String avatarurl = ApiConfig.getOrginalPicUrl(mStoreDetail.getLogo().getLogo().getPic_url(),mStoreDetail.getLogo().getLogo().getPic_id());
			AsyncImageLoader.setAsynLocationImages(locationimg, locationmapurl);
			AsyncImageLoader.setAsynStoreLogoImages(mStoreAvatarView, avatarurl);
			if ((mStoreDetail.getPhone() != null) && (mStoreDetail.getPhone().length > 0)){
				// Only the first phone number is shown in the header.
				callphone.setText(mStoreDetail.getPhone()[0].getPhone());
			}else{
				callphone.setText(R.string.store_phone_no);
			}
			// is_add decides both the option button label and whether the edit item is visible.
			if (mStoreDetail.getIs_add() == 1) {      //如果是自己创建的
				mOptionView.setText(getResources().getString(R.string.shareshop));
				setEditMenuEnable(true);
			} else {
				mOptionView.setText(getResources().getString(R.string.addshop));
				setEditMenuEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDetail(final int storeid, final String userid) {
		// The returned handle is stored so onDestroy can cancel the request.
		mCurrentRequestHandle = ApiStore.getInstance().detail(getActivity(), storeid, userid, new OnStoreDetailListener() {
			@Override
			public void onSuccess(StoreDetail aStoreDetail, StoreTags[] aStoreTags, StoreWifiTag aStoreWifiTag) {

				try {
					if (aStoreDetail != null) {
						//数据有效后，就让框框数据显示
						mMainStoreDetail.setVisibility(View.VISIBLE);
						// Each successful load is written to StoreInfoStorage, so the next visit
						// to this store can draw from the cache first.
						StoreInfoStorage.getInstance().setStoreInfo(aStoreDetail.getStoreBase(), userid, true);
						mStoreDetail = aStoreDetail;

						if (aStoreWifiTag != null) {
							mStoreWifiTag = aStoreWifiTag;
						}
						// A null or empty tag array keeps the previous tags, so a store that has
						// lost all its tags still shows the old ones.
						if ((aStoreTags != null) && (aStoreTags.length > 0)) {
							mStoreTags.clear();
							if ((aStoreTags.length > 0)){
								mStoreTagBoardView.setVisibility(View.VISIBLE);
							}
							for (int i = 0 ; i < aStoreTags.length ; i ++){
								mStoreTags.add(aStoreTags[i]);
							}
						}
						// The board is redrawn even when no new tags arrived, so it picks up a new
						// wifi tag.
						mStoreTagBoardView.setData(mStoreTags, getActivity(), mStoreWifiTag);
						refresh();
					} else {
						mMainStoreDetail.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
				// The dialog is dismissed whether the callback succeeded or threw.
				dismissProgressDialog();
			}

			@Override
			public void onFailure(String aResponseCode) {
				// With nothing loaded, the detail area is hidden. With a store already shown from
				// the cache, that data stays visible, and only a toast reports the error.
				if (mStoreDetail == null){  //数据无效的时候，隐藏部数据分
					setEditMenuEnable(false);
					mMainStoreDetail.setVisibility(View.GONE);
				}else{
					setEditMenuEnable(mStoreDetail.getIs_add() == 1);
					mMainStoreDetail.setVisibility(View.VISIBLE);
				}
				dismissProgressDialog();
				T.showShort(getActivity(), ErrorCode.getErrorStrResId(getActivity(), aResponseCode));
			}
		});
	}

	public void delTag(final StoreTags tag) {
		// This overwrites the handle that onDestroy cancels. Success changes nothing here.
		mCurrentRequestHandle = ApiStore.getInstance().delTag(getActivity(),tag.getId()+"",new OnDelTagListener() {

			@Override
			public void onSuccess() {
				
			}

			@Override
			public void onFailure(String aResponseCode) {
				//恢复被删除的数据
				mStoreTags.add(tag);
				mStoreTagBoardView.setData(mStoreTags, getActivity(), mStoreWifiTag);
				T.showShort(getActivity(), ErrorCode.getErrorStrResId(getActivity(), aResponseCode));
			}
		});
	}

	// 分享商家
	private void shareStore(){
		PublicFunction.openShareCamera(getBaseActivity(), true, mStoreDetail);
	}


	/**
	 * 收藏当前的商家
	 * @param aStoreBase
	 * @param userid
	 */
	private void showFavorite(StoreBase aStoreBase,String userid){
		//保存该店铺数据,是由操作者的userid
		StoreUtils.mFavoriteFrom = ApiStore.FAVORITE_FROM.STORE_INDEX;
		// StoreUtils is configured through static fields before launch. The result returns as
		// REQUESTCODE_FAV_STORE.
		StoreUtils.mStoreBelongUserID = userid;
		StoreUtils.gotoConfirmStoreInfo(getBaseActivity(),aStoreBase, REQUESTCODE_FAV_STORE);
	}

	@Override
	public void back() {
		;
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The listener below fades the action bar in as the header scrolls away.
		setHeaderBackgroundScrollMode(1);

		setOnHeaderScrollChangedListener(new HeaderFragment.OnHeaderScrollChangedListener() {
			@Override
			public void onHeaderScrollChanged(float progress, int headerHeight, int scrollPosition) {

				// The fade distance is the header height minus the action bar height, so the fade
				// ends when the header's visible part meets the bar.
				float lDummyHeaderHeightTemp = headerHeight;

				if ((getBaseActivity() != null)&&(getBaseActivity().getSupportActionBar() != null))
					lDummyHeaderHeightTemp -= getBaseActivity().getSupportActionBar().getHeight();

				float pos = (float) scrollPosition / lDummyHeaderHeightTemp;

				// Scrolling past the distance is capped at full opacity.
				pos = pos > 1 ? 1 : pos;
				// A cosine ease maps pos 0 to 1 onto alpha 0 to 1. With a 600 header and a 100
				// bar, the distance is 500; a scroll of 250 gives pos 0.5, alpha 0.5 and bar alpha
				// 127, and a scroll of 600 caps at pos 1, giving 255.
				float alpha = (float) ((1 - Math.cos(pos * Math.PI)) * 0.5f);

				((ShopDetailActivity) getActivity()).getFadingActionBarHelper()
						.setActionBarAlpha((int) (alpha * 255));
			}
		});
	}

	@Override
	public View onCreateContentOverlayView(LayoutInflater inflater, ViewGroup container) {
		// No overlay is drawn over the content.
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		View mRootView = View.inflate(getActivity(), R.layout.shopdetdetail, null);
		mMainStoreDetail = mRootView.findViewById(R.id.store_detail_main);
		mStoreAddress =(EmojiTextView)mRootView.findViewById(R.id.shop_address);
		add = (ImageView) mRootView.findViewById(R.id.add_btn);
		locationimg = (ImageView) mRootView.findViewById(R.id.locationimg);
		mStoreTagBoardView = (StoreTagBoardView)mRootView.findViewById(R.id.messageboard);
		mStoreTagBoardView.setOnStoreTagEditListener(this);

		add.setOnClickListener(this);

		// The map image is full screen width and half as tall, for example 1080 by 540.
		locationimg.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(), getScreenWidth() / 2));
		locationimg.setOnClickListener(this);
		// Loading starts only after this layout's views are looked up, since refresh and getDetail
		// write to them.
		initdata();
		return mRootView;
	}

	@Override
	public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
		View mRootView = inflater.inflate(R.layout.store_detail_fragment_header, container, false);

		callphone = (TextView) mRootView.findViewById(R.id.phone);
		mOptionView = (TextView) mRootView.findViewById(R.id.like);


		callphone.setOnClickListener(this);
		mOptionView.setOnClickListener(this);

		// The option button stays hidden until refresh has a store to label it with.
		mOptionView.setVisibility(View.INVISIBLE);


		mStoreAvatarView = (ImageView) mRootView.findViewById(R.id.shopimg);
		return mRootView;
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}

	
	/////ShareSDK 的回调接口

	@Override
	public void onCancel(Platform platform, int action) //取消
	{
		// The ShareSDK callbacks below each close the progress dialog; cancel and error also show
		// a message.
		T.showLong(R.string.sharesdk_loading_cancel);
		dismissProgressDialog();
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) // 成功
	{
		dismissProgressDialog();
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		dismissProgressDialog();
		T.showLong(R.string.sharesdk_loading_error);
	}

	@Override
	public void onEditTag(StoreTags aStoreTags) {	
		// Edit, delete and wifi requests from the tag board are routed to the matching private
		// flows.
		editTag(aStoreTags);
	}

	@Override
	public void onDelTag(StoreTags aStoreTags) {
		 delTag(aStoreTags);
	}

	@Override
	public void onEditWifiTag(StoreWifiTag aStoreWifiTag) {
		editWifiTag(aStoreWifiTag);
	}
}
