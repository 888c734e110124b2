/*
 * Lets the user pick friends from a sectioned, searchable list. In single mode one tapped friend
 * ends the screen at once; in multi mode each chosen friend is added as an avatar in a horizontal
 * strip. Friend data comes from a FriendsUtil instance, which reports back through onComplete to
 * fill the list and the letter index bar. Add, remove and change events from FriendInfoObserver
 * trigger a reload. Chosen user ids live in mUseridList in strip order, while the static
 * mSelectFriends holds the FriendBase objects and is rebuilt from those ids when a search runs or
 * the user confirms. On confirm the selection is left in mSelectFriends for the caller with
 * RESULT_OK, or, when the static mRecommendStore is set, sent as a store invitation from a dialog.
 */
package com.midatra.friend;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.adapter.SelectFriendsListAdapter;
import com.vellania.api.ApiConfig;
import com.vellania.bussiness.FriendsUtil;
import com.vellania.chat.MessageController;
import com.vellania.database.DBUtils;
import com.vellania.database.friend.FriendInfoObserver;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.friend.OnFriendInfoListener;
import com.vellania.emoji.EmojiTextView;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.image.AsyncImageLoader;
import com.vellania.image.CircularImage;
import com.vellania.model.FriendBase;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.plistview.BladeView;
import com.vellania.plistview.BladeView.OnCharItemClickListener;
import com.vellania.plistview.PinnedHeaderListView;
import com.vellania.selectcity.OnDataLoadComplete;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.VellaniaDialog.OnVellaniaDialogClick;
import com.vellania.util.VellaniaDialog.TYPE_VELLANIA_DIALOG;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择好友界面
 *
 */
