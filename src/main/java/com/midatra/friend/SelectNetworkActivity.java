/*
 * Lets the user search network images by keyword and pick one to crop, then passes the crop result
 * back to the caller. A search starts from the "search" intent extra or from the search button.
 * search() records the keyword, shows a progress dialog only for a first page, and asks ApiStore
 * for images, which it feeds into the grid adapter. When scrolling reaches the end,
 * AutoLoadListener calls firstreach, which requests the next page using the adapter's last offset
 * and the last searched keyword. A RESULT_OK crop result is handed back with setResult before the
 * activity finishes.
 */
package com.midatra.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnGetNetImagesListListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.image.ImageUtils;
import com.vellania.model.NetImageBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

public class SelectNetworkActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, View.OnTouchListener {

	private static final int REQUESTCODE_CROPIMAGE_ID = 1;
	private NetworkImageAdapter imageAdapter;
	private GridView gridview;
	/**
	 * Follows the edit text as the user types and is what the search button submits.
	 */
	private String keyword;
	/**
	 * The keyword last sent to the API, which paging reuses, so text typed but not yet searched
	 * does not change the page stream.
	 */
	private String searchedKeyword;
	private ImageButton mCleanBtn;
	private TextView mSearchBtn;
	private EditText mSearchKeyEditText;
	private RelativeLayout noDataTip;
	private View searchlayout = null;

	private AutoLoadListener.AutoLoadCallBack callBack = new AutoLoadListener.AutoLoadCallBack() {

		@Override
		public void firstreach() {
			// The progress dialog doubles as a busy flag: while a first-page search shows it,
			// paging requests from the scroll listener are skipped.
			if (!isProgressDialogShowing()) {
				search(searchedKeyword, imageAdapter.getLastOffset());
			}

		}

		@Override
		public void secondreach() {
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long id) {
			NetImageBase netimagebase = (NetImageBase) adapter
					.getItemAtPosition(position);
			// The crop screen reports back through onActivityResult under
			// REQUESTCODE_CROPIMAGE_ID.
			ImageUtils.StartCropNetworkImage(SelectNetworkActivity.this,
					netimagebase, REQUESTCODE_CROPIMAGE_ID);
		}
	};

	@Override
	protected void onKeyBack() {
		closeKeyboard();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful crop for this request ends the screen; a cancelled crop leaves the
		// user on the grid to choose again.
		if (requestCode == REQUESTCODE_CROPIMAGE_ID
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			closeKeyboard();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_network_layout);
		getSupportActionBar().setTitle(getString(R.string.search_image));
		initView();
		initData();
	}

	private void initView() {
		imageAdapter = new NetworkImageAdapter(this);
		gridview = (GridView) findViewById(R.id.gridview);

		searchlayout = findViewById(R.id.searchlayout);
		searchlayout.setOnTouchListener(this);

		gridview.setAdapter(imageAdapter);
		gridview.setOnTouchListener(this);

		gridview.setOnItemClickListener(mItemClickListener);
		// search btn
		mCleanBtn = (ImageButton) findViewById(R.id.ib_clear_text);
		mCleanBtn.setOnClickListener(this);
		mSearchBtn = (TextView) findViewById(R.id.search);
		mSearchBtn.setOnClickListener(this);
		mSearchKeyEditText = (EditText) findViewById(R.id.message);
		mSearchKeyEditText.addTextChangedListener(this);

		noDataTip = (RelativeLayout) findViewById(R.id.error);
		AutoLoadListener autoLoadListener = new AutoLoadListener(callBack);
		gridview.setOnScrollListener(autoLoadListener);

	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// When the extra is present but empty, nothing is searched and the keyboard is not raised;
		// the keyboard opens only when there is no "search" key.
		if (bundle != null && bundle.containsKey("search")) {
			keyword = bundle.getString("search");
			if (keyword != null && keyword.length() > 0) {
				mSearchKeyEditText.setText(keyword);
				mSearchKeyEditText.setSelection(keyword.length());
				search(keyword, "");
			}
		} else {
			updateKeyboardStatus(mSearchKeyEditText);
		}
	}

	private void search(String aContent,String offset) {
		searchedKeyword = aContent;
		// A null, empty or "0" offset means a first page, and only that shows the blocking dialog.
		// For example, search(keyword, "") from the button shows it, while firstreach passes the
		// adapter's last offset and loads quietly.
		if (offset == null || offset.equals("0") || offset.length() == 0) {
			showLoadingProgressDialog(R.string.waiting);
		}

		ApiStore.getInstance().getNetImages(this, aContent, offset,
				new OnGetNetImagesListListener() {
					@Override
					public void onSuccess(NetImageBase[] aNetImageBase) {
						if (aNetImageBase != null && aNetImageBase.length > 0) {
							imageAdapter.setData(aNetImageBase);
							noDataTip.setVisibility(View.GONE);
							gridview.setVisibility(View.VISIBLE);
						}
						// An empty response keeps the items already shown, so the no-data tip
						// appears only when the adapter holds nothing, never after an empty later
						// page.
						if (imageAdapter.getCount() == 0) {
							noDataTip.setVisibility(View.VISIBLE);
							gridview.setVisibility(View.GONE);
						}
						mSearchKeyEditText.clearFocus();
						dismissProgressDialog();
					}

					@Override
					public void onFailure(String aResponseCode) {
						T.showLong(SelectNetworkActivity.this,
								ErrorCode.getErrorStr(
										SelectNetworkActivity.this,
										aResponseCode));
						dismissProgressDialog();
					}
				});
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The search button is shown only while the field has text, and keyword becomes "" when it
		// is cleared.
		if (s.length() > 0) {
			keyword = s.toString();
			mSearchBtn.setVisibility(View.VISIBLE);
		} else {
			mSearchBtn.setVisibility(View.GONE);
			keyword = "";
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.search) {
			// Clears the grid before a new search so the old keyword's results disappear; with an
			// empty keyword the grid is only emptied and no request is sent.
			imageAdapter.setData(null);
			if (keyword != null && keyword.length() > 0) {
				search(keyword, "");
			}
			mSearchKeyEditText.clearFocus();
			closeKeyboard();
		} else if (view.getId() == R.id.ib_clear_text) {
			mSearchKeyEditText.setText("");
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.searchlayout) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mSearchKeyEditText.requestFocus();
				updateKeyboardStatus(mSearchKeyEditText);
			}
		} else if (v.getId() == R.id.gridview) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mSearchKeyEditText.clearFocus();
				closeKeyboard();
			}
		}
		// Returning false lets the grid still scroll and receive item clicks after the keyboard
		// handling.
		return false;
	}

	@Override
	protected void onGestureBack() {
		
	}
}
