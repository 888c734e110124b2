package com.midatra.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.AccountInfo;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener
{

	private TextView add_friends_search;

	private TextView add_friends_search_my_num;

	private View add_friends_from_contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getSupportActionBar().show();
		getSupportActionBar().setTitle(R.string.addfriend);

		setContentView(R.layout.add_friend_layout);

		initview();

		initdata();

		initMonitor();
	}

	private void initview()
	{
		add_friends_search = (TextView)findViewById(R.id.add_friends_search);

		add_friends_search_my_num = (TextView)findViewById(R.id.add_friends_search_my_num);
		
		add_friends_from_contacts = findViewById(R.id.add_friends_from_contacts);

	}

	private void initdata()
	{
		AccountInfo tAccountInfo = AccountInfoStorage.getInstance().getAccountInfo();
		add_friends_search_my_num.setText(getString(R.string.add_friend_my_num) + tAccountInfo.getUserinfo().getUser_num());

	}

	private void initMonitor()
	{
		add_friends_search.setOnClickListener(this);
		add_friends_from_contacts.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem)
	{
		boolean result = true;
		switch (aItem.getItemId())
		{
		case android.R.id.home:
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(aItem);
			break;
		}
		return result;
	}

	@Override
	protected void onHandleMessage(Message aMsg)
	{
	}

	@Override
	protected void onKeyBack()
	{
		finish();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.add_friends_search)
		{
			// 搜索好友
			Intent i = new Intent(this, SearchFriendsActivity.class);
			startActivity(i);
		}
		else if (v.getId() == R.id.add_friends_from_contacts)
		{
			// 搜索系统好友
			Intent i = new Intent(this, SystemContactFriendsActivity.class);
			startActivity(i);
		}

	}

	@Override
	protected void onGestureBack()
	{
		finish();
	}

}
