/*
 * Uploads the phone's contacts, runs a simulated progress ring while waiting for a push that lists
 * matched friends and stores, then shows the counts and routes to the next screen. onViewCreated
 * builds the views and calls upload, which posts progress ticks and starts the request through
 * ApiContacts. The upload listener or OnSyncContactMatch posts handler messages. The first of the
 * push and the timeout sets mPushMatchFinish, and later arrivals are ignored. When the ring
 * reaches its maximum, updateSyncFinish saves the results and setProgressFinish starts a chain of
 * animations: the step text shrinks, the icon grows, the container moves down, and the finish
 * status appears.
 */
package com.vellania.synccontact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiContacts;
import com.vellania.api.listener.OnContactsUploadListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.FriendBase;
import com.vellania.model.StoreBase;
import com.vellania.model.UserInfo;
import com.vellania.network.http.HttpTools;
import com.vellania.util.BFLOG;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传通讯录
 */
public class SyncContactLogicFragment extends BaseFragment implements View.OnClickListener {
    
    /**
     * Set in onCreateOptionsMenu and used without a null check by onHandleMessage and
     * updateSyncFinish, so the options menu must exist before any completion message is handled.
     */
    private MenuItem mTopRightMenuItem=null; //标题栏右上角按钮
    //模拟进度变量
    private int mProgressStep=0; //进度0～1000
    private int mProgressMax=1000; //最大进度
    /**
     * At 5 per 200 ms tick, the slow phase runs from 0 to its 990 cutoff in 199 ticks, about 39.8
     * s, close to the 40 s push timeout.
     */
    private final int PROGRESSSTEP=5;
    /**
     * When true, the tick switches to the fast phase, and back() may finish the activity.
     */
    private boolean mProgress2End=false; //模拟进度是否到达上限
    /**
     * Read by initView to hide the back button, so it must be set before the view is created; it
     * also picks the finish routing and is passed to the upload call.
     */
    private boolean mFromregister=false; //是否是注册后来

    /**
     * Set by whichever comes first, the push or the timeout message; it is not reset in upload.
     */
    private boolean mPushMatchFinish=false; // 推送是否已经匹配完
    /**
     * Posted 40 s after a successful upload, or at once on failure; forces completion with
     * whatever lists are held.
     */
    private int HANDLE_WAITING_PUSH=1; //处理waiting的消息
    /**
     * Self-rescheduling progress tick posted every 200 ms.
     */
    private int HANDLE_LOADING_ANIM=2; //分阶段的加载
    /**
     * Posted by OnSyncContactMatch; switches the ticks to the fast phase at once.
     */
    private int HANDLE_PUSH_FINISH=3; //推送匹配完成，直接加载完成
    
    private RoundProgressBar mRoundProgressBar=null; //view自定义的进度条
    private TextView mProgressStepView=null; //进度条转动文字
    private ImageView mSyncStatusIconView=null; //显示同步的状态
    private View mSyncActionView=null; //重试跳过即所要显示的view
    private TextView mProgressStatusView=null; //进度条展示文字
    private View mSearchContainerView=null; //搜索容器，加载结束时做位移动画
    private TextView mFinishStoreCount; // 上传完发现店铺个数
    private TextView mFinishUserCount; // 上传完发现好友个数
    /**
     * back_scale runs on both the step text and the icon; its listener is replaced before each
     * start, so only the last one set reacts.
     */
    private Animation back_scale,front_scale; //动画
    private TranslateAnimation mTranslateAnimation=null;
    
