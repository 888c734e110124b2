/*
 * Runs the add-store flow by swapping fragments into the single R.id.details container. onCreate
 * picks the first step. If the intent carries a "confirmstoreinfo" StoreBase, it shows the
 * confirmation page in FROMADDSTOREOUT mode; otherwise it asks for a name in FROMADDSTORE mode.
 * The hosted steps share the editing values through this activity's getters and setters, and
 * onSaveInstanceState and onRestoreInstanceState carry most of those values across recreation
 * under fixed string keys. The back key and back gesture are handed to whichever fragment is
 * showing. Location picking is started with request code 1, and an OK result is passed on as this
 * activity's own result before it finishes.
 */
package com.midatra.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.midatra.main.R;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.fragment.BaseFragment;
import com.vellania.location.LocationUtils;
import com.vellania.model.GpsLocation;
import com.vellania.model.Pic;
import com.vellania.model.StoreBase;
import com.vellania.model.StoreLogos;
import com.vellania.model.StoreNames;
import com.vellania.model.StorePhones;
import com.vellania.util.StatiticsUtils;

/**添加店铺
 * @ClassName: AddShopActivity
 * 
 */
public class AddShopActivity extends BaseActivity {

	/**当前类名称*/
	private static final String TAG = "AddShopActivity";
	
	/**
	 * Set from the "confirmstoreinfo" extra on first creation, and saved and restored under that
	 * same key.
	 */
	private StoreBase mConfirmStoreInfo;
	private StoreBase mEditStoreBase;
	
	/**
	 * Unlike the other editing values, the two temporary fields are not written in
	 * onSaveInstanceState, so they are null after the activity is recreated.
	 */
	private String mTmpPhone;
	private String mTmpCcode;
	
