/*
 * Collects a store name, either by picking from a list of candidate names or by typing one, for
 * one of two host activities. Under EditStoreActivity the candidates and current name come from
 * the activity, and the chosen name is sent to the server through editname; on success the local
 * store record is updated and the activity finishes with the new StoreDetail. Under
 * AddShopActivity, setData must supply the candidates, current name and target fragment before the
 * view is created, and the chosen name is handed to that fragment with no request. The field sn
 * links a list pick to later text edits and to donext.
 */
package com.midatra.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.adapter.EditShopNameAdapter;
import com.vellania.api.ApiStore;
import com.vellania.api.listener.OnEditStoreNameListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.StoreDetail;
import com.vellania.model.StoreNames;
import com.vellania.model.UserBase;
import com.vellania.model.UserInfo;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

public class EditStoreNameFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, TextWatcher {
	private ListView bookmarklist;
	private View shopname_tips;
	private EditShopNameAdapter adapter;
	/**
	 * Candidate names shown by the adapter; onItemClick indexes it directly by list position, so
	 * it must be the same array passed to adapter.setStoreNames.
	 */
	private StoreNames[] list;
	/**
	 * 输入正确store name
	 */
	private EditText shopnameedit;
	private TextView next;
	/**
	 * Suggestion picked from the list, or null; afterTextChanged clears it as soon as the typed
	 * text no longer matches its name.
	 */
	private StoreNames sn;
	private String mCurrentName = null;
	private RelativeLayout rel;
	/**
	 * Receives the chosen StoreNames in add mode; may be null, in which case the choice is simply
	 * dropped.
	 */
	private AddShopConfirmStoreBaseFragment mAddShopConfirmStoreBaseFragment = null;
	private ImageButton mClearSearchBtn = null;

	/**
	 * Reloads names and text through initdata; needs the adapter and views, so it only works once
	 * onCreateView has run.
	 */
	public void newDataNotify() {
		this.initdata();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the framework never calls onCreateOptionsMenu, and the finish/confirm
		// action would not appear.
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sn = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater
				.inflate(R.layout.addshoptwo, container, false);
		if (getBaseActivity() instanceof EditStoreActivity) {
			this.setTitle(R.string.input_store_name);
		} else {
			this.setTitle(R.string.confirm_edit_store_name);
		}
		this.initview();
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initdata needs the adapter built in initview, so it runs here rather than in onCreate;
		// listeners are attached afterwards, so the setText calls in initdata do not reach
		// onTextChanged or afterTextChanged.
		this.initdata();
		this.initMonitor();
		shopnameedit.requestFocus();
		// Places the caret after the prefilled name.
		shopnameedit.setSelection(shopnameedit.getText().length());
	}

	private void initview() {
		next = (TextView) mRootView.findViewById(R.id.edit_shopname_byself);
		rel = (RelativeLayout) mRootView.findViewById(R.id.rel);
		next.setVisibility(View.GONE);
		rel.setVisibility(View.VISIBLE);
		shopname_tips = mRootView.findViewById(R.id.shopname_tips);
		bookmarklist = (ListView) mRootView.findViewById(R.id.bookmarklist);
		shopnameedit = (EditText) mRootView.findViewById(R.id.shopnameedit);

		InputMethodManager imm = (InputMethodManager) MyApplication.context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it open.
		imm.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		shopnameedit.setFocusable(true);
		shopnameedit.setFocusableInTouchMode(true);
		shopnameedit.requestFocus();

		mClearSearchBtn = (ImageButton) mRootView
				.findViewById(R.id.ib_clear_text);
		adapter = new EditShopNameAdapter(this);
		bookmarklist.setAdapter(adapter);
		// Starts empty; initdata fills in the current name afterwards.
		shopnameedit.setText(null);
	}