    /**
     * Appended to by prepareShopList; a new list is created only in initView.
     */
    private List<StoreBase> mStore; //匹配到的店铺
    private ArrayList<FriendBase> friend; //跳转到好友列表时传递的好友
    /**
     * Null until a push arrives and reset to null by upload; the counts treat null as 0, but
     * updateSyncFinish branches on null versus non-null.
     */
    private FriendBase[] mUserBaseList; // 匹配到的用户列表
    private StoreBase[] mStoreBaseList; // 匹配到的店铺列表
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setTitle(R.string.synccontact);
        // Loaded once and reused on every retry, so listeners attached later persist on these
        // instances.
        back_scale = AnimationUtils.loadAnimation(getBaseActivity(),R.anim.back_scale);
        front_scale = AnimationUtils.loadAnimation(getBaseActivity(),R.anim.front_scale);
        //搜索框的状态变化动画
        mTranslateAnimation=new TranslateAnimation(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.sync_upload_contact_logo_offset));
        // The fill-after setting keeps the container at its moved-down position once the 500 ms
        // move ends.
        mTranslateAnimation.setDuration(500);
        mTranslateAnimation.setFillAfter(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView=View.inflate(getBaseActivity(), R.layout.sync_contacts_logic_fragment, null);
        return mRootView;
    }
    
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because upload uses mProgressStatusView, which initView looks
        // up.
        initView();
        upload();
    }
    
    /**
     * Calling this after the view exists still changes routing and back(), but not the back
     * button's visibility.
     */
    public void setFromRegister(boolean aFromregister){
        mFromregister=aFromregister;
    }
    
    /**
     * 初始化控件
     */
    @SuppressLint("NewApi")
    private void initView(){
        mStore = new ArrayList<StoreBase>();
        mSearchContainerView=mRootView.findViewById(R.id.search_round_container);
        mRoundProgressBar=(RoundProgressBar)mRootView.findViewById(R.id.search_round_progressbar);
        mProgressStepView=(TextView)mRootView.findViewById(R.id.search_round_progressbar_step);
        mSyncStatusIconView=(ImageView)mRootView.findViewById(R.id.search_round_progressbar_status_icon);
        mProgressStatusView=(TextView)mRootView.findViewById(R.id.sync_contact_status);
        mSyncActionView=mRootView.findViewById(R.id.sync_contact_action);

        mRootView.findViewById(R.id.sync_contact_skip).setOnClickListener(this);
        mRootView.findViewById(R.id.sync_contact_retry).setOnClickListener(this);
        mRootView.findViewById(R.id.sync_contact_finish_go).setOnClickListener(this);
        
        // Visible at first; setNetworkStatus hides it while online and shows it when offline.
        mSyncActionView.setVisibility(View.VISIBLE);
        
        //进度条属性
        mRoundProgressBar.setMax(mProgressMax);
        mRoundProgressBar.setShowStepView(mProgressStepView);
        mRoundProgressBar.settextIsDisplayable(false);

        //同步结果
        mFinishStoreCount =(TextView)mRootView.findViewById(R.id.search_store_finish_stores);
        mFinishUserCount =(TextView)mRootView.findViewById(R.id.search_store_finish_users);
        
        // In the register flow the back button is removed, so the user cannot leave before the
        // flow routes on.
        mRootView.findViewById(R.id.sync_contact_back).setVisibility(mFromregister?View.GONE:View.VISIBLE);
        mRootView.findViewById(R.id.sync_contact_back).setOnClickListener(this); 
    }
    
    
    /**
     * 初始化数据
     */
    @SuppressLint("NewApi")
    private void initdata(){
        // Clears the fast-phase flag, queues a tick and retitles the screen. Its caller,
        // updateSyncFinish, then removes queued ticks and sets the flag back to true.
        mProgress2End=false;
        sendEmptyMessage(HANDLE_LOADING_ANIM);
        setTitle(getResources().getString(R.string.searchedsotre));
    }
    

    /**
     * 准备店铺
     * 功能描述:把拿到的店铺列表放到mStore中
     * @param li
     * @return
     */
    private boolean prepareShopList(StoreBase[] li) {
        // A null or empty array adds nothing; the method returns true in every case, so its
        // callers always go on to initdata.
        if (li != null && li.length > 0) {
            for (int i = 0; i < li.length; i++) {
                mStore.add(li[i]);
            }
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.addshop, menu);
        mTopRightMenuItem=menu.findItem(R.id.next);
        // Stays hidden until updateSyncFinish shows it for a result.
        mTopRightMenuItem.setVisible(false);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home) {
            back();
            return true;
        }
        else if (item.getItemId()==R.id.next) {
            // A null list counts as 0. When both counts are 0, no branch runs, yet the item still
            // counts as handled.
            int usercount=mUserBaseList!=null?mUserBaseList.length:0;
            int storecount=mStoreBaseList!=null?mStoreBaseList.length:0;
            if (storecount>0&&usercount>0) { // 有用户有店铺
                back();
            }
            else if (storecount>0&&usercount==0) { // 有店无人
                back();
            }
            else if (storecount==0&&usercount>0){ // 有人无店
                // Only the friends-only case leaves through an Intent, passing a copy of the
                // matched friends under the extra "friend".
                Intent i = new Intent(getBaseActivity(), SyncFriendsFragment.class);
                friend = new ArrayList<FriendBase>();
                for(int j=0;j<mUserBaseList.length;j++)
                {
                    friend.add(mUserBaseList[j]);
                }
                i.putExtra("friend", friend);
                startActivity(i);
            }
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets ApiContacts free the memory held for the upload when the fragment is destroyed.
        ApiContacts.getInstance().recycleMem();
        front_scaleAnimationListener=null;
        back_scaleAnimationListener=null;
        back_scaleAnimationListener2=null;
        back_scaleAnimationListener3=null;
        mTranslateAnimationAnimationListener=null;
        mOnContactsUploadListener=null;     
        mRoundProgressBar=null;
        mProgressStepView=null;
        mSyncStatusIconView=null;
        mSyncActionView=null;
        mFinishStoreCount=null;
        mFinishUserCount=null;
        mProgressStatusView=null;
        mSearchContainerView=null;  
        mStore=null;
        friend=null;
        mUserBaseList=null;
        mStoreBaseList=null;
        mTopRightMenuItem=null;
    }
    
    /**
     * 上传通讯录
     */
    private void upload(){
        // Resets state so a retry starts the ring from 0 and does not reuse a previous match.
        mProgressStep=0;
        mProgress2End=false;
        mProgressStatusView.setVisibility(View.VISIBLE);
        
        mUserBaseList=null;
        mStoreBaseList=null;
        
        // When offline, no request is made and no ticks run; only the failure state with retry and
        // skip is shown.
        if (HttpTools.isNetConnect()) {
            setNetworkStatus(true);
            // The ticks start before the request, so the ring moves while the upload and the push
            // are pending.
            sendEmptyMessage(HANDLE_LOADING_ANIM);
            ApiContacts.getInstance().doUploadContact(mOnContactsUploadListener, mFromregister);
        }else
        {
            setNetworkStatus(false);
        }
        
    }
    
    private OnContactsUploadListener mOnContactsUploadListener = new OnContactsUploadListener() {

        @Override
        public void onSuccess() {
            // Stores 1 as the contact number; updateSyncFinish later adds the matched store count
            // to the stored value.
            AccountInfoStorage.getInstance().editContactnum(1);
            sendEmptyMessageDelayed(HANDLE_WAITING_PUSH, 40*1000); //40秒内没有推送返回，直接加载完成
        }
        
        @Override
        public void onFailure(String aResponseCode) {
            BFLOG.e("doUploadContact","onFailure:"+aResponseCode);
            // On failure the screen completes at once, and the lists are still null from upload,
            // so it reports 0 stores and 0 users.
            sendEmptyMessage(HANDLE_WAITING_PUSH); //如果出错，不用等服务器返回了，直接加载完成
        }
    };
    
    /**
     * 动画01
     * 功能描述:
     * 设置同步完成界面
     */
    private Animation.AnimationListener back_scaleAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Second step of the finish chain: the step text has shrunk away, so the status icon
            // takes its place and grows.
            mProgressStepView.setVisibility(View.GONE);
            mSyncStatusIconView.setVisibility(View.VISIBLE);
            showFinishIconAnim();
        }
    };
    
    /**
     * 动画02
     * 功能描述:
     * 显示对勾的动画
     */
    private Animation.AnimationListener front_scaleAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Third step: the status stays hidden while the container moves, and the translate
            // listener shows it afterwards.
            mRootView.findViewById(R.id.sync_contact_finish_status).setVisibility(View.INVISIBLE);
            //再显示位移
            showFinishStatusView();
        }
    };
    
    /**
     * 动画03
     * 功能描述:
     * 整个搜索框位移的效果
     */
    private Animation.AnimationListener mTranslateAnimationAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Last step of the finish chain: the status appears after the container has settled at
            // its new position.
            mRootView.findViewById(R.id.sync_contact_finish_status).setVisibility(View.VISIBLE);
        }
    };

    /**
     * 功能描述:
     * 0.更新数量
     * 1.更新提示文字，设置加载按钮，重试跳过的动画属性
     * @throws Exception
     */
    private void setProgressFinish(int aStoreCount,int aUserCount) throws Exception{
        // Stops if the fragment is no longer attached, since the steps below use views and
        // resources.
        if (getBaseActivity()==null) {
            return;
        }

        // With no matches, the register flow shows a "nothing found" tip; otherwise the finish
        // button is relabelled instead.
        if (aStoreCount==0&&aUserCount==0) {
            if (mFromregister) {
                mRootView.findViewById(R.id.sync_contact_nothing_tips).setVisibility(View.VISIBLE);
            }
            else{
                ((TextView)mRootView.findViewById(R.id.sync_contact_finish_go)).setText(R.string.finish);
            }
        }
        else{
            mRootView.findViewById(R.id.sync_contact_nothing_tips).setVisibility(View.GONE);
        }
        
        // Retry and skip give way to the single finish button once results are in.
        mRootView.findViewById(R.id.sync_contact_retry).setVisibility(View.GONE);
        mRootView.findViewById(R.id.sync_contact_skip).setVisibility(View.GONE);           
        
        mRootView.findViewById(R.id.sync_contact_finish_go).setVisibility(View.VISIBLE);
        mFinishStoreCount.setText(String.valueOf(aStoreCount));
        mFinishUserCount.setText(String.valueOf(aUserCount));

        mProgressStatusView.setVisibility(View.INVISIBLE);
        mSyncStatusIconView.setImageResource(R.drawable.sync_address_book_sync_accomplish_bottom_bg);
        back_scale.setAnimationListener(back_scaleAnimationListener);

        mSyncActionView.setVisibility(View.VISIBLE);
        // Starts the finish chain; back_scale now carries back_scaleAnimationListener.
        mProgressStepView.startAnimation(back_scale);
    }
    
    /**
     * 显示是否成功的提示界面
     */
    private void showFinishIconAnim(){
        if (getBaseActivity()==null) {
            return;
        }
        
        // The icon grows in, and then front_scaleAnimationListener moves the container.
        front_scale.setAnimationListener(front_scaleAnimationListener);
        mSyncStatusIconView.startAnimation(front_scale);
    }
    
    /**
     * 功能描述:
     * 显示同步完成后的界面：搜索框位移
     */
    private void showFinishStatusView(){
        if (getBaseActivity()==null) {
            return;
        }
        mTranslateAnimation.setAnimationListener(mTranslateAnimationAnimationListener);
        mSearchContainerView.startAnimation(mTranslateAnimation);
    }
    
    /**
     * 动画01
     * 功能描述:
     * 设置同步进行中的状态
     */  
    private Animation.AnimationListener back_scaleAnimationListener2 = new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {

        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
            
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            // Online state after the icon shrinks: the step text returns. A freshly loaded
            // animation is used, so it carries no listener and cannot trigger the finish chain
            // attached to the shared front_scale.
            mSyncStatusIconView.setVisibility(View.GONE);
            mProgressStepView.setVisibility(View.VISIBLE);
            mProgressStepView.startAnimation(AnimationUtils.loadAnimation(getBaseActivity(), R.anim.front_scale));

        }
    };
    
    /**
     * 动画01
     * 功能描述:
     * 设置同步没有网络的状态
     */  
    private Animation.AnimationListener back_scaleAnimationListener3 = new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {
            
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
            
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
            // Offline state after the step text shrinks: the icon grows in, again on a fresh
            // animation with no listener.
            mProgressStepView.setVisibility(View.GONE);
            mSyncStatusIconView.setVisibility(View.VISIBLE);
            mSyncStatusIconView.startAnimation(AnimationUtils.loadAnimation(getBaseActivity(), R.anim.front_scale));
        }
    };
    
    /**
     * 功能描述:
     * 
     * 0.更新图标状态，隐藏加载函数，显示出重试跳过按钮
     */
    private void setNetworkStatus(boolean aEnable){
        if (getBaseActivity()==null) {      
            return;
        }
        // Both cases show retry and skip and hide the finish button. Online, the icon shrinks and
        // the step text returns; offline, the step text shrinks and the icon appears.
        mProgressStatusView.setText(aEnable?R.string.search_store_now:R.string.search_store_fail);
        
        mSyncActionView.setVisibility(aEnable?View.INVISIBLE:View.VISIBLE);
        mRootView.findViewById(R.id.sync_contact_retry).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.sync_contact_skip).setVisibility(View.VISIBLE);
        mRootView.findViewById(R.id.sync_contact_finish_go).setVisibility(View.GONE);
        
        if (aEnable) {
            back_scale.setAnimationListener(back_scaleAnimationListener2);
            mSyncStatusIconView.startAnimation(back_scale);
        }else{
            back_scale.setAnimationListener(back_scaleAnimationListener3);
            mProgressStepView.startAnimation(back_scale);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.sync_contact_skip) {
            // back() finishes only outside the register flow and only after progress has ended;
            // otherwise skipping does nothing.
            back();
        }
        else if (v.getId()==R.id.sync_contact_retry) {
            upload();
        }
        else if (v.getId()==R.id.sync_contact_back) {
            // Unlike skip, this finishes the host activity without checking progress.
            getBaseActivity().finish();
        }
        else if (v.getId()==R.id.sync_contact_finish_go) {
            // The routing below casts the host to SyncContactActivity, so the fragment must be
            // hosted there.
            int usercount=mUserBaseList!=null?mUserBaseList.length:0;
            int storecount=mStoreBaseList!=null?mStoreBaseList.length:0;
            
            if (mFromregister) {

                if (storecount>0&&usercount>0) { // 有用户有店铺
                    ((SyncContactActivity)getBaseActivity()).showStoresFragment(mUserBaseList,mStoreBaseList);
                }
                else if (storecount>0&&usercount==0) { // 有店无人
                    ((SyncContactActivity)getBaseActivity()).showStoresFragment(null,mStoreBaseList);
                }
                else if (storecount==0&&usercount>0){ // 有人无店
                    // In the register flow, friends are handed over as an ArrayList copy with null
                    // as the second argument; outside it, the raw array is passed.
                    ArrayList<FriendBase> tList=new ArrayList<FriendBase>();
                    for(FriendBase t:mUserBaseList)
                    {
                        tList.add(t);
                    }
                    
                    ((SyncContactActivity)getBaseActivity()).showFriendsFragment(tList,null);
                }
                else if (storecount==0&&usercount==0){

                    ((SyncContactActivity)getBaseActivity()).closeSyncContactView();
                }
            }
            else{
                
                // Outside the register flow, the same four count cases map to single-argument
                // screens, and the case with both lists calls a method that takes no lists.
                if (storecount==0&&usercount==0) { // 啥也没有
                    ((SyncContactActivity)getBaseActivity()).closeSyncContactView();
                }
                else if (storecount>0&&usercount==0){ // 有店无人
                    ((SyncContactActivity)getBaseActivity()).showStoresFragment(mStoreBaseList);
                }
                else if (storecount==0&&usercount>0){ // 有人无店
                    ((SyncContactActivity)getBaseActivity()).showFriendsFragment(mUserBaseList);
                }
                else if (storecount>0&&usercount>0) { // 有用户有店铺
                    ((SyncContactActivity)getBaseActivity()).showSyncStoresAndFriendsFragment();
                }

            }
        }
    }
    
    @Override
    protected void onHandleMessage(Message aMsg) {
        if (HANDLE_WAITING_PUSH==aMsg.what) {
            // Ignored if a push has already been handled. Otherwise the ring jumps to the maximum
            // and the screen completes with the lists held at that moment, null if no push
            // arrived.
            if (!mPushMatchFinish) {
                mPushMatchFinish=true;
                mProgress2End=true;
                mTopRightMenuItem.setTitle(R.string.finish);
                mRoundProgressBar.setProgress(mProgressMax);
                
                try {
                    updateSyncFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // Stops ticks still queued, so the fast phase does not run updateSyncFinish a
                // second time.
                removeMessages(HANDLE_LOADING_ANIM);
            }
        }
        else if (HANDLE_LOADING_ANIM==aMsg.what) {
            // Fast phase: for example, from 600 the ticks show 600, 650 and so on up to 950, eight
            // ticks in about 1.6 s; then the step reaches 1000, the ring is set to the maximum,
            // and the screen completes.
            if (mProgress2End) { //直接加载进度，用较快速度走完
                mRoundProgressBar.setProgress(mProgressStep);
                mProgressStep+=50;
                if (mProgressStep<mProgressMax) {
                    sendEmptyMessageDelayed(HANDLE_LOADING_ANIM,200);
                }
                else{
                    mRoundProgressBar.setProgress(mProgressMax);
                    try {
                        updateSyncFinish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
            }else if (mProgressStep<=mProgressMax-10) {
                mRoundProgressBar.setProgress(mProgressStep);
                mProgressStep+=PROGRESSSTEP;
                sendEmptyMessageDelayed(HANDLE_LOADING_ANIM,200);
            }
        }
        else if (HANDLE_PUSH_FINISH==aMsg.what) {
            mProgress2End=true;
            // Cancels the pending slow tick before posting a new one, so only one tick chain runs.
            removeMessages(HANDLE_LOADING_ANIM);
            sendEmptyMessage(HANDLE_LOADING_ANIM);
        }
    }
    
    /**
     * 完成数据更新
     * @throws Exception
     */
    private void updateSyncFinish()throws Exception{
        int usercount=mUserBaseList!=null?mUserBaseList.length:0;
        int storecount=mStoreBaseList!=null?mStoreBaseList.length:0;
        
        //记录下好友信息
        if (mUserBaseList!=null&&mUserBaseList.length>0) {
            // Friends are stored only when the list is non-empty.
            FriendInfoStorage.getInstance().setFriendBaseInfos(mUserBaseList);
        }
        
        UserInfo tUserInfo=AccountInfoStorage.getInstance().getUserInfo();
        int contactcount=tUserInfo.getContactnum();
        // Adds the matched store count to the stored contact number.
        AccountInfoStorage.getInstance().editContactnum(contactcount+storecount);
        
        //记录下店铺列表
        if (mStoreBaseList!=null&&mStoreBaseList.length>0) { 
            // The stores are saved under the current user's id.
            StoreInfoStorage.getInstance().setStoreInfo(mStoreBaseList,tUserInfo.getUser_id());
        }
        
        
        // The branches test for null, not length, so an empty array counts as present. No branch
        // covers users without stores, so the menu item keeps its previous state in that case.
        if (mStoreBaseList!=null&&mUserBaseList==null) { //匹配到店，无人
            if (prepareShopList(mStoreBaseList)) {
                initdata();
            }

            mTopRightMenuItem.setVisible(true);
            mTopRightMenuItem.setTitle(R.string.finish);
        }
        else if (mStoreBaseList==null&&mUserBaseList==null) { // 无人也无店
            mProgress2End=true;
            mTopRightMenuItem.setVisible(true);
            mTopRightMenuItem.setTitle(R.string.finish);
        }
        else if (mStoreBaseList!=null&&mUserBaseList!=null) { // 有人也有店
            if (prepareShopList(mStoreBaseList)) {
                initdata();
            }
            
            mTopRightMenuItem.setVisible(true);
            mTopRightMenuItem.setTitle(R.string.next);
        }
        
        // Removes queued ticks, including the one initdata posted, before the finish animations
        // start.
        removeMessages(HANDLE_LOADING_ANIM);
        mProgress2End=true;
        setProgressFinish(storecount,usercount); //出现完成提示文字
    }
    
    /**
     * 外部接口，当有推送时，用来存储数据，调用
     * @param aUserBaseList
     * @param aStoreBaseList
     */
    public void OnSyncContactMatch(FriendBase[] aUserBaseList,StoreBase[] aStoreBaseList){ //当有推送时调用
        // A push after the timeout, or a second push, is ignored.
        if (!mPushMatchFinish){ //在匹配未完成的时候才执行
            // Cancels the pending 40 s timeout, so it cannot complete the screen with these lists
            // a second time.
            removeMessages(HANDLE_WAITING_PUSH);
            mPushMatchFinish=true;
            mUserBaseList=aUserBaseList;
            mStoreBaseList=aStoreBaseList;

            sendEmptyMessage(HANDLE_PUSH_FINISH);
        }
    }

    @Override
    public void back() {
        // Ignored in the register flow and while progress is still running, so the screen cannot
        // close mid-sync.
        if (!mFromregister&&mProgress2End) { //注册流程进入时不finish
            getBaseActivity().finish();
        }
    }
}
