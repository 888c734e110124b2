/*
 * Starts the location screens for a result, packing the caller's data into Intent extras. The
 * select and add-store paths open SelectLocationActivity with a SELECTLOCATIONMODE under "mode";
 * the edit paths open EditStoreLocationActivity with store data. The caller's request code comes
 * back in its onActivityResult.
 */
package com.vellania.location;

import android.content.Intent;

import com.midatra.store.EditStoreLocationActivity;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreDetail;

/**
 * 位置选择工具
 */
public class LocationUtils {
    /**
     * Travels in the Intent as a Serializable extra under "mode"; SelectLocationAdapter also takes
     * one to choose its mode.
     */
    public enum SELECTLOCATIONMODE {ADDSTORE, SELECT, EDITSTORE};
    /**
     * 选择/修改位置
     * @param activity
     * @param aRequstCode
     */
    public static void selectLocation(BaseActivity activity, int aRequstCode) {
        Intent i = new Intent(activity, SelectLocationActivity.class);
        i.putExtra("mode", SELECTLOCATIONMODE.SELECT);
        activity.startActivityForResult(i, aRequstCode);
    }

    /**
     * 选择/修改位置
     * @param aBaseFragment
     * @param aRequstCode
     */
    public static void selectLocation(BaseFragment aBaseFragment, int aRequstCode) {
        // Started from the fragment, so the result reaches the fragment's onActivityResult rather
        // than only the activity's.
        Intent i = new Intent(aBaseFragment.getActivity(), SelectLocationActivity.class);
        i.putExtra("mode", SELECTLOCATIONMODE.SELECT);
        aBaseFragment.startActivityForResult(i, aRequstCode);
    }
    
    /**
     * 选择位置
     * @param activity
     * @param aPhone
     * @param aCode
     * @param aName
     * @param aLogoID
     * @param aRequstCode
     */
    public static void selectLocationForAddStore(BaseActivity activity,
    		String aPhone, String aCode, String aName, int aLogoID, int aRequstCode) {
        Intent i = new Intent(activity, SelectLocationActivity.class);
        // Add-store mode also carries the store's phone, code, name and logo id under these keys.
        i.putExtra("mode", SELECTLOCATIONMODE.ADDSTORE);
        i.putExtra("phone", aPhone);
        i.putExtra("code", aCode);
        i.putExtra("name", aName);
        i.putExtra("logoid", aLogoID);
        activity.startActivityForResult(i, aRequstCode);
    }
    
    /**
     * 选择位置
     * @param activity
     * @param alat
     * @param alng
     * @param aRequstCode
     */
    public static void selectLocation(BaseActivity activity, double alat, double alng, int aRequstCode) {
        Intent i = new Intent(activity, SelectLocationActivity.class);
        i.putExtra("mode", SELECTLOCATIONMODE.SELECT);
        // Coordinates go in as double extras under "lat" and "lng".
        i.putExtra("lat", alat);
        i.putExtra("lng", alng);
        activity.startActivityForResult(i, aRequstCode);
    }
    
    /**
     * 编辑位置
     * @param activity
     * @param aPhone
     * @param aCode
     * @param aName
     * @param aLogoID
     * @param aStoreBase
     * @param aRequstCode
     */
    public static void editLocationForAddStore(BaseActivity activity,
    		String aPhone, String aCode, String aName, int aLogoID, StoreBase aStoreBase, int aRequstCode) {
		Intent intent = new Intent(activity, EditStoreLocationActivity.class);
		// The keys here ("ccode", "phonenumber", "storename") differ from those in
		// selectLocationForAddStore and must match what EditStoreLocationActivity reads.
		intent.putExtra("mode", EditStoreLocationActivity.MODE_EDIT_FOR_ADDSTORE);
		intent.putExtra("ccode", aCode);
		intent.putExtra("phonenumber", aPhone);
		intent.putExtra("storename", aName);
		intent.putExtra("logoid", aLogoID);
		// StoreBase must be Parcelable or Serializable for this putExtra overload to resolve.
		intent.putExtra("storebase", aStoreBase);
		activity.startActivityForResult(intent, aRequstCode);
    }
    

    /**
     * 编辑位置
     * @param activity
     * @param aStoreDetail
     * @param aRequstCode
     */
    public static void editLocation(BaseActivity activity, StoreDetail aStoreDetail, int aRequstCode) {
		Intent intent = new Intent(activity, EditStoreLocationActivity.class);
		// This path sends a "flag" extra instead of "mode", plus the whole StoreDetail under
		// "store".
		intent.putExtra("flag", 2);
		intent.putExtra("store", aStoreDetail);
		activity.startActivityForResult(intent, aRequstCode);
    }
}
