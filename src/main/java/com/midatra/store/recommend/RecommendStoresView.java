/*
 * Shows one recommended store as a card. setData fills in the name, first phone number, address,
 * logo and up to five user avatars, then styles the favourite button from isFaved. Clicking the
 * button while not favourited records STORE_INDEX as the favourite source in StoreUtils and starts
 * the store confirmation flow from the owning fragment's activity with
 * RecommendStoresFragment.REQUESTCODE_FAV_STORE. updateStoreSavedStatus is the separate call that
 * marks the card as favourited. updateCountryCode passes its values on to the favourite dialog
 * when one is set.
 */
package com.midatra.store.recommend;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.store.StoreFavoriteDialog;
import com.midatra.store.StoreUtils;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiStore;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.Pic;
import com.vellania.model.RecommendStore;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.util.PublicFunction;

public class RecommendStoresView extends LinearLayout implements View.OnClickListener {

    /**
     * Starts false and is set true only by updateStoreSavedStatus. Nothing here resets it, so once
     * set, later setData calls keep the favourited look and clicks do nothing.
     */
    private boolean isFaved = false;


    /**
     * Holds the store from the last non-null setData call; onClick reads its base, so setData must
     * run before the button can be used.
     */
    private RecommendStore mRecommendStore = null;

    private RecommendStoresFragment mBaseFragment = null;

    private StoreFavoriteDialog mStoreFavoriteDialog = null;


    /**
     * Uses the fragment's activity as the context, so the fragment must already be attached. The
     * layout is inflated into this LinearLayout itself, and this view listens for clicks on the
     * favourite button.
     */
    public RecommendStoresView(RecommendStoresFragment aBaseFragment) {

        super(aBaseFragment.getActivity());
        mBaseFragment = aBaseFragment;

        inflate(getContext(), R.layout.store_recommend_view, this);

        findViewById(R.id.store_recommend_button_single_bt).setOnClickListener(this);
    }


    /**
     * A null argument leaves the view unchanged. Otherwise the store's base must have at least one
     * phone entry, a location with an address and a logo, or the calls below throw.
     */
    public void setData(RecommendStore aRecommendStore) {
        if (aRecommendStore != null) {
            mRecommendStore = aRecommendStore;

            //名字
            TextView title = (TextView) findViewById(R.id.store_recommend_detail_title);
            title.setText(aRecommendStore.getBase().getName());

            //Phone

            TextView phone = (TextView) findViewById(R.id.store_recommend_detail_phone);
            // Only the first phone entry is shown, with a space put in front of it.
            phone.setText(" " + aRecommendStore.getBase().getPhone()[0].getPhone());

            //Addr
            TextView adds = (TextView) findViewById(R.id.store_recommend_detail_adds);
            StoreAddressInfo location = aRecommendStore.getBase().getLocation().getAddress();
            adds.setText(" " + location.getShowInfo());
            //logo

            ImageView logo = (ImageView) findViewById(R.id.store_recommend_detail_logo);
            String avatarurl = ApiConfig.getOrginalPicUrl(aRecommendStore.getBase().getLogo().getPic_url(), aRecommendStore.getBase().getLogo().getPic_id());
            AsyncImageLoader.setAsynStoreLogoImages(logo, avatarurl);

            //头像
            ImageView[] avatars = new ImageView[5];

            avatars[0] = (ImageView) findViewById(R.id.recommend_store_user_avatar_1);
            avatars[1] = (ImageView) findViewById(R.id.recommend_store_user_avatar_2);
            avatars[2] = (ImageView) findViewById(R.id.recommend_store_user_avatar_3);
            avatars[3] = (ImageView) findViewById(R.id.recommend_store_user_avatar_4);
            avatars[4] = (ImageView) findViewById(R.id.recommend_store_user_avatar_5);
            //默认全部隐藏
            avatars[0].setVisibility(GONE);
            avatars[1].setVisibility(GONE);
            avatars[2].setVisibility(GONE);
            avatars[3].setVisibility(GONE);
            avatars[4].setVisibility(GONE);

            Pic[] avatarpics = aRecommendStore.getUsers();


            if (avatarpics != null && avatarpics.length > 0) {

                for (int i = 0; i < avatarpics.length; i++) {
                    // Caps the avatars at the five slots: with 7 users, only indices 0 to 4 are
                    // shown and the rest are skipped.
                    if (i >= 5) {
                        break;
                    }

                    avatars[i].setVisibility(VISIBLE);

                    // Avatars use the small picture URL, while the logo above uses the original
                    // size.
                    String tavatarurl = ApiConfig.getSmallPicUrl(avatarpics[i].getPic_url(), avatarpics[i].getPic_id());
                    AsyncImageLoader.setAsynAvatarImages(avatars[i], tavatarurl);
                }
            }


            TextView favbt = (TextView) findViewById(R.id.store_recommend_button_single_bt);

            // The button style is reapplied on every setData, so a reused card matches the current
            // isFaved value.
            if (isFaved) {
                favbt.setBackgroundResource(R.drawable.general_prompt_box_bottom_button);
                favbt.setText(R.string.recommend_store_faved);
            } else {
                favbt.setBackgroundResource(R.drawable.recommended_cate_shop_collect_button);
                favbt.setText(R.string.recommend_store_fav);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_recommend_button_single_bt:
                // A click on an already favourited card is ignored.
                if (isFaved == false) {
                    showFavorite(mRecommendStore.getBase(), PublicFunction.getUserId());
                }
                break;
        }
    }


    /**
     * Does nothing when no favourite dialog is set.
     */
    public void updateCountryCode(String aCcode, String aCountryName) {
        if (mStoreFavoriteDialog != null) {
            mStoreFavoriteDialog.updateCountryCode(aCcode, aCountryName);
        }
    }

    /**
     * Sets the flag and gives the button the same background and text as the favourited branch of
     * setData.
     */
    public void updateStoreSavedStatus() {
        isFaved = true;
        TextView favbt = (TextView) findViewById(R.id.store_recommend_button_single_bt);
        favbt.setBackgroundResource(R.drawable.general_prompt_box_bottom_button);
        favbt.setText(R.string.recommend_store_faved);
    }


    private void showFavorite(StoreBase aFavStoreBase, String userid) {

        // The favourite source is set in shared static state before navigating, so code that reads
        // StoreUtils.mFavoriteFrom during the confirmation sees STORE_INDEX.
        StoreUtils.mFavoriteFrom = ApiStore.FAVORITE_FROM.STORE_INDEX;

        // The result of the confirmation comes back to the fragment's activity under
        // REQUESTCODE_FAV_STORE.
        StoreUtils.gotoConfirmStoreInfo(mBaseFragment.getActivity(), aFavStoreBase, RecommendStoresFragment.REQUESTCODE_FAV_STORE);

    }


}
