package com.vellania.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midatra.main.R;

/**
 * 应用统一的对话框: 标题, 文字或自定义内容, 左右两个按钮(NORMAL)或一个按钮(SINGLE_BUTTON)。
 * 设置了监听时按钮和返回键交给监听处理(由监听决定是否关闭), 没有监听时直接关闭。
 */
public class VellaniaDialog extends Dialog implements View.OnClickListener {

	public static enum TYPE_VELLANIA_DIALOG {
		NORMAL, SINGLE_BUTTON
	}

	public interface OnVellaniaDialogClick {
		void OnLeftClick(Dialog aDialog);

		void OnRightClick(Dialog aDialog);

		void OnBackKeyClick(Dialog aDialog);
	}

	public interface OnVellaniaDialogSingleClick {
		void OnClick(Dialog aDialog);
	}

	private TextView mTitleView = null;
	private TextView mMessageView = null;
	private FrameLayout mContentView = null;
	private View mButtonsView = null;
	private TextView mLeftButton = null;
	private TextView mRightButton = null;
	private TextView mSingleButton = null;
	private OnVellaniaDialogClick mOnVellaniaDialogClick = null;
	private OnVellaniaDialogSingleClick mOnVellaniaDialogSingleClick = null;

	public VellaniaDialog(Context aContext) {
		super(aContext);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View tRootView = View.inflate(aContext, R.layout.vellania_dialog, null);
		setContentView(tRootView);
		getWindow().setLayout(aContext.getResources().getDisplayMetrics().widthPixels * 85 / 100,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mTitleView = (TextView) tRootView.findViewById(R.id.vellania_dialog_title);
		mMessageView = (TextView) tRootView.findViewById(R.id.vellania_dialog_message);
		mContentView = (FrameLayout) tRootView.findViewById(R.id.vellania_dialog_content);
		mButtonsView = tRootView.findViewById(R.id.vellania_dialog_buttons);
		mLeftButton = (TextView) tRootView.findViewById(R.id.vellania_dialog_left);
		mRightButton = (TextView) tRootView.findViewById(R.id.vellania_dialog_right);
		mSingleButton = (TextView) tRootView.findViewById(R.id.vellania_dialog_single);
		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);
		mSingleButton.setOnClickListener(this);
	}

	public void setVellaniaDialogType(TYPE_VELLANIA_DIALOG aType) {
		boolean tSingle = aType == TYPE_VELLANIA_DIALOG.SINGLE_BUTTON;
		mButtonsView.setVisibility(tSingle ? View.GONE : View.VISIBLE);
		mSingleButton.setVisibility(tSingle ? View.VISIBLE : View.GONE);
	}

	/** 标题单行显示, 空标题时不显示标题栏 */
	public void setVellaniaDialogTitle(String aTitle) {
		mTitleView.setSingleLine(true);
		mTitleView.setText(aTitle);
		mTitleView.setVisibility(TextUtils.isEmpty(aTitle) ? View.GONE : View.VISIBLE);
	}

	public void setVellaniaDialogTitle(int aResId) {
		setVellaniaDialogTitle(getContext().getString(aResId));
	}

	/** 标题完整显示(可多行), 用于较长的标题 */
	public void setShowVellaniaDialogTitle(String aTitle) {
		setVellaniaDialogTitle(aTitle);
		mTitleView.setSingleLine(false);
	}

	public void setShowVellaniaDialogTitle(int aResId) {
		setShowVellaniaDialogTitle(getContext().getString(aResId));
	}

	public void setVellaniaDialogMessage(String aMessage) {
		setVellaniaDialogMessage(aMessage, Gravity.CENTER);
	}

	public void setVellaniaDialogMessage(int aResId) {
		setVellaniaDialogMessage(getContext().getString(aResId));
	}

	public void setVellaniaDialogMessage(String aMessage, int aGravity) {
		mMessageView.setText(aMessage);
		mMessageView.setGravity(aGravity);
		mMessageView.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.GONE);
	}

	/** 自定义内容, 替换文字内容 */
	public void setVellaniaDialogView(View aView) {
		setContent(aView, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setVellaniaDialogListView(ListView aListView) {
		setContent(aListView, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setVellaniaDialogListView(ListView aListView, int aHeight) {
		setContent(aListView, aHeight);
	}

	private void setContent(View aView, int aHeight) {
		mContentView.removeAllViews();
		mContentView.addView(aView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, aHeight));
		mContentView.setVisibility(View.VISIBLE);
		mMessageView.setVisibility(View.GONE);
	}

	public void setLeftString(String aText) {
		mLeftButton.setText(aText);
	}

	public void setLeftString(int aResId) {
		mLeftButton.setText(aResId);
	}

	public void setRightString(String aText) {
		mRightButton.setText(aText);
	}

	public void setRightString(int aResId) {
		mRightButton.setText(aResId);
	}

	public void setSingleButtonString(int aResId) {
		mSingleButton.setText(aResId);
	}

	public void setOnVellaniaDialogClick(OnVellaniaDialogClick aListener) {
		mOnVellaniaDialogClick = aListener;
	}

	public void setOnVellaniaDialogSingleClick(OnVellaniaDialogSingleClick aListener) {
		mOnVellaniaDialogSingleClick = aListener;
	}

	@Override
	public void onClick(View v) {
		if (v == mSingleButton && mOnVellaniaDialogSingleClick != null) {
			mOnVellaniaDialogSingleClick.OnClick(this);
		} else if (mOnVellaniaDialogClick == null) {
			dismiss();
		} else if (v == mLeftButton) {
			mOnVellaniaDialogClick.OnLeftClick(this);
		} else {
			// 单按钮对话框只有 OnVellaniaDialogClick 时按确定处理
			mOnVellaniaDialogClick.OnRightClick(this);
		}
	}

	@Override
	public void onBackPressed() {
		if (mOnVellaniaDialogClick != null) {
			mOnVellaniaDialogClick.OnBackKeyClick(this);
		} else {
			super.onBackPressed();
		}
	}
}
