/*
 * Runs a full-screen local search whose mode comes from the intent's type extra: stores
 * (optionally limited by belong), friends, or contact friends. The query field lives in the menu's
 * action view and is wired up in onCreateOptionsMenu. Each text change in afterTextChanged runs
 * the matching storage search, hands the new cursor to the SearchAdapter, and toggles the list and
 * the empty view. The cursor field tracks the cursor last given to the adapter; onItemClick reads
 * it by position to open a store or profile, and onDestroy closes it.
 */
package com.vellania.search;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.friend.homepage.UserProfileUtils;
import com.midatra.main.R;
import com.midatra.store.StoreUtils;
import com.vellania.adapter.SearchAdapter;
import com.vellania.database.friend.ContactFriendsInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.database.store.StoreInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.ContactFriend;
import com.vellania.model.SearchUserBase;

public class SearchableActivity extends BaseActivity implements
		TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView search;
	private Cursor cursor;
	private EditText message;
	private ImageButton ib_clear_text;
	private View search_bg;
	private SearchAdapter adapter = null;
	/**
	 * Holds one of the SearchableUtils constants. onCreate replaces this default with the intent
	 * extra, or with -1 when the extra is missing, in which case no search branch runs.
	 */
	private int type = SearchableUtils.SEARCHSTOREANDFRIEND;
	/**
	 * Passed only to the store search, together with the query.
	 */
	private String belong = null;
	private View emptyView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_search);
		
		getSupportActionBar().setTitle(null);
		getSupportActionBar().show();

		// 查找结果列表
		search = (ListView) findViewById(R.id.search_list);
		// The result list stays hidden until a search returns rows.
		search.setVisibility(View.GONE);
		// 蒙层
		search_bg = findViewById(R.id.search_list_bg);
		// 查找全为空时，显示的蒙层
		emptyView = findViewById(R.id.empty_view );

		// 点击蒙层的监听：退出当前页面
		search_bg.setOnClickListener(this);
		search.setOnItemClickListener(this);
		// The adapter starts on an unfiltered store query whatever the type; because the list is
		// hidden, these rows are never seen before typing.
		cursor = StoreInfoStorage.getInstance().searchData("", null);
		adapter = new SearchAdapter(this, cursor);
		search.setAdapter(adapter);
		
		type = getIntent().getIntExtra("type", -1);
		belong = getIntent().getStringExtra("belong");
		// The adapter is told the mode so it can bind rows for that kind of cursor.
		adapter.setType(type);
		
		// Hidden at start. Only the message text differs by mode, and an unknown type leaves the
		// text unchanged.
		emptyView.setVisibility( View.GONE );
		if (type == SearchableUtils.SEARCHSTOREANDFRIEND) {
			((TextView)emptyView.findViewById(R.id.empty_view_txt)).setText( R.string.nostore_search );
		} else if (type == SearchableUtils.SEARCHFRIEND) {
			((TextView)emptyView.findViewById(R.id.empty_view_txt)).setText( R.string.friend_search_empty );
		} else if (type == SearchableUtils.SEARCH_CONTACT_FRIEND) {
			((TextView)emptyView.findViewById(R.id.empty_view_txt)).setText( R.string.friend_search_empty );
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 读取被点击的那一行
		cursor.moveToPosition(position);
		// The position is used directly as the cursor row, which holds only while cursor is the
		// one the adapter shows.
		if (type == SearchableUtils.SEARCHSTOREANDFRIEND) {
			// 跳转的商户id
			StoreUtils.showStoreDetailView(this, cursor.getInt(cursor
					.getColumnIndex("store_id")),cursor.getString(
							cursor.getColumnIndex("belong_to_userid")));
		} else if (type == SearchableUtils.SEARCHFRIEND) {
			// 跳转到的好友Userid
			UserProfileUtils.showUserProfile(this,cursor.getString(
					cursor.getColumnIndex("id")));
		} else if (type == SearchableUtils.SEARCH_CONTACT_FRIEND) {
			String contactid = cursor.getString(
					cursor.getColumnIndex("id"));
			
			ContactFriend tContactFriend = ContactFriendsInfoStorage.
					getInstance().getContactFriend(contactid);
			// A contact id with no stored ContactFriend is ignored.
			if(tContactFriend != null){
				if(tContactFriend.getType() == 0){
					// type 为 0 时, 按通讯录里的姓名和号码构造资料来显示
					SearchUserBase tSearchUserBase = new SearchUserBase();
					tSearchUserBase.setType(0);
					tSearchUserBase.setKeytype(2);
					tSearchUserBase.setName(tContactFriend.getName());
					tSearchUserBase.setNumber(tContactFriend.getPhone());
					UserProfileUtils.showUserProfile(this,tSearchUserBase);
				}else{
					// Any other type opens the profile of the user linked to the contact.
					UserProfileUtils.showUserProfile(this,tContactFriend.getBase().getUser_id());
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.searchmenu, menu);
		View searchlayout = menu.findItem(R.id.search).getActionView();
		// message and ib_clear_text exist only after the menu is inflated, so afterTextChanged
		// cannot fire before this method has run.
		message = (EditText) searchlayout.findViewById(R.id.message);

		message.setFocusable(true);
		message.setFocusableInTouchMode(true);
		message.requestFocus();

		ib_clear_text = (ImageButton) searchlayout
				.findViewById(R.id.ib_clear_text);
		ib_clear_text.setOnClickListener(this);
		// The listener is registered after ib_clear_text is found, because afterTextChanged uses
		// it.
		message.addTextChangedListener(this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			closeKeyboard();
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any non-empty text runs a search. Clearing the text to empty, as ib_clear_text does,
		// drops the cursor from the adapter and hides both the clear button and the empty view.
		if (s.length() > 0) {
			ib_clear_text.setVisibility(View.VISIBLE);
			if (type == SearchableUtils.SEARCHSTOREANDFRIEND) {
				// 查询商户
				cursor = StoreInfoStorage.getInstance().searchData(s.toString(),
						belong);
				// List visibility follows the cursor's row count, and a null cursor hides the
				// list.
				if (cursor != null && cursor.getCount() > 0) {
					search.setVisibility(View.VISIBLE);
				} else {
					search.setVisibility(View.GONE);
				}
				// The field is reassigned before the cursor is handed over, so onItemClick and
				// onDestroy see the current results.
				adapter.changeCursor(cursor);
			} else if (type == SearchableUtils.SEARCHFRIEND) {
				// 查询好友
				cursor = FriendInfoStorage.getInstance().searchData(s.toString());
				if (cursor != null && cursor.getCount() > 0) {
					search.setVisibility(View.VISIBLE);
				} else {
					search.setVisibility(View.GONE);
				}
				adapter.changeCursor(cursor);
			} else if (type == SearchableUtils.SEARCH_CONTACT_FRIEND) {
				cursor = ContactFriendsInfoStorage.getInstance().searchData(s.toString());
				if (cursor != null && cursor.getCount() > 0) {
					search.setVisibility(View.VISIBLE);
				} else {
					search.setVisibility(View.GONE);
				}
				adapter.changeCursor(cursor);
			}
			// 搜索为空时，显示相应的文字提示：没有找到好友或者商户
			if( adapter.getCount() == 0 ){
				emptyView.setVisibility( View.VISIBLE );
			}else{
				emptyView.setVisibility( View.GONE );
			}
		} else {
			adapter.changeCursor(null);
			ib_clear_text.setVisibility(View.GONE);
			
			emptyView.setVisibility( View.GONE );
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
	protected void onDestroy() {
		super.onDestroy();
		// Only the most recently assigned cursor is closed here.
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel) {
			finish();
		} else if (v.getId() == R.id.ib_clear_text) {
			// Setting empty text triggers afterTextChanged, which resets the results.
			message.setText("");
		} else if (v.getId() == R.id.search_list_bg) {
			finish();
		}
	}

	@Override
	protected void onKeyBack() {
		// The back key and the back gesture both just close the search.
		finish();
	}

	/**
	 * This activity does nothing with handler messages.
	 */
	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}

	@Override
	protected void onGestureBack() {
		finish();
	}
}
