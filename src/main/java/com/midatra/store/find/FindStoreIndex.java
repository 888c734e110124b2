/*
 * Screen where holding a round button plays spreading ripples and, after a delay, asks the server
 * for a random nearby store; releasing it either restores the idle screen or, if a store has
 * arrived, flies the result card into the button and opens that store's details. Touch events
 * switch between two states kept in mCancleWaveAnim: true while idle (one slow ripple on wave1),
 * false while pressed (three staggered ripples). Delayed messages 111, 222, 333 and 444 carry the
 * timing and are handled in onHandleMessage, which checks the flag again so a message that arrives
 * after the state changed does nothing. Three extra links open other store-finding screens.
 */
package com.midatra.store.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnGetRandomStoreListener;
import com.vellania.findstore.FindFriendStoreActivity;
import com.vellania.findstore.FindStoreActivity;
import com.vellania.findstore.FindStoreSearchActivity;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.image.AsyncImageLoader;
import com.vellania.location.GpsManager;
import com.vellania.model.FindStoreInfo;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.model.UserBase;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;

public class FindStoreIndex extends BaseActivity implements View.OnClickListener{
	/**
	 * With 600 ms, the second wave starts 600 ms and the third 1200 ms after the press, and the
	 * idle ripple starts 600 ms after a release.
	 */
	private final static int ANIMATIONEACHOFFSET = 600;	//每个动画之间的时间差
	private View mBackView = null;
	private ImageView btn = null;
	private ImageView wave1 = null;
	private ImageView wave2 = null;
	private ImageView wave3= null;
	private View mFindMoreView1 = null;	
	private View mFindMoreView2 = null;
	private View mFindMoreView3 = null;
	private View mResultView = null;
	private Bitmap mWaveBitmap = null;
	private AnimationSet aniSet = null;
	private AnimationSet aniSet2 = null;
	private AnimationSet aniSet3 = null;
	private AnimationSet aniSetWaiting = null;
	/**
	 * Starts true because the screen opens idle; while true, late search results are ignored and
	 * pressed-state wave messages are skipped.
	 */
	private boolean mCancleWaveAnim = true;
	/**
	 * Cleared on every press and set by initResult; a non-null value at release is what triggers
	 * the jump to the store details.
	 */
	private StoreBase mSearchStore = null;
	private View mPressTipsView = null;
	private String TAG=FindStoreIndex.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().hide();	// 隐藏标题栏
		
		// Each wave gets its own set so each can be started on its own view at its own offset.
		aniSet = getNewAnimationSet();
		aniSet2 = getNewAnimationSet();
		aniSet3 = getNewAnimationSet();
		aniSetWaiting = getWaitingAnimationSet();
		setContentView(R.layout.find_store_index);
		mBackView = findViewById(R.id.findstore_back);
		mBackView.setOnClickListener(this);
		
		btn = (ImageView) findViewById(R.id.findstore_btn);
		wave1 = (ImageView) findViewById(R.id.findstore_wave1);
		wave2 = (ImageView) findViewById(R.id.findstore_wave2);
		wave3 = (ImageView) findViewById(R.id.findstore_wave3);
		mFindMoreView1 = findViewById(R.id.findstore_more_1);
		mFindMoreView2 = findViewById(R.id.findstore_more_2);
		mFindMoreView3 = findViewById(R.id.findstore_more_3);
		
		mFindMoreView1.setOnClickListener(this);
		mFindMoreView2.setOnClickListener(this);
		mFindMoreView3.setOnClickListener(this);
		
		mResultView = findViewById(R.id.findstore_result);	// 结果界面
		mPressTipsView = findViewById(R.id.findstore_btn_tips);	// 长按提示
		mResultView.setVisibility(View.GONE);
		
		// A 380x380 filled oval whose colour has 0x44 as its alpha byte, giving a faint
		// translucent white shared by all three waves; if createMask fails it returns null and the
		// waves show nothing.
		mWaveBitmap = createMask(380, 380, 0x44FFFFFF);
		wave1.setImageBitmap(mWaveBitmap);		
		wave2.setImageBitmap(mWaveBitmap);
		wave3.setImageBitmap(mWaveBitmap);
		
