/*
 * Hosts StoreShareFragment in the content frame of message_center_layout for a store passed in the
 * intent extra "storeinfo". On first creation the activity reads the store and shows the fragment.
 * On recreation the store comes back from saved state under the same key, and the fragment manager
 * brings back the existing fragment. The fragment reads the store through getStoreBase when it
 * builds its tabs. The back key is passed to the fragment, whose back() finishes this activity.
 */
package com.midatra.store.share;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.midatra.main.R;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.StoreBase;
import com.vellania.util.StatiticsUtils;

public class StoreShareActivity extends BaseActivity {

    private static final String TAG = "StoreShareActivity";

    private StoreShareFragment mStoreShareFragment = null;

    private StoreBase mStoreBase = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records a statistics event for this screen under its tag.
        StatiticsUtils.tongji(TAG, 10005);
        setContentView(R.layout.message_center_layout);
        // Only on first creation; after recreation, onRestoreInstanceState sets the store again
        // and the saved fragment is already restored, so no new one is added.
        if (savedInstanceState == null) {
            StoreBase aStoreInfo = (StoreBase) getIntent().getSerializableExtra("storeinfo");
            setStoreBase(aStoreInfo);
            showFragment();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The store is saved only when present, so a restored activity with no saved store keeps a
        // null store.
        if (mStoreBase != null) {
            outState.putSerializable("storeinfo", mStoreBase);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            StoreBase aStoreInfo = (StoreBase) savedInstanceState.getSerializable("storeinfo");
            setStoreBase(aStoreInfo);
        }
    }

    /**
     * Reuses the cached fragment instance. replace swaps out whatever is in the frame, and
     * commitAllowingStateLoss avoids an exception if this runs after state has been saved.
     */
    public void showFragment() {
        if (mStoreShareFragment == null) {
            mStoreShareFragment = new StoreShareFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.message_center_content_frame, mStoreShareFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onKeyBack() {
        // Passes the back key to the fragment currently in the frame; does nothing if the frame is
        // empty.
        BaseFragment details = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.message_center_content_frame);
        if (details != null) {
            details.back();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the hosted fragment before calling super, allowing state loss because the
        // activity is going away.
        BaseFragment details = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.message_center_content_frame);
        if (details != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(details);
            ft.commitAllowingStateLoss();
        }
        super.onDestroy();
    }

    @Override
    protected void onGestureBack() {

    }

    @Override
    protected void onHandleMessage(Message aMsg) {

    }

    public StoreBase getStoreBase() {
        return mStoreBase;
    }

    public void setStoreBase(StoreBase mStoreBase) {
        this.mStoreBase = mStoreBase;
    }

}
