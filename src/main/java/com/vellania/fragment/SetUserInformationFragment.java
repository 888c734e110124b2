/*
 * Collects a new account's profile (avatar, name, sex and birthday) and submits it together with
 * the phone, password, code and key that setData supplies. An avatar from the gallery or the
 * camera goes through a 500 by 500 crop, and the cropped file's path lands in imagepath. Pressing
 * next uploads that file first and, once the upload reports an image ID, passes it to the register
 * API. A one-second task repaints the next button from view creation until the view is destroyed.
 * Keys written in onSaveInstanceState are read back in onViewCreated, and one shared instance is
 * kept in a static field that back clears.
 */
package com.vellania.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiImage;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnRegisterListener;
import com.vellania.bussiness.InitAppUtils;
import com.vellania.camera.ImageTools;
import com.vellania.foodcardcase.AccountManagerActivity;
import com.vellania.image.ImageUtils;
import com.vellania.network.socket.UploadFileSocket;
import com.vellania.util.BFLOG;
import com.vellania.util.DatePickerDialogWithMaxMinRange;
import com.vellania.util.ErrorCode;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.vellania.util.StatiticsUtils;
import com.vellania.util.T;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SetUserInformationFragment extends BaseFragment implements View.OnClickListener{
	private final String TAG = "SetUserInformationFragment";
	private ImageView headBtn = null;
	private TextView selecttime = null;
	private Button next = null;
	private EditText name=null;
	private ImageButton mClearSearchBtn;
	private String namestr = "";  //姓名
	/**
	 * Stays empty until a date is picked; next and the button task both treat the empty string as
	 * "birthday not chosen".
	 */
	private String birthday = "";  //选择的日期，传给服务器的值
	/**
	 * Set only from the crop result in onActivityResult or from saved state; an empty value blocks
	 * submission.
	 */
	private String imagepath="";   //头像路径
	private int sexflag = 1;   //性别1：男  2女
	private TextView sexbtn;
	private static final int REQUESTCODE_PICK_IMAGE = 1;
	private static final int REQUESTCODE_CROPIMAGE = 2;
	private static final int REQUESTCODE_OPENCAMERA = 3;
	private Bitmap rotaBitmap;
	
	/**
	 * These four values come from setData and are passed unchanged to register, back and the login
	 * dialog.
	 */
	private String phone;
	private String pwd;
	private String code;
	private String vCodekey;
	/**
	 * True when setData reports the caller came from the verification-code screen; back uses it to
	 * choose which screen to return to.
	 */
	private boolean mFromYzm = false;
	/**
	 * Shared instance handed out by getInstance; back clears it so the next getInstance call
	 * builds a fresh fragment.
	 */
	private static SetUserInformationFragment instance = null;
	
	private Dialog dialog;
	/**
	 * Human-readable "yyyy-MM-dd" form of the chosen date, shown in selecttime and saved so the
	 * label can be restored.
	 */
	private String bir = null;
  	
  	private DatePickerDialogWithMaxMinRange tDatePickerDialog;
  	
	private int mInitYear, mInitMonth, mInitDay;
	/**
	 * Turns the picked date into both the displayed text and the value sent to the server.
	 */
	private DatePickerDialog.OnDateSetListener onDateChangedListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			mInitYear = year;
			mInitMonth = monthOfYear;
			mInitDay = dayOfMonth;

			// DatePicker months are zero-based, so one is added and single digits are zero-padded:
			// 1990, month 2, day 5 gives "1990-03-05".
			String sMonth = ((monthOfYear + 1) > 9) ? String.valueOf(monthOfYear + 1) : "0" + (monthOfYear + 1);
			String sDay = (dayOfMonth > 9) ? String.valueOf(dayOfMonth) : "0" + dayOfMonth;
			
			bir = year + "-" + sMonth + "-" + sDay;
			selecttime.setText(bir);
			selecttime.setTextColor(0xff464646);
			//生辰日期转成字符串传给服务器
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Date start_date;
			try {
				// The string is parsed back at midnight in the device's default time zone, and
				// milliseconds are divided by 1000, so birthday holds whole seconds since the
				// epoch as text.
				start_date = sdf.parse(bir);
				birthday = start_date.getTime()/1000+"";
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Lazily creates the shared fragment; it is not synchronized, so it relies on being called
	 * from the main thread.
	 */
	public static SetUserInformationFragment getInstance(){
		if(instance == null){
			instance = new SetUserInformationFragment();
		}
		return instance;
	}
	public static void setInstaceNull(){
		instance = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps phone, pwd, code and the picked values in fields across
		// configuration changes even though the view is rebuilt.
		setHasOptionsMenu(true);
		setRetainInstance(true);
		StatiticsUtils.tongji(TAG, StatiticsUtils.REGISTER_INPUT_PROFILE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.setuserinformation, container, false);
		headBtn = (ImageView)mRootView.findViewById(R.id.head_img);
		selecttime = (TextView)mRootView.findViewById(R.id.selecttime);
		next = (Button) mRootView.findViewById(R.id.next);
		name = (EditText) mRootView.findViewById(R.id.editname);
		mClearSearchBtn = (ImageButton)mRootView.findViewById(R.id.ib_clear_text);
		sexbtn = (TextView)mRootView.findViewById(R.id.sexbtn);
		headBtn.setOnClickListener(this);
		selecttime.setOnClickListener(this);
		next.setOnClickListener(this);
		
		name.addTextChangedListener(new onpwdchange());
		mClearSearchBtn.setOnClickListener(this);
		sexbtn.setOnClickListener(this);
		
		// Starts the self-reposting button-state loop; onDestroyView removes it.
		mHandler.postDelayed(task,1000);

		return mRootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public void onDestroy() {
		// Frees the scaled avatar bitmap that handleImage created.
		if (rotaBitmap != null && !rotaBitmap.isRecycled()) {
			rotaBitmap.recycle();
			rotaBitmap = null;
		}
		headBtn.setImageBitmap(null);
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		// removeCallbacks drops every pending post of task, which ends its one-second reposting
		// loop.
		mHandler.removeCallbacks(task);
		super.onDestroyView();
	}
	/**
	 * Receives clicks from the layout's own views and also from the avatar dialog's views, because
	 * Select_headimg_Dialog registers this fragment as their listener.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.head_img){
			Select_headimg_Dialog();
		}else if(v.getId() == R.id.selecttime){
			showBirthdaySettingDialog();
		}else if(v.getId() == R.id.cancel){
			if(null != dialog)
			dialog.dismiss();
		}else if(v.getId() == R.id.xiangce){
			if(null != dialog)
			dialog.dismiss();
			// The gallery result comes back with REQUESTCODE_PICK_IMAGE and is then sent on to
			// cropping.
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, REQUESTCODE_PICK_IMAGE);
		}else if(v.getId() == R.id.paizhao){
			if(null != dialog)
			dialog.dismiss();
			PublicFunction.openCamera(SetUserInformationFragment.this, REQUESTCODE_OPENCAMERA);
		}else if (v.getId() == R.id.netimage) {
			if(null != dialog)
				dialog.dismiss();
			ImageUtils.selectNetworkActivity(SetUserInformationFragment.this, null, REQUESTCODE_CROPIMAGE);
		} else if(v.getId() == R.id.next){
			// Checks run in a fixed order (avatar, then name, then birthday), and only the first
			// missing field is reported.
			namestr = name.getText().toString().trim();
			if(imagepath.length() == 0){
				T.showLong( R.string.account_reg_input_profile_avatar);
			}else if(namestr.length() == 0){
				T.showLong(R.string.account_reg_input_profile_name);
			}else if(birthday.length() == 0){
				T.showLong(R.string.account_reg_input_profile_birthday);
			}else{
				if( tDatePickerDialog != null )
				{
					tDatePickerDialog.dismiss();
				}
				showLoadingProgressDialog(R.string.account_reg_ing);
				// Disabling next blocks a second submission; it is re-enabled on upload error,
				// upload cancel, or either register outcome.
				next.setEnabled(false);
				ApiImage.getInstance().uploadImage(getActivity(), imagepath, new UploadFileSocket.UploadFileSocketListener() {
					
					@Override
					public void OnUploadPercentage(String aFileName, float aPercent) {
						
					}
					
					@Override
					public void OnStart(String aFileName) {
						
					}
					
					@Override
					public void OnFinish(String aFileName, String aImageID) {
						// Registration starts only after the image upload reports the server's
						// image ID, which becomes the avatar ID.
						sendData(aImageID);
					}
					
					@Override
					public void OnError(UploadFileSocket.UPLOADFILECODE aCode, String aFileName) {
						BFLOG.e("OnError", "UPLOADFILECODE:"+aCode);
						T.showShort(
								getActivity(),
								ErrorCode.getErrorStr(getActivity(),
										aCode.toString()));
						next.setEnabled(true);
						dismissProgressDialog();
					}
					
					@Override
					public void OnCancel(String aFileName) {
						next.setEnabled(true);
						dismissProgressDialog();
					}
				});
			}
		}else if(v.getId() == R.id.ib_clear_text){
			name.setText("");
		}else if(v.getId() == R.id.sexbtn){
			// Toggles between 1 and 2 and swaps the background to match.
			if(sexflag == 1){
				sexflag = 2;
				sexbtn.setBackgroundResource(R.drawable.general_sex_selected__select_woman);
			}else if(sexflag == 2){
				sexflag = 1;
				sexbtn.setBackgroundResource(R.drawable.general_sex_selected__select_man);
			}
		}
	 
		
	}
	
	/**
	 * Limits the picker to 1 January 1900 through today and always opens on today's date, so an
	 * earlier pick is not preselected.
	 */
	private void showBirthdaySettingDialog()
	{
		Calendar minCal = Calendar.getInstance();
		// Only year, month and day are set; the time-of-day fields keep the current time.
		minCal.set(1900, 0, 1);
		Calendar maxCal = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();

		long ct = PublicFunction.getCurrentTime();
		String year = PublicFunction.getYear(ct);
		String month = PublicFunction.getMonth(ct);
		String day = PublicFunction.getDay(ct);
		int tYear = PublicFunction.String2int(year);
		int tMonth = PublicFunction.String2int(month);
		// Converts the parsed month to Calendar's zero-based form, falling back to 0 when the
		// parsed value is not positive.
		tMonth = (tMonth > 0) ? tMonth - 1 : 0;
		int tDay = PublicFunction.String2int(day);
		mInitYear = tYear;
		mInitMonth = tMonth;
		mInitDay = tDay;
		cal.set(mInitYear, mInitMonth, mInitDay);

		maxCal.set(tYear, tMonth, tDay);

		tDatePickerDialog =
				new DatePickerDialogWithMaxMinRange(getActivity(), onDateChangedListener, minCal, maxCal, cal);
		tDatePickerDialog.show();
	}
	
	
	/**
	 * The result code is not checked; each branch acts whenever data is non-null.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_PICK_IMAGE:
			if( data != null)
			{
				// Gallery picks and camera shots both go to a 500 by 500 crop that reports back
				// under REQUESTCODE_CROPIMAGE.
				ImageUtils.StartCropImage(this, PublicFunction.getPath(data.getData(), getActivity()), 500, 500, REQUESTCODE_CROPIMAGE);
			}
			break;
		case REQUESTCODE_CROPIMAGE:
			if(data != null){
				// The crop screen returns the cropped file path under "cropimagepath"; it becomes
				// the avatar to upload and is previewed at once.
				imagepath = data.getExtras().getString("cropimagepath");
				handleImage(imagepath);
			}
			break;
		case REQUESTCODE_OPENCAMERA:
			if(data != null){
				// The camera result carries its saved file path under "cameraSavePath".
				String pathStr = data.getExtras().getString("cameraSavePath");
				ImageUtils.StartCropImage(this, pathStr, 500, 500, REQUESTCODE_CROPIMAGE);
			}
			break;
		default:
			break;
		}
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message 0 writes the message object's text into the name field and decodes it as a
			// file path for the avatar view.
			switch (msg.what)
			{
				case 0:
					name.setText(msg.obj.toString());
					headBtn.setImageBitmap(BitmapFactory.decodeFile(msg.obj.toString()));
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Returns early while the dialog is showing, so repeated taps do not stack dialogs.
	 */
	private void Select_headimg_Dialog() {
		if(null != dialog && dialog.isShowing()){
			return;
		}
		View viewList = View.inflate(getBaseActivity(), R.layout.search_select_dialog, null);
		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(viewList);
		RelativeLayout cancel = (RelativeLayout) viewList.findViewById(R.id.cancel);
		TextView dialog_title = (TextView) viewList.findViewById(R.id.dialog_title);
		dialog_title.setText(getString(R.string.account_reg_set_avatar));
		LinearLayout xiangce = (LinearLayout) viewList.findViewById(R.id.xiangce);
		LinearLayout paizhao = (LinearLayout) viewList.findViewById(R.id.paizhao);
		LinearLayout netimageLayout = (LinearLayout) viewList.findViewById(R.id.netimageLayout);

		// The network-image row is hidden, so only gallery, camera and cancel can be chosen here.
		netimageLayout.setVisibility(View.GONE);

		xiangce.setOnClickListener(this);
		paizhao.setOnClickListener(this);
		cancel.setOnClickListener(this);
		dialog.show();
	}
	
	
    /**
     * Does nothing for a null or empty path, which is the state before any avatar is chosen or
     * restored.
     */
    @SuppressLint("NewApi")
	private void handleImage(String selectedImage) {
    	if(null == selectedImage || selectedImage.equals("")){
    		return;
    	}
    	BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only reads the image's bounds so that a sample size can be computed
		// before any pixels are loaded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(selectedImage, opts);
		// The sample size comes from ImageTools.computeSampleSize using the measured bounds and
		// the arguments -1 and 150 * 150.
		opts.inSampleSize = ImageTools.computeSampleSize(opts, -1, 150 * 150);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(selectedImage, opts);
    	Matrix matrix = new Matrix();
    	// The decoded bitmap is then halved in each dimension; for example, a 300 by 300 decode
    	// becomes 150 by 150.
    	matrix.postScale(0.5f, 0.5f);
    	 // 得到新的图片   
		rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		headBtn.setImageBitmap(rotaBitmap);
	}
	
	/**
	 * Sends sexflag as "1" or "2" and birthday as the epoch-seconds string built in onDateSet.
	 */
	private void sendData( String aAvatarID ) {
		mCurrentRequestHandle = ApiUser.getInstance().register(
				getActivity(), code, phone, pwd, namestr, sexflag + "",
				birthday, aAvatarID,vCodekey, new OnRegisterListener() {
					@Override
					public void onSuccess() {
						BFLOG.e("register", "onSuccess");
						next.setEnabled(true);
						dismissProgressDialog();
						// On success the app is started and the host activity finished, which
						// leaves the registration flow.
						InitAppUtils.getInstance().startApp(true);
						getActivity().finish();
					}

					@Override
					public void onFailure(String aResponseCode) {
						BFLOG.e("register", "onFailure:" + aResponseCode);
						next.setEnabled(true);
						dismissProgressDialog();			
						if (getActivity() != null) {
							// Response code "20001" opens a dialog that offers a switch to login;
							// any other code is shown as a long toast.
							if (aResponseCode.equals("20001")) {
								show(aResponseCode);
							} else {
								T.showLong(ErrorCode.getErrorStrResId(getActivity(), aResponseCode));
							}
						}
					}
				});
		
	}
	
	public void show(final String aResponseCode){
		// The array holds the title, the message with "%" replaced by the phone number, the left
		// button label and the right button label.
		publicDialog(getActivity(), new String[]{getString( R.string.prompt),ErrorCode.getErrorStr(getActivity(), aResponseCode).replace("%", phone),getString( R.string.cancel),getString( R.string.account_loginstr)}, new VellaniaDialog.OnVellaniaDialogClick() {
			
			@Override
			public void OnRightClick(Dialog aDialog) {
				aDialog.dismiss();
				((AccountManagerActivity)getActivity()).showLoginFragment(code,phone);
			}
			
			@Override
			public void OnLeftClick(Dialog aDialog) {
				aDialog.dismiss();
			}
			
			@Override
			public void OnBackKeyClick(Dialog aDialog) {
				aDialog.dismiss();
			}
			
		});
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each key written here must match the one read in onViewCreated.
		outState.putString("imagepath", imagepath+"");
		outState.putString("name", name.getText()+"");
		outState.putString("birthday", birthday+"");
		outState.putString("bir", bir);
		outState.putInt("sex", sexflag);
		outState.putString("phone", phone);
		outState.putString("pwd", pwd);
		outState.putString("code", code);
		outState.putString("vCodekey", vCodekey);
		outState.putBoolean("fromyzm", mFromYzm);
		super.onSaveInstanceState(outState);
		BFLOG.e(TAG, "onSaveInstanceState");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Restores fields only when saved state exists; the rendering below runs either way using
		// the current field values.
		if(null != savedInstanceState){
			imagepath = savedInstanceState.getString("imagepath");
			String strname = savedInstanceState.getString("name");
			name.setText(strname);
			birthday = savedInstanceState.getString("birthday");
			bir = savedInstanceState.getString("bir");
			sexflag = savedInstanceState.getInt("sex");
			phone = savedInstanceState.getString("phone");
			pwd = savedInstanceState.getString("pwd");
			code = savedInstanceState.getString("code");
			vCodekey = savedInstanceState.getString("vCodekey");
			mFromYzm = savedInstanceState.getBoolean("fromyzm");
		}
		setTitle(R.string.account_reg_set_profile);
		// Restarts the button loop for the new view, since onDestroyView removed it.
		mHandler.postDelayed(task,1000);
		// Re-renders the avatar from the restored path; an empty path is ignored by handleImage.
		handleImage(imagepath);
		if(bir!=null && bir.length()>0){
			selecttime.setText(bir);
			selecttime.setTextColor(0xff464646);
		}
		
		if(sexflag==1){
			sexbtn.setBackgroundResource(R.drawable.general_sex_selected__select_man);
		}else if(sexflag==2){
			sexbtn.setBackgroundResource(R.drawable.general_sex_selected__select_woman);
		}
	}
	
	
	//文本编辑框 可以删除
	private class onpwdchange implements TextWatcher{

		@Override
		public void afterTextChanged(Editable arg0) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Keeps namestr in step with the field, which the button task reads every second.
			namestr = arg0.toString().trim();
			// Shows the clear button only when the field holds text.
			if(arg0.length()<1)mClearSearchBtn.setVisibility(View.GONE); else mClearSearchBtn.setVisibility(View.VISIBLE);
		}
		
	}
	
	
	/**
	 * Must be called before the fragment is used: these values feed register, the login dialog and
	 * back.
	 */
	public void setData(String aCcode,String aPhonenumber, String aPassword,String aSecretKey,boolean isFromYzm) {
		phone = aPhonenumber;
		pwd = aPassword;
		code = aCcode;
		vCodekey = aSecretKey;
		mFromYzm = isFromYzm;
	}
	
	@Override
	public void back() {
		if(getActivity() instanceof AccountManagerActivity){
			// A verification-code origin or a non-empty key returns to the code-input screen;
			// otherwise it returns to the password screen.
			if (mFromYzm || (vCodekey != null && vCodekey.length()>0)) {
				((AccountManagerActivity)getActivity()).showRegisterInputyzmFragment(code,phone,pwd,true);	
			}else{
				((AccountManagerActivity)getActivity()).showSetRegisterPassWordFragment(code,phone, pwd);
			}
			
		}
		// Clearing the shared instance means re-entering the flow gets a new fragment without this
		// one's entries.
		setInstaceNull();
	}
	
	// Refreshes the "next" button background every second depending on whether all fields are filled
	private Runnable task = new Runnable(){  
        public void run() {  
        	// The button is highlighted only when name, birthday and avatar are all non-empty and
        	// sexflag is non-zero.
        	if(!namestr.equals("") && !birthday.equals("") && sexflag != 0 && !imagepath.equals("")){
    			next.setBackgroundResource(R.drawable.btn_theme_corner_bg);
    		}else{
    			next.setBackgroundResource(R.drawable.general_button_gray);
    		}
            // Reposting itself keeps the check running once per second until onDestroyView removes
            // it.
            mHandler.postDelayed(this, 1000);  
        }  
    };  

	/**
	 * No messages are handled here; this fragment uses its own mHandler instead.
	 */
	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}  
}
