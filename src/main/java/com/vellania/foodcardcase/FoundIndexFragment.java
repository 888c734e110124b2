/*
 * Home screen fragment made of shortcut tiles. It inflates found_layout, wires each tile to
 * onClick, and passes most taps to the host Homepage activity or starts a store activity. When the
 * view is first created it asks ApiFriends for all friends and records success in config storage,
 * so later view creations skip the request. It also shows a radar icon and count taken from
 * Homepage, plus the city name saved in SharePreferenceUtil. setRadarIcon and updateCityName are
 * public so the host can refresh them once the views exist.
 */
package com.vellania.foodcardcase;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.friend.homepage.UserShareStoreListActivity;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiFriends;
import com.vellania.api.listener.OnListAllFriendsListener;
import com.vellania.database.config.ConfigInfoStorage;
import com.vellania.database.config.ConfigUtils;
import com.vellania.findstore.FindStoreActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.FriendBase;
import com.vellania.util.SharePreferenceUtil;

public class FoundIndexFragment extends BaseFragment implements View.OnClickListener
{

    private ImageView mRadarStatusView = null;
    private TextView mFriendStoreMapView = null;
    private TextView mCityNameView = null;
    /**
     * Loaded in onCreate. While it is null, setRadarIcon leaves the label text alone.
     */
    private String mFriendRadar = null;

    /**
     * Does nothing until initView has found the views. A null bitmap clears the image. Example:
     * with a count of 3 the label becomes the friend_radar string followed by (3); with 0 or a
     * negative count it is the bare string.
     */
    public void setRadarIcon(Bitmap radaricon, int aNearFriendStoreCount)
    {
        if (mRadarStatusView != null)
        {
            if (radaricon != null)
            {
                mRadarStatusView.setImageBitmap(radaricon);
            }
            else
            {
                mRadarStatusView.setImageBitmap(null);
            }
            if (mFriendRadar != null)
            {
                if (aNearFriendStoreCount > 0)
                {
                    mFriendStoreMapView.setText(mFriendRadar + "(" + aNearFriendStoreCount + ")");
                }
                else
                {
                    mFriendStoreMapView.setText(mFriendRadar);
                }
            }
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mFriendRadar = getString(R.string.friend_radar);
    }

    /**
     * Adds no items to the options menu.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Taps on the home button are consumed with no action.
        if (item.getItemId() == android.R.id.home)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // mRootView is an inherited field that initView reads, so the view must be inflated here
        // before onViewCreated runs.
        mRootView = inflater.inflate(R.layout.found_layout, container, false);

        return mRootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // config key 1 marks that the friend list was loaded once
        String initfinish = ConfigInfoStorage.getInstance().getConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_INIT_FINISH);
        // Any value other than exactly 1, including a missing one, starts the request. A failure
        // stores nothing, so the next view creation tries again.
        if (initfinish == null || !initfinish.equals("1"))
        {
            ApiFriends.getInstance().listAllFriends(getBaseActivity(), new OnListAllFriendsListener()
            {

                @Override
                public void onSuccess(FriendBase[] aFriendBaseList)
                {
                    ConfigInfoStorage.getInstance().setConfigInfo(ConfigUtils.CONFIG_TYPE_FRIENDS_INIT_FINISH, "1");
                }

                @Override
                public void onFailure(String aResponseCode)
                {

                }
            });

        }
        // initView runs right away and does not wait for the friends request.
        initView();
    }

    private void initView()
    {
        View goto_chat = mRootView.findViewById(R.id.goto_chat);
        View goto_find_food = mRootView.findViewById(R.id.goto_find_food);
        View goto_share_food = mRootView.findViewById(R.id.goto_share_food);
        View goto_city_share = mRootView.findViewById(R.id.goto_city_share);
        View goto_nearby_stores = mRootView.findViewById(R.id.goto_nearby_stores);
        View goto_show_hot_store_list = mRootView.findViewById(R.id.goto_show_hot_store_list);
        mCityNameView = (TextView) mRootView.findViewById(R.id.goto_city_share_cityname);
        View goto_radar = mRootView.findViewById(R.id.goto_radar);
        mFriendStoreMapView = (TextView) mRootView.findViewById(R.id.goto_radar_new_store_count);
        mRadarStatusView = (ImageView) mRootView.findViewById(R.id.goto_radar_new_store);
        // Both casts need the host activity to be Homepage; any other host throws
        // ClassCastException.
        Bitmap radaricon = ((Homepage) getBaseActivity()).getRadarIcon();
        int radarallfriendcount = ((Homepage) getBaseActivity()).getRadarAllFriendsCount();

        setRadarIcon(radaricon, radarallfriendcount);

        goto_chat.setOnClickListener(this);
        goto_find_food.setOnClickListener(this);
        goto_share_food.setOnClickListener(this);
        goto_city_share.setOnClickListener(this);
        goto_radar.setOnClickListener(this);
        goto_nearby_stores.setOnClickListener(this);
        goto_show_hot_store_list.setOnClickListener(this);
        updateCityName();

    }

    public void updateCityName()
    {
        if (mCityNameView != null)
        {
            // The city is read again on every call, so calling this after the saved city changes
            // refreshes the label. A null or empty city hides the view.
            SharePreferenceUtil sp = new SharePreferenceUtil("city");
            String sharecity = sp.getFoodCity();
            if (sharecity != null && sharecity.length() > 0)
            {
                mCityNameView.setVisibility(View.VISIBLE);
                mCityNameView.setText(sharecity);
            }
            else
            {
                mCityNameView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        // Chat, find food, city share and radar are passed to Homepage, share food goes through
        // StoreUtils, and nearby stores and the hot list start activities directly.
        if (v.getId() == R.id.goto_chat)
        {
            ((Homepage) getActivity()).gotoChatDate();
        }
        else if (v.getId() == R.id.goto_find_food)
        {
            ((Homepage) getActivity()).gotofindStore();
        }
        else if (v.getId() == R.id.goto_share_food)
        {
            StoreUtils.gotoShareStore(getBaseActivity());
        }
        else if (v.getId() == R.id.goto_city_share)
        {
            ((Homepage) getActivity()).showCityShare();
        }
        else if (v.getId() == R.id.goto_radar)
        {
            ((Homepage) getActivity()).showFriendsStoreRadar();
        }
        else if (v.getId() == R.id.goto_nearby_stores)
        {// 附近餐馆
            Intent intent = new Intent(getBaseActivity(), FindStoreActivity.class);
            startActivity(intent);
        }
        else if (v.getId() == R.id.goto_show_hot_store_list)
        { // 店鋪集客中心
            Intent i = new Intent(getBaseActivity(), UserShareStoreListActivity.class);
            // The list activity is started with the hotlist extra set to true.
            i.putExtra("hotlist", true);
            startActivity(i);
        }
    }

    @Override
    protected void onHandleMessage(Message aMsg)
    {

    }

    /**
     * Back does nothing on this screen.
     */
    @Override
    public void back()
    {

    }

}
