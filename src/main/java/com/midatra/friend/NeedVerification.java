/*
 * Lets the user write a note and send a friend request that needs verification to the user named
 * by the friendid extra, then reports the outcome to the caller. The note starts as a prefix plus
 * the current user's name, and the clear button shows only while the note has text. A send from
 * the menu or the relative view goes through sendmessage. Its callbacks set RESULT_OK with either
 * sendsuccess or addfriend plus friendid, then finish. On failure the screen stays open for
 * another try.
 */
package com.midatra.friend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.midatra.main.R;
import com.vellania.api.ApiFriends;
import com.vellania.api.listener.OnSendRequestListener;
import com.vellania.database.account.AccountInfoStorage;
import com.vellania.database.friend.FriendInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.FriendBase;
import com.vellania.model.UserInfo;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

public class NeedVerification extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private EditText note;
	private ImageButton cancel;
	private String friendid;
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendneedverification);
		getSupportActionBar().show();
		getSupportActionBar().setTitle(
				getResources().getString(R.string.addfriend));
		friendid=getIntent().getStringExtra("friendid");
		note = (EditText) findViewById(R.id.yanzheng);
		UserInfo tInfo = AccountInfoStorage.getInstance().getUserInfo();
		// Prefilled, so the note is non-empty from the start and a send works without typing.
		note.setText(getString(R.string.addfriend_prefix) + tInfo.getName());
		cancel = (ImageButton) findViewById(R.id.ib_clear_text);
		cancel.setOnClickListener(this);
		note.addTextChangedListener(this);
		updateKeyboardStatus(note);
	}

	@Override
	protected void onKeyBack() {
		closeKeyboard();
		finish();
	}

	/**
	 * Reuses the addshop menu and retitles its next item to finish; that item sends the note.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.addshop, menu);
		menu.findItem(R.id.next).setTitle(R.string.finish);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			closeKeyboard();
			finish();
		} else if (item.getItemId() == R.id.next) {
			// This path trims before checking and sends the trimmed text, as onClick does.
			// A note of only spaces therefore passes neither.
			if (note.getText().toString().trim().length() > 0) {
				closeKeyboard();
				sendmessage(friendid, note.getText().toString().trim());
			} else {
				T.showShort(this, R.string.yz_notnull);
			}
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.relative) {
			if (note.getText().toString().trim().length() > 0) {
				closeKeyboard();
				sendmessage(friendid, note
						.getText().toString().trim());
			} else {
				T.showShort(this, R.string.yz_notnull);
			}
		}else if(id==R.id.ib_clear_text){
			note.setText("");
		}
	}

	/**
	 * Closes any progress dialog when the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		dismissProgressDialog();
	}

	/**
	 * Shows a progress dialog and keeps the request handle in mCurrentRequestHandle. onSuccess,
	 * onNeedVerify and onVerifyHaveSend return sendsuccess, which the caller shows as a pending
	 * request. onAlreadyFriend and onAddSuccess return addfriend, which the caller shows as a
	 * friend.
	 */
	private void sendmessage(final String friendid, final String message) {
		showLoadingProgressDialog(R.string.yz_msg_sending);
		mCurrentRequestHandle = ApiFriends.getInstance().sendRequest(this,
				friendid, message,0, new OnSendRequestListener() {

					@Override
					public void onSuccess() {
						T.showLong(R.string.yz_success);
						Intent i = new Intent();
						i.putExtra("sendsuccess", true);
						i.putExtra("friendid", friendid);
						setResult(RESULT_OK, i);
						finish();
					}

					@Override
					public void onFailure(String aResponseCode) {
						BFLOG.e("sendRequest", "onFailure:" + aResponseCode);
						T.showLong(
								NeedVerification.this,
								ErrorCode.getErrorStr(NeedVerification.this,
										aResponseCode));
						// Failure only removes the progress dialog and keeps the typed note, so
						// the user can send again.
						NeedVerification.this.dismissProgressDialog();
					}

					@Override
					public void onNeedVerify() {
						BFLOG.e("sendRequest", "onNeedVerify");
						Intent i = new Intent();
						i.putExtra("sendsuccess", true);
						i.putExtra("friendid", friendid);
						setResult(RESULT_OK, i);
						finish();
					}

					@Override
					public void onVerifyHaveSend() {
						T.showLong(R.string.yz_success);
						Intent i = new Intent();
						i.putExtra("sendsuccess", true);
						i.putExtra("friendid", friendid);
						setResult(RESULT_OK, i);
						finish();
					}

					@Override
					public void onAlreadyFriend() {
						Intent i = new Intent();
						i.putExtra("addfriend", true);
						i.putExtra("friendid", friendid);
						setResult(RESULT_OK, i);
						BFLOG.e("sendRequest", "onAlreadyFriend");
						finish();
					}

					@Override
					public void onAddSuccess(FriendBase friendBase) {
						// Saves the new friend locally before returning, since the caller only
						// retypes the row.
						FriendInfoStorage.getInstance().setFriendBaseInfo(
								friendBase, true);
						Intent i = new Intent();
						i.putExtra("addfriend", true);
						i.putExtra("friendid", friendid);
						setResult(RESULT_OK, i);
						finish();
					}
				});
	}

	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Hides the clear button when the note becomes empty, including after the button clears the
	 * note itself.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(s.length()>0)
			cancel.setVisibility(View.VISIBLE);
		else
			cancel.setVisibility(View.GONE);
	}
	@Override
	protected void onGestureBack() {
		finish();
	}
}
