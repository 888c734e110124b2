/*
 * Dialog that shows the progress of sending a share and switches between a sending panel, an error
 * panel and a success panel, passing button taps to an OnSendingListener. It opens in the sending
 * state; the caller sets the image and progress, then calls setSendingSuccess or setSendingError,
 * and the resend button returns it to the sending state. Cancelling the dialog drops the listener,
 * so taps after that reach no callback.
 */
package com.vellania.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.model.ShareBase;

public class SendingDialog extends Dialog implements
		DialogInterface.OnCancelListener {

	/**
	 * Callbacks for the dialog's buttons: the two share targets, resend, closing while sending
	 * goes on in the background, and closing after success.
	 */
	public static interface OnSendingListener {
		public void OnShareWeixinClick(ShareBase aShareBase, String aPath, int aShareId, String aTitle);

		public void OnShareCircleClick(ShareBase aShareBase, String aPath, int aShareId, String aTitle);

		public void OnReSendingClick();

		public void OnBackgroundSendingClick();

		public void OnSendingFinish();
	}

	private TextView tv_progress;
	
	private View sending_layout;
	private View sending_error_layout;
	private View sending_success_layout;
	private ImageView iv_sending_image;
	private ImageView iv_sending_image2;
	
	private TextView close;
	private View close1;
	
	private OnSendingListener listener;
	
	public SendingDialog(Context context) {
		super(context, R.style.friendoudialog);
		setContentView(R.layout.share_success_dialog);
		
		sending_layout = findViewById(R.id.sending_layout);
		tv_progress = (TextView) findViewById(R.id.progress);
		sending_error_layout = findViewById(R.id.sending_error_layout);
		sending_success_layout = findViewById(R.id.sending_success_layout);
		iv_sending_image = (ImageView) findViewById(R.id.iv_sending_image);
		iv_sending_image2 = (ImageView) findViewById(R.id.iv_sending_image2);
		
		close = (TextView) findViewById(R.id.close);
		close1 = findViewById(R.id.close1);
		// While sending, only the close button is visible; close1 takes its place once sending
		// succeeds.
		close1.setVisibility(View.GONE);
		
		findViewById(R.id.tv_resend).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reSending();
				
				if (listener != null) {
					listener.OnReSendingClick();
				}
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
				
				if (listener != null) {
					listener.OnBackgroundSendingClick();
				}
			}
		});

		close1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
				
				if (listener != null) {
					listener.OnSendingFinish();
				}
			}
		});
		
		// The share buttons pass on the ShareBase stored by setSendingSuccess and the path stored
		// by setImageBitmap.
		findViewById(R.id.share_circle).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnShareCircleClick(mShareBase, mPath, mShareBase.getShare_id(), mShareBase.getFood_name());
				}
			}
		});
		
		findViewById(R.id.share_weixin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnShareWeixinClick(mShareBase, mPath, mShareBase.getShare_id(), mShareBase.getFood_name());
				}
			}
		});
		
		setCanceledOnTouchOutside(false);
		// Any cancel, including the back key and hide(), runs onCancel and clears the listener.
		setOnCancelListener(this);

		reset();
	}
	
	public void setProgress(int progress) {
		// A value below 100 shows as text, so 45 becomes "45%"; 100 or more hides the label.
		if (progress < 100) {
			tv_progress.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
			tv_progress.setVisibility(View.VISIBLE);
		} else {
			tv_progress.setVisibility(View.GONE);
		}
	}

	/**
	 * hide is routed through cancel so that onCancel also runs.
	 */
	@Override
	public void hide() {
		cancel();
	}
	
	public static SendingDialog newInstance(Context context) {
		return new SendingDialog(context);
	}
	
	private String mPath;
	/**
	 * The path is kept only for the share callbacks, and the same bitmap is shown in both image
	 * views.
	 */
	public void setImageBitmap(String path, Bitmap bitmap) {
		mPath = path;
		iv_sending_image.setImageBitmap(bitmap);
		iv_sending_image2.setImageBitmap(bitmap);
	}
	
	private ShareBase mShareBase;
	/**
	 * On success, the success panel and the close1 button replace the sending panel and the close
	 * button.
	 */
	public void setSendingSuccess(ShareBase aShareBase) {
		
		mShareBase = aShareBase;
		sending_layout.setVisibility(View.GONE);
		sending_error_layout.setVisibility(View.GONE);
		sending_success_layout.setVisibility(View.VISIBLE);
		
		close.setVisibility(View.GONE);
		close1.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only the panels change here; the close buttons keep whatever visibility they had.
	 */
	public void setSendingError() {
		sending_layout.setVisibility(View.GONE);
		sending_success_layout.setVisibility(View.GONE);
		sending_error_layout.setVisibility(View.VISIBLE);
	}
	
	private void reset() {
		reSending();
	}
	
	/**
	 * Shows the sending panel again but leaves the close buttons and the progress label as they
	 * were.
	 */
	private void reSending() {
		sending_layout.setVisibility(View.VISIBLE);
		sending_success_layout.setVisibility(View.GONE);
		sending_error_layout.setVisibility(View.GONE);
		
	}

	public void onCancel(DialogInterface dialog) {
		listener = null;
	}
	
	public void setListener(OnSendingListener listener) {
		this.listener = listener;
	}

	public ShareBase getmShareBase() {
		return mShareBase;
	}
	
}