@SuppressLint("NewApi")
public class SelectFriendActivity extends BaseActivity implements
        OnClickListener, OnDataLoadComplete, OnFriendInfoListener,
        OnItemClickListener {

    private PinnedHeaderListView mFriendListView;
    private View mLoadingView = null;// 加载提示界面
    private SelectFriendsListAdapter mFriendAdapter;

    /**
     * Shared selection that the caller reads after RESULT_OK; it is cleared on entry, on each
     * search and when the user backs out, but not in onDestroy, so a confirmed choice outlives the
     * activity.
     */
    public static List<FriendBase> mSelectFriends = new ArrayList<FriendBase>();
    /**
     * User ids whose rows cannot be toggled in multi-select mode; this class only reads the list
     * and hands it to the adapter.
     */
    public static List<String> mUnSelectFriends = new ArrayList<String>();
    private BladeView mLetter;

    private List<FriendBase> mFriends;
    private Map<String, List<FriendBase>> mMap;
    private List<String> mSections;
    private List<Integer> mPositions;
    private Map<String, Integer> mIndexer;
    private FriendsUtil mFriendListManager;
    private RelativeLayout friend_list_empty;
    private EditText mSeachEditTextView;
    private HorizontalScrollView hScrollView;
    private LinearLayout hLayout;
    // 是否单选
    private boolean mSingleMode = false;

    /**
     * Last non-empty search text, or null when the box is empty; onComplete also uses it to pick
     * the empty-list tip.
     */
    private String mLastSeachTxt;
    /**
     * User ids of the chosen friends, in the same order as the avatar tags in hLayout; it keeps
     * ids that the current search result hides, while mSelectFriends only holds friends in that
     * result.
     */
    private List<String> mUseridList = new ArrayList<String>();
    /**
     * Side length in pixels of each avatar in the strip, 40dp converted to pixels.
     */
    private int mItemWidth;
    /**
     * Number of avatars the strip shows before it starts scrolling, and the strip width that
     * follows from it; see initData for the arithmetic.
     */
    private int mMaxSelectCount;
    private int mScroolViewMaxWidth;

    /**
     * When non-null, confirming opens the invitation dialog for this store instead of returning a
     * result; this class never sets it and resets it to null in onDestroy, so a later visit starts
     * in plain selection mode.
     */
    public static StoreBase mRecommendStore = null;

    private TextView tv_FriendEmptyTip;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendlayout);
        // Each visit starts with no carried-over selection, because the list is static and
        // outlives earlier instances.
        mSelectFriends.clear();
        mFriendListManager = new FriendsUtil();
        // Registering before initData requests data lets the load result reach onComplete.
        mFriendListManager.addObserver(this);
        Bundle t = getIntent().getExtras();
        if (t != null && t.containsKey("singlemode")) {
            mSingleMode = t.getBoolean("singlemode", false);
        }

        getSupportActionBar().setTitle(R.string.friend_select_title);
        getSupportActionBar().show();
        FriendInfoObserver.getInstance().addObserver(this);
        // initView must run first, because initData attaches the adapter to the list view that
        // initView looks up.
        initView();
        initData();

    }

    private void initData() {
        // The adapter is created before getNewData because onComplete passes the loaded data
        // straight to it; the second argument is true only in multi-select mode.
        mFriendAdapter = new SelectFriendsListAdapter(SelectFriendActivity.this, !mSingleMode);
        mFriendListManager.getNewData();
        mFriendListView.setAdapter(mFriendAdapter);
        mFriendListView.setOnScrollListener(mFriendAdapter);
        mFriendListView
                .setPinnedHeaderView(LayoutInflater.from(SelectFriendActivity.this)
                        .inflate(R.layout.friend_listitem_header, mFriendListView,
                                false));

        mFriendAdapter.setSelectData(mSelectFriends, mUnSelectFriends);

        mItemWidth = (int) PublicFunction.dip2px(this, 40);

        // Capacity is the screen width less 60dp, divided by the avatar size, with one slot given
        // up; on a 1080px screen at density 3 that is (1080 - 180) / 120 = 7 by integer division,
        // then 6 avatars and a 720px maximum strip width.
        mMaxSelectCount = (PublicFunction.getScreenWidth() - (int) PublicFunction.dip2px(
                this, 60)) / mItemWidth;
        // 少显示一个头像的位置
        mMaxSelectCount = mMaxSelectCount - 1;
        mScroolViewMaxWidth = mItemWidth * mMaxSelectCount;
        mUseridList.clear();

    }

    private void initView() {
        mLoadingView = findViewById(R.id.friend_list_loading);

        mFriendListView = (PinnedHeaderListView) findViewById(R.id.citys_list);
        friend_list_empty = (RelativeLayout) findViewById(R.id.citys_list_empty);
        mLetter = (BladeView) findViewById(R.id.citys_bladeview);
        // The index bar jumps to the first row of the tapped section; letters with no entry in
        // mIndexer are ignored.
        mLetter.setOnCharItemClickListener(new OnCharItemClickListener() {

            @Override
            public void onItemClick(String str) {
                if (mIndexer.get(str) != null)
                    mFriendListView.setSelection(mIndexer.get(str));

            }
        });
        mFriendListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch on the list drops focus from the search box and hides the keyboard;
                // returning false leaves scrolling and item clicks to the list itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mSeachEditTextView.clearFocus();
                    closeKeyboard();
                }
                return false;
            }
        });

        findViewById(R.id.seachBar).setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the search bar area gives the edit text focus; returning false lets the
                // touch carry on to the views underneath.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mSeachEditTextView.requestFocus();
                }
                return false;
            }
        });

        // Hidden until onComplete has sections to show.
        mLetter.setVisibility(View.GONE);
        mFriendListView.setOnItemClickListener(this);

        mSeachEditTextView = (EditText) findViewById(R.id.et_search);
        mSeachEditTextView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Backspace in an empty search box works on the last avatar in two steps: the
                // first press dims it to half opacity, the second removes it, so one stray press
                // never drops a friend.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_DEL) {
                    if (mSeachEditTextView.getText().length() == 0) {
                        int count = hLayout.getChildCount();
                        if (count > 0) {
                            View view = hLayout.getChildAt(count - 1);
                            // The exact float comparison holds because 0.5f is the only alpha this
                            // class ever sets.
                            if (view.getAlpha() == 0.5f) {
                                // 删除最后一个图片

                                String userid = (String) view.getTag();
                                hLayout.removeView(view);
                                // The strip width follows the remaining avatar count, capped at
                                // mScroolViewMaxWidth; with 120px avatars, 4 left give 480px.
                                int scrollWidth = hLayout.getChildCount()
                                        * mItemWidth;
                                if (scrollWidth > mScroolViewMaxWidth) {
                                    scrollWidth = mScroolViewMaxWidth;
                                }
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hScrollView
                                        .getLayoutParams();
                                lp.width = scrollWidth;
                                hScrollView.setLayoutParams(lp);

                                // The view is already removed, so the String overload only drops
                                // the id and the matching FriendBase.
                                delImage(userid);

                                return true;
                            } else {
                                view.setAlpha(0.5f);
                                return true;
                            }

                        }
                    }

                }
                return false;
            }
        });

        mSeachEditTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                // An unchanged text is not searched again; clearing the box resets mLastSeachTxt
                // and searches with an empty string to show the whole list.
                if (txt.length() > 0) {
                    if (!txt.equals(mLastSeachTxt)) {
                        mLastSeachTxt = txt;
                        searchFriends(mLastSeachTxt);
                    }

                } else {
                    mLastSeachTxt = null;
                    searchFriends("");
                }

            }
        });
        // The listeners above read these fields only when events arrive, after initView has
        // assigned them here.
        hLayout = (LinearLayout) findViewById(R.id.hLayout);
        hScrollView = (HorizontalScrollView) findViewById(R.id.hScroolView);

        tv_FriendEmptyTip = (TextView) findViewById(R.id.tv_friend_list_empty_tip);

        tv_FriendEmptyTip.setText(getString(R.string.friend_empty));

    }

    // 搜索好友
    private void searchFriends(String text) {
        // The text is escaped with DBUtils.sqlEscapeString before the manager filters the friend
        // list with it.
        if (mFriendListManager != null)
            mFriendListManager.prepareFriendList(DBUtils.sqlEscapeString(text));
        mSelectFriends.clear();
        // onComplete pulls the filtered list; the loop then rebuilds mSelectFriends from
        // mUseridList, so it holds only the chosen friends in this result, while ids of hidden
        // friends stay in mUseridList.
        onComplete();
        for (FriendBase t : mFriends) {
            for (String userid : mUseridList) {
                if (userid.equals(t.getBase().getUser_id()))
                    mSelectFriends.add(t);
            }
        }
        // Refreshes the rows so their selected state matches the rebuilt list.
        mFriendAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only multi-select mode gets the confirm menu item; in single mode a row tap confirms.
        if (!mSingleMode) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.friend_select_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Needs mRecommendStore with a logo, a location address and at least one phone number, since
     * each is dereferenced and the first phone is shown.
     */
    private void showRecommendDialog() {
        final VellaniaDialog dialog = new VellaniaDialog(this);
        final View v = View.inflate(this, R.layout.store_recommend_dialog_view,
                null);
        dialog.setVellaniaDialogView(v);
        dialog.setVellaniaDialogType(TYPE_VELLANIA_DIALOG.NORMAL);
        dialog.setVellaniaDialogTitle(R.string.recommend_store_dialog_title);
        ImageView avatarview = (ImageView) v
                .findViewById(R.id.store_recommend_avatar_image);
        TextView locationview = (TextView) v
                .findViewById(R.id.store_recommend_contact_shoplocation);
        EmojiTextView nameview = (EmojiTextView) v
                .findViewById(R.id.store_recommend_contact_name);
        TextView phoneview = (TextView) v
                .findViewById(R.id.store_recommend_contact_phone);
        final EditText sendcontent = (EditText) v
                .findViewById(R.id.store_recommend_contact_txt);

        String avatarurl = ApiConfig.getIconPicUrl(mRecommendStore.getLogo()
                .getPic_url(), mRecommendStore.getLogo().getPic_id());
        AsyncImageLoader.setAsynStoreLogoImages(avatarview, avatarurl);

        nameview.setEmojiText(mRecommendStore.getName());
        StoreAddressInfo location = mRecommendStore.getLocation()
                .getAddress();
        locationview.setText(location.getShowInfo());
        phoneview.setText(getString(R.string.callphone)
                + ":"
                + PublicFunction.formatPhonenumber(null, mRecommendStore
                .getPhone()[0].getPhone()));
        dialog.setOnVellaniaDialogClick(new OnVellaniaDialogClick() {

            @Override
            public void OnRightClick(Dialog aDialog) {
                // The trimmed message and the store are sent to every friend in mSelectFriends,
                // copied into an array for inviteFoodcard2Friend, and then the screen closes.
                String send = sendcontent.getText().toString().trim();
                StoreBase[] stores = new StoreBase[1];
                stores[0] = mRecommendStore;
                FriendBase[] friends = new FriendBase[mSelectFriends.size()];
                for (int i = 0; i < mSelectFriends.size(); i++) {

                    friends[i] = mSelectFriends.get(i);

                }
                MessageController.getInstance(SelectFriendActivity.this)
                        .inviteFoodcard2Friend(stores, friends, send);
                finish();
            }

            @Override
            public void OnLeftClick(Dialog aDialog) {
                // Cancelling only closes the dialog; the selection stays, so the user can change
                // it and confirm again.
                aDialog.cancel();
            }

            @Override
            public void OnBackKeyClick(Dialog aDialog) {
                aDialog.cancel();
            }
        });
        dialog.show();
    }

    // 得到所选好友
    private void resetSelectFriendsData() {
        // Rebuilds the selection from the full friend storage rather than the current search
        // result, so friends hidden by a search count again; the order follows storage, not tap
        // order. With no ids recorded, as in single mode where taps never add avatars,
        // mSelectFriends is left as the tap set it.
        if (mUseridList.size() > 0) {
            mSelectFriends.clear();
            FriendBase[] list = FriendInfoStorage.getInstance().getFriendBaseList();
            for (FriendBase t : list) {
                for (String userid : mUseridList) {
                    if (userid.equals(t.getBase().getUser_id()))
                        mSelectFriends.add(t);
                }
            }
        }
    }

    /**
     * Confirming needs at least one friend; with none a toast is shown and the screen stays open.
     */
    private void selectFinish() {

        resetSelectFriendsData();

        if (mRecommendStore != null) {
            if (mSelectFriends.size() > 0) {
                showRecommendDialog();
            } else {
                T.showLong(R.string.friend_contact_not_selected);
            }
        } else {
            if (mSelectFriends.size() > 0) {
                // No intent data is attached: the caller reads the choice from the static
                // mSelectFriends.
                setResult(RESULT_OK);
                finish();
            } else {
                T.showLong(R.string.friend_contact_not_selected);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up navigation behaves like the back key and discards the selection.
            case android.R.id.home:
                backbyuser();
                break;
            case R.id.friend_select_menu:
                selectFinish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from both sources so no later load or friend event reaches the destroyed
        // activity.
        if (mFriendListManager != null)
            mFriendListManager.removeObserver(this);
        mRecommendStore = null;

        FriendInfoObserver.getInstance().removeObserver(this);

        mFriendListView = null;
        mLoadingView = null;

        mLetter = null;

        mFriends = null;
        mFriendAdapter = null;

        mSections = null;
        mMap = null;
        mPositions = null;
        mIndexer = null;
        mFriendListManager = null;

        friend_list_empty = null;
        mSeachEditTextView = null;
        hScrollView = null;
        hLayout = null;

        mUseridList = null;

        tv_FriendEmptyTip = null;

    }

    @Override
    protected void onKeyBack() {
        backbyuser();
    }

    @Override
    protected void onGestureBack() {
        backbyuser();
    }

    /**
     * Leaving without confirming clears the shared selection and sets no result, so the caller
     * sees nothing chosen.
     */
    private void backbyuser() {
        mSelectFriends.clear();
        finish();
    }

    @Override
    public void onComplete() {
        // Ignored once the activity is finishing, since onDestroy nulls the views and lists used
        // below.
        if (!isFinishing()) {
            mFriends = mFriendListManager.getFriendList();
            mSections = mFriendListManager.getSections();
            mMap = mFriendListManager.getMap();
            mPositions = mFriendListManager.getPositions();
            mIndexer = mFriendListManager.getIndexer();

            if (mFriends.size() == 0) {
                if (mLetter != null) {
                    mLetter.setVisibility(View.GONE);
                }
                friend_list_empty.setVisibility(View.VISIBLE);

                // The tip depends on whether a search is active: no friends at all versus no match
                // for the text.
                if (mLastSeachTxt == null || mLastSeachTxt.length() == 0) {

                    tv_FriendEmptyTip.setText(R.string.friend_empty);
                } else {

                    tv_FriendEmptyTip.setText(R.string.friend_search_empty);
                }

            } else {
                // Section titles become the letters of the index bar, and the tap listener is
                // attached again on the view looked up afresh.
                String[] b = new String[mSections.size()];
                for (int i = 0; i < mSections.size(); i++) {
                    b[i] = mSections.get(i);

                }
                mLetter = (BladeView) findViewById(R.id.citys_bladeview);
                mLetter.setOnCharItemClickListener(new OnCharItemClickListener() {
                    @Override
                    public void onItemClick(String str) {
                        if (mIndexer.get(str) != null)
                            mFriendListView.setSelection(mIndexer.get(str));
                    }
                });
                mLetter.initQuickBarIndex(b);
                mLetter.setVisibility(View.VISIBLE);
                friend_list_empty.setVisibility(View.GONE);

            }
            // Runs for both empty and non-empty results, so the adapter does not keep rows from an
            // older load.
            mFriendAdapter.setData(mFriends, mMap, mSections, mPositions);

            mLoadingView.setVisibility(View.GONE);
        }

    }

    @Override
    public void OnFriendAdd(FriendBase aFriendBase) {
        // Any change to the friend set reloads the whole list through the manager, which reports
        // back through onComplete.
        mFriendListManager.getNewData();
    }

    @Override
    public void OnFriendRemove(String aUserID) {
        mFriendListManager.getNewData();
    }

    @Override
    public void OnFriendChagend(FriendBase aFriendBase) {
        mFriendListManager.getNewData();
    }

    @Override
    protected void onHandleMessage(Message aMsg) {

    }

    @Override
    public void OnFriendShareCountChanged(String aUserID, int aShareCount) {

    }

    @Override
    public void OnFriendStoreCountChanged(String aUserID, int aStoreCount) {

    }

    @Override
    public void OnFriendAddStoreInfoChanged(String aFriendTotal,
                                            String aFriendStoreTotal, String aNewStoreTotal) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int aPosition,
                            long id) {
        // 减去列表头部View占的位置
        int position = aPosition - mFriendListView.getHeaderViewsCount();
        if (position < mFriends.size() && mFriendAdapter != null) {
            FriendBase t = mFriendAdapter.getItem(position);
            // Single mode replaces any earlier choice with this friend and confirms at once.
            if (mSingleMode) {
                mSelectFriends.clear();
                mSelectFriends.add(t);
                selectFinish();
            } else {
                // Locked ids from mUnSelectFriends cannot be toggled; for any other friend a tap
                // flips its membership in mSelectFriends and removes or adds its avatar to match.
                if (!mUnSelectFriends.contains(t.getBase().getUser_id())) {
                    if (mSelectFriends.contains(t)) {
                        mSelectFriends.remove(t);
                        delImage(t);
                    } else {
                        mSelectFriends.add(t);
                        addImage(t);
                    }
                    mFriendAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void delImage(FriendBase item) {
        // Finds the avatar tagged with the friend's id, removes it and drops the id; stopping at
        // the first match is enough because addImage never adds an id twice.
        int count = hLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = hLayout.getChildAt(i);
            String userid = (String) view.getTag();
            if (userid.equals(item.getBase().getUser_id())) {
                hLayout.removeView(view);
                mUseridList.remove(userid);
                break;

            }
        }

        // Shrinks the strip to the remaining avatars, capped at the maximum; with a 720px cap and
        // 120px avatars, 3 left give 360px and 8 still give 720px.
        int scrollWidth = hLayout.getChildCount() * mItemWidth;
        if (scrollWidth > mScroolViewMaxWidth) {
            scrollWidth = mScroolViewMaxWidth;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hScrollView
                .getLayoutParams();
        lp.width = scrollWidth;
        hScrollView.setLayoutParams(lp);
        checkShowEditIcon();

    }

    // 取消选中
    private void delImage(String userid) {
        // the id goes even when a search hides the friend from mSelectFriends
        mUseridList.remove(userid);
        // Leaves hLayout alone: every caller removes the avatar view before calling this overload.
        checkShowEditIcon();
        // Breaking right after remove ends the for-each loop before it can step over the changed
        // list; ids are unique, so there is at most one match.
        for (FriendBase t : mSelectFriends) {
            if (t.getBase().getUser_id().equals(userid)) {
                mSelectFriends.remove(t);
                mFriendAdapter.notifyDataSetChanged();
                break;

            }
        }

    }

    /**
     * Reports whether an avatar tagged with this id is already in the strip, by a linear scan of
     * the tags.
     */
    private boolean IsExist(String id) {
        boolean isExist = false;
        int count = hLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = hLayout.getChildAt(i);
            String userid = (String) view.getTag();
            if (userid.equals(id)) {
                isExist = true;
                break;
            }
        }
        return isExist;

    }

    private void addImage(FriendBase item) {
        // Adding is skipped when the friend already has an avatar, which keeps ids in mUseridList
        // and hLayout unique.
        if (!IsExist(item.getBase().getUser_id())) {
            boolean isScroll = false;
            // The strip grows by one slot up to the cap; with a 720px cap and 120px avatars, a
            // seventh avatar would need 840px, so the width stays 720px and isScroll is set.
            int scrollWidth = (hLayout.getChildCount() + 1) * mItemWidth;
            if (scrollWidth > mScroolViewMaxWidth) {
                scrollWidth = mScroolViewMaxWidth;
                isScroll = true;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hScrollView
                    .getLayoutParams();
            lp.width = scrollWidth;
            hScrollView.setLayoutParams(lp);

            CircularImage avatarview = new CircularImage(this);
            avatarview.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tapping an avatar removes it; the width is recomputed only below the cap,
                    // since at or above it the strip already sits at its maximum width.
                    String userid = (String) view.getTag();
                    hLayout.removeView(view);
                    if (hLayout.getChildCount() < mMaxSelectCount) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hScrollView
                                .getLayoutParams();
                        lp.width = hLayout.getChildCount() * mItemWidth;
                        hScrollView.setLayoutParams(lp);
                    }
                    delImage(userid);
                }
            });
            AbsListView.LayoutParams imagelp = new AbsListView.LayoutParams(mItemWidth,
                    mItemWidth);
            avatarview.setLayoutParams(imagelp);
            avatarview.setPadding(3, 3, 3, 3);
            String avatarurl = ApiConfig.getIconPicUrl(item.getBase().getHead()
                            .getPic_url(),
                    item.getBase().getHead().getPic_id());
            AsyncImageLoader.setAsynAvatarImages(avatarview, avatarurl);
            String userid = item.getBase().getUser_id();
            // The id is recorded and set as the view tag together; IsExist, both delImage
            // overloads and the backspace handler find avatars by this tag.
            mUseridList.add(userid);
            avatarview.setTag(userid);

            hLayout.addView(avatarview);
            checkShowEditIcon();

            // The scroll is posted with a 100 ms delay so it runs after the new avatar is added,
            // then jumps to the right end where it sits.
            if (isScroll) {
                hScrollView.postDelayed(new Runnable() {
                    public void run() {
                        hScrollView.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100L);
            }
        }
    }

    private void checkShowEditIcon() {
        // The search icon is shown only while the strip is empty; once any avatar is present the
        // edit text's drawables are cleared.
        int count = hLayout.getChildCount();
        if (count > 0) {
            mSeachEditTextView.setCompoundDrawables(null, null, null, null);
        } else {
            mSeachEditTextView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.search_icon, 0, 0, 0);
        }

    }

}
