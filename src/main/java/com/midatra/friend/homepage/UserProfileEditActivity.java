/*
 * Edits one profile field, chosen by the integer "type" extra: 0 name, 1 sex, 2 birthday, 3 remark
 * for the friend in "friendid", 4 signature. onCreate reads the extras, then setTitle and
 * setContentView pick the title, layout and widget wiring for that type. The menu's confirm item
 * calls donext, which compares the entered value with the "data" extra and either finishes
 * unchanged or calls the matching request method. Each request method shows a progress dialog and
 * sends through ApiUser or ApiConfigure; on success it updates local storage and returns the new
 * value with the type in a RESULT_OK intent.
 */
package com.midatra.friend.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiConfigure;
import com.vellania.api.ApiUser;
import com.vellania.api.listener.OnEditProfileBirthdayListener;
import com.vellania.api.listener.OnEditProfileNameListener;
import com.vellania.api.listener.OnEditProfileSexListener;
import com.vellania.api.listener.OnSetRemarkLinstener;
import com.vellania.api.listener.OnSetSignatureListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.friend.FriendInfoObserver;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.friend.FriendProfileInfoStorage;
import com.vellania.emoji.ContainsEmojiEditText;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.FriendBase;
import com.vellania.network.http.HttpTools;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click listener for the clear buttons, the remark prompt and the sex labels and
 * checkboxes; onClick tells them apart by view id.
 */
public class UserProfileEditActivity extends BaseActivity implements View.OnClickListener {
	private String mUserID = null;
	/**
	 * Read from the "type" extra with -1 when absent; every branch in setTitle, setContentView and
	 * donext keys off this value.
	 */
	private int mEditType = 0;
	/**
	 * Original value as a string: the name, the sex code ("1" means boy), the birthday in epoch
	 * seconds, the remark or the signature; donext compares against it to skip unchanged saves.
	 */
	private String mData = null;
	private ImageButton mNameClear;
	private ContainsEmojiEditText mNameEditText;
	/**
	 * Created in onCreateOptionsMenu, so it can still be null while setContentView runs; alpha 255
	 * shows the confirm icon as active, 80 as dimmed.
	 */
	private Drawable mMenuItemIcon = null;
	private CheckBox mNvRadio;
	private CheckBox mNanRadio;
	private MenuItem mMenuItem = null;
	private DatePicker mDatePicker = null;
	private Calendar mMaxDateCalendar;
	private Calendar mMinDateCalendar;
	private Calendar mCurrentDateCalendar;

	/**
	 * The birthday currently shown in the picker, with the month zero-based; donext builds the
	 * saved date from these three fields.
	 */
	private int mInitYear;
	private int mInitMonth;
	private int mInitDay;
	/**
	 * Min and max dates split into fields, month in Calendar's 0-11 range, used by the picker
	 * listener to clamp a picked date.
	 */
	private int mMaxYear = 0;
	private int mMaxMonth = 0;
	private int mMaxDay = 0;
	private int mMinYear = 0;
	private int mMinMonth = 0;
	private int mMinDay = 0;
	private ImageButton mRemarkClear;
	private ContainsEmojiEditText mRemarkEditText;
	private String mRemarkPrompt = null;
	private TextView mSignatureCountsView;
	private EditText mSignatureEditText;
	private String mSignatureCountsText;
	/**
	 * Only feeds the remaining-characters counter; for example 12 typed characters show 18.
	 */
	private final int MAX_SIGNATURE_LENGTH=30;

