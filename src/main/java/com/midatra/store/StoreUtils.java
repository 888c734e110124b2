/*
 * Static helpers that open the store screens with the intent extras those screens read, and fill a
 * shared store card layout from a StoreBase. Every launcher of SelectStoreActivity clears its
 * static exclusion list first, and some also seed that list or its static recommend user, so the
 * picker reads global state set just before launch. getSelectStores later hands back the picker's
 * static selection list. The card builders inflate store_vcard_layout, toggle its divider line and
 * pass it to one private routine whose three flags choose HTML rendering, the stay tag and which
 * star rating is shown.
 */
package com.midatra.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.midatra.search.SearchStoreInfo;
import com.midatra.store.homepage.StoreNewMainActivity;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiStore;
import com.vellania.emoji.EmojiTextView;
import com.vellania.fragment.BaseFragment;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendBase;
import com.vellania.model.ShareStoreRecordBase;
import com.vellania.model.StoreAddressInfo;
import com.vellania.model.StoreBase;
import com.vellania.share.store.ShareStoreActivity;
import com.vellania.util.PublicFunction;

import java.util.List;

public class StoreUtils {

	/**
	 * Process-wide static values open to other classes; this class only gives them their starting
	 * values of STORE_INDEX and "0".
	 */
	public static ApiStore.FAVORITE_FROM mFavoriteFrom = ApiStore.FAVORITE_FROM.STORE_INDEX;
	public static String mStoreBelongUserID = "0";

	/**
	 * Opens the picker in SINGLE_ABOUT mode for a result; clearing the exclusion list first keeps
	 * stores excluded by an earlier multi-select launch from staying hidden.
	 */
	public static void selectFoodShareAboutStore(Activity aActivity,
			int aRequestCode) {
		Intent i = new Intent(aActivity, SelectStoreActivity.class);
		i.putExtra("mode", SelectStoreActivity.STORESELECT_TYPE.SINGLE_ABOUT);
		SelectStoreActivity.mUnSelects.clear();
		aActivity.startActivityForResult(i, aRequestCode);
	}

	public static void selectSingleStore(Activity aActivity, int aRequestCode) {
		Intent i = new Intent(aActivity, SelectStoreActivity.class);
		i.putExtra("mode", SelectStoreActivity.STORESELECT_TYPE.SINGLE_VCARD);
		SelectStoreActivity.mUnSelects.clear();
		aActivity.startActivityForResult(i, aRequestCode);
	}

	/**
	 * Uses startActivity on a plain Context, so no result comes back to the caller.
	 */
	public static void selectSingleStore2Date(Context aContext) {
		Intent i = new Intent(aContext, SelectStoreActivity.class);
		i.putExtra("mode",
				SelectStoreActivity.STORESELECT_TYPE.SINGLE_VCARD_FOR_DATE);
		SelectStoreActivity.mUnSelects.clear();
		aContext.startActivity(i);
	}

	/**
	 * The store travels under the "confirmstoreinfo" extra, which AddShopActivity reads to prefill
	 * its form; the fragment starts it, so no result is returned.
	 */
	public static void gotoConfirmStoreInfo(BaseFragment aBaseFragment,
			StoreBase aStoreBase) {
		Intent intent = new Intent(aBaseFragment.getActivity(),
				AddShopActivity.class);
		intent.putExtra("confirmstoreinfo", aStoreBase);
		aBaseFragment.startActivity(intent);
	}

	public static void gotoConfirmStoreInfo(Activity aActivity,
			StoreBase aStoreBase, int aRequsetCode) {
		Intent intent = new Intent(aActivity, AddShopActivity.class);
		intent.putExtra("confirmstoreinfo", aStoreBase);
		aActivity.startActivityForResult(intent, aRequsetCode);
	}

	/**
	 * No "confirmstoreinfo" extra is added, so AddShopActivity gets no store to prefill.
	 */
	public static void gotoAddStore(Context aActivity) {
		Intent intent = new Intent(aActivity, AddShopActivity.class);
		aActivity.startActivity(intent);
	}

