/*
 * Shows the user's friends' stores as a paged list read from FriendStoreInfoStorage, and lets the
 * user open, hide, favourite, like or ask a friend about each one. onCreate loads the first page.
 * Each later page is requested when scrolling stops with the footer row on screen. loadData
 * appends each result and records the dbid of the last row as the starting point for the next
 * query. The footer view's visibility doubles as an in-flight flag that blocks overlapping loads.
 * Results from the favourite and store-detail screens come back through onActivityResult, which
 * updates the matching row's favourite flag in place.
 */
package com.midatra.friend;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.store.StoreFavoriteDialog;
import com.midatra.store.StoreUtils;
import com.vellania.adapter.FriendStoreAdapter;
import com.vellania.adapter.FriendStoreAdapterListener;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnZanStoreListener;
import com.vellania.chat.MessageController;
import com.vellania.database.LoadDataListener;
import com.vellania.database.friend.FriendStoreInfoStorage;
import com.vellania.emoji.EmojiTextView;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendBase;
import com.vellania.model.FriendStore;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreZan;
import com.vellania.model.UserBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

import java.util.ArrayList;

public class FriendStoreActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, FriendStoreAdapterListener, AbsListView.OnScrollListener {
    private static final String TAG = "FriendStoreActivity";

    /**
     * Request codes
     */

    private static final int REQUESTCODE_SELECTCCODE = 1;

    /**
     * Opens the favourite-confirmation screen; its result marks the saved store as a favourite.
     */
    private static final int REQUESTCODE_FAV_STORE = 2;

    /**
     * Opens the store detail screen; its result says whether the store ended up added to or
     * removed from favourites.
     */
    private static final int REQUESTCODE_OPENSTORE = 3;

    /**
     * Rows in load order; list positions equal indexes here because the list has no header views.
     */
    private ArrayList<FriendStore> friendstoreList = new ArrayList<FriendStore>();

    private FriendStoreAdapter mFriendStoreAdapter;

    private ListView mMainListView = null;

    private View mLoadingBar = null;

    /**
     * Page size; a page shorter than this means storage has no more rows.
     */
    private final int MAX_LOADCOUNT=10;

    /**
     * dbid of the last row loaded so far, passed to the next query; it is 0 for the first page.
     */
    private long mDBIDOffset=0;

    /**
     * Visible only while a follow-up page is loading, so its visibility also guards against
     * starting a second load.
     */
    private View mLoadingFooterView=null;

    /**
     * True only after a full page arrived; false stops scroll-triggered loading.
     */
    private boolean mHaveMoreData=false;

    private StoreFavoriteDialog mStoreFavFinishDialog = null;

    @Override
    protected void onHandleMessage(Message aMsg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks storage to clear its new-item status once this screen is closed.
        FriendStoreInfoStorage.getInstance(this).clearNewStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().show();
        getSupportActionBar().setTitle(R.string.store_of_friends);
        StatiticsUtils.tongji(TAG, StatiticsUtils.SHOW_FRIENDS_STORE);

        setContentView(R.layout.friendstore);
        mLoadingBar = findViewById(R.id.friend_store_loading);
        mMainListView = (ListView) findViewById(R.id.list);
        mMainListView.setOnItemClickListener(this);
        mMainListView.setOnItemLongClickListener(this);
        mMainListView.setOnScrollListener(this);

        mLoadingFooterView = View.inflate(this, R.layout.food_share_list_footer, null);
        // Added before setAdapter, which older Android versions require, and kept hidden until a
        // follow-up page is requested.
        mMainListView.addFooterView(mLoadingFooterView);
        mLoadingFooterView.setVisibility(View.GONE);

        mFriendStoreAdapter = new FriendStoreAdapter(this);
        mFriendStoreAdapter.setFriendStoreAdapterListener(this);
        mMainListView.setAdapter(mFriendStoreAdapter);

        mLoadingBar.setVisibility(View.VISIBLE);
        // Starts from an empty list, and the first query uses offset 0.
        friendstoreList.clear();
        loadData(mDBIDOffset, MAX_LOADCOUNT);
    }

