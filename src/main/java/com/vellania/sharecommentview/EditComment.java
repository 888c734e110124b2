/*
 * Lets the user add or edit a store's comment tag, with a choice of six background colours, or
 * edit the store's wifi name and password tag. onCreate reads the "wifi", "data" and "storeid"
 * intent extras to pick a mode, shows the matching layout and fills in the fields. Colour swatch
 * clicks keep three things in step: the background drawable, the color string that will be sent,
 * and the visible selection marker. The menu's finish item sends either editTag or editWifiTag
 * through ApiStore while a progress dialog shows. On success the returned tag goes back under
 * "data" with RESULT_OK; on failure an error toast appears; the screen closes either way.
 */
package com.vellania.sharecommentview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnEditTagListener;
import com.vellania.api.listener.OnEditWifiTagListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.StoreTags;
import com.vellania.model.StoreWifiTag;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

/**
 * Serves as click listener for the six swatches and as TextWatcher for the comment field, though
 * its three TextWatcher callbacks do nothing.
 */
public class EditComment extends BaseActivity implements View.OnClickListener,
	TextWatcher{
	private LinearLayout backLayout;
	private EditText comment;
	private ImageView one,two,three,four,five,six;
	/**
	 * Selection markers in swatch order 0–5; setbg makes at most one of them visible.
	 */
	private ImageView[] bg;
	/**
	 * Colour string sent with the comment: one of the six comment_color strings, or an existing
	 * tag's background copied unchanged.
	 */
	private String color;
	
	private View wifilayout,normallayout;
	private EditText wifiname;
	private EditText wifipwd;
	/**
	 * Falls back to -1 when the extra is missing and is passed unchanged to both API calls.
	 */
	private int storeid;
	/**
	 * Null means a new comment is being added; a non-null value supplies the id, text and colour
	 * to edit.
	 */
	private StoreTags mStoreTags = null;
	/**
	 * Must be non-null in wifi mode, because both onCreate and editWifiTag dereference it.
	 */
	private StoreWifiTag mStoreWifiTag = null;
	
	/**
	 * Selects the visible layout in onCreate and which API call the finish item makes.
	 */
	private boolean isEditwificomment = false;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().show();
		setContentView(R.layout.editcomment);
		// Views are looked up first because every branch below writes to them.
		initview();
		Intent intent = getIntent();
		isEditwificomment = intent.getBooleanExtra("wifi", false);
		if (isEditwificomment) {
			mStoreWifiTag = (StoreWifiTag) intent.getSerializableExtra("data");
		} else {
			mStoreTags = (StoreTags) intent.getSerializableExtra("data");
		}
		storeid = intent.getIntExtra("storeid", -1);
		if (isEditwificomment) {
			String twifi = mStoreWifiTag.getWifi();
			String twifipwd = mStoreWifiTag.getWifiPwd();
			// Null or blank values become the empty string, so the next check only needs to catch
			// empty values.
			if (twifi == null || twifi.trim().length() <= 0) {
				twifi = "";
			}
			if (twifipwd == null || twifipwd.trim().length() <= 0) {
				twifipwd = "";
			}
			
			// An empty name is prefilled from PublicFunction.getWifiName, and select-all on focus
			// lets the user replace it by just typing.
			if(twifi == null || twifi.length()==0){
				twifi = PublicFunction.getWifiName();
				wifiname.setSelectAllOnFocus(true);
			}
			wifipwd.setText(twifipwd);
			wifiname.setText(twifi);
			wifipwd.setOnEditorActionListener(mOnEditorActionListener);
			wifiname.setOnEditorActionListener(mOnEditorActionListener);
			normallayout.setVisibility(View.GONE);
			wifilayout.setVisibility(View.VISIBLE);
		} else {
			wifilayout.setVisibility(View.GONE);
			normallayout.setVisibility(View.VISIBLE);
			// Focus is requested 150 ms later through the view's message queue rather than
			// immediately.
			comment.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	comment.requestFocus();
	            }}, 150);
			comment.setOnEditorActionListener(mOnEditorActionListener);
			if (mStoreTags == null) {
				getSupportActionBar().setTitle(R.string.add_comment);
				// Picks a random starting colour; for example a random value of 14 gives index 2,
				// the third colour, for both the background and the color string.
				int index = PublicFunction.getRandom() % 6;
				setEditTagColor(index);
				color = getColorByIndex(index);
			} else {
				// The stored colour is kept even if it matches none of the six; getColorIndex then
				// returns 0, so the first swatch is shown while the original string is still sent.
				color = mStoreTags.getBackground();
				getSupportActionBar().setTitle(R.string.edit_comment);
				int index = getColorIndex(color);
				setEditTagColor(index);
				comment.setText(mStoreTags.getContent());
			}
		}
	}
	/**
	 * Maps a colour string to its swatch index 0–5; an unmatched string maps to 0, and a null
	 * string throws NullPointerException on equals.
	 */
	private int getColorIndex(String aColor){
		int ret = 0;
		if (aColor.equals(getString(R.string.comment_color_one))) {		
			ret = 0;
		} else if (aColor.equals(getString(R.string.comment_color_two))) {		
			ret = 1;
		} else if (aColor.equals(getString(R.string.comment_color_three))) {		
			ret = 2;
		} else if (aColor.equals(getString(R.string.comment_color_four))) {		
			ret = 3;
		} else if (aColor.equals(getString(R.string.comment_color_five))) {		
			ret = 4;
		} else if (aColor.equals(getString(R.string.comment_color_six))) {		
			ret = 5;
		}
		return ret;
	}
	/**
	 * Sets the background drawable and the selection marker together; an index outside 0–5 leaves
	 * the background unchanged and hides every marker.
	 */
	private void setEditTagColor(int aColorIndex) {
		if(aColorIndex == 0) {
			backLayout.setBackgroundResource(R.drawable.backcolor_one);
		} else if(aColorIndex == 1) {
			backLayout.setBackgroundResource(R.drawable.backcolor_two);
		} else if(aColorIndex == 2) {
			backLayout.setBackgroundResource(R.drawable.backcolor_three);
		} else if(aColorIndex == 3) {
			backLayout.setBackgroundResource(R.drawable.backcolor_four);
		} else if(aColorIndex == 4) {
			backLayout.setBackgroundResource(R.drawable.backcolor_five);
		} else if(aColorIndex == 5) {
			backLayout.setBackgroundResource(R.drawable.backcolor_six);
		}
		setbg(aColorIndex);
	}
	/**
	 * Inverse of getColorIndex; any index outside 0–5 falls back to comment_color_one.
	 */
	private String getColorByIndex(int aIndex) {
		String ret = getString(R.string.comment_color_one);
		if (aIndex == 0) {
			ret = getString(R.string.comment_color_one);
		} else if (1 == aIndex){
			ret = getString(R.string.comment_color_two);
		} else if (2 == aIndex){
			ret = getString(R.string.comment_color_three);
		} else if (3 == aIndex){
			ret = getString(R.string.comment_color_four);
		} else if (4 == aIndex){
			ret = getString(R.string.comment_color_five);
		} else if (5 == aIndex){
			ret = getString(R.string.comment_color_six);
		}
		return ret;
	}
	private void initview(){
		wifilayout = findViewById(R.id.wifi_comment);
		wifiname = (EditText)findViewById(R.id.wifiname);
		wifipwd = (EditText)findViewById(R.id.wifipwd);
		normallayout = findViewById(R.id.normal_comment);
		backLayout = (LinearLayout)findViewById(R.id.color_back);
		comment = (EditText)findViewById(R.id.comment);
		one = (ImageView)findViewById(R.id.color_one);
		two = (ImageView)findViewById(R.id.color_two);
		three = (ImageView)findViewById(R.id.color_three);
		four = (ImageView)findViewById(R.id.color_four);
		five = (ImageView)findViewById(R.id.color_five);
		six = (ImageView)findViewById(R.id.color_six);
		// Marker order must match the index order used by setbg, setEditTagColor, getColorByIndex
		// and onClick.
		bg = new ImageView[6];
		bg[0] = (ImageView)findViewById(R.id.color_one_bg);
		bg[1] = (ImageView)findViewById(R.id.color_two_bg);
		bg[2] = (ImageView)findViewById(R.id.color_three_bg);
		bg[3] = (ImageView)findViewById(R.id.color_four_bg);
		bg[4] = (ImageView)findViewById(R.id.color_five_bg);
		bg[5] = (ImageView)findViewById(R.id.color_six_bg);
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		four.setOnClickListener(this);
		five.setOnClickListener(this);
		six.setOnClickListener(this);
		comment.addTextChangedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each branch repeats setEditTagColor's steps and also updates color, so the value sent
		// always matches the tapped swatch.
		if(v.getId()==R.id.color_one){
			backLayout.setBackgroundResource(R.drawable.backcolor_one);
			color = getResources().getString(R.string.comment_color_one);
			setbg(0);
		}
		else if(v.getId()==R.id.color_two){
			backLayout.setBackgroundResource(R.drawable.backcolor_two);
			color = getResources().getString(R.string.comment_color_two);
			setbg(1);
		}
		else if(v.getId()==R.id.color_three){
			backLayout.setBackgroundResource(R.drawable.backcolor_three);
			color = getResources().getString(R.string.comment_color_three);
			setbg(2);
		}
		else if(v.getId()==R.id.color_four){
			backLayout.setBackgroundResource(R.drawable.backcolor_four);
			color = getResources().getString(R.string.comment_color_four);
			setbg(3);
		}
		else if(v.getId()==R.id.color_five){
			backLayout.setBackgroundResource(R.drawable.backcolor_five);
			color = getResources().getString(R.string.comment_color_five);
			setbg(4);
		}
		else if(v.getId()==R.id.color_six){
			backLayout.setBackgroundResource(R.drawable.backcolor_six);
			color = getResources().getString(R.string.comment_color_six);
			setbg(5);
		}
	}
	/**
	 * Shows only the marker at index and hides the rest, so an out-of-range index hides them all.
	 */
	private void setbg(int index){
		for(int i=0;i<bg.length;i++){
			if(i==index)
				bg[i].setVisibility(View.VISIBLE);
			else bg[i].setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	boolean result = true;
	switch (item.getItemId()) {
		case android.R.id.home:
			onKeyBack();
			break;
		// In comment mode an existing tag passes its numeric id as a string, and a new comment
		// passes a null id.
		case (R.id.next):
			if (isEditwificomment) {
				editWifiTag();
			} else {
				if (mStoreTags != null) {
					edittag(mStoreTags.getId()+"");
				} else {
					edittag(null);
				}
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
	return result;
		
	}	

	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onKeyBack() {
		finish();
	}

	@Override
	protected void onGestureBack() {
		finish();
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addshop, menu);
		// Reuses the addshop menu and retitles its next item to the finish label.
		menu.findItem(R.id.next).setTitle(R.string.finish);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	// Swallows the Enter key so the fields stay single-line
	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Consumes only key events whose key code is Enter; editor actions that arrive with a
			// null event are not consumed.
			return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		}
	};
	private void edittag(String id){
		// Content is trimmed before sending, so text made only of whitespace counts as empty and
		// gives the toast at the bottom instead of a request.
		String sendcontent = comment.getText().toString().trim();
		if(sendcontent !=null && sendcontent.length() > 0){
			showLoadingProgressDialog(R.string.waiting);
			// The request handle is stored in the inherited mCurrentRequestHandle field.
			mCurrentRequestHandle=ApiStore.getInstance().editTag(this, storeid, id, sendcontent,
					color, new OnEditTagListener() {
						@Override
						public void onFailure(String aResponseCode) {
							BFLOG.e("editTag", "onFailure:" + aResponseCode);
							T.showShort(EditComment.this, ErrorCode.getErrorStr(EditComment.this, aResponseCode));
							dismissProgressDialog();
							finish();
						}
						@Override
						public void onSuccess(StoreTags aStoreTags) {
							BFLOG.e("editTag", "onSuccess:" + aStoreTags.getId());
							Bundle myBundle = new Bundle();
							myBundle.putSerializable("data", aStoreTags);
							EditComment.this.setResult(Activity.RESULT_OK, new Intent().putExtras(myBundle));
							dismissProgressDialog();						
							finish();
						}
					});
		}else{
			T.showLong(R.string.edit_comment_is_null);
		}
	}
	private void editWifiTag(){
		// Unlike edittag, nothing is checked for emptiness here; trimmed name and password are
		// sent even when empty, with the id of the tag passed in.
		showLoadingProgressDialog(R.string.waiting);
		mCurrentRequestHandle=ApiStore.getInstance().editWifiTag(this, storeid, mStoreWifiTag.getId(),wifiname.getText().toString().trim(),wifipwd.getText().toString().trim(),
				new OnEditWifiTagListener() {
					
					@Override
					public void onSuccess(StoreWifiTag aStoreWifiTag) {
						BFLOG.e("editTag", "onSuccess:" + aStoreWifiTag.getId());
						Bundle myBundle = new Bundle();
						myBundle.putSerializable("data", aStoreWifiTag);
						EditComment.this.setResult(Activity.RESULT_OK, new Intent().putExtras(myBundle));
						dismissProgressDialog();						
						finish();
					}
					
					@Override
					public void onFailure(String aResponseCode) {
						BFLOG.e("editTag", "onFailure:" + aResponseCode);
						T.showShort(EditComment.this, ErrorCode.getErrorStr(EditComment.this, aResponseCode));
						dismissProgressDialog();
						finish();
					}
				});
	}
	

}
