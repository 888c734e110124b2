/*
 * Lets the user choose where to send a share passed in the "data" extra: an existing recent
 * session, one friend, or a new group dialog made from several friends. Each choice ends in
 * goBack, which opens NewRecommendStoreActivity for result with a userid or a dialogid plus the
 * share info. When that screen returns RESULT_OK, this activity also returns RESULT_OK and
 * finishes. The session list mDataArrays is filled by initView, shown by the adapter, and gets new
 * group sessions prepended by the dialog-creation callback.
 */
package com.vellania.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.midatra.friend.FriendUtils;
import com.midatra.main.R;
import com.midatra.store.recommend.NewRecommendStoreActivity;
import com.vellania.api.ApiIm;
import com.vellania.api.listener.OnCreateDialogListener;
import com.vellania.chat.ChatSessionAdapter;
import com.vellania.database.chat.ChatMultiSessionDetailInfoStorage;
import com.vellania.database.chat.ChatSessionInfoStorage;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.DialogDetailBase;
import com.vellania.model.FriendBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.PublicFunction;
import com.vellania.util.T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RecentDialogActivity extends BaseActivity implements AdapterView.OnItemClickListener ,View.OnClickListener{
	//用代码跳转到选择好友界面，并在onActivityResult时接收返回值下一步处理指令
	private final static int REQUESTCODE_SELECT_FRIENDS = 100;
	/**
	 * Request code for the recommend screen; onActivityResult passes its RESULT_OK back to this
	 * activity's caller.
	 */
	private final static int REQUESTCODE_SHOW_RECOMMEND = 101;
	private ListView mListView = null;
	private View mEmptyView = null;
	private ChatSessionAdapter mAdapter;
	/**
	 * Backing list of mAdapter, changed in place so the adapter shows additions after
	 * notifyDataSetChanged.
	 */
	private List<ChatSessionInfo> mDataArrays = new ArrayList<ChatSessionInfo>();
	/**
	 * Share payload from the launching intent; stays null when the intent has no extras, and
	 * goBack forwards it unchanged.
	 */
	private ChatShareInfo mChatShareInfo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_dialogs_activity);
		getSupportActionBar().setTitle(R.string.dialog_select_title);
		Bundle t = getIntent().getExtras();
		if (t!= null) {
			// getSerializable returns null when the bundle has no "data" key, so mChatShareInfo
			// can still be null here.
			mChatShareInfo = (ChatShareInfo) t.getSerializable("data");
			
		}
		
		
		initView();

	}
	@Override
	protected void onKeyBack() {
		finish();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:				//返回上一个界面
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
			
		}
		return ret;
	}
	@Override
	protected void onGestureBack() {
		finish();
	}
	@Override
	protected void onHandleMessage(Message aMsg) {

	}

	/**
	 * Copies every recent session from storage into mDataArrays; a null result from storage leaves
	 * the list empty and the empty view shown.
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.listview_dialog_sesstion);
		mEmptyView = findViewById(R.id.chat_dialog_list_empty);
		mListView.setOnItemClickListener(this);
		
		findViewById(R.id.tv_createDialog).setOnClickListener(this);
		
		ChatSessionInfo[] list = ChatSessionInfoStorage.getInstance()
				.getAllRecentSession();
		if (list != null) {
			for (ChatSessionInfo item : list) {
				mDataArrays.add(item);
			}
		}
		mAdapter = new ChatSessionAdapter(mDataArrays);
		mListView.setAdapter(mAdapter);
		// The empty view is visible only while there are no sessions; createMutilSession hides it
		// when it adds the first one.
		mEmptyView.setVisibility(mDataArrays.size() > 0 ? View.GONE : View.VISIBLE);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		itemClick(position);
	}
	
	/**
	 * Out-of-range positions are ignored. A SINGLE session puts its session id into userid, and
	 * any other type puts it into dialogid, leaving the other one empty: for example, a single
	 * session "42" calls goBack("42", "").
	 */
	private void itemClick(int position){
		if (position >= 0 && position < mDataArrays.size()) {
			ChatSessionInfo entity = mDataArrays.get(position);
			String userid="";
			String dialogid="";
			if (entity.getType() == ChatSessionInfo.SESSIONTYPE.SINGLE) {
				userid = entity.getSessionid();
			}else{
				dialogid = entity.getSessionid();
			}
			goBack(userid,dialogid);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_createDialog) {
			// The chosen friends are read back in onActivityResult from
			// FriendUtils.getSelectFriend(), not from the returned Intent.
			FriendUtils.selectMultiFriend(this,null,REQUESTCODE_SELECT_FRIENDS);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// For friend selection the result code is not checked; only the contents of the selection
		// list decide what happens.
		if (REQUESTCODE_SELECT_FRIENDS == requestCode) {
		
			if (!FriendUtils.getSelectFriend().isEmpty()) {
				
				// One friend opens a direct chat with their user id; two or more friends first
				// create a group dialog on the server.
				if (FriendUtils.getSelectFriend().size() == 1) {
					FriendBase t = FriendUtils.getSelectFriend().get(0);
					goBack(t.getBase().getUser_id(),"");
				}else if(FriendUtils.getSelectFriend().size() >1){
					JSONArray userids = new JSONArray();
					for (FriendBase t : FriendUtils.getSelectFriend()) {
						userids.put(t.getBase().getUser_id());
					}
					createMutilSession(userids);
				}
				
				
				
				return;
			}
		}else if (REQUESTCODE_SHOW_RECOMMEND == requestCode) {
			// Only RESULT_OK is passed back; any other result leaves this list open for another
			// pick.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}			
		}
	}
	
	/**
	 * Shows a progress dialog and asks the server to create a dialog for the given user ids. On
	 * success it caches the dialog detail, builds a MULTI session and navigates on. On failure it
	 * shows the error text, hides the progress dialog and stays on this screen.
	 */
	private void createMutilSession(JSONArray userids){
		showLoadingProgressDialog(R.string.waiting);
		ApiIm.getInstance().createDialog(this, userids, new OnCreateDialogListener() {
			
			@Override
			public void onSuccess(DialogDetailBase aDialogInfo) {
			
				// Checked before anything is inserted, so that an already stored session for this
				// dialog id is not added twice; -1 is the "not stored" case.
				long recordid = ChatSessionInfoStorage.getInstance().isSessionExsit(String.valueOf(aDialogInfo.getBase().getId()),
						ChatSessionInfo.SESSIONTYPE.MULTI);
								
				ChatMultiSessionDetailInfoStorage.getInstance().setDialogDetailBase(aDialogInfo);
				ChatSessionInfo t = new ChatSessionInfo();
				t.setAvatarid(aDialogInfo.getBase().getLogo());
				t.setSessionid(String.valueOf(aDialogInfo.getBase().getId()));
				t.setStatus(ChatSessionInfo.SESSIONSTATUS.SUCCESS);
				t.setTime(PublicFunction.getCurrentTime());
				// The title falls back to remarksubject when subject is null or empty.
				if (aDialogInfo.getBase().getSubject() != null && aDialogInfo.getBase().getSubject().length() > 0) {
					t.setTitle(aDialogInfo.getBase().getSubject());
				}else{
					t.setTitle(aDialogInfo.getBase().getRemarksubject());
				}
				
				t.setType(ChatSessionInfo.SESSIONTYPE.MULTI);
		
				// Only a new session is saved, given the record id returned by storage, and put at
				// the top of the list. An existing one is left alone, but both cases go on to
				// goBack.
				if (recordid == -1) {
					recordid = ChatSessionInfoStorage.getInstance().setChatSessionInfo(t);
					t.setRecordid(recordid);
					mDataArrays.add(0, t);
					if (mEmptyView.getVisibility() == View.VISIBLE) {
						mEmptyView.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
				}
				dismissProgressDialog();
				// A group target is sent as dialogid, with an empty userid.
				goBack("", String.valueOf(aDialogInfo.getBase().getId()));
			}
			
			@Override
			public void onFailure(String aResponseCode) {
				T.showLong(RecentDialogActivity.this, ErrorCode.getErrorStr(RecentDialogActivity.this, aResponseCode));
				dismissProgressDialog();
			}
		});
	}
	
	/**
	 * Each caller here fills only one of userid and dialogid and leaves the other empty. The share
	 * info goes on under the same "data" key this activity read it from.
	 */
	private void goBack(String userid,String dialogid){
		Intent i= new Intent(this,NewRecommendStoreActivity.class);
		i.putExtra("userid", userid);
		i.putExtra("dialogid", dialogid);
		i.putExtra("data", mChatShareInfo);
		startActivityForResult(i,REQUESTCODE_SHOW_RECOMMEND);
	}
	
}
