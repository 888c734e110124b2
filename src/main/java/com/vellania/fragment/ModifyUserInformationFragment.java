/*
 * Screen for editing the signed-in account's profile: display name, gender, birthday and avatar,
 * with a preview of the user's newest share. onCreateView loads the account's UserInfo, then
 * initview binds widgets, initdata fills them and initMonitor attaches listeners; the later two
 * depend on the views found first. Each edit is sent through ApiUser, and the success callbacks
 * write the server's value into the shared user object and AccountInfoStorage, while sex and
 * birthday failures restore the screen from that object. An avatar change runs from gallery or
 * camera, then crop, then local decode and preview, then upload through ApiImage, and finally
 * editProfileAvatarID with the returned image id.
 */
package com.vellania.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfig;
import com.vellania.api.ApiImage;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnEditProfileAvatarListener;
import com.vellania.api.listener.OnEditProfileBirthdayListener;
import com.vellania.api.listener.OnEditProfileNameListener;
import com.vellania.api.listener.OnEditProfileSexListener;
import com.vellania.camera.ImageTools;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.share.ShareInfoStorage;
import com.vellania.emoji.EmojiTextView;
import com.vellania.foodcardcase.FunctionpageActivity;
import com.vellania.image.AsyncImageLoader;
import com.vellania.image.ImageUtils;
import com.vellania.model.Pic;
import com.vellania.model.ShareBase;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;
import com.vellania.network.socket.UploadFileSocket;
import com.vellania.share.FoodShareUtils;
import com.vellania.sharecommentview.CommentViewTextView;
import com.vellania.util.BFLOG;
import com.vellania.util.DatePickerDialogWithMaxMinRange;
import com.vellania.util.PublicFunction;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ModifyUserInformationFragment extends BaseFragment implements View.OnClickListener,View.OnFocusChangeListener{
	/**
	 * Avatar source chooser built by Select_Server_Dialog; null until the avatar is first tapped,
	 * and dismissed by the cancel, gallery and camera branches of onClick.
	 */
	private Dialog dialog;
	
	/**
	 * Scaled avatar preview produced by handleImage and recycled in onDestroy.
	 */
	private Bitmap rotaBitmap;
	private EmojiTextView username;
	private TextView index_search_begin_data;
	private CommentViewTextView lastshare;
	private LinearLayout edit_name;
	private ShareBase tShareBase;
	/**
	 * Last confirmed profile state: success callbacks update it, and failure callbacks read it to
	 * undo optimistic UI changes.
	 */
	private UserInfo user;
	private ImageView headBtn,shareimg;
	/**
	 * Starts as the stored avatar URL and is replaced by the cropped file path; an empty value
	 * makes the sex toggle apply the default avatar background.
	 */
	private String imagepath = "";
	private String imageid="";
	private EditText editname;
	private ScrollView mScrollView = null;
	private TextView sexbtn;
	/**
	 * Gender code; onClick toggles only between 1 and 2, so any other value leaves the button
	 * inert.
	 */
	private int sexflag=1;
	/**
	 * The "Finish" menu item, null until onCreateOptionsMenu runs; showEditName and the text
	 * watcher call it without a null check.
	 */
	private MenuItem mModifyuserview = null;
	private View showname;
	private float mProfileBgWidth = 0.0F;
	private float mProfileBgHeight = 0.0F;
	
    private final int REQUESTCODE_CROPIMAGE = 1;   
    private final int REQUESTCODE_PICK_IMAGE = 2;   
    private final int REQUESTCODE_CAMERA = 3;   
    
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
        // The header area is screen-wide with a 0.7 aspect, e.g. a 1080 px wide screen gives a 756
        // px tall background.
        mProfileBgWidth = getScreenWidth();
		mProfileBgHeight = mProfileBgWidth * 0.7F;
	}
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.modifyuserinformation, container, false);
		mScrollView = (ScrollView) mRootView.findViewById(R.id.profile_edit_view_bg);
		// View.addOnLayoutChangeListener exists only from API 11, so older devices skip the
		// auto-close behaviour.
		if (PublicFunction.getOsBuildVersion() >= Build.VERSION_CODES.HONEYCOMB)
		{
			mScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// Only growth of the scroll view's bottom edge closes the name editor;
					// shrinking leaves it open.
					if (bottom > oldBottom) 
					{
						hideEditName();
					}
				}
			});
		}
		// The host activity must be a FunctionpageActivity, otherwise this cast throws; the API
		// calls and dialog title use it.
		functionPageActivity = (FunctionpageActivity) this.getActivity();
		this.getActivity().setTitle("");
		// Must be loaded before initview, which reads the user's sex to choose the button image.
		user = AccountInfoStorage.getInstance().getUserInfo();
		this.getActivity().setTitle(user.getName());
		initview();
		initdata();
		initMonitor();
		return mRootView;
	}

	private void initdata() {
	    username.setEmojiText(user.getName());
	    editname.setText(user.getName());
	    imageid = String.valueOf(user.getHead().getPic_id());
	    // Held in seconds, the unit onDateSet produces from milliseconds.
	    birthday = user.getBirthday();
	    imagepath = user.getHead().getPic_url();
	    // my newest share, as my share list stored it
	    ShareBase[] tMyShares = ShareInfoStorage.getInstance().getShareInfo(FoodShareUtils.FRIEND_TYPE, user.getUser_id(), 0, 1);
	    // A null or empty share list yields null, which selects the "no share" text below.
	    tShareBase = tMyShares != null && tMyShares.length > 0 ? tMyShares[0] : null;
	    String avatarurl=ApiConfig.getIconPicUrl(user.getHead().getPic_url(), user.getHead().getPic_id());
	    AsyncImageLoader.setAsynAvatarImages(headBtn, avatarurl);
	    if(tShareBase!=null){
			// Without a positive picture id the default background set in initview stays visible.
			if(tShareBase.getPic().getPic_id()>0){
				String sharepicurl = ApiConfig.getOrginalPicUrl(tShareBase.getPic().getPic_url(), tShareBase.getPic().getPic_id());
				AsyncImageLoader.setAsynProfileBgImages(shareimg, sharepicurl);
			}
			if(tShareBase.getContent()!=null&&tShareBase.getContent().length()>0){
			    lastshare.setShareTextforfriend(tShareBase.getContent());
			}else{
			    lastshare.setText(getString(R.string.go_sharelistforfriend));
			}
		}else{
		    lastshare.setText(getString(R.string.younoshare));
		}
	    index_search_begin_data.setText(PublicFunction.getDatetoYYMMdd(PublicFunction.getBirthdayLong(user.getBirthday())));
	}
	private void initview() {
	    showname = mRootView.findViewById(R.id.showname);
	    edit_name = (LinearLayout) mRootView.findViewById(R.id.editnamelayout);
		username = (EmojiTextView) mRootView.findViewById(R.id.name);
		headBtn= (ImageView) mRootView.findViewById(R.id.img);
		editname=(EditText) mRootView.findViewById(R.id.editname);
		index_search_begin_data = (TextView) mRootView.findViewById(R.id.selecttime);
        lastshare = (CommentViewTextView) mRootView.findViewById(R.id.sharetext);
        sexbtn=(TextView) mRootView.findViewById(R.id.sexbtn);
        shareimg = (ImageView) mRootView.findViewById(R.id.user_share_img);
        shareimg.setImageResource(R.drawable.profile_information_default_bottom_bg);
        
		View avatarbg=mRootView.findViewById(R.id.profile_edit_avatar_bg);
		LinearLayout.LayoutParams tLayoutParams = new LinearLayout.LayoutParams((int)mProfileBgWidth, (int)mProfileBgHeight);
		avatarbg.setLayoutParams(tLayoutParams);
		// A code other than 1 or 2 keeps whatever background the layout declares.
		sexflag= user.getSex();
		if(sexflag==1){
			sexbtn.setBackgroundResource(R.drawable.general_sex_selected__select_man);
		}else if(sexflag==2){
			sexbtn.setBackgroundResource(R.drawable.general_sex_selected__select_woman);
		}
		
	}
	private void initMonitor() {
		headBtn.setOnClickListener(this);
		index_search_begin_data.setOnClickListener(this);
		// The watcher shows "Finish" only for a non-empty name that differs from the stored one.
		editname.addTextChangedListener(new onpwdchange());
        sexbtn.setOnClickListener(this);
        showname.setOnClickListener(this);
        // Losing focus on the name field closes the keyboard.
        editname.setOnFocusChangeListener(this);
        lastshare.setOnClickListener(this);
	}


	@Override
	public void onResume() {
		super.onResume();
		@SuppressWarnings("unused")
		Bundle b = getArguments();
		PublicFunction.setFragmentFlag(5);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    
	    switch (item.getItemId()) {
	    case android.R.id.home: {
	      back();
	      break;
	    }
	    case R.id.next: {
	      // After trim the string is never null; an empty or all-space name sends nothing and
	      // shows no dialog.
	      String namestr = editname.getText().toString().trim();
	      if(namestr!=null&&namestr.length()>0){
	    	  closeKeyboard();
	    	  // The dialog is dismissed in both callbacks of editProfileName.
	    	  showLoadingProgressDialog(R.string.editinfo);
	    	  editProfileName(namestr);
	      }
	      break;
	    }
	    default: {
	      result = super.onOptionsItemSelected(item);
	    }
	    }
	    
	    return result;
	  }

	@Override
	public void onDestroy() {
		if(rotaBitmap!=null&&!rotaBitmap.isRecycled()){
			rotaBitmap.recycle();
			rotaBitmap=null;
		}
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.addshop, menu);
	    
	    mModifyuserview = menu.findItem(R.id.next);
	    // The item is relabelled and then hidden, so it appears only once the name editor makes it
	    // visible.
	    mModifyuserview.setTitle(R.string.finish);
	    updateChange();
	    
	    super.onCreateOptionsMenu(menu, inflater);
	  }
	
	private void updateChange() {
		if(mModifyuserview != null) {
			mModifyuserview.setVisible(false);
		}
	}
	
	@Override
	public void onClick(View arg0) {
		// Also receives clicks from the chooser dialog's cancel, gallery and camera views, which
		// Select_Server_Dialog registers with this listener.
		if(arg0.getId()==R.id.sharetext){
		    UserInfo userInfo = AccountInfoStorage.getInstance().getUserInfo();
            UserBase userBase = new UserBase();
            userBase.setHead(userInfo.getHead());
            userBase.setName(userInfo.getName());
            userBase.setUser_id(userInfo.getUser_id());
            FoodShareUtils.showFriendsShare(getActivity(), userBase);
		}else if(arg0.getId()==R.id.showname){
		    showEditName();
		}else if (arg0.getId() == R.id.img) {
		    hideEditName();
		    showname.setVisibility(View.VISIBLE);
			Select_Server_Dialog();
		}else if(arg0.getId()==R.id.selecttime){
		    hideEditName();
		    showBirthdaySettingDialog();
		}else if(arg0.getId()==R.id.cancel){
			if(dialog!=null){
				dialog.dismiss();
			}
		}else if(arg0.getId()==R.id.ib_clear_text){
		    editname.setText("");
		}else if(arg0.getId()==R.id.xiangce){
			if(dialog!=null){
				dialog.dismiss();
			}
        	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);   
        	photoPickerIntent.setType("image/*");   
        	startActivityForResult(photoPickerIntent, REQUESTCODE_PICK_IMAGE);
		}else if(arg0.getId()==R.id.paizhao){
		    if(dialog!=null){
		        dialog.dismiss();
		    }
			PublicFunction.openCamera(this, REQUESTCODE_CAMERA);
		}else if(arg0.getId()==R.id.sexbtn){
		    hideEditName();
		    showname.setVisibility(View.VISIBLE);
			// The new gender is shown at once and sent to the server; editProfileSex's failure
			// callback puts the old value back.
			if(sexflag==1){
				sexflag=2;
				editProfileSex(sexflag);
				sexbtn.setBackgroundResource(R.drawable.general_sex_selected__select_woman);
				if(imagepath.equals("")){
					headBtn.setBackgroundResource(R.drawable.general_default_avatar);
				}
			}else if(sexflag==2){
			    sexflag=1;
			    editProfileSex(sexflag);
				sexbtn.setBackgroundResource(R.drawable.general_sex_selected__select_man);
				if(imagepath.equals("")){
					headBtn.setBackgroundResource(R.drawable.general_default_avatar);
				}
			}
		}
	}
	
	/**
	 * Any exception is swallowed, for example a NullPointerException while mModifyuserview is
	 * still null, and the statements after the failing one are then skipped.
	 */
	private void hideEditName() {
	    try {
	    	closeKeyboard();
	    	mModifyuserview.setVisible(false);
		    showname.setVisibility(View.VISIBLE);
		    edit_name.setVisibility(View.GONE);
		}catch(Exception e){
		    
		}
	}

	/**
	 * The button is made visible first, but setText then triggers the text watcher, which hides it
	 * again when the copied text equals the stored name, so "Finish" appears only after the user
	 * edits the name.
	 */
	private void showEditName() {
	    showname.setVisibility(View.GONE);
	    edit_name.setVisibility(View.VISIBLE);
	    mModifyuserview.setVisible(true);
	    openKeyboard(editname);
	    editname.setText(username.getText());
	    editname.setFocusable(true);
	    editname.setFocusableInTouchMode(true);
	    editname.requestFocus();
    }
	/**
	 * Drives the visibility of the "Finish" item from the edited name.
	 */
	class onpwdchange implements TextWatcher{

		@Override
		public void afterTextChanged(Editable arg0) {
			String namestr=arg0.toString();
			// With stored name "abc": typing "abcd" shows the item, while "abc" or an empty field
			// hides it.
			if(namestr!=null&&namestr.length()>0&&!namestr.equals(user.getName())){
				mModifyuserview.setVisible(true);
			}else{
				mModifyuserview.setVisible(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
	}
	int mInitYear;
    int mInitMonth;
    int mInitDay;
    /**
     * Birthday in seconds, sent by editProfileBirthday and reset from user on failure.
     */
    private long birthday;
	private FunctionpageActivity functionPageActivity;
	private View viewList;
	/**
	 * Opens a date picker limited to 1 Jan 1900 through today, initially set to today rather than
	 * to the stored birthday.
	 */
	private void showBirthdaySettingDialog() {
        Calendar  minCalendar = Calendar.getInstance();
        minCalendar.set(1900, 0, 1);
        Calendar  maxCalendar = Calendar.getInstance();
        Calendar  currentCalendar = Calendar.getInstance();
        long timestamp = PublicFunction.getCurrentTime();
        String year = PublicFunction.getYear(timestamp);
        String month = PublicFunction.getMonth(timestamp);
        String day = PublicFunction.getDay(timestamp);
        int aMaxYear = PublicFunction.String2int(year);
        int aMaxMonth = PublicFunction.String2int(month);
        // PublicFunction's month is converted to Calendar's zero-based month, e.g. "3" becomes 2
        // (March); zero stays 0.
        if(aMaxMonth>0){
            aMaxMonth=aMaxMonth-1;
        }
        int aMaxDay = PublicFunction.String2int(day);
        mInitYear = aMaxYear;
        mInitMonth = aMaxMonth;
        mInitDay = aMaxDay;
        maxCalendar.set(aMaxYear, aMaxMonth, aMaxDay);
        currentCalendar.set(aMaxYear, aMaxMonth, aMaxDay);
        DatePickerDialogWithMaxMinRange tDatePickerDialog = new DatePickerDialogWithMaxMinRange(getActivity(), onDateChangedListener, minCalendar, maxCalendar, currentCalendar);
        tDatePickerDialog.show();
    }
  
	/**
	 * Receives a zero-based month, so year 2001, month 2, day 5 builds "2001-3-5", which
	 * SimpleDateFormat parses as midnight local time, and dividing by 1000 gives seconds.
	 */
	DatePickerDialog.OnDateSetListener onDateChangedListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mInitYear = year;
			mInitMonth = monthOfYear;
			mInitDay = dayOfMonth;
			String bir = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
			// The label shows the unpadded text until initdata or a failed update reformats it.
			index_search_begin_data.setText(bir);
			index_search_begin_data.setTextColor(0xff464646);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date;
			try {
				date = sdf.parse(bir);
				birthday = date.getTime() / 1000;
				editProfileBirthday(birthday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};
	/*
	 * 读取SDcard的路径
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		return (sdDir != null) ? sdDir.toString() : "";
	}

	/**
	 * Gallery and camera results both lead to the crop screen, whose result comes back here as
	 * REQUESTCODE_CROPIMAGE; a null intent is ignored and resultCode is not checked.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_CROPIMAGE:
		    if(data != null) {
			String path = data.getExtras().getString("cropimagepath");  //图片路径
			// The upload in sendimg reads this path, so it is set before handleImage.
			imagepath = path;
			handleImage(path);
		    }
			break;
		case REQUESTCODE_PICK_IMAGE://从相册选择图片后裁剪
		    if(data != null) {
		        Uri selectedImage = data.getData();
		        String selectedImageUrl = PublicFunction.getPath(selectedImage, getActivity());
		        // Crops to 500 x 500 and returns with REQUESTCODE_CROPIMAGE.
		        ImageUtils.StartCropImage(this, selectedImageUrl, 500, 500, REQUESTCODE_CROPIMAGE);
		    }
			break;
		case REQUESTCODE_CAMERA://拍照后裁剪图片
		    if(data != null) {
		        Bundle bundle = data.getExtras(); 
		        String pathStr = bundle.getString("cameraSavePath");  
		        ImageUtils.StartCropImage(this, pathStr, 500, 500, REQUESTCODE_CROPIMAGE);
		    }
			break;
		default:
			break;
		}
		
	}
	/**
	 * Each call inflates a new chooser and replaces the dialog field, so onClick dismisses only
	 * the latest one.
	 */
	private void Select_Server_Dialog(){
		viewList = View.inflate(getActivity(), R.layout.search_select_dialog, null);
		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(viewList);
		RelativeLayout cancel = (RelativeLayout) viewList.findViewById(R.id.cancel);
		TextView dialog_title = (TextView)viewList.findViewById(R.id.dialog_title);
		dialog_title.setText(functionPageActivity.getResources().getString(R.string.setuserlogo_title));
		LinearLayout xiangce=(LinearLayout) viewList.findViewById(R.id.xiangce);
		LinearLayout paizhao=(LinearLayout) viewList.findViewById(R.id.paizhao);
		xiangce.setOnClickListener(this);
		paizhao.setOnClickListener(this);
		cancel.setOnClickListener(this);
		dialog.show();
	}

	/**
	 * Decodes in two passes: the first reads only the bounds so ImageTools.computeSampleSize can
	 * pick a subsample for a 150*150 = 22500 pixel budget, the second decodes at that rate.
	 */
	private void handleImage(String selectedImage) {
			BitmapFactory.Options opts=new BitmapFactory.Options();
			opts.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(selectedImage, opts);
			//计算图片缩放比例
			final int minSize=150;
			int be = ImageTools.computeSampleSize(opts, -1, minSize*minSize);
			
			opts.inSampleSize =be; 
			opts.inJustDecodeBounds=false;
			Bitmap bitmap = BitmapFactory.decodeFile(selectedImage, opts);
			
			Bitmap tmpBitmap = bitmap;

			Matrix matrix = new Matrix();
			// Halves both sides again, e.g. a 200 x 200 decode becomes 100 x 100.
			matrix.postScale(0.5f, 0.5f);

			tmpBitmap =Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, false);
			rotaBitmap = tmpBitmap;
			
			headBtn.setImageBitmap(rotaBitmap);
			// The preview uses the scaled bitmap, but the upload sends the cropped file itself.
			sendimg(imagepath);
	}
	/**
	 * The progress dialog shown here is dismissed on error or cancel in this listener, and after a
	 * finished upload by editProfileAvatarID's callbacks.
	 */
	private void sendimg(String imagepath) {
		showLoadingProgressDialog(R.string.uploaddata);
		ApiImage.getInstance().uploadImage(getActivity(), imagepath, new UploadFileSocket.UploadFileSocketListener() {
			
			@Override
			public void OnUploadPercentage(String aFileName, float aPercent) {
				
			}
			
			@Override
			public void OnStart(String aFileName) {
				
			}
			
			@Override
			public void OnFinish(String aFileName, String aImageID) {
				// Stored before the server accepts the new avatar.
				imageid = aImageID;
				editProfileAvatarID(imageid);
			}
			
			@Override
			public void OnError(UploadFileSocket.UPLOADFILECODE aCode, String aFileName) {
			    BFLOG.e("OnError", "UPLOADFILECODE:" + aCode);
				dismissProgressDialog();
			}
			
			@Override
			public void OnCancel(String aFileName) {
				dismissProgressDialog();
			}
		});
	}
	@Override
	protected void onHandleMessage(Message aMsg) {
	
	}
	
	@Override
	public void back() {
		// Finishes the whole host activity instead of popping this fragment.
		getActivity().finish();
	}
	/**
	 * On success the server's name and pinyin update the user, storage, both name views and the
	 * title, and the editor closes; on failure only the dialog closes and the editor keeps the
	 * typed text.
	 */
	private void editProfileName(String name) {
		mCurrentRequestHandle = ApiUser.getInstance().editProfileName(functionPageActivity, name, new OnEditProfileNameListener() {
			@Override
			public void onSuccess(String aName, String aNamePinyin) {
			    BFLOG.e("editProfileName", "Name:" + aName + ", NamePinyin:" + aNamePinyin);
				user.setName(aName);
				user.setName_pinyin(aNamePinyin);
				AccountInfoStorage.getInstance().editName(aName, aNamePinyin);
				showname.setVisibility(View.VISIBLE);
				edit_name.setVisibility(View.GONE);
				mModifyuserview.setVisible(false);
				username.setText(aName);
				editname.setText(aName);
				setTitle(aName);
				dismissProgressDialog();
			}
			
			@Override
			public void onFailure(String aResponseCode) {
			    BFLOG.e("editProfileName", "onFailure:" + aResponseCode);
			    dismissProgressDialog();
			}
			
		});
	}

	/**
	 * Sends the new code without a progress dialog; each request overwrites mCurrentRequestHandle.
	 */
	private void editProfileSex(int sex) {
		mCurrentRequestHandle = ApiUser.getInstance().editProfileSex(functionPageActivity, sex, new OnEditProfileSexListener() {
			@Override
			public void onSuccess(int aSex) {
				user.setSex(aSex);
				AccountInfoStorage.getInstance().editSex(aSex);
			}
			
			@Override
			public void onFailure(String aResponseCode) {
			    BFLOG.e("editProfileSex", "onFailure:" + aResponseCode);
			    // Restores both the flag and the button image from the last confirmed value.
			    sexflag = user.getSex();
			    if(sexflag==1){
			        sexbtn.setBackgroundResource(R.drawable.general_sex_selected__select_man);
			    }else if(sexflag==2){
			        sexbtn.setBackgroundResource(R.drawable.general_sex_selected__select_woman);
			    }
			}
			
		});
	}
	/**
	 * On success the server's value is stored; on failure the field and label return to the stored
	 * birthday.
	 */
	private void editProfileBirthday(long brithday) {
		mCurrentRequestHandle = ApiUser.getInstance().editProfileBirthday(functionPageActivity, brithday, new OnEditProfileBirthdayListener() {
			@Override
			public void onSuccess(long aBirthday) {
				user.setBirthday(aBirthday);
				AccountInfoStorage.getInstance().editBirthday(aBirthday);
			}
			
			@Override
			public void onFailure(String aResponseCode) {
				birthday = user.getBirthday();
				index_search_begin_data.setText(PublicFunction.getDatetoYYMMdd(PublicFunction.getBirthdayLong(user.getBirthday())));
			}
			
		});
	}
	/**
	 * On success with a non-null Pic the new avatar is saved; on failure or a null Pic the preview
	 * keeps the new image while the stored avatar is unchanged.
	 */
	private void editProfileAvatarID(String imageid) {
		mCurrentRequestHandle = ApiUser.getInstance().editProfileAvatarID(functionPageActivity, imageid, new OnEditProfileAvatarListener() {
			@Override
			public void onSuccess(Pic aPic) {
				dismissProgressDialog();
				if (aPic != null) {
					user.setHead(aPic);
					AccountInfoStorage.getInstance().editAvatar(aPic);
				}
			}
			
			@Override
			public void onFailure(String aResponseCode) {
				dismissProgressDialog();
			}
			
		});
	}

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(!hasFocus) {
            closeKeyboard();
        }
    }
}
