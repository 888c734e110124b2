package com.vellania.messageboard;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.midatra.main.R;
import com.vellania.model.StoreTags;
import com.vellania.model.StoreWifiTag;
import com.vellania.util.PublicFunction;

import java.util.List;

public class StoreTagBoardView extends RelativeLayout implements
		android.view.View.OnClickListener {

	private StoreTagEditListener mStoreTagEditListener = null;

	private List<StoreTags> list;

	private StoreWifiTag mStoreWifiTag;

	private View mPopupView, mClickView;

	private PopupWindow popupWindow;

	private Context mContext;

	private StoreTags st;

	public StoreTagBoardView(Context context) {
		super(context);
		mContext = context;
	}

	public StoreTagBoardView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void setOnStoreTagEditListener(
			StoreTagEditListener aStoreTagEditListener) {
		mStoreTagEditListener = aStoreTagEditListener;
	}

	public synchronized void setData(List<StoreTags> lists, Context context,
			StoreWifiTag aStoreWifiTag) {
		mContext = context;
		mStoreWifiTag = aStoreWifiTag;
		this.list = lists;

		refreshLayout();
	}

	public void refreshLayout() {
		initAllView();
		postDelayed(new Runnable() {
			@Override
			public void run() {
				requestLayout();
			}
		}, 100l);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		calculationViewPosition();
	}

	private void initAllView() {
		initControls();

		removeAllViews();

		if (mStoreWifiTag != null) {
			StoreTagBoardItemView tStoreTagBoardItemView = new StoreTagBoardItemView(
					getContext());
			tStoreTagBoardItemView.setStoreWifiTag(mStoreWifiTag);
			tStoreTagBoardItemView.setOnClickListener(mOnClickListener);
			addView(tStoreTagBoardItemView);
		}

		for (StoreTags t : list) {
			StoreTagBoardItemView tStoreTagBoardItemView = new StoreTagBoardItemView(
					getContext());
			tStoreTagBoardItemView.setStoreTags(t);
			tStoreTagBoardItemView.setOnClickListener(mOnClickListener);
			addView(tStoreTagBoardItemView);
		}
	}

	private void calculationViewPosition() {
		int topmargins = (int) PublicFunction.dip2px(getContext(), 5);
		int spacing = (int) PublicFunction.dip2px(getContext(), 5);
		Rect padding = new Rect();
		getBackground().getPadding(padding);
		int leftmargins = padding.left;

		int tHeightOffset = topmargins;
		int tWidthOffset = leftmargins;
		for (int i = 0; i < getChildCount(); i++) {
			StoreTagBoardItemView tStoreTagBoardItemView = (StoreTagBoardItemView) getChildAt(i);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					tStoreTagBoardItemView.getWidth(),
					tStoreTagBoardItemView.getHeight());
			if (i > 0) {
				StoreTagBoardItemView tPreView = (StoreTagBoardItemView) getChildAt(i - 1);

				int previewwidth = tPreView.getWidth();
				int thiscurrentviewwidth = tStoreTagBoardItemView.getWidth();

				int offset2end = getWidth() - tWidthOffset - previewwidth
						- leftmargins * 2;
				if (offset2end - thiscurrentviewwidth > 0) {
					tWidthOffset += (leftmargins + previewwidth);
				} else {
					tWidthOffset = leftmargins;
					tHeightOffset += tPreView.getHeight() + topmargins * 2;
				}
			}

			params.leftMargin = tWidthOffset;
			params.topMargin = tHeightOffset;
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			tStoreTagBoardItemView.setLayoutParams(params);
			tStoreTagBoardItemView.layout(tWidthOffset, tHeightOffset,
					tStoreTagBoardItemView.getWidth() + tWidthOffset,
					tStoreTagBoardItemView.getHeight() + tHeightOffset);
		}
	}

	private OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mClickView = v;

			Object tag = v.getTag();

			if (tag != null) {
				if (tag instanceof StoreTags) {
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];

					if (!popupWindow.isShowing()) {
						if (y >= PublicFunction.getScreenHeight() / 3 * 2) {
							popupWindow.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.general_function_button_bottom_bg2));
							mPopupView.measure(View.MeasureSpec.makeMeasureSpec(0,
									View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
									.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
							y = y - mPopupView.getMeasuredHeight();
						} else {
							popupWindow.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.general_function_button_bottom_bg));
							y = (int) (y + PublicFunction.dip2px(
									getContext(), 15));
						}
						popupWindow.showAtLocation(StoreTagBoardView.this, Gravity.NO_GRAVITY,
								x, y);
					}
				} else if (tag instanceof StoreWifiTag) {
					if (mStoreTagEditListener != null) {
						mStoreTagEditListener.onEditWifiTag((StoreWifiTag) tag);
					}
				}
			}
		}
	};

	private void initControls() {
		mPopupView = View.inflate(mContext, R.layout.storetagspopwindows, null);
		popupWindow = new PopupWindow(mPopupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.general_function_button_bottom_bg));

		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

		Button btn1 = (Button) mPopupView.findViewById(R.id.edit);
		Button btn2 = (Button) mPopupView.findViewById(R.id.delete);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		switch (v.getId()) {
		case R.id.delete:
			deleteTags();
			break;

		case R.id.edit:
			editTags();
			break;
		}
	}

	private void deleteTags() {
		st = (StoreTags) mClickView.getTag();
		if (st != null) {
			list.remove(st);
			refreshLayout();
			if (mStoreTagEditListener != null) {
				mStoreTagEditListener.onDelTag(st);
			}
		}
	}

	private void editTags() {
		st = (StoreTags) mClickView.getTag();
		if (mStoreTagEditListener != null) {
			mStoreTagEditListener.onEditTag(st);
		}
	}
}