	/**输入店铺名称**/
	private AddShopInputNameFragment mAddShopInputNameFragment = null;
	/**确认店铺信息**/
	private AddShopConfirmStoreBaseFragment mAddShopConfirmStoreBaseFragment = null;
	/**店铺LOGO对象**/
	private Pic mEditPic = null;
	/**店铺名称对象**/
	private String mEditName = null;
	/**店铺电话对象**/
	private String mEditPhone = null;
	/**店铺电话国家代码对象**/
	private String mEditCountryCode = null;
	/**店铺地理位置对象**/
	private GpsLocation mEditLocation = null;
	/**显示确认店铺信息的类型**/
	private STORECONFIRMTYPE mStoreConfirmType = STORECONFIRMTYPE.FROMADDSTORE;
	/**
	 * 选择店铺地理位置的RequestCode值
	 */
	public final static int REQUESTCODE_OPEN_EDIT_POSITION = 1;	
	
	
	/**
	 * The statistics call runs on every creation, recreation included, while the first fragment is
	 * chosen only on a fresh start. After recreation the FragmentManager restores whatever
	 * fragment was in details.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StatiticsUtils.tongji(TAG, StatiticsUtils.ADD_STORE);//统计打开添加店铺页面
		
		
		setContentView(R.layout.store_main);
		
		//如果当前Activity是通过重新进入创建的，则不需要再处理
		if (savedInstanceState == null) {
			
			getSupportActionBar().show();
			
			mConfirmStoreInfo = (StoreBase) getIntent().getSerializableExtra("confirmstoreinfo");
			if(mConfirmStoreInfo != null){
				setStoreConfirmType(STORECONFIRMTYPE.FROMADDSTOREOUT);
				showAddShopConfirmStoreBaseFragment();//显示添加店铺信息页
			}
			else{
				setStoreConfirmType(STORECONFIRMTYPE.FROMADDSTORE);
				showAddShopInputNameFragment();//显示输入店铺名称页页
			}

		}
		
		
		
	}
	
	/**
	 * 显示输入店铺名称页
	 */
	public void showAddShopInputNameFragment()
	{
		// The name fragment and the confirmation fragment are cached in fields and reused. The
		// other show methods create a new fragment on each call.
		if(mAddShopInputNameFragment == null){
			mAddShopInputNameFragment = new AddShopInputNameFragment();
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ft.replace(R.id.details, mAddShopInputNameFragment);
		// commitAllowingStateLoss lets the replace run even after state has been saved. In that
		// case the change can be dropped if the activity is later restored.
		ft.commitAllowingStateLoss();
		
	}
	
	/**
	 * 显示确认店铺信息页面
	 */
	public void showAddShopConfirmStoreBaseFragment()
	{
		if(mAddShopConfirmStoreBaseFragment == null){
			mAddShopConfirmStoreBaseFragment = new AddShopConfirmStoreBaseFragment();
		}
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ft.replace(R.id.details, mAddShopConfirmStoreBaseFragment);
		ft.commitAllowingStateLoss();
		
	}
	
	/**
	 * 显示编辑店铺名称页面
	 * @param aCurrentName String 用户当前输入的店铺名称
	 * @param aStoreNames StoreNames[] 已有的店铺名称列表
	 */
	public void showEditStoreNameFragment(AddShopConfirmStoreBaseFragment aAddShopConfirmStoreBaseFragment, String aCurrentName, StoreNames[] aStoreNames)
	{
		// The data is passed through setData on the new instance rather than through a fragment
		// arguments Bundle.
		EditStoreNameFragment mEditStoreNameFragment = new EditStoreNameFragment();
		
		mEditStoreNameFragment.setData(aAddShopConfirmStoreBaseFragment, aCurrentName, aStoreNames);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ft.replace(R.id.details, mEditStoreNameFragment);
		ft.commitAllowingStateLoss();
		
	}
	
	
	/**
	 * 显示编辑店铺LOGO界面
	 * @param aAddShopConfirmStoreBaseFragment AddShopConfirmStoreBaseFragment
	 * @param aShowStoreName String 店铺名称
	 * @param aStoreLogos StoreLogos 店铺当前的LOGO
	 * @param aStoreLogoList StoreLogos[] 店铺全部LOGO列表
	 */
	public void showEditStoreLogoFragment(AddShopConfirmStoreBaseFragment aAddShopConfirmStoreBaseFragment, String aShowStoreName, StoreLogos aStoreLogos, StoreLogos[] aStoreLogoList)
	{
		EditStoreLogoFragment mEditStoreLogoFragment = new EditStoreLogoFragment();
		
		mEditStoreLogoFragment.setData(aAddShopConfirmStoreBaseFragment, aShowStoreName, aStoreLogos, aStoreLogoList);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ft.replace(R.id.details, mEditStoreLogoFragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 显示添加店铺电话页面
	 * @param aAddShopConfirmStoreBaseFragment AddShopConfirmStoreBaseFragment
	 */
	public void showAddStorePhoneFragment(AddShopConfirmStoreBaseFragment aAddShopConfirmStoreBaseFragment){
		// The three showAddStorePhoneFragment overloads differ only in what setStoreUsedPhone
		// receives: nothing, the current StorePhones array, or a country code and number as
		// strings.
		AddStorePhoneFragment mAddStorePhoneFragment = new AddStorePhoneFragment();
		
		mAddStorePhoneFragment.setAddStoreInfo(aAddShopConfirmStoreBaseFragment);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ft.replace(R.id.details, mAddStorePhoneFragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 显示添加店铺电话页面
	 * @param aAddShopConfirmStoreBaseFragment AddShopConfirmStoreBaseFragment
	 * @param aShowStoreName String 店铺名称
	 * @param aStoreCurrentPhone StorePhones[] 当前的电话号码
	 * @param aStorePhones StorePhones[] 已使用的电话号码列表
	 */
	public void showAddStorePhoneFragment(AddShopConfirmStoreBaseFragment aAddShopConfirmStoreBaseFragment, String aShowStoreName, StorePhones[] aStoreCurrentPhone, StorePhones[] aStorePhones){
		AddStorePhoneFragment mAddStorePhoneFragment = new AddStorePhoneFragment();
		
		mAddStorePhoneFragment.setAddStoreInfo(aAddShopConfirmStoreBaseFragment);
		mAddStorePhoneFragment.setStoreUsedPhone(aShowStoreName, aStoreCurrentPhone, aStorePhones);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ft.replace(R.id.details, mAddStorePhoneFragment);
		ft.commitAllowingStateLoss();
	}
	
	
	
	/**
	 * 显示添加店铺电话页面
	 * @param aAddShopConfirmStoreBaseFragment AddShopConfirmStoreBaseFragment
	 * @param aShowStoreName String 店铺名称
	 * @param aCCode String 国际代码
	 * @param aPhonenumber String 电话号码
	 * @param aStorePhones StorePhones[] 已使用的电话号码列表
	 */
	public void showAddStorePhoneFragment(AddShopConfirmStoreBaseFragment aAddShopConfirmStoreBaseFragment, String aShowStoreName, String aCCode, String aPhonenumber, StorePhones[] aStorePhones){
		AddStorePhoneFragment mAddStorePhoneFragment = new AddStorePhoneFragment();
		
		mAddStorePhoneFragment.setAddStoreInfo(aAddShopConfirmStoreBaseFragment);
		mAddStorePhoneFragment.setStoreUsedPhone(aShowStoreName, aCCode, aPhonenumber, aStorePhones);
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ft.replace(R.id.details, mAddStorePhoneFragment);
		ft.commitAllowingStateLoss();
	}
	
	/**
	 * 显示添加店铺电话页面
	 */
	public void showAddShopInputPhoneFragment()
	{
		// Unlike the other phone screens, this one gets no data before it is shown.
		AddShopInputPhoneFragment mAddShopInputPhoneFragment = new AddShopInputPhoneFragment();
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ft.replace(R.id.details, mAddShopInputPhoneFragment);
		ft.commitAllowingStateLoss();
	}
	
	
	/**
	 * 显示添加店铺LOGO与确认店铺信息页面
	 * @param countrycode String 国际电话代码
	 * @param phones String 电话号码
	 * @param aName String 商店名称
	 */
	public void showAddShopThreeFragment(String countrycode, String phones, String aName)
	{
		AddShopEditLogoFragment mAddShopEditLogoFragment = new AddShopEditLogoFragment();
		// Passes the country code, phone and name collected so far into the logo step.
		mAddShopEditLogoFragment.setData(countrycode, phones, aName);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ft.replace(R.id.details, mAddShopEditLogoFragment);
		ft.commitAllowingStateLoss();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public StoreBase getConfirmStoreInfo() {
		return mConfirmStoreInfo;
	}

	public void setConfirmStoreInfo(StoreBase aConfirmStoreInfo) {
		mConfirmStoreInfo = aConfirmStoreInfo;
	}

	public StoreBase getEditStoreBase() {
		return mEditStoreBase;
	}

	public void setEditStoreBase(StoreBase aEditStoreBase) {
		mEditStoreBase = aEditStoreBase;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Each value is written only when non-null. Restore checks containsKey, so a missing key
		// leaves the field at its initial value.
		if(mConfirmStoreInfo != null){
			outState.putSerializable("confirmstoreinfo", mConfirmStoreInfo);
		}
		
		// The mode is stored as an int: FROMADDSTORE becomes 1 and FROMADDSTOREOUT becomes 2.
		// FROMADDSTORE_CONFIRM has no code, so no key is written and restore keeps the initial
		// FROMADDSTORE.
		if(mStoreConfirmType == STORECONFIRMTYPE.FROMADDSTORE){
			outState.putInt("storeconfirmtype", 1);
		}
		else if(mStoreConfirmType == STORECONFIRMTYPE.FROMADDSTOREOUT){
			outState.putInt("storeconfirmtype", 2);
		}
				
		if(mEditStoreBase != null){
			outState.putSerializable("editstorebase", mEditStoreBase);
		}
		if(mEditPic != null){
			outState.putSerializable("pic", mEditPic);
		}
		if(mEditLocation != null){
			outState.putSerializable("location", mEditLocation);
		}
		if(mEditName != null){
			outState.putString("name", mEditName);
		}
		if(mEditPhone != null){
			outState.putString("phone", mEditPhone);
		}
		if(mEditCountryCode != null){
			outState.putString("countrycode", mEditCountryCode);
		}

	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The framework calls this only when a saved Bundle exists, so savedInstanceState is
		// non-null here.
		super.onRestoreInstanceState(savedInstanceState);
		
		if(savedInstanceState.containsKey("confirmstoreinfo")){
			mConfirmStoreInfo = (StoreBase) savedInstanceState.getSerializable("confirmstoreinfo");
		}
		
		if(savedInstanceState.containsKey("pic")){
			mEditPic = (Pic) savedInstanceState.getSerializable("pic");
		}
		if(savedInstanceState.containsKey("editstorebase")){
			mEditStoreBase = (StoreBase) savedInstanceState.getSerializable("editstorebase");
		}
		if(savedInstanceState.containsKey("location")){
			mEditLocation = (GpsLocation) savedInstanceState.getSerializable("location");
		}
		if(savedInstanceState.containsKey("name")){
			mEditName = savedInstanceState.getString("name");
		}
		if(savedInstanceState.containsKey("phone")){
			mEditPhone = savedInstanceState.getString("phone");
		}
		if(savedInstanceState.containsKey("countrycode")){
			mEditCountryCode = savedInstanceState.getString("countrycode");
		}
		
		if(savedInstanceState.containsKey("storeconfirmtype")){
			int storeconfirmtype = savedInstanceState.getInt("storeconfirmtype");
			// Reverses the 1/2 mapping from onSaveInstanceState; any other int leaves the current
			// mode unchanged.
			if(storeconfirmtype == 1){
				mStoreConfirmType = STORECONFIRMTYPE.FROMADDSTORE;
			}
			else if(storeconfirmtype == 2){
				mStoreConfirmType = STORECONFIRMTYPE.FROMADDSTOREOUT;
			}
		}
	}

	@Override
	protected void onKeyBack() {
		// The cast requires every fragment placed in details to be a BaseFragment. With no
		// fragment present, the back key does nothing here and the activity stays open.
		BaseFragment details = (BaseFragment) getSupportFragmentManager().findFragmentById(
				R.id.details);

		if (details != null) {
			details.back();
		}
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}

	@Override
	protected void onGestureBack() {
		// The back gesture follows exactly the same path as the back key.
		onKeyBack();
	}
	
	/**
	 * 显示选择店铺地理位置界面
	 */
	public void showLocationView(String aPhone, String aCode, String aName, int aLogoID)
	{
		// Both location methods use REQUESTCODE_OPEN_EDIT_POSITION, so onActivityResult handles
		// picking and editing the same way.
		LocationUtils.selectLocationForAddStore(this, aPhone, aCode, aName, aLogoID, REQUESTCODE_OPEN_EDIT_POSITION);
	}
	
	/**
	 * 显示编辑店铺地理位置界面
	 */
	public void editLocationForAddStore(String aPhone, String aCode, String aName, int aLogoID, StoreBase aStoreBase)
	{
		LocationUtils.editLocationForAddStore(this, aPhone, aCode, aName, aLogoID, aStoreBase, REQUESTCODE_OPEN_EDIT_POSITION);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode){
		case REQUESTCODE_OPEN_EDIT_POSITION:
			// Only RESULT_OK ends the flow; any other result keeps this activity open on its
			// current fragment. With OK but null data it finishes without calling setResult, so
			// the caller sees the default RESULT_CANCELED. With data but no "savestorebase" extra,
			// the caller gets RESULT_OK with an empty Intent.
			if (resultCode == RESULT_OK) {
				if(data != null){
					StoreBase tStoreBase = (StoreBase) data.getSerializableExtra("savestorebase");
					Intent i = new Intent();
					if(tStoreBase != null){
						i.putExtra("savestorebase", tStoreBase);
					}
					setResult(RESULT_OK, i);
				}
				finish();
			}
			break;
			
		}
	}
	
	/**
	 * Mode of the confirmation step. It is persisted through explicit int codes in
	 * onSaveInstanceState, not through ordinals or names.
	 */
	public enum STORECONFIRMTYPE {
		FROMADDSTOREOUT, FROMADDSTORE, FROMADDSTORE_CONFIRM
	};

	/**
	 * Accessors for the editing state held by this activity; the picture, name, phone, country
	 * code and location set here are the values onSaveInstanceState writes out.
	 */
	public Pic getEditPic() {
		return mEditPic;
	}

	public void setEditPic(Pic mEditPic) {
		this.mEditPic = mEditPic;
	}

	public String getEditName() {
		return mEditName;
	}

	public void setEditName(String mEditName) {
		this.mEditName = mEditName;
	}

	public String getEditPhone() {
		return mEditPhone;
	}

	public void setEditPhone(String mEditPhone) {
		this.mEditPhone = mEditPhone;
	}

	public String getEditCountryCode() {
		return mEditCountryCode;
	}

	public void setEditCountryCode(String mEditCountryCode) {
		this.mEditCountryCode = mEditCountryCode;
	}

	public GpsLocation getEditLocation() {
		return mEditLocation;
	}

	public void setEditLocation(GpsLocation mEditLocation) {
		this.mEditLocation = mEditLocation;
	}

	public STORECONFIRMTYPE getStoreConfirmType() {
		return mStoreConfirmType;
	}

	/**
	 * Set by onCreate according to whether a confirm StoreBase arrived in the intent.
	 */
	public void setStoreConfirmType(STORECONFIRMTYPE mStoreConfirmType) {
		this.mStoreConfirmType = mStoreConfirmType;
	}

	/**
	 * Values set here are kept only for the life of this instance and are not saved across
	 * recreation.
	 */
	public String getTmpPhone() {
		return mTmpPhone;
	}

	public void setTmpPhone(String aTmpPhone) {
		mTmpPhone = aTmpPhone;
	}

	public String getTmpCcode() {
		return mTmpCcode;
	}

	public void setTmpCcode(String aTmpCcode) {
		mTmpCcode = aTmpCcode;
	}

}
