package com.midatra.store;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.midatra.main.R;
import com.midatra.store.recommend.RecommendUtils;
import com.vellania.chat.MessageController;
import com.vellania.database.store.FriendsStoreInfoUtils;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.FriendBase;
import com.vellania.model.StoreBase;
import com.vellania.util.VellaniaDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 从我收藏的店铺中选择。结果放在静态的 mSelects 里（取消时为空）；调用方先清空 mUnSelects（不可选的店铺 id），
 * 推荐时先设置 mRecommendUser。
 * SINGLE_ABOUT：分享所在的店，也可选其他地点（SelectOutStroreActivity，结果 id、address 原样返回）；
 * SINGLE_VCARD：选一家；SINGLE_VCARD_FOR_DATE：选一家约饭，接着打开约饭分享；MULTY_VCARD：多选；
 * RECOMMEND：选一家推荐给好友（再选好友），有 mRecommendUser 时多选并直接发给他。
 */
public class SelectStoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public enum STORESELECT_TYPE {
		SINGLE_ABOUT, SINGLE_VCARD, SINGLE_VCARD_FOR_DATE, MULTY_VCARD, RECOMMEND
	}

	public static List<Integer> mUnSelects = new ArrayList<Integer>();
	public static List<StoreBase> mSelects = new ArrayList<StoreBase>();
	public static FriendBase mRecommendUser = null;

	private static final int REQUESTCODE_OUTSTORE = 1;
	private static final int REQUESTCODE_CHATDATE = 2;
	private STORESELECT_TYPE mMode = STORESELECT_TYPE.SINGLE_VCARD;
	private boolean mMultiMode = false;
	private ListView mListView = null;
	private List<StoreBase> mStores = new ArrayList<StoreBase>();
	private StoreAdapter mStoreAdapter = new StoreAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_store_layout);
		getSupportActionBar().setTitle(R.string.store_select_title);
		getSupportActionBar().show();
		mSelects.clear();
		if (getIntent().hasExtra("mode")) {
			mMode = (STORESELECT_TYPE) getIntent().getSerializableExtra("mode");
		}
		mMultiMode = mMode == STORESELECT_TYPE.MULTY_VCARD || (mMode == STORESELECT_TYPE.RECOMMEND && mRecommendUser != null);
		StoreBase[] tStores = StoreInfoStorage.getInstance().getMyStores(FriendsStoreInfoUtils.FriendsStoreInfoOrderBy.A_Z);
		if (tStores != null) {
			for (StoreBase t : tStores) {
				if (!mUnSelects.contains(t.getId())) {
					mStores.add(t);
				}
			}
		}
		mListView = (ListView) findViewById(R.id.select_store_list);
		if (mMode == STORESELECT_TYPE.SINGLE_ABOUT) {
			mListView.addHeaderView(View.inflate(this, R.layout.select_store_other_place, null));
		}
		mListView.setEmptyView(findViewById(R.id.select_store_empty));
		mListView.setAdapter(mStoreAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mMultiMode) {
			getMenuInflater().inflate(R.menu.addshop, menu);
			MenuItem tItem = menu.findItem(R.id.next);
			tItem.setIcon(R.drawable.general_title_button_sure);
			tItem.setTitle(null);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			cancelSelect();
		} else if (item.getItemId() == R.id.next) {
			selectFinish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int aPosition, long id) {
		int tPosition = aPosition - mListView.getHeaderViewsCount();
		if (tPosition < 0) {
			startActivityForResult(new Intent(this, SelectOutStroreActivity.class), REQUESTCODE_OUTSTORE);
		} else if (tPosition < mStores.size()) {
			StoreBase t = mStores.get(tPosition);
			if (mMultiMode) {
				if (!mSelects.remove(t)) {
					mSelects.add(t);
				}
				mStoreAdapter.notifyDataSetChanged();
			} else {
				mSelects.clear();
				mSelects.add(t);
				selectFinish();
			}
		}
	}

	private void selectFinish() {
		if (mSelects.isEmpty()) {
			cancelSelect();
		} else if (mRecommendUser != null) {
			showRecommendDialog();
		} else if (mMode == STORESELECT_TYPE.RECOMMEND) {
			RecommendUtils.recommend2Friends(this, mSelects.get(0));
			finish();
		} else if (mMode == STORESELECT_TYPE.SINGLE_VCARD_FOR_DATE) {
			StoreUtils.showStoreChatDateView(this, getString(R.string.goto_chat_ask), mSelects.get(0), REQUESTCODE_CHATDATE);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	/** 把选中的店铺名片连同一句话发给 mRecommendUser */
	private void showRecommendDialog() {
		final EditText tTextView = new EditText(this);
		tTextView.setHint(R.string.recommend_store_defaulttext);
		VellaniaDialog tDialog = new VellaniaDialog(this);
		tDialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
		tDialog.setVellaniaDialogTitle(R.string.recommend_store_dialog_title);
		tDialog.setVellaniaDialogView(tTextView);
		tDialog.setOnVellaniaDialogClick(new VellaniaDialog.OnVellaniaDialogClick() {
			@Override
			public void OnRightClick(Dialog aDialog) {
				aDialog.dismiss();
				String tText = tTextView.getText().toString().trim();
				if (tText.length() == 0) {
					tText = getString(R.string.recommend_store_defaulttext);
				}
				MessageController.getInstance(SelectStoreActivity.this).recommandFoodcard2Friend(
						mSelects.toArray(new StoreBase[mSelects.size()]), new FriendBase[] { mRecommendUser }, tText);
				setResult(RESULT_OK);
				finish();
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
		tDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_OUTSTORE && data != null) {
			mSelects.clear();
			setResult(RESULT_OK, data);
			finish();
		} else if (requestCode == REQUESTCODE_CHATDATE) {
			setResult(resultCode);
			finish();
		}
	}

	private void cancelSelect() {
		mSelects.clear();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRecommendUser = null;
	}

	@Override
	protected void onHandleMessage(Message aMsg) {
	}

	@Override
	protected void onKeyBack() {
		cancelSelect();
	}

	@Override
	protected void onGestureBack() {
		cancelSelect();
	}

	private class StoreAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mStores.size();
		}

		@Override
		public StoreBase getItem(int position) {
			return mStores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SelectStoreActivity.this, R.layout.select_store_listitem, null);
			}
			StoreBase t = mStores.get(position);
			FrameLayout tVcardView = (FrameLayout) convertView.findViewById(R.id.select_store_item_vcard);
			if (tVcardView.getChildCount() == 0) {
				tVcardView.addView(StoreUtils.getStoreVcardNoTagView(SelectStoreActivity.this, t, true));
			} else {
				StoreUtils.updateStoreVcardNoTagView(tVcardView.getChildAt(0), t);
			}
			CheckBox tCheckBox = (CheckBox) convertView.findViewById(R.id.select_store_item_check);
			tCheckBox.setVisibility(mMultiMode ? View.VISIBLE : View.GONE);
			tCheckBox.setChecked(mSelects.contains(t));
			return convertView;
		}
	}
}
