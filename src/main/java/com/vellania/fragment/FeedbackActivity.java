/*
 * Screen for sending a free-text opinion: the user types into an EditText and submits with the
 * action-bar menu item. Non-empty trimmed text goes to ApiConfigure.feedback while a progress
 * dialog shows. On both success and failure the listener shows a toast, dismisses the dialog and
 * finishes the activity. Home, the back key and the back gesture simply finish.
 */
package com.vellania.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.midatra.main.R;
import com.vellania.api.ApiConfigure;
import com.vellania.api.listener.OnFeedbackListener;
import com.vellania.foodcardcase.BaseActivity;
import com.vellania.util.BFLOG;
import com.vellania.util.ErrorCode;
import com.vellania.util.T;

public class FeedbackActivity extends BaseActivity {
	private EditText	mFeedbackView;
	
	
	@Override
	@SuppressLint("NewApi") 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.opinionlayout);
        getSupportActionBar().show();
        getSupportActionBar().setTitle(R.string.opiniontext);
        mFeedbackView = (EditText) findViewById(R.id.feedback_content_et);
        // Passes the field to BaseActivity.updateKeyboardStatus, the same call
        // BaseFragment.openKeyboard makes.
        this.updateKeyboardStatus(mFeedbackView);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.feedback_topright_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean tRetVal = true;
		if (item.getItemId() == android.R.id.home) {
			closeKeyboard();
			finish();
		} else if (item.getItemId() == R.id.feedback_menu_finish) {
			closeKeyboard();
			String sendcontent = mFeedbackView.getText().toString().trim();
			// Text is trimmed first, so whitespace-only input counts as empty and only shows the
			// prompt toast.
			if (sendcontent.length() > 0) {
				feedback(sendcontent);
			} else {
				T.showShort(this, this.getResources().getString(R.string.input_opiniontext));
			}
		} else {
			tRetVal = super.onOptionsItemSelected(item);
		}
		return tRetVal;
	}
	
	private void feedback(String content) {
		showLoadingProgressDialog(R.string.waiting);
		// The returned handle is kept in the inherited mCurrentRequestHandle.
		mCurrentRequestHandle = ApiConfigure.getInstance().feedback(this, content, new OnFeedbackListener() {
			@Override
			public void onSuccess() {
				BFLOG.e("feedback", "onSuccess");
				T.showLong(R.string.opiniontext_thanks);
				FeedbackActivity.this.dismissProgressDialog();
				FeedbackActivity.this.finish();
			}
			
			@Override
			public void onFailure(String aResponseCode) {
				BFLOG.e("feedback", "onFailure:" + aResponseCode);
				// The '@' in the senderror string is replaced with the text ErrorCode.getErrorStr
				// returns for the response code.
				T.showShort(FeedbackActivity.this, FeedbackActivity.this.getResources().getString(R.string.senderror).replace("@", ErrorCode.getErrorStr(FeedbackActivity.this, aResponseCode)));
				FeedbackActivity.this.dismissProgressDialog();
				// The activity closes on failure too, so the typed text is not kept for another
				// attempt.
				FeedbackActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onKeyBack() {
		finish();
	}


	@Override
	protected void onGestureBack() {
		finish();
	}
	
	@Override
	protected void onHandleMessage(Message aMsg) {
		
	}
}