	@ Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		mUserID = i.getStringExtra("friendid");
		mData = i.getStringExtra("data");
		mEditType = i.getIntExtra("type", -1);
		mRemarkPrompt = i.getStringExtra("prompt");
		// finish() does not return, so setTitle and setContentView still run; with -1 no branch
		// matches them, so no title or layout is set.
		if(mEditType == -1){
			T.showLong(this, "no type error");
			finish();
		}
		setTitle();
		setContentView();
	}

	@ Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addshop, menu);
		mMenuItem = menu.findItem(R.id.next);
		// The same icon object is kept in a field so the name watcher can change its alpha later.
		mMenuItemIcon = getResources().getDrawable(R.drawable.general_title_button_sure);
		// This runs after setContentView has built the name field, so the icon is dimmed to 80 if
		// the field starts empty and shown at 255 otherwise.
		if (mEditType == 0 && mNameEditText != null) {
			mMenuItemIcon.setAlpha(mNameEditText.getText().length() > 0 ? 255 : 80);
		}
		mMenuItem.setIcon(mMenuItemIcon);
		mMenuItem.setTitle(null);
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Builds the layout for the current type and wires its listeners; must run after the extras
	 * are read in onCreate.
	 */
	private void setContentView() {
		if (mEditType == 0) {
			setContentView(R.layout.profile_edit_name_layout);
			mNameClear = (ImageButton) findViewById(R.id.profile_edit_name_clear);
			mNameEditText = (ContainsEmojiEditText) findViewById(R.id.profile_edit_name_view);
			mNameEditText.setTextChangedListener(new TextWatcher() {
				@ Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@ Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@ Override
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {
						mNameClear.setVisibility(View.VISIBLE);
						if(mMenuItemIcon != null){
							mMenuItemIcon.setAlpha(255);
						}
					} else {
						mNameClear.setVisibility(View.GONE);
						if(mMenuItemIcon != null){
							mMenuItemIcon.setAlpha(80);
						}
					}
				}
			});
			// If the menu already exists, the icon alpha follows the initial name; if not,
			// onCreateOptionsMenu applies the same rule from the field text.
			if (mData != null && mData.length() > 0) {
				if(mMenuItemIcon != null){
					mMenuItemIcon.setAlpha(255);
				}
			} else {
				if(mMenuItemIcon != null){
					mMenuItemIcon.setAlpha(80);
				}
			}
			mNameEditText.setText(mData);
			// Puts the cursor after the prefilled text.
			mNameEditText.setSelection(mNameEditText.getText().length());
			mNameClear.setOnClickListener(this);
		} else if (mEditType == 1) {
			setContentView(R.layout.profile_edit_sex_layout);
			mNvRadio = (CheckBox) findViewById(R.id.girl);
			mNanRadio = (CheckBox) findViewById(R.id.boy);
			findViewById(R.id.boy_tips).setOnClickListener(this);
			findViewById(R.id.girl_tips).setOnClickListener(this);
			findViewById(R.id.girl).setOnClickListener(this);
			findViewById(R.id.boy).setOnClickListener(this);
			// Only "1" checks boy; null or any other value defaults to girl, matching the 1/2
			// codes donext sends.
			if (mData != null && mData.equals("1")) {
				mNanRadio.setChecked(true);
			} else {
				mNvRadio.setChecked(true);
			}
				
		} else if (mEditType == 2) {
			setContentView(R.layout.profile_edit_birthday_layout);
			mDatePicker = (DatePicker) findViewById(R.id.profile_edit_birthday_view);
			mDatePicker.setCalendarViewShown(false);

			// Lower bound is 1 January 1900; Calendar months are zero-based, so 0 is January.
			Calendar minCalendar = Calendar.getInstance();
			minCalendar.set(1900, 0, 1);
			Calendar maxCalendar = Calendar.getInstance();
			Calendar currentCalendar = Calendar.getInstance();
			long timestamp = PublicFunction.getCurrentTime();
			String year = PublicFunction.getYear(timestamp);
			String month = PublicFunction.getMonth(timestamp);
			String day = PublicFunction.getDay(timestamp);
			int currentYear = PublicFunction.String2int(year);
			int currentMonth = PublicFunction.String2int(month);
			// PublicFunction gives a 1-based month; e.g. "03" becomes 2 for Calendar, and 0 or an
			// unparsable value stays 0.
			currentMonth = currentMonth > 0 ? currentMonth-1:0;
			int currentDay = PublicFunction.String2int(day);
			mMinDateCalendar = (Calendar)minCalendar.clone();
			// The clones are taken before maxCalendar and currentCalendar are reset below, so the
			// stored max is the current instant including time of day.
			mMaxDateCalendar = (Calendar)maxCalendar.clone();
			mCurrentDateCalendar = (Calendar)currentCalendar.clone();

			mMinDay = mMinDateCalendar.get(Calendar.DAY_OF_MONTH);
			mMinMonth = mMinDateCalendar.get(Calendar.MONTH);
			mMinYear = mMinDateCalendar.get(Calendar.YEAR);
			mMaxDay = mMaxDateCalendar.get(Calendar.DAY_OF_MONTH);
			mMaxMonth = mMaxDateCalendar.get(Calendar.MONTH);
			mMaxYear = mMaxDateCalendar.get(Calendar.YEAR);
			// mData holds epoch seconds; multiplying by 1000 gives the milliseconds
			// PublicFunction's date helpers take, e.g. "86400" becomes 86400000.
			long birthday = PublicFunction.String2long(mData)*1000;
			mInitYear = PublicFunction.String2int(PublicFunction.getYear(birthday));
			mInitMonth = PublicFunction.String2int(PublicFunction.getMonth(birthday))-1;
			mInitDay = PublicFunction.String2int(PublicFunction.getDay(birthday));
			// Sets today's date on the calendars while keeping the time of day from getInstance.
			maxCalendar.set(currentYear, currentMonth, currentDay);
			currentCalendar.set(currentYear, currentMonth, currentDay);
			// DatePicker.setMaxDate and setMinDate exist only from API 11; on older versions the
			// listener's clamping is the only range check.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){//3.0版本后才支持
				mDatePicker.setMaxDate(maxCalendar.getTime().getTime());
				mDatePicker.setMinDate(minCalendar.getTime().getTime());
			}
				
			// Keeps mInit* equal to the shown date and pushes an out-of-range pick back to the
			// nearest bound.
			mDatePicker.init(mInitYear, mInitMonth, mInitDay, new DatePicker.OnDateChangedListener() {
				@ Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// One shared calendar is overwritten on each change so the pick can be
					// compared with the bounds.
					mCurrentDateCalendar.set(Calendar.YEAR, year);
					mCurrentDateCalendar.set(Calendar.MONTH, monthOfYear);
					mCurrentDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					if (mCurrentDateCalendar.after(mMaxDateCalendar)) {
						// Calendar.MONTH already yields 0-11, so this only guards the range
						// updateDate expects.
						if(mMaxMonth > 11){
							mMaxMonth = 11;
						}
						// The bound is applied only when the stored date differs from it, so once
						// clamped the picker is not updated again for the same bound.
						if ((mInitYear != mMaxYear) || (mInitMonth != mMaxMonth)|| (mInitDay != mMaxDay)) {
							mInitYear = mMaxYear;
							mInitMonth = mMaxMonth;
							mInitDay = mMaxDay;
							view.updateDate(mMaxYear, mMaxMonth, mMaxDay);
						}
					} else if (mCurrentDateCalendar.before(mMinDateCalendar)) {
						if(mMinMonth > 11){
							mMinMonth = 11;
						}
						if ((mInitYear != mMinYear) || (mInitMonth != mMinMonth)|| (mInitDay != mMinDay)) {
							mInitYear = mMinYear;
							mInitMonth = mMinMonth;
							mInitDay = mMinDay;
							view.updateDate(mMinYear, mMinMonth, mMinDay);
						}
					} else {
						mInitYear = year;
						mInitMonth = monthOfYear;
						mInitDay = dayOfMonth;
					}
				}
			});
		} else if (mEditType == 3){
			setContentView(R.layout.profile_edit_remark_layout);
			final View promptview = findViewById(R.id.profile_edit_remark_prompt);
			// The suggestion is shown only when it is non-empty and differs from the current
			// remark; "[%]" in the tip string is replaced with the suggested name.
			if(mRemarkPrompt != null && mRemarkPrompt.length() > 0 && !mRemarkPrompt.equals(mData)){
				findViewById(R.id.profile_edit_remark_prompt_set).setOnClickListener(this);
				TextView tips = (TextView)findViewById(R.id.profile_edit_remark_prompt_tips);
				tips.setText(getString(R.string.setremark_tips).replace("[%]", mRemarkPrompt));
				tips.setOnClickListener(this);
				promptview.setVisibility(View.VISIBLE);
			}else{
				promptview.setVisibility(View.GONE);
			}
			mRemarkClear = (ImageButton)findViewById(R.id.profile_edit_remark_clear);
			mRemarkEditText = (ContainsEmojiEditText) findViewById(R.id.profile_edit_remark_view);
			mRemarkEditText.setTextChangedListener(new TextWatcher() {
				@ Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@ Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@ Override
				public void afterTextChanged(Editable s) {
					if (s.length() > 0) {
						mRemarkClear.setVisibility(View.VISIBLE);
					} else {
						mRemarkClear.setVisibility(View.GONE);
					}
				}
			});
			
			mRemarkEditText.setText(mData);
			mRemarkEditText.setSelection(mRemarkEditText.getText().length());
			mRemarkClear.setOnClickListener(this);
		}else if(mEditType==4){
			setContentView(R.layout.profile_edit_signature_layout);
			mSignatureCountsText = getString(R.string.setsignature_tips);
			mSignatureCountsView = (TextView)findViewById(R.id.profile_edit_signature_count_view);
			mSignatureEditText=(EditText)findViewById(R.id.profile_edit_signature_view);
			mSignatureEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Replaces "[size]" in the tip string with the remaining count in black, e.g.
					// 25 characters give 5.
					String htmltext= "<font color=\"black\">"+(MAX_SIGNATURE_LENGTH-s.length())+"</font>";	
					mSignatureCountsView.setText(Html.fromHtml(mSignatureCountsText.replace("[size]", htmltext)));
				}
			});
			
			// setText triggers the watcher above, so the counter is filled in for the initial
			// signature.
			mSignatureEditText.setText(mData);
			mSignatureEditText.setSelection(mSignatureEditText.getText().length());
		}
		
	}

	/**
	 * Picks the action bar title for the edit type; an unknown type leaves the title unchanged.
	 */
	private void setTitle() {
		if (mEditType == 0) {
			getSupportActionBar().setTitle(R.string.profile_edit_name_title);
		} else if (mEditType == 1) {
			getSupportActionBar().setTitle(R.string.profile_edit_sex_title);
		} else if (mEditType == 2) {
			getSupportActionBar().setTitle(R.string.profile_edit_birthday_title);
		} else if (mEditType == 3){
			getSupportActionBar().setTitle(R.string.setremark);
		} else if(mEditType==4){
			getSupportActionBar().setTitle(R.string.setsignature);
		}
	}

	@ Override
	protected void onDestroy() {
		super.onDestroy();
		// Drawables loaded from one resource can share state unless mutated, so the alpha is
		// restored to full before leaving.
		if(mMenuItemIcon != null)
			mMenuItemIcon.setAlpha(255);
	}

	@ Override
	protected void onKeyBack() {
		finish();
	}

	@ Override
	protected void onGestureBack() {
	}

	@ Override
	protected void onHandleMessage(Message aMsg) {
	}

	@ Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The up button closes the keyboard and finishes without setting a result.
		if (item.getItemId() == android.R.id.home) {
			closeKeyboard();
			finish();
		} else if (item.getItemId() == R.id.next) {
			// A request is attempted only while a network connection is reported; otherwise a
			// toast appears and the screen stays open.
			if (HttpTools.isNetConnect()) {
				donext();
			} else {
				T.showLong(R.string.network_error);
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Reads the edited value for the current type; an unchanged value finishes without a result,
	 * otherwise the request method for that type is called.
	 */
	private void donext() {
		if (mEditType == 0) {
			// The trimmed name must not be empty; a name of only spaces is rejected with a toast.
			String namestr = mNameEditText.getText().toString().trim();
			if (namestr.length() > 0) {
				closeKeyboard();
				if (mData != null && mData.equals(namestr)) {
					finish();
				} else {
					editProfileName(namestr);
				}
			} else {
				T.showLong(R.string.profile_edit_name_not_null);
			}
		} else if (mEditType == 1) {
			boolean isNvChecked = mNvRadio.isChecked();
			boolean isNanChecked = mNanRadio.isChecked();
			if(isNvChecked == false && isNanChecked == false){
				T.showLong(R.string.profile_edit_sex_not_null);
			}else{
				// Sex is coded 2 for girl and 1 for boy, then compared with mData as a string.
				int sex = 2;
				if(isNanChecked){
					sex = 1;
				}
				if (mData != null && mData.equals(String.valueOf(sex))) {
					finish();
				} else {
					editProfileSex(sex);
				}
			}
		} else if (mEditType == 2) {
			try {
				// Example: 1990, month 4 and day 7 build "1990-5-7", which parses to local
				// midnight of 7 May 1990; dividing by 1000 gives epoch seconds. A ParseException
				// is only printed and the screen stays open.
				String bir = new StringBuilder(String.valueOf(mInitYear)).append(
						"-").append(mInitMonth + 1).append("-").append(mInitDay)
						.toString();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = sdf.parse(bir);
				long birthlong = date.getTime() / 1000;
				if (mData != null && mData.equals(String.valueOf(birthlong))) {
					finish();
				} else {
					editProfileBirthday(birthlong);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (mEditType == 3){
			// Unlike the name, an empty remark is allowed and is sent as is.
			String namestr = mRemarkEditText.getText().toString().trim();
			closeKeyboard();
			if (mData != null && mData.equals(namestr)) {
				finish();
			} else {
				setRemark(namestr);
			}
		} else if(mEditType==4){
			String namestr = mSignatureEditText.getText().toString().trim();
			closeKeyboard();
			if (mData != null && mData.equals(namestr)) {
				finish();
			} else {
				setSignature(namestr);
			}
		}

	}

	/**
	 * Sends the birthday in epoch seconds; on success the stored account birthday and the
	 * "birthday" result extra hold the server-returned value.
	 */
	private void editProfileBirthday(long brithday) {
		showLoadingProgressDialog(R.string.waiting);
		mCurrentRequestHandle = ApiUser.getInstance().editProfileBirthday(this, brithday, new OnEditProfileBirthdayListener() {

			@ Override
			public void onSuccess(long aBirthday) {
				AccountInfoStorage.getInstance().editBirthday(aBirthday);
				dismissProgressDialog();
				Intent i = new Intent();
				i.putExtra("type", mEditType);
				i.putExtra("birthday", aBirthday);
				setResult(Activity.RESULT_OK, i);
				finish();
			}

			@ Override
			public void onFailure(String aResponseCode) {
				dismissProgressDialog();
				T.showShort(UserProfileEditActivity.this,ErrorCode.getErrorStrResId(UserProfileEditActivity.this, aResponseCode));
			}
		});
	}

	@ Override
	public void onClick(View v) {
		// Clearing a field hides its clear button at once instead of waiting for the text watcher.
		if(v.getId() == R.id.profile_edit_name_clear){
			mNameEditText.setText(null);
			mNameClear.setVisibility(View.GONE);
		}else if(v.getId() == R.id.profile_edit_remark_clear){
			mRemarkEditText.setText(null);
			mRemarkClear.setVisibility(View.GONE);
		} else if(v.getId() == R.id.profile_edit_remark_prompt_set){
			View promptview = findViewById(R.id.profile_edit_remark_prompt);
			promptview.setVisibility(View.GONE);
			mRemarkEditText.setText(mRemarkPrompt);
		} else if(v.getId() == R.id.boy_tips || v.getId() == R.id.boy){
			mNanRadio.setChecked(true);
			mNvRadio.setChecked(false);
		} else if(v.getId() == R.id.girl_tips || v.getId() == R.id.girl){
			mNanRadio.setChecked(false);
			mNvRadio.setChecked(true);
		}
	}

	/**
	 * Sends the sex code; on success it is stored in the account data and returned as a string
	 * under "sex".
	 */
	private void editProfileSex(final int sex) {
		showLoadingProgressDialog(R.string.waiting);
		mCurrentRequestHandle = ApiUser.getInstance().editProfileSex(this, sex, new OnEditProfileSexListener() {

			@ Override
			public void onSuccess(int aSex) {
				dismissProgressDialog();
				AccountInfoStorage.getInstance().editSex(aSex);
				Intent i = new Intent();
				i.putExtra("type", mEditType);
				i.putExtra("sex", String.valueOf(aSex));
				setResult(Activity.RESULT_OK, i);
				finish();
			}

			@ Override
			public void onFailure(String aResponseCode) {
				dismissProgressDialog();
				T.showShort(UserProfileEditActivity.this,ErrorCode.getErrorStrResId(UserProfileEditActivity.this, aResponseCode));
			}
		});
	}
	
	/**
	 * Sends the remark for mUserID; on success it updates FriendInfoStorage, the cached friend
	 * entry, FriendProfileInfoStorage and the result intent, and on failure it shows the error
	 * text.
	 */
	private void setRemark(final String name) {
		showLoadingProgressDialog(R.string.now_edit_remark);
		mCurrentRequestHandle = ApiConfigure.getInstance().setRemark(this, mUserID, name,
				new OnSetRemarkLinstener() {
					@ Override
					public void onSuccess(String remarkpinyin) {
						dismissProgressDialog();
						FriendBase tFriendBase = FriendInfoStorage.getInstance().getFriendBase(mUserID);
						// For an empty remark the cached friend's display pinyin is passed to
						// storage when the friend is cached, and the remark pinyin otherwise.
						if(name == null || name.length() == 0){
							
							if(tFriendBase != null){
								tFriendBase.getBase().setRemark_name(name);
								tFriendBase.getBase().setRemark_pinyin(remarkpinyin);
								FriendInfoStorage.getInstance().editFriendRemarkName(mUserID,
										name, remarkpinyin, tFriendBase.getBase().getshowPinyin());
							}else{
								FriendInfoStorage.getInstance().editFriendRemarkName(mUserID,
										name, remarkpinyin, remarkpinyin);
							}
							// Clearing the reference skips the observer notification below, so
							// only a non-empty remark reaches FriendInfoObserver.
							tFriendBase = null;
							
						}else{
							FriendInfoStorage.getInstance().editFriendRemarkName(mUserID,
									name, remarkpinyin, remarkpinyin);
						}
	
						// For a non-empty remark the cached entry takes the new name and pinyin
						// before observers are told it changed.
						if(tFriendBase!=null){
							tFriendBase.getBase().setRemark_name(name);
							tFriendBase.getBase().setRemark_pinyin(remarkpinyin);
							FriendInfoObserver.getInstance().OnFriendChanged(tFriendBase);
						}
						
						FriendProfileInfoStorage.getInstance(UserProfileEditActivity.this).editFriendRemarkName(mUserID,name, remarkpinyin);
						Intent i = new Intent();
						i.putExtra("type", mEditType);
						i.putExtra("remarkname", name);
						setResult(Activity.RESULT_OK, i);
						finish();
					}

					@ Override
					public void onFailure(String aResponseCode) {
						dismissProgressDialog();
						T.showShort(UserProfileEditActivity.this,ErrorCode.getErrorStrResId(UserProfileEditActivity.this, aResponseCode));
					}
				});
	}

	/**
	 * The callback parameter shadows the method argument, so storage and the "signature" extra get
	 * the value the server returned.
	 */
	private void setSignature(final String aSignature) {
		showLoadingProgressDialog(R.string.waiting);
		mCurrentRequestHandle = ApiUser.getInstance().setSignature(this, aSignature, new OnSetSignatureListener() {
			@ Override
			public void onSuccess(String aSignature) {
				dismissProgressDialog();
				AccountInfoStorage.getInstance().editSignature(aSignature);
				Intent i = new Intent();
				i.putExtra("type", mEditType);
				i.putExtra("signature", aSignature);
				setResult(Activity.RESULT_OK, i);
				finish();
			}

			@ Override
			public void onFailure(String aResponseCode) {
				dismissProgressDialog();
				T.showShort(UserProfileEditActivity.this,ErrorCode.getErrorStrResId(UserProfileEditActivity.this, aResponseCode));
			}
		});
	}
	
	/**
	 * On success the name and pinyin returned by the server are stored and returned as "name" and
	 * "pinyin"; the dialog is dismissed only after the result is set.
	 */
	private void editProfileName(final String name) {
		showLoadingProgressDialog(R.string.editinfo);
		mCurrentRequestHandle = ApiUser.getInstance().editProfileName(this, name, new OnEditProfileNameListener() {
			@ Override
			public void onSuccess(String aName, String aNamePinyin) {
				AccountInfoStorage.getInstance().editName(aName, aNamePinyin);
				Intent i = new Intent();
				i.putExtra("type", mEditType);
				i.putExtra("name", aName);
				i.putExtra("pinyin", aNamePinyin);
				setResult(Activity.RESULT_OK, i);
				dismissProgressDialog();
				finish();
			}

			@ Override
			public void onFailure(String aResponseCode) {
				dismissProgressDialog();
				T.showShort(UserProfileEditActivity.this,ErrorCode.getErrorStrResId(UserProfileEditActivity.this, aResponseCode));
			}
		});
	}
	
}