		// Returning true for every event keeps the gesture on this view, so the matching ACTION_UP
		// or ACTION_CANCEL is delivered after ACTION_DOWN.
		btn.setOnTouchListener(new View.OnTouchListener() {	// 长按摇一搜			
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cancalWaitingWaveAnimation();
					showWaveAnimation();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Cancelling first sets the flag back to true, so pending 222/333 messages are
					// ignored and the 111 message sent next is allowed to play.
					cancalWaveAnimation();
					showWaitingWaveAnimation();
					break;
				default:
					break;
				}
				return true;
				}
		});
		
		StatiticsUtils.tongji(TAG, StatiticsUtils.FIND_STORE);
		// The idle ripple starts 600 ms after creation through message 111.
		showWaitingWaveAnimation();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the shared bitmap, detaches and cancels every animation set and clears the
		// images; nulling the sets also makes any still-pending wave message skip its work,
		// because onHandleMessage checks them for null.
		super.onDestroy();
		
		if(mWaveBitmap!=null && !mWaveBitmap.isRecycled())
			{
			mWaveBitmap.recycle();
			mWaveBitmap=null;
				}
		if(btn!=null)
			{
			btn.setAnimation(null);
			}
		
		if(wave1!=null)
			{
			wave1.setAnimation(null);
				}
		
		if(wave2!=null)
			{
			wave2.setAnimation(null);
				}
		
		if(wave3!=null)
			{
			wave3.setAnimation(null);
				}
		
		if(aniSet!=null)
			{
			aniSet.reset();
			aniSet.cancel();
			aniSet=null;
				}
		if(aniSet2!=null)
			{
			aniSet2.reset();
			aniSet2.cancel();
			aniSet2=null;
				}
		if(aniSet3!=null)
			{
			aniSet3.reset();
			aniSet3.cancel();
			aniSet3=null;
				}
		if(aniSetWaiting!=null)
			{
			aniSetWaiting.reset();
			aniSetWaiting.cancel();
			aniSetWaiting=null;
				}
		
		if(wave1!=null)
			wave1.setImageBitmap(null);
		if(wave2!=null)
			wave2.setImageBitmap(null);
		if(wave3!=null)
			wave3.setImageBitmap(null);
		if(btn!=null)
			btn.setImageBitmap(null);
		
	}
	
	/**
	 * 长按按钮，出现外扩渐小动画
	 */
	private AnimationSet getNewAnimationSet(){
		// Grows 1x to 4x about the view's centre while fading from opaque to transparent over 1800
		// ms, set to repeat; the set's duration covers the alpha part, which has none of its own.
		AnimationSet as = new AnimationSet(true);
		final ScaleAnimation sa = new ScaleAnimation(1.0f, 4.0f, 1.0f, 4.0f
				, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(1800);
		sa.setRepeatCount(Animation.INFINITE);
		AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.0f);
		aniAlp.setRepeatCount(Animation.INFINITE);
		as.setDuration(1800);
		as.addAnimation(sa);
		as.addAnimation(aniAlp);
		return as;
	}

	/**
	 * 漩涡色
	 */
	private Bitmap createMask(final int aWidth, final int aHeigth, final int aColor) {
		// Catches both exceptions and OutOfMemoryError and returns null rather than failing, so
		// callers must accept a null bitmap.
		Bitmap bitmap = null;
		final int w = aWidth;
		final int h = aHeigth;
		try {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(aColor);
			paint.setAntiAlias(true);
			final RectF rectf = new RectF(0, 0, w, h);
			canvas.drawOval(rectf, paint);
		} catch (final Exception e) {
			bitmap = null;
		} catch (final OutOfMemoryError ooom) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 静止状态：漩涡中心不变，外围微微波动
	 */
	private AnimationSet getWaitingAnimationSet(){
		// Same as the pressed ripple but only grows to 1.5x, so the idle pulse stays close to the
		// button.
		AnimationSet as = new AnimationSet(true);
		final ScaleAnimation sa = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f
				, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(1800);
		sa.setRepeatCount(Animation.INFINITE);
		AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.0f);
		aniAlp.setRepeatCount(Animation.INFINITE);
		as.setDuration(1800);
		as.addAnimation(sa);
		as.addAnimation(aniAlp);
		return as;
	}

	/** 开始扭动按钮后的动画
	 * 
	 */
	private void showWaveAnimation(){
		// Must be cleared before the delayed 222/333 messages arrive, since onHandleMessage starts
		// waves 2 and 3 only while it is false.
		mCancleWaveAnim = false;	// 由于用户触点钮，所以需要一直显示动画，直至松手
		mResultView.setVisibility(View.INVISIBLE);			
		mPressTipsView.setVisibility(View.INVISIBLE);
		mBackView.setVisibility(View.INVISIBLE);
		mFindMoreView1.setVisibility(View.INVISIBLE);
		mFindMoreView2.setVisibility(View.INVISIBLE);
		mFindMoreView3.setVisibility(View.INVISIBLE);
		wave1.startAnimation(aniSet);
		sendEmptyMessageDelayed(222, ANIMATIONEACHOFFSET);
		sendEmptyMessageDelayed(333, ANIMATIONEACHOFFSET*2);
		// Dropping the old result means a release before the new one arrives does not open the
		// previous store.
		mSearchStore = null;
		// A release within 1500 ms removes this message, so a short tap sends no request at all.
		sendEmptyMessageDelayed(444, 1500);	// 调用服务器API
		
	}
	
	private void loadRandomStore(){
		AMapLocation aAMapLocation = GpsManager.getInstance().getCurrentLocation();
		// Longitude first, then latitude, then a fixed 0; for example 116.4 and 39.9 give
		// "116.4,39.9,0".
		String gps = aAMapLocation.getLongitude()+","+aAMapLocation.getLatitude()+","+"0";
    	// Any earlier request is cancelled so only the newest one can deliver a result.
    	if(mCurrentRequestHandle!=null){
			mCurrentRequestHandle.cancel(true);
		}
		mCurrentRequestHandle = ApiStore.getInstance().getRandomStore(this, gps, new OnGetRandomStoreListener(){
			@Override
			public void onSuccess(FindStoreInfo[] aFindStoreInfo) {
				// A result that arrives after the finger is lifted is dropped, leaving
				// mSearchStore null.
				if(mCancleWaveAnim)return;
				initResult(aFindStoreInfo);
			}
			
			@Override
			public void onFailure(String aResponseCode) {
			}
		});
		
	}
	
	private void initResult(FindStoreInfo[] aFindStoreInfo){
		// Only the first entry is used; a null or empty array leaves the result view hidden and
		// mSearchStore null, so release just returns to idle.
		if(aFindStoreInfo!=null && aFindStoreInfo.length>0){
			StoreBase aStoreBase =aFindStoreInfo[0].getStoreBase();
			UserBase[] aUserBases = aFindStoreInfo[0].getUserbase();
			// Stored before the view is shown so that cancalWaveAnimation can later open this
			// store.
			mSearchStore = aStoreBase;
			mResultView.setVisibility(View.VISIBLE);

    		ImageView findstore_logo = (ImageView) findViewById(R.id.findstore_logo);
    		TextView findstore_store_name = (TextView) findViewById(R.id.findstore_store_name);
			View findstore_name_tuan = findViewById(R.id.findstore_name_tuan);
    		TextView findstore_location = (TextView) findViewById(R.id.findstore_location);
    		TextView findstore_tips = (TextView) findViewById(R.id.findstore_result_tips);
    		String search_result_tips = getString(R.string.search_result_tips);
    		String avatarurl = ApiConfig.getIconPicUrl(aStoreBase.getLogo().getPic_url(), aStoreBase.getLogo().getPic_id());
    		 AsyncImageLoader.setAsynStoreLogoImages(findstore_logo, avatarurl);
    		 findstore_store_name.setText(aStoreBase.getName());
    		 findstore_name_tuan.setVisibility(aStoreBase.isTuan()?View.VISIBLE:View.GONE);
    		 StoreAddressInfo location = aStoreBase.getLocation().getAddress();
    		 findstore_location.setText(location.getShowInfo());
    		 
    		 // Names are joined with commas before the tip text, so users "A" and "B" give "A,B"
    		 // followed by the search_result_tips string.
    		 if(aUserBases!=null && aUserBases.length>0){
    			 String name = null;
    			 for(UserBase userBase : aUserBases){
    				 if(name==null){
    					 name = userBase.getshowName();
    				 }else{
    					 name+=","+userBase.getshowName();
    				 }
    			 }
    			 findstore_tips.setText(name+search_result_tips);
    			 findstore_tips.setVisibility(View.VISIBLE);
    		 }else{
    			 findstore_tips.setVisibility(View.GONE);
    		 }
    			
		}
	}
	
	/**
	 * 停止动画
	 */
	private void cancalWaveAnimation(){
		// Flag first, then removing 444 and cancelling the request, so neither a pending nor an
		// in-flight search can show a result after release.
		mCancleWaveAnim = true;
		removeMessages(444);	// 取消尚未发出的搜索请求
		if(mCurrentRequestHandle!=null){
			mCurrentRequestHandle.cancel(true);
		}
		mPressTipsView.setVisibility(View.VISIBLE);			
		
		mBackView.setVisibility(View.VISIBLE);
		mFindMoreView1.setVisibility(View.VISIBLE);
		mFindMoreView2.setVisibility(View.VISIBLE);
		mFindMoreView3.setVisibility(View.VISIBLE);
		wave1.clearAnimation();
		wave2.clearAnimation();
		wave3.clearAnimation();
		// Only when a store was found does the card animate into the button and the detail view
		// open; otherwise release just restores the screen.
		if(mSearchStore != null){
			int[] location = new int[2];
			int width = btn.getWidth();
			int height = btn.getHeight();
			btn.getLocationInWindow(location); // location[0],location[1]就是当前按钮的左上角顶点坐标
			
			// Both centres are in window coordinates, and the move shifts the card's centre onto
			// the button's: a button at x 300 wide 200 gives centerx 400, and a card at x 100 wide
			// 400 then moves 400-100-200 = 100 px right.
			int centerx = location[0] + width/2;
			int centery = location[1] + height/2;
			
			int[] tmplocation = new int[2];
			mResultView.getLocationInWindow(tmplocation);
			int twidth = mResultView.getWidth();
			int theight = mResultView.getHeight(); 
			
			AnimationSet as = new AnimationSet(true);
			// Shrinks to nothing about its own centre and fades out over 500 ms while it travels.
			final ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f
					, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
					);
			sa.setDuration(500);
			AlphaAnimation aniAlp = new AlphaAnimation(1.0f, 0.0f);
			as.setDuration(500);
			TranslateAnimation tTranslateAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, centerx - tmplocation[0] - twidth/2
					, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, centery - tmplocation[1] - theight/2);
			tTranslateAnimation.setDuration(500);
			as.addAnimation(sa);
			as.addAnimation(aniAlp);
			as.addAnimation(tTranslateAnimation);
			mResultView.startAnimation(as);
			// Runs at 450 ms, just before the 500 ms animation ends; it does nothing once the
			// activity is finishing, and otherwise hides the card and opens the store's details.
			btn.postDelayed(new Runnable() {  //跳动画结束后，再进入店面详情
				@Override
				public void run() {
					try{
	        			if(isFinishing()){
	        				return;
	        			}

        				mResultView.setAnimation(null);
        				mResultView.setVisibility(View.INVISIBLE);
        				StatiticsUtils.tongji(TAG, StatiticsUtils.RANDOM_FIND_STORE);
        				StoreUtils.showStoreDetailView(FindStoreIndex.this, mSearchStore.getId(), PublicFunction.getUserId());
					}catch(Exception e){}
				}
			}, 450);
			
		}
		
	}
	
	/**
	 * 静止状态下，开始不间断跳动
	 */
	private void showWaitingWaveAnimation(){
		// Deferred by 600 ms, and message 111 plays only if the screen is still idle at that
		// moment.
		sendEmptyMessageDelayed(111, ANIMATIONEACHOFFSET);
	}
	
	private void cancalWaitingWaveAnimation(){
		wave1.clearAnimation();
	}
	/**
	 * The back key closes the screen, while onGestureBack does nothing.
	 */
	@Override
	protected void onKeyBack() {
		finish();
	}
	@Override
	protected void onGestureBack() {
		
	}
	/**
	 * Every branch first checks the flag and that the views and sets are still there, so stale
	 * messages do nothing after a state change or after onDestroy; any exception is swallowed.
	 */
	@Override
	protected void onHandleMessage(Message aMsg) {
		try{
			if(aMsg.what == 222){//显示第二个波
				if(!mCancleWaveAnim && wave2!=null && aniSet2!=null){
					wave2.startAnimation(aniSet2);
				}
			}else if(aMsg.what == 333){//显示第三个波
				if(!mCancleWaveAnim && wave3!=null && aniSet3!=null){
					wave3.startAnimation(aniSet3);
				}
			}else if(aMsg.what == 111){//开始静止状态的演示
				if(mCancleWaveAnim && wave1!=null && aniSetWaiting!=null){
					wave1.startAnimation(aniSetWaiting);
				}
			}else if(aMsg.what == 444){
				// Skipped once the activity is finishing, so no request starts while the screen is
				// closing.
				if(!isFinishing()){
					loadRandomStore();
				}
				
			}
		}catch( Exception  ee){
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// The back link closes the screen; the three "more" links open the friend-store,
		// store-list and search screens.
		if(v.getId()==R.id.findstore_back){
			finish();
		}else if(v.getId()==R.id.findstore_more_1){
			Intent intent = new Intent(this,FindFriendStoreActivity.class);
			startActivity(intent);
		}else if(v.getId()==R.id.findstore_more_2){
			Intent intent = new Intent(this,FindStoreActivity.class);
			startActivity(intent);
		}else if(v.getId()==R.id.findstore_more_3){
			Intent intent = new Intent(this,FindStoreSearchActivity.class);
			String tGps = GpsManager.formatGps(GpsManager.getInstance().getCurrentLocation());
			// The current location is passed under the key "storeAddress" only when formatGps
			// returns a value; otherwise the search screen opens without it.
			if(tGps!=null){
				StoreAddressInfo tStoreAddress =new StoreAddressInfo();
				tStoreAddress.setGps(tGps);
				intent.putExtra("storeAddress", tStoreAddress);
			}
			
			startActivity(intent);
		}
		
	}

}
