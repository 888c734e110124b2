/*
 * Previews shared content and lets the user add a note before sending it to a chat session.
 * setData must run before the view is built, because it chooses the session id and type and stores
 * the ChatShareInfo that onViewCreated reads. onViewCreated turns that info into one pager page
 * per store, or a single page for other share types. The finish button builds the matching message
 * and passes it, with the typed note, to MessageController, then finishes the activity with
 * RESULT_OK; cancel finishes without setting a result here.
 */
package com.midatra.store.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.chat.MessageController;
import com.vellania.chat.ui.ChatShareInfo;
import com.vellania.chat.ui.RecentDialogUtils;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.ShareBase;
import com.vellania.model.StoreBase;
import com.vellania.model.WebPagerInfo;
import com.vellania.pushsdk.model.ShareForwardEntity;

import java.util.ArrayList;
import java.util.List;

public class NewRecommendStoresFragment extends BaseFragment implements View.OnClickListener{


	/** 菜馆数据展示 */
	private ViewPager mStorePagers = null;

	private EditText mTextViewShare;
	
	/** 菜馆数据展示Adapter */
	private StoresPagerAdapter mMyPagerAdapter = null;

	private TextView mTitleView=null;
	
	private ChatShareInfo mChatShareInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBar();
	}

	/** 菜馆展示数据列表 */
	ArrayList<NewRecommendStoresView> mStores = new ArrayList<NewRecommendStoresView>();

	private ChatSessionInfo.SESSIONTYPE mSesstionType;
	private String mSesstionId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = View.inflate(getBaseActivity(), R.layout.store_recommend_dialog, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundColor(getResources().getColor(R.color.transparent_bg));
		mStorePagers = (ViewPager) mRootView.findViewById(R.id.new_recommend_store_pager);
		mTextViewShare=(EditText)mRootView.findViewById(R.id.et_input);
		mTitleView=(TextView)mRootView.findViewById(R.id.vellania_dialog_title_tv);
		mRootView.findViewById(R.id.store_recommend_cancel).setOnClickListener(this);
		mRootView.findViewById(R.id.store_recommend_finish).setOnClickListener(this);
		// With no share info the pager gets no adapter and stays empty.
		if(mChatShareInfo!=null){
			RecentDialogUtils.ChatShareType type=mChatShareInfo.getType();
			// STOREINFO yields one page per StoreBase; three stores give three swipeable pages.
			if(type==RecentDialogUtils.ChatShareType.STOREINFO){
				StoreBase[] tStoreBase=mChatShareInfo.getStorebase();
				for(StoreBase t:tStoreBase){
					NewRecommendStoresView tView=new NewRecommendStoresView(getBaseActivity(), t);
					mStores.add(tView);
				}
			}else {
				if(type==RecentDialogUtils.ChatShareType.URL){
					mTitleView.setText(mChatShareInfo.getTitle());
					mTextViewShare.setHint(R.string.url_share_out_hint);
				}
				NewRecommendStoresView tView=new NewRecommendStoresView(getBaseActivity(), mChatShareInfo);
				mStores.add(tView);
			}
			mMyPagerAdapter = new StoresPagerAdapter(mStores);
			mStorePagers.setAdapter(mMyPagerAdapter);
		}
		
	}

	
	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}

	@Override
	public void back() {
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.store_recommend_cancel){
			getBaseActivity().finish();
		}else if(v.getId()==R.id.store_recommend_finish){
			// The note is read even when empty and sent as is.
			String text=mTextViewShare.getText().toString();
			// With no share info, or a type that matches none of the branches, nothing is sent but
			// the activity still finishes with RESULT_OK.
			if(mChatShareInfo!=null){
				RecentDialogUtils.ChatShareType type=mChatShareInfo.getType();
				if(type==RecentDialogUtils.ChatShareType.STOREINFO){
					StoreBase[] tStoreBase=mChatShareInfo.getStorebase();
					MessageController.getInstance(getBaseActivity()).recommandFoodcard2Friend(tStoreBase, mSesstionId, mSesstionType, text);
				}else if(type==RecentDialogUtils.ChatShareType.SHAREINFO){
					ShareBase tShareBase=mChatShareInfo.getSharebase();
					ShareForwardEntity entity=new ShareForwardEntity();
					entity.setContent(mChatShareInfo.getContent());
					entity.setPic(tShareBase.getPic());
					// The numeric share id becomes a string by concatenation with an empty string.
					entity.setShareid(tShareBase.getShare_id()+"");
					entity.setShopname(tShareBase.getStore_name());
					MessageController.getInstance(getBaseActivity()).recommandFoodShare2Friend(entity, mSesstionId, mSesstionType, text);
					
				}else if(type==RecentDialogUtils.ChatShareType.URL){
					WebPagerInfo tWebPagerInfo=new WebPagerInfo();
					tWebPagerInfo.setContent(mChatShareInfo.getContent());
					tWebPagerInfo.setLinkurl(mChatShareInfo.getUrl());
					tWebPagerInfo.setLogo(mChatShareInfo.getPic());
					tWebPagerInfo.setTitle(mChatShareInfo.getTitle());
					MessageController.getInstance(getBaseActivity()).recommandUrl2Friend(mSesstionId, mSesstionType, tWebPagerInfo, text);;
				}
			}
			getBaseActivity().setResult(Activity.RESULT_OK);
			getBaseActivity().finish();
		}
	}

	/**
	 * Pager adapter over a list of ready-made page views; each page's key is the view itself, so
	 * isViewFromObject compares by identity.
	 */
	public class StoresPagerAdapter extends PagerAdapter {
		public List<NewRecommendStoresView> mListViews;

		public StoresPagerAdapter(List<NewRecommendStoresView> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是页卡
		}

		public void setData(List<NewRecommendStoresView> views) {
			mListViews = views;
			notifyDataSetChanged();
		}

		/**
		 * Returning POSITION_NONE makes every page be removed and rebuilt on notifyDataSetChanged,
		 * which is what lets setData show a new list.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);// 删除页卡
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews != null ? mListViews.size() : 0;// 返回页卡的数量
		}

		/**
		 * The stored view is added and returned as the page key; views are reused, not inflated,
		 * so destroyItem must remove one before it can be added again.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}


	/**
	 * A non-empty userid wins and selects a SINGLE session; otherwise a non-empty dialogid selects
	 * MULTI. If both are null or empty, id and type keep their earlier values, which are null on a
	 * new fragment.
	 */
	public void setData(String userid,String dialogid,ChatShareInfo aChatShareInfo) {
		if(userid!=null&&userid.length()>0){
			mSesstionId=userid;
			mSesstionType=ChatSessionInfo.SESSIONTYPE.SINGLE;
		}else if(dialogid!=null&&dialogid.length()>0){
			mSesstionId=dialogid;
			mSesstionType=ChatSessionInfo.SESSIONTYPE.MULTI;
		}
		mChatShareInfo=aChatShareInfo;
	}

}