	/**
	 * Shared card filler: isSearchMode renders name and address through Html.fromHtml and prefers
	 * the search address, isHaveTag allows the stay label, and isShowSelfStar picks getSelfstar
	 * over getStar. The view must contain every id looked up here, and the store's logo and
	 * location must be non-null.
	 */
	private static void updateStoreVcardView(View convertView,
			StoreBase aStoreBase, boolean isSearchMode, boolean isHaveTag,
			boolean isShowSelfStar) {
		EmojiTextView shopname = (EmojiTextView) convertView
				.findViewById(R.id.contact_store_name);
		ImageView storeNameTuan = (ImageView) convertView
				.findViewById(R.id.contact_store_name_tuan);
		TextView shoplocation = (TextView) convertView
				.findViewById(R.id.shoplocation);
		ImageView avatarview = (ImageView) convertView
				.findViewById(R.id.contact_avatar_image);
		TextView phone = (TextView) convertView.findViewById(R.id.phone);
		TextView share = (TextView) convertView.findViewById(R.id.share);

		ImageView starview = (ImageView) convertView
				.findViewById(R.id.contact_star);
		TextView stayview = (TextView) convertView
				.findViewById(R.id.contact_stay);

		if (share != null) {
			share.setVisibility(View.GONE);
		}

		// With tags on, the stay label shows only for stores where isStay() is false; with tags
		// off it is always hidden.
		if (isHaveTag) {
			stayview.setVisibility(aStoreBase.isStay() ? View.GONE
					: View.VISIBLE);
		} else {
			stayview.setVisibility(View.GONE);
		}
		// The star bitmap is built from either the user's own rating or the store's overall
		// rating, depending on the flag.
		Bitmap starBit = StarImageUtils.getStarBitmap(
				convertView.getContext(), isShowSelfStar ? aStoreBase
						.getSelfstar() : aStoreBase.getStar());
		starview.setImageBitmap(starBit);
		
		// The store id is put in the view tag because one shared listener serves every card and
		// reads the id back from the clicked view.
		storeNameTuan.setVisibility(aStoreBase.isTuan()?View.VISIBLE:View.GONE);
		storeNameTuan.setOnClickListener(mTuanOnClickListener);
		storeNameTuan.setTag(aStoreBase.getId());

		share.setVisibility(View.GONE);

		// The logo address is built from the picture URL and id, and the image is then loaded
		// asynchronously into the avatar.
		String avatarurl = ApiConfig.getIconPicUrl(aStoreBase.getLogo()
				.getPic_url(), aStoreBase.getLogo().getPic_id());
		AsyncImageLoader.setAsynStoreLogoImages(avatarview, avatarurl);

		String phonetips = convertView.getContext().getResources()
				.getString(R.string.callphone)
				+ ":";
		String no_phone = convertView.getContext().getResources()
				.getString(R.string.no_phone);
		String address_prefix = convertView.getContext().getResources()
				.getString(R.string.address)
				+ ":";

		// Each link of the chain is checked so a missing array, empty array, null entry or blank
		// number falls back to the "no phone" text. Only the first number is shown, formatted and
		// trimmed, after the "callphone:" prefix.
		if (aStoreBase.getPhone() != null && aStoreBase.getPhone().length > 0
				&& aStoreBase.getPhone()[0] != null
				&& aStoreBase.getPhone()[0].getPhone() != null
				&& aStoreBase.getPhone()[0].getPhone().length() > 0) {
			phone.setText(phonetips
					+ PublicFunction.formatPhonenumber(null,
							aStoreBase.getPhone()[0].getPhone()).trim());
		} else {
			phone.setText(phonetips + no_phone);
		}

		// Search results may carry markup in the name and search address, so both go through
		// Html.fromHtml. When the search address is null or empty, the plain address is shown as
		// text.
		if (isSearchMode) {
			shopname.setText(Html.fromHtml(aStoreBase.getName()));

			if (aStoreBase.getLocation().getAddressforsearch() != null
					&& aStoreBase.getLocation().getAddressforsearch().length() > 0) {
				shoplocation.setText(Html.fromHtml(address_prefix
						+ aStoreBase.getLocation().getAddressforsearch()));
			} else {
				StoreAddressInfo location = aStoreBase.getLocation()
						.getAddress();
				String showaddress = location.getShowInfo();
				shoplocation.setText(address_prefix + showaddress);
			}
		} else {
			// Outside search mode the name is set as emoji text and the address always comes from
			// getAddress().getShowInfo().
			shopname.setEmojiText(aStoreBase.getName());
			StoreAddressInfo location = aStoreBase.getLocation().getAddress();
			String showaddress = location.getShowInfo();
			shoplocation.setText(address_prefix + showaddress);
		}

	}

