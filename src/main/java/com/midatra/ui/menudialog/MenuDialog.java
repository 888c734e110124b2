/*
 * Bottom-anchored list dialog that shows MenuDialogItem rows and reports taps by position to an
 * OnVellaniaMenuDialogClick listener. setItems stores the items and the cancel flag, and onCreate
 * reads them when it builds the view, so setItems must be called before the dialog is first shown.
 * The optional cancel row is a non-selectable list footer that cancels the dialog itself without
 * going through the listener.
 */
package com.midatra.ui.menudialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.util.PublicFunction;

public class MenuDialog extends Dialog implements AdapterView.OnItemClickListener{

	private ListView mMainView = null;
	public interface OnVellaniaMenuDialogClick {
		public void OnClick(Dialog dialog, int position);
		public void OnBackKeyClick(Dialog dialog);
	}
	private OnVellaniaMenuDialogClick  mOnVellaniaMenuDialogClick = null;
	private MenuDialogAdapter mVellaniaMenuDialogAdapter = null;
	private boolean mHaveCancel = false;
	public MenuDialog(Context context) {
		super(context, R.style.menu_style);
		mVellaniaMenuDialogAdapter = new MenuDialogAdapter(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.menu_layout);
		// Width is screen width minus the cancel margin on each side, e.g. a 720 px screen with a
		// 16 px margin gives 688 px.
		float width = PublicFunction.getScreenWidth() - getContext().getResources().getDimensionPixelSize(R.dimen.menudialog_cancel_margin) * 2;  
        getWindow().setLayout((int)width, LayoutParams.WRAP_CONTENT);   
		mMainView = (ListView) findViewById(R.id.alert_dialog_menu_content_list);
		mMainView.setOnItemClickListener(this);
		mMainView.setDividerHeight(0);
		if(mHaveCancel){
			View convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_cancel_item, null);
			TextView btncontent = (TextView) convertView.findViewById(R.id.popup_text);
			btncontent.setText(getContext().getResources().getString(R.string.cancel));
			// The footer is added before setAdapter, as older ListView versions require;
			// isSelectable false keeps it out of onItemClick.
			mMainView.addFooterView(convertView, null, false);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					cancel();
				}
			});
		}	
		mMainView.setAdapter(mVellaniaMenuDialogAdapter);
	}

	public void setItems(MenuDialogItem[] aShowStr,boolean aNeedExitBtn) {
		// A null or empty array leaves the existing items unchanged, but the cancel flag is still
		// updated.
		if(aShowStr !=null && aShowStr.length > 0) {
			mVellaniaMenuDialogAdapter.setItems(aShowStr);
		}
		this.mHaveCancel = aNeedExitBtn;
	}

	public void setOnVellaniaMenuDialogClick(OnVellaniaMenuDialogClick aOnVellaniaMenuDialogClick) {
		this.mOnVellaniaMenuDialogClick = aOnVellaniaMenuDialogClick;
	}
	@Override
	public void onBackPressed() {
		// Default back handling runs first; then the listener gets OnBackKeyClick, or with no
		// listener the dialog is cancelled.
		super.onBackPressed();
		if(mOnVellaniaMenuDialogClick != null) {
			mOnVellaniaMenuDialogClick.OnBackKeyClick(this);
		} else {
			cancel();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mOnVellaniaMenuDialogClick != null) {
			// Taps with no listener set are ignored.
			mOnVellaniaMenuDialogClick.OnClick(this, position);
		}
	}
	
}