    /**
     * Requests up to aCount rows from aDBID on and handles them in the callback, which reads and
     * writes this activity's list, offset and flags; the footer check in onScrollStateChanged
     * keeps scroll-triggered loads from overlapping.
     */
    private void loadData(final long aDBID,final int aCount) {
        FriendStoreInfoStorage.getInstance(this).asyncGetFriendStore(aDBID,aCount, new LoadDataListener() {
            @Override
            public void onLoadFinish(final Object aObject) {
                final FriendStore[] aFriendStoreList = (FriendStore[]) aObject;
                if (aFriendStoreList != null && aFriendStoreList.length > 0) {
                    for (final FriendStore item : aFriendStoreList) {
                        friendstoreList.add(item);
                    }
                    // The next page is keyed on the dbid of this page's last row.
                    mDBIDOffset=aFriendStoreList[aFriendStoreList.length-1].getDbid();
                    mFriendStoreAdapter.setData(friendstoreList);
                    // With MAX_LOADCOUNT 10, a page of 10 keeps paging on and a page of 7 ends it;
                    // if a full page happened to be the last one, the next query comes back empty
                    // and the else branch turns paging off.
                    if(aFriendStoreList.length<MAX_LOADCOUNT)
                    {
                        mHaveMoreData=false;
                    }else
                    {
                        mHaveMoreData=true;
                    }
                    mLoadingFooterView.setVisibility(View.GONE);
                }else
                {
                    // The no-data view is installed only when nothing has loaded at all; an empty
                    // follow-up page just stops paging.
                    if(friendstoreList.size()==0)
                    {
                        final View nodataview = findViewById(R.id.nodata);
                        nodataview.setVisibility(View.VISIBLE);
                        mMainListView.setEmptyView(nodataview);
                    }
                    mHaveMoreData=false;
                }
                // Both indicators are hidden on every result, which also re-arms the footer check
                // for the next scroll-triggered page.
                mLoadingFooterView.setVisibility(View.GONE);
                mLoadingBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onKeyBack() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem aItem) {

        boolean handled = false;
        switch (aItem.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(aItem);
        }
        return handled;
    }

    @Override
    public void onItemClick(final AdapterView<?> aParent, final View aView, final int aPosition, final long aId) {
        // The footer row sits at position size(), so clicks on it are ignored.
        if (aPosition >= friendstoreList.size()) {
            return;
        }
        final StoreBase tStoreBase = friendstoreList.get(aPosition).getStore();
        if (tStoreBase != null) {
            // Started with REQUESTCODE_OPENSTORE so a favourite change made on the detail screen
            // comes back in onActivityResult.
            StoreUtils.showStoreDetailView(this, tStoreBase.getId(),tStoreBase.getBelongUserid(), REQUESTCODE_OPENSTORE);
        }else
        {
            T.showShort(this, R.string.friend_store_data_error);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> aParent, final View aView, final int aPosition, final long aId) {
        // Returning true in both cases consumes the long press, so no item click follows it.
        if (aPosition >= friendstoreList.size()) {
            return true;
        }
        delete(aPosition);
        return true;
    }

    /**
     * Asks for confirmation, then removes the row at list index id from storage and from the list;
     * cancel and back only close the dialog.
     */
    private void delete(final int id) {
        publicDialog(FriendStoreActivity.this, new String[] { getString(R.string.prompt),
                getString(R.string.igone_data), getResources().getString(R.string.cancel),
                getResources().getString(R.string.confirm) }, new VellaniaDialog.OnVellaniaDialogClick() {
            @Override
            public void OnRightClick(final Dialog aDialog) {
                aDialog.dismiss();
                // A row with a store is deleted in storage by author user id and store id; a row
                // without one is deleted by its own dbid.
                final StoreBase tStoreBase = friendstoreList.get(id).getStore();
                if(tStoreBase!=null)
                {
                    FriendStoreInfoStorage.getInstance(FriendStoreActivity.this).delFriendStore(friendstoreList.get(id).getAuthor().getUser_id(), friendstoreList.get(id).getStore().getId() + "");
                }else
                {
                    FriendStoreInfoStorage.getInstance(FriendStoreActivity.this).delFriendStore(friendstoreList.get(id).getDbid());
                    
                }
                friendstoreList.remove(id);
                if(friendstoreList.size()>0)
                {
                    mFriendStoreAdapter.notifyDataSetChanged();
                }else
                {
                    // When the last row goes, the no-data view is shown and set as the list's
                    // empty view.
                    mFriendStoreAdapter.notifyDataSetChanged();
                    final View nodataview = findViewById(R.id.nodata);
                    nodataview.setVisibility(View.VISIBLE);
                    mMainListView.setEmptyView(nodataview);
                }
            }

            @Override
            public void OnLeftClick(final Dialog aDialog) {
                aDialog.dismiss();
            }

            @Override
            public void OnBackKeyClick(final Dialog aDialog) {
                aDialog.dismiss();
            }
        });
    }

    @Override
    protected void onGestureBack() {
        finish();
    }

    /**
     * Dispatches on the request code alone; the result code is not checked, so any returned intent
     * is applied.
     */
    @Override
    protected void onActivityResult(final int aRequestCode, final int aResultCode, final Intent aIntent) {
        if (aRequestCode == REQUESTCODE_SELECTCCODE) {
            if (aIntent != null) {
                // The "selectedcode" extra is split on spaces, and its first two parts go to the
                // favourite dialog when one is set.
                final String tSelectCountryCode = aIntent.getStringExtra("selectedcode");
                final String[] tSelectCountryCodes = tSelectCountryCode.split(" ");
                if (mStoreFavFinishDialog != null) {
                    mStoreFavFinishDialog.updateCountryCode(tSelectCountryCodes[0], tSelectCountryCodes[1]);
                }
            }
        } else if (aRequestCode == REQUESTCODE_FAV_STORE) {
            if (aIntent != null) {
                // The saved store comes back as a serialized StoreBase; the first row with the
                // same store id is marked favourite and the search stops there.
                final StoreBase tStoreBase = (StoreBase) aIntent.getSerializableExtra("savestorebase");
                if (friendstoreList != null && friendstoreList.size() > 0 && tStoreBase != null) {
                    for (final FriendStore tFriendStore : friendstoreList) {
                        if (tFriendStore.getStore() != null && tFriendStore.getStore().getId() == tStoreBase.getId()) {
                            tFriendStore.setFav(true);
                            mFriendStoreAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

        } else if (aRequestCode == REQUESTCODE_OPENSTORE) {
            if (aIntent != null) {
                final Bundle tBundle = aIntent.getExtras();
                // Missing extras read as false and 0.
                final boolean isadd=tBundle.getBoolean("isadd");
                final int storeid=tBundle.getInt("storeid");

                if (friendstoreList != null && friendstoreList.size() > 0) {
                    // Copies isadd onto the first row whose store id matches, so removing a
                    // favourite on the detail screen also clears it here.
                    for (final FriendStore tFriendStore : friendstoreList) {
                        if (tFriendStore.getStore() != null && tFriendStore.getStore().getId() == storeid) {
                            tFriendStore.setFav(isadd);
                            mFriendStoreAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFav(final FriendStore aFriendStore) {
        showFavorite(aFriendStore);
    }

    private void showFavorite(final FriendStore aFriendStore) {
        // The confirm screen reads these static StoreUtils fields, so they must be set before
        // gotoConfirmStoreInfo; they mark the source as a friend's store and record its owner.
        StoreUtils.mFavoriteFrom = ApiStore.FAVORITE_FROM.SEARCH_FRIEND;
        StoreUtils.mStoreBelongUserID=aFriendStore.getAuthor().getUser_id();
        StoreUtils.gotoConfirmStoreInfo(FriendStoreActivity.this, aFriendStore.getStore(), REQUESTCODE_FAV_STORE);
    }

    @Override
    public void onAsk(final FriendStore aFriendStore) {
        gotoAskFriends(aFriendStore);
    }

    @Override
    public void onZan(final FriendStore aFriendStore) {
        // Optimistic toggle: the row changes before the request is sent.
        final boolean iszan = !aFriendStore.isZan();
        aFriendStore.setZan(iszan);
        mFriendStoreAdapter.notifyDataSetChanged();

        // Example: a row not yet liked shows as liked at once, and the request asks to like it. On
        // success the new state is also written to storage under the row's dbid. On failure an
        // error toast appears and the row flips back to not liked.
        ApiStore.getInstance().zanStore(FriendStoreActivity.this, aFriendStore.getStore().getId(), iszan,
                new OnZanStoreListener() {

                    @Override
                    public void onSuccess(final StoreZan aStoreZan) {
                        aFriendStore.setZan(iszan);
                        FriendStoreInfoStorage.getInstance(FriendStoreActivity.this).setZan(aFriendStore.getDbid(),
                                iszan);
                        mFriendStoreAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(final String aResponseCode) {
                        T.showLong(FriendStoreActivity.this, ErrorCode.getErrorStr(FriendStoreActivity.this,
                                aResponseCode));
                        aFriendStore.setZan(!iszan);
                        mFriendStoreAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void gotoAskFriends(final FriendStore aFriendStore) {
        // One friend gets a direct ask dialog, several open SelectAskFriendActivity with the whole
        // FriendStore as an extra, and null or empty friends do nothing.
        if (aFriendStore.getFriends() != null) {
            if (aFriendStore.getFriends().length == 1) {
                showAskDialog(aFriendStore);
            } else if (aFriendStore.getFriends().length > 1) {
                final Intent intent = new Intent(FriendStoreActivity.this, SelectAskFriendActivity.class);
                intent.putExtra("friendstore", aFriendStore);
                startActivity(intent);
            }
        }
    }

    private void showAskDialog(final FriendStore aFriendStore) {
        final VellaniaDialog dialog = new VellaniaDialog(FriendStoreActivity.this);

        final View v = View.inflate(FriendStoreActivity.this, R.layout.store_ask_dialog_view, null);
        dialog.setVellaniaDialogView(v);
        dialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
        dialog.setVellaniaDialogTitle(R.string.store_of_friends_ask);
        final EditText sendcontent = (EditText) v.findViewById(R.id.store_ask_contact_txt);
        final ImageView avatarview = (ImageView) v.findViewById(R.id.store_ask_avatar_image);
        final EmojiTextView shopname = (EmojiTextView) v.findViewById(R.id.store_ask_shopname);
        final TextView shoplocation = (TextView) v.findViewById(R.id.store_ask_shoplocation);
        final TextView shopphone = (TextView) v.findViewById(R.id.store_ask_phone);

        final StoreBase item = aFriendStore.getStore();
        // Each field is filled in its own try block, so a missing name, location, logo or phone
        // leaves only that view empty and the dialog still opens.
        try {
            shopname.setEmojiText(item.getName());
            final StoreAddressInfo location = item.getLocation().getAddress();
            shoplocation.setText(location.getShowInfo());
        } catch (Exception e) {
        }
        try {
            final String avatarurl = ApiConfig.getIconPicUrl(item.getLogo().getPic_url(), item.getLogo().getPic_id());
            AsyncImageLoader.setAsynStoreLogoImages(avatarview, avatarurl);
        } catch (Exception e) {
        }
        try {
            // Only the store's first phone number is shown.
            shopphone.setText(getResources().getString(R.string.callphone) + ":"
                    + PublicFunction.formatPhonenumber(null, item.getPhone()[0].getPhone()));
        } catch (Exception e) {
        }

        dialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {
            @Override
            public void OnRightClick(final Dialog aDialog) {
                // The message goes only to the first friend, with the store wrapped in a
                // one-element array; empty or whitespace-only text is replaced by the default ask
                // wording.
                final String send = sendcontent.getText().toString().trim();
                final StoreBase[] stores = { aFriendStore.getStore() };
                final FriendBase[] friends = { new FriendBase() };
                friends[0].setBase(aFriendStore.getFriends()[0]);

                if (send.length() == 0) {
                    MessageController.getInstance(FriendStoreActivity.this).recommandFoodcard2Friend(stores,
                            friends, getString(R.string.store_of_friends_ask_content));
                } else {
                    MessageController.getInstance(FriendStoreActivity.this).recommandFoodcard2Friend(stores,
                            friends, send);
                }

                aDialog.cancel();
                T.showLong(R.string.store_of_friends_ask_content_sended);
            }

            @Override
            public void OnLeftClick(final Dialog aDialog) {
                aDialog.cancel();
            }

            @Override
            public void OnBackKeyClick(final Dialog aDialog) {
                aDialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    public void onFriendAvatarClick(final UserBase aUserBase) {
        UserProfileUtils.showUserProfile(FriendStoreActivity.this, aUserBase.getUser_id());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the idle state is handled, so pages load when scrolling stops, not while it runs.
        switch(scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:{
                int headercount=mMainListView.getHeaderViewsCount();
                int footercount=mMainListView.getFooterViewsCount();
                // count leaves out header and footer rows, so an empty list with just the footer
                // never triggers a load.
                int count=view.getCount()-headercount-footercount;
                if(count>0) {
                    // getCount() includes the footer, so this holds when the footer row is on
                    // screen; e.g. 10 rows plus the footer give a count of 11 and need last
                    // visible position 10.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // A visible footer means a load is already running, and mHaveMoreData
                        // blocks requests once a short or empty page has arrived.
                        if(mLoadingFooterView.getVisibility()==View.GONE&&mHaveMoreData) {
                            mLoadingFooterView.setVisibility(View.VISIBLE);
                            loadData(mDBIDOffset,MAX_LOADCOUNT);
                        }
                    }
                }
                break;
            }
        }
    }
}