	/**
	 * All flags off: plain rendering, the stay label always hidden, and the store's overall star
	 * rating.
	 */
	public static void updateStoreVcardNoTagView(View convertView,
			StoreBase aStoreBase) {
		updateStoreVcardView(convertView, aStoreBase, false, false, false);
	}

	public static void updateStoreVcardView(View convertView,
			StoreBase aStoreBase) {
		// Tag on: the stay label appears for stores that are not stay.
		updateStoreVcardView(convertView, aStoreBase, false, true, false);
	}

	public static void updateSearchStoreVcardView(View convertView,
			SearchStoreInfo aSearchStoreInfo) {
		// Search cards take the StoreBase nested in SearchStoreInfo and show no stay tag.
		updateStoreVcardView(convertView, aSearchStoreInfo.getStore()
				.getStorebase(), true, false, false);
	}

	public static void updateShareStoreVcardView(View convertView,
			StoreBase aStoreBase) {
		// All flags on: HTML rendering, the stay tag, and the user's own star rating instead of
		// the overall one.
		updateStoreVcardView(convertView, aStoreBase, true, true, true);
	}

	/**
	 * Each call inflates a new card with no parent; aNeedLine shows or removes the
	 * contact_base_line divider before the card is filled.
	 */
	public static View getShareStoreVcardView(Context aContext,
			StoreBase aStoreBase, boolean aNeedLine) {
		View convertView = View.inflate(aContext, R.layout.store_vcard_layout,
				null);
		convertView.findViewById(R.id.contact_base_line).setVisibility(
				aNeedLine ? View.VISIBLE : View.GONE);
		updateShareStoreVcardView(convertView, aStoreBase);
		return convertView;
	}

	public static View getStoreVcardView(Context aContext,
			StoreBase aStoreBase, boolean aNeedLine) {
		View convertView = View.inflate(aContext, R.layout.store_vcard_layout,
				null);
		convertView.findViewById(R.id.contact_base_line).setVisibility(
				aNeedLine ? View.VISIBLE : View.GONE);
		updateStoreVcardView(convertView, aStoreBase);
		return convertView;
	}

	public static View getSearchStoreVcardView(Context aContext,
			SearchStoreInfo aSearchStoreInfo, boolean aNeedLine) {
		View convertView = View.inflate(aContext, R.layout.store_vcard_layout,
				null);
		convertView.findViewById(R.id.contact_base_line).setVisibility(
				aNeedLine ? View.VISIBLE : View.GONE);
		updateSearchStoreVcardView(convertView, aSearchStoreInfo);
		return convertView;
	}

	public static View getStoreVcardNoTagView(Context aContext,
			StoreBase aStoreBase, boolean aNeedLine) {
		View convertView = View.inflate(aContext, R.layout.store_vcard_layout,
				null);
		convertView.findViewById(R.id.contact_base_line).setVisibility(
				aNeedLine ? View.VISIBLE : View.GONE);
		updateStoreVcardNoTagView(convertView, aStoreBase);
		return convertView;
	}

	/**
	 * aUnSelects holds store ids the picker should exclude; null or empty leaves the list cleared,
	 * and a non-empty list is copied in.
	 */
	public static void selectMultiStore(Activity aActivity,
			List<Integer> aUnSelects, int aRequestCode) {
		Intent i = new Intent(aActivity, SelectStoreActivity.class);
		i.putExtra("mode", SelectStoreActivity.STORESELECT_TYPE.MULTY_VCARD);
		SelectStoreActivity.mUnSelects.clear();
		if ((aUnSelects != null) && (aUnSelects.size() > 0)) {
			SelectStoreActivity.mUnSelects.addAll(aUnSelects);
		}
		aActivity.startActivityForResult(i, aRequestCode);
	}

