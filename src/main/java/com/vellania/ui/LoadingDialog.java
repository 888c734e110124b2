/*
 * A modal loading dialog that shows one line of text, ignores touches outside its window, and
 * closes on the back key only when the constructor was given true. Its text can be set from a
 * string or a string resource id.
 */
package com.vellania.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.midatra.main.R;

public class LoadingDialog extends Dialog {

	/**
	 * Looked up once in the constructor; the null checks in the setters guard against the layout
	 * lacking this id.
	 */
	private TextView mLoadingTextView = null;
	private boolean mCancel = false;

	public LoadingDialog(Context context, boolean aCancel) {
		super(context, R.style.loadingdialog);
		setContentView(R.layout.loading_dialog);
		setCanceledOnTouchOutside(false);
		mCancel = aCancel;
		mLoadingTextView = (TextView) findViewById(R.id.loading_dialog_tv);
	}

	public void setLoadingDialogText(String aDialogText) {
		if (mLoadingTextView != null) {
			mLoadingTextView.setText(aDialogText);
		}
	}

	public void setLoadingDialogText(int aDialogTextResId) {
		if (mLoadingTextView != null) {
			mLoadingTextView.setText(aDialogTextResId);
		}
	}

	@Override
	public void onBackPressed() {
		// When cancelling is off, back presses are swallowed, so the dialog stays until code
		// dismisses it.
		if (mCancel) {
			super.onBackPressed();
			cancel();
		}
	}

}
