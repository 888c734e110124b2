/*
 * Shows a screen for renaming a group dialog, pre-filled with its current subject.
 * setChatSessionInfo must be called before the view is created, because onViewCreated reads the
 * subject from mDialogDetailBase. The menu's edit action passes the trimmed text to editName.
 * editName rejects empty text, skips the server when the name is unchanged, and otherwise calls
 * ApiIm.setDialogSubject while a progress dialog is shown. On success the in-memory models,
 * ChatMultiSessionDetailInfoStorage and ChatMessageObserver listeners all get the new subject, and
 * the screen returns to ChatActivity's settings view.
 */
package com.vellania.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.midatra.main.R;
import com.vellania.api.ApiIm;
import com.vellania.api.listener.OnDialogSubjectListener;
import com.vellania.database.chat.ChatMultiSessionDetailInfoStorage;
import com.vellania.fragment.BaseFragment;
import com.vellania.model.ChatSessionInfo;
import com.vellania.model.DialogDetailBase;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

public class ChatNameEditFragment extends BaseFragment
{
    private ChatSessionInfo 	mChatSessionInfo 	= null;
    private DialogDetailBase	mDialogDetailBase	= null;
    private EditText		    mEditNameView	    = null;
	
	/**
	 * The body is empty, so any message delivered to this handler is dropped.
	 */
	@Override
	protected void onHandleMessage(Message aMsg)
	{
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.chat_name_edit_title);
	}

	/**
	 * Both arguments must be non-null before the view is created and before any save:
	 * onViewCreated, editName and back all dereference them.
	 */
	public void setChatSessionInfo(ChatSessionInfo aChatSessionInfo, DialogDetailBase aDialogDetailBase){
		mChatSessionInfo	= aChatSessionInfo;
		mDialogDetailBase	= aDialogDetailBase;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with no parent and keeps the view in the inherited mRootView, which
		// onViewCreated then searches.
		mRootView = View.inflate(getBaseActivity(), R.layout.chat_editname_view, null);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mEditNameView = (EditText)mRootView.findViewById(R.id.chat_name_edittext);
		// Pre-fills the current subject, and select-all-on-focus means the first key typed
		// replaces the whole name.
		mEditNameView.setText(mDialogDetailBase.getBase().getSubject());
		mEditNameView.setSelectAllOnFocus(true);
		mEditNameView.requestFocus();
		// The field takes focus first, so the keyboard opened here is attached to it.
		openKeyboard(mEditNameView);
	}

    /**
     * Casts the host to ChatActivity, so this fragment can only be shown inside that activity.
     */
    @Override
    public void back()
    {
    	closeKeyboard();
        ((ChatActivity)getBaseActivity()).showSetting(mChatSessionInfo, mDialogDetailBase);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {                
        inflater.inflate(R.menu.chat_editname_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays true for the two items handled here, and only other items fall through to the base
        // class.
        boolean aCmd = true;
        
        if (item.getItemId() == R.id.action_edit_name)
        {
        	closeKeyboard();
        	// Trimming means input of only spaces becomes "" and is rejected, and " Team " is
        	// compared and sent as "Team".
        	editName(mEditNameView.getText().toString().trim());
        }
        else if (item.getItemId() == android.R.id.home)
        {
        	back();
        }
        else
        {
            aCmd = super.onOptionsItemSelected(item);
        }
        
        return aCmd;
    }
    
    private void editName(String aNewName){
        if(aNewName == null || aNewName.length() <= 0){
            T.showLong(R.string.chat_name_not_null);
            return;
        }
    	
    	// The comparison is case-sensitive: if the current subject is "Team", then "Team" returns
    	// without a network call, but "team" is sent to the server.
    	if(aNewName == null || aNewName.equals(mDialogDetailBase.getBase().getSubject())){
    		back();
    		return;
    	}

    	// Every path from here dismisses this dialog, in either callback.
    	showLoadingProgressDialog(R.string.waiting);
    	ApiIm.getInstance().setDialogSubject(getBaseActivity(), mDialogDetailBase.getBase().getId(), aNewName, new OnDialogSubjectListener(){

			@Override
			public void onSuccess(String aDialogSubject) {
				// Stores the subject returned by the server rather than aNewName, so local state
				// matches what the server accepted.
				mDialogDetailBase.getBase().setSubject(aDialogSubject);
				mChatSessionInfo.setTitle(aDialogSubject);
				
				// Storage and listeners are updated before back runs, so the settings screen and
				// other views already carry the new name when it is shown.
				ChatMultiSessionDetailInfoStorage.getInstance().updateDialogName(mDialogDetailBase.getBase().getId(), aDialogSubject);
				ChatMessageObserver.getInstance().OnNameChanged(mDialogDetailBase.getBase().getId(), aDialogSubject);

				dismissProgressDialog();
				back();
			}

			@Override
			public void onFailure(String aResponseCode) {
				// The response code goes through ErrorCode.getErrorStr, and the fragment stays
				// open with the typed name so the user can try again.
				T.showLong(getBaseActivity(), ErrorCode.getErrorStr(getBaseActivity(), aResponseCode));
				dismissProgressDialog();
			}
    	});
    }
}