	/**
	 * No "mode" extra is added, so the picker gets whatever mode it uses when none is passed.
	 */
	public static void selectSingleStore(BaseFragment aBaseFragment,
			int aRequestCode) {
		Intent i = new Intent(aBaseFragment.getActivity(),
				SelectStoreActivity.class);
		SelectStoreActivity.mUnSelects.clear();
		aBaseFragment.startActivityForResult(i, aRequestCode);
	}

	/**
	 * Launched from the fragment, so the result is delivered to the fragment's onActivityResult.
	 */
	public static void selectMultiStore(BaseFragment aBaseFragment,
			List<Integer> aUnSelects, int aRequestCode) {
		Intent i = new Intent(aBaseFragment.getActivity(),
				SelectStoreActivity.class);
		i.putExtra("mode", SelectStoreActivity.STORESELECT_TYPE.MULTY_VCARD);
		SelectStoreActivity.mUnSelects.clear();
		if ((aUnSelects != null) && (aUnSelects.size() > 0)) {
			SelectStoreActivity.mUnSelects.addAll(aUnSelects);
		}
		aBaseFragment.startActivityForResult(i, aRequestCode);
	}

	public static void selectRecommendStore(BaseFragment aBaseFragment,
			int aRequestCode) {
		Intent i = new Intent(aBaseFragment.getActivity(),
				SelectStoreActivity.class);
		i.putExtra("mode", SelectStoreActivity.STORESELECT_TYPE.RECOMMEND);
		SelectStoreActivity.mUnSelects.clear();
		aBaseFragment.startActivityForResult(i, aRequestCode);
	}

	/**
	 * Stores the friend in the picker's static mRecommendUser before launch and uses MULTY_VCARD
	 * mode with no result, unlike the fragment variant, which uses RECOMMEND.
	 */
	public static void selectRecommendStore(Activity aActivity,
			FriendBase aFriendBase) {
		Intent i = new Intent(aActivity, SelectStoreActivity.class);
		i.putExtra("mode", SelectStoreActivity.STORESELECT_TYPE.MULTY_VCARD);
		SelectStoreActivity.mUnSelects.clear();
		SelectStoreActivity.mRecommendUser = aFriendBase;
		aActivity.startActivity(i);
	}

	public static void selectRecommendStore(BaseFragment aBaseFragment,
			FriendBase aFriendBase) {
		Intent i = new Intent(aBaseFragment.getActivity(),
				SelectStoreActivity.class);
		i.putExtra("mode", SelectStoreActivity.STORESELECT_TYPE.RECOMMEND);
		SelectStoreActivity.mUnSelects.clear();
		SelectStoreActivity.mRecommendUser = aFriendBase;
		aBaseFragment.startActivity(i);
	}

	/**
	 * Returns the picker's static list reference itself, so a caller's changes also change the
	 * picker's list.
	 */
	public static List<StoreBase> getSelectStores() {
		return SelectStoreActivity.mSelects;
	}

	/**
	 * The "mode" string tells ShareStoreActivity which extras to read: "showrank" with "rankbase".
	 */
	public static void showStoreRankView(Context aContext,
			ShareStoreRecordBase aRankBase) {
		Intent i = new Intent(aContext, ShareStoreActivity.class);
		i.putExtra("mode", "showrank");
		i.putExtra("rankbase", aRankBase);
		aContext.startActivity(i);
	}

	/**
	 * "actioninfo" mode passes a plain string under the key of the same name.
	 */
	public static void showStoreRankView(Context aContext, String aActionInfo) {
		Intent i = new Intent(aContext, ShareStoreActivity.class);
		i.putExtra("mode", "actioninfo");
		i.putExtra("actioninfo", aActionInfo);
		aContext.startActivity(i);
	}