	private void initdata() {
		if (getBaseActivity() instanceof EditStoreActivity) {
			list = ((EditStoreActivity) getBaseActivity()).getaStoreNames();
			adapter.setStoreNames(list);
			StoreDetail sd = ((EditStoreActivity) getBaseActivity())
					.getCurrentStoreInfo();
			// StoreDetail holds its name as a StoreNames object, so the plain string is one level
			// deeper.
			mCurrentName = sd.getName().getName();
			shopnameedit.setText(mCurrentName);
			shopnameedit.setSelectAllOnFocus(true);
		} else if (getBaseActivity() instanceof AddShopActivity) {
			// Uses the list and name stored by setData; if setData was not called both are null,
			// leaving the field empty and the list hidden.
			adapter.setStoreNames(list);
			shopnameedit.setText(mCurrentName);
			shopnameedit.setSelectAllOnFocus(true);
		}
		// The tips header and list are shown only when there is at least one candidate.
		if (list != null && list.length > 0) {
			shopname_tips.setVisibility(View.VISIBLE);
			bookmarklist.setVisibility(View.VISIBLE);
		} else {
			shopname_tips.setVisibility(View.GONE);
			bookmarklist.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.next) {
				next.setVisibility(View.GONE);
				rel.setVisibility(View.VISIBLE);
			} else if (v.getId() == R.id.ib_clear_text) {
				// Clearing the text also triggers onTextChanged, which keeps the button hidden for
				// the empty field.
				shopnameedit.setText("");
				mClearSearchBtn.setVisibility(View.GONE);
			}
		}
	};

	private void initMonitor() {
		next.setOnClickListener(mOnClickListener);
		bookmarklist.setOnItemClickListener(this);
		shopnameedit.addTextChangedListener(this);
		mClearSearchBtn.setOnClickListener(mOnClickListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		sn = list[position];
		shopnameedit.setText(sn.getName());
		adapter.setSelectedIndex(position);
		if (getBaseActivity() instanceof EditStoreActivity) {
			StoreDetail sd = ((EditStoreActivity) getBaseActivity())
					.getCurrentStoreInfo();
			// In edit mode a pick is submitted at once, crediting the suggestion's original author
			// and passing false so the author is kept on success.
			editname(sd.getId(), sn.getName(), sn.getAuthor().getUser_id(),
					false);
		} else if (getBaseActivity() instanceof AddShopActivity) {
			if (mAddShopConfirmStoreBaseFragment != null) {
				mAddShopConfirmStoreBaseFragment.setStoreName(sn);
			}
			// In add mode a pick just returns to the confirm fragment.
			back();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button is visible only while the field holds at least one character.
		if (s.length() < 1) {
			mClearSearchBtn.setVisibility(View.GONE);
		} else {
			mClearSearchBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example: pick "Cafe A", then type "Cafe AB"; the names differ, so the highlight is
		// removed (index -1) and sn becomes null. Typing back to "Cafe A" does not restore the
		// selection.
		if (sn != null && !sn.getName().equals(s.toString())) {
			adapter.setSelectedIndex(-1);
			sn = null;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (getBaseActivity() instanceof EditStoreActivity) {
			inflater.inflate(R.menu.addshop, menu);
			// Both modes use the same menu; only the title of the next item changes.
			menu.findItem(R.id.next).setTitle(R.string.finish);
		} else {
			inflater.inflate(R.menu.addshop, menu);
			menu.findItem(R.id.next).setTitle(R.string.confirm);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == android.R.id.home) {
			back();
		} else if (item.getItemId() == R.id.next) {
			donext();
		} else {
			ret = super.onOptionsItemSelected(item);
		}

		return ret;
	}

	/**
	 * Called by the add flow before the view exists; initdata reads these values later.
	 */
	public void setData(
			AddShopConfirmStoreBaseFragment aAddShopConfirmStoreBaseFragment,
			String aCurrentName, StoreNames[] aStoreNames) {
		mAddShopConfirmStoreBaseFragment = aAddShopConfirmStoreBaseFragment;
		list = aStoreNames;
		mCurrentName = aCurrentName;
	}

	private void donext() {
		// Trimmed, so a whitespace-only entry counts as empty and triggers the prompt below.
		String newname = shopnameedit.getText().toString().trim();
		if (newname.length() > 0) {
			if (getBaseActivity() instanceof EditStoreActivity) {
				StoreDetail sd = ((EditStoreActivity) getBaseActivity())
						.getCurrentStoreInfo();
				// An unchanged suggestion keeps its author and passes false; any other text is
				// credited to the current user and passes true, so the author is replaced on
				// success.
				if (sn != null && sn.getName().equals(newname))
					editname(sd.getId(), sn.getName(), sn.getAuthor()
							.getUser_id(), false);
				else
					editname(sd.getId(), newname, PublicFunction.getUserId(),
							true);
			} else if (getBaseActivity() instanceof AddShopActivity) {
				StoreNames tStoreNames;
				if (sn != null && sn.getName().equals(newname))
					tStoreNames = sn;
				else {
					// A typed name in add mode becomes a new StoreNames holding only the name and
					// the current time.
					tStoreNames = new StoreNames();
					tStoreNames.setAddtime(PublicFunction.getNow());
					tStoreNames.setName(newname);
				}
				if (mAddShopConfirmStoreBaseFragment != null) {
					mAddShopConfirmStoreBaseFragment.setStoreName(tStoreNames);
				}
				back();
			}
		} else {
			T.showShort(getActivity(),
					getActivity().getString(R.string.inputstorename));
		}
	}

	private void editname(int storeid, final String name, String userid,
			final boolean aNewCreateName) {
		// The progress dialog is dismissed in both callbacks below.
		showLoadingProgressDialog(getBaseActivity().getResources().getString(
				R.string.upload_store_name));
		mCurrentRequestHandle = ApiStore.getInstance().editStoreName(
				getBaseActivity(), storeid, name, userid,
				new OnEditStoreNameListener() {

					@Override
					public void onSuccess(String aNewName,
							String aNewNamePinyin, String aAuthorID) {
						BFLOG.e("editStoreName", "onSuccess");
						// Only the edit host is handled on success; in any other host the progress
						// dialog stays up.
						if (EditStoreNameFragment.this.getBaseActivity() instanceof EditStoreActivity) {
							EditStoreActivity ma = ((EditStoreActivity) EditStoreNameFragment.this
									.getBaseActivity());
							StoreDetail sd = ma.getCurrentStoreInfo();
							// The local store record takes the name and pinyin returned by the
							// server, not the submitted text.
							StoreInfoStorage.getInstance().editStoreName(
									sd.getId(), aNewName, aNewNamePinyin,
									PublicFunction.getUserId());

							StoreNames names = sd.getName();
							names.setAddtime(PublicFunction.getNow());
							names.setName(aNewName);
							names.setName_pinyin(aNewNamePinyin);
							// Only a newly typed name gets the signed-in account as its author; a
							// picked suggestion keeps its own.
							if (aNewCreateName) {
								UserInfo user = AccountInfoStorage
										.getInstance().getUserInfo();
								UserBase userBase = new UserBase();
								userBase.setUser_id(user.getUser_id());
								userBase.setHead(user.getHead());
								userBase.setName(user.getName());
								names.setAuthor(userBase);
							}
							sd.setName(names);
							ma.setCurrentStoreInfo(sd);
							Bundle extras = new Bundle();
							// The updated StoreDetail is returned to the caller under the key
							// "store".
							extras.putSerializable("store", sd);
							ma.setResult(Activity.RESULT_OK, new Intent()
									.putExtras(extras));
							ma.finish();
							dismissProgressDialog();
						}
					}

					@Override
					public void onFailure(String aResponseCode) {
						// On failure the fragment stays open, so the user can edit the name and
						// try again.
						T.showLong(
								getActivity(),
								ErrorCode.getErrorStr(getActivity(),
										aResponseCode));
						dismissProgressDialog();
					}

				});
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	@Override
	public void back() {
		if (getBaseActivity() instanceof EditStoreActivity) {
			// Leaving edit mode returns RESULT_OK with empty extras, so there is no "store" entry,
			// unlike the success path.
			Bundle extras = new Bundle();
			getBaseActivity().setResult(Activity.RESULT_OK,
					new Intent().putExtras(extras));
			getBaseActivity().finish();
		} else if (getBaseActivity() instanceof AddShopActivity) {
			((AddShopActivity) getBaseActivity())
					.showAddShopConfirmStoreBaseFragment();
		}
		// Runs for either host.
		closeKeyboard();
	}
}