	/**
	 * "chatdate" mode sends the store and content text and waits for a result under aRequestCode.
	 */
	public static void showStoreChatDateView(Activity aContext, String aContent,
			StoreBase aStoreBase, int aRequestCode) {
		Intent i = new Intent(aContext, ShareStoreActivity.class);
		i.putExtra("mode", "chatdate");
		i.putExtra("storebase", aStoreBase);
		i.putExtra("content", aContent);
		aContext.startActivityForResult(i, aRequestCode);
	}

	public static void showShareStoreView(Context aContext, String aContent,
			StoreBase aStoreBase) {
		Intent i = new Intent(aContext, ShareStoreActivity.class);
		i.putExtra("mode", "storebase");
		i.putExtra("storebase", aStoreBase);
		i.putExtra("content", aContent);
		aContext.startActivity(i);
	}

	/**
	 * No "mode" extra is added, so ShareStoreActivity starts in whatever state it uses when none
	 * is passed.
	 */
	public static void gotoShareStore(Context aContext) {

		Intent gotofind = new Intent(aContext, ShareStoreActivity.class);
		aContext.startActivity(gotofind);
	}

	/**
	 * A null owner id is sent as "", so the "userid" extra is always a String; the store id goes
	 * as an int under "storeid".
	 */
	public static void showStoreDetailView(BaseFragment aFragment,
			int aStoreID, String aBelongUserID) {
		Intent i = new Intent(aFragment.getActivity(),
				StoreNewMainActivity.class);
		i.putExtra("storeid", aStoreID);
		i.putExtra("userid", (aBelongUserID == null) ? "" : aBelongUserID);
		aFragment.startActivity(i);
	}

	public static void showStoreDetailView(Context aContext, int aStoreID,
			String aBelongUserID) {
		showStoreDetailView(aContext, aStoreID, aBelongUserID, null);
	}

	/**
	 * "fromsharetype" is added only when non-empty, so for null or "" the detail screen sees no
	 * such extra at all.
	 */
	public static void showStoreDetailView(Context aContext, int aStoreID,
			String aBelongUserID, String aFromShareType) {
		Intent i = new Intent(aContext, StoreNewMainActivity.class);
		i.putExtra("storeid", aStoreID);
		i.putExtra("userid", (aBelongUserID == null) ? "" : aBelongUserID);
		if ((aFromShareType != null) && (aFromShareType.length() > 0)) {
			i.putExtra("fromsharetype", aFromShareType);
		}

		aContext.startActivity(i);
	}

	/**
	 * Same extras as the detail launch, plus "saved" set to true.
	 */
	public static void showAutoSaveStoreDetailView(Activity aContext,
			int aStoreID, String aBelongUserID) {
		Intent i = new Intent(aContext, StoreNewMainActivity.class);
		i.putExtra("storeid", aStoreID);
		i.putExtra("userid", (aBelongUserID == null) ? "" : aBelongUserID);
		i.putExtra("saved", true);
		aContext.startActivity(i);
	}

	public static void showStoreDetailView(BaseFragment aFragment,
			int aStoreID, String aBelongUserID, int aRequestCode) {
		Intent i = new Intent(aFragment.getActivity(),
				StoreNewMainActivity.class);
		i.putExtra("storeid", aStoreID);
		i.putExtra("userid", (aBelongUserID == null) ? "" : aBelongUserID);

		aFragment.startActivityForResult(i, aRequestCode);
	}

	public static void showStoreDetailView(Activity aContext, int aStoreID,
			String aBelongUserID, int aRequestCode) {
		Intent i = new Intent(aContext, StoreNewMainActivity.class);
		i.putExtra("storeid", aStoreID);
		i.putExtra("userid", (aBelongUserID == null) ? "" : aBelongUserID);
		aContext.startActivityForResult(i, aRequestCode);
	}
	
	
	/**
	 * One listener for all cards: it casts the view tag set in updateStoreVcardView back to
	 * Integer and opens the tuan page for that store id.
	 */
	private static View.OnClickListener mTuanOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int storeid = (Integer)v.getTag();
			PublicFunction.gotoTuan(v.getContext(), storeid);
		}
	};

}
