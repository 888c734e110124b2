package com.midatra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

public class ChooseGridView extends GridView {

	private OnTouchBlankPositionListener mTouchBlankPosListener = null;
	 
	public ChooseGridView(Context context) {
		super(context);
	}
	
	public ChooseGridView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public ChooseGridView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	 
	/**
	 * 网格空白处的触摸监听类
	 * 
	 */
	public interface OnTouchBlankPositionListener {
		
		/**
		 * 当触摸空白地方时触发
		 * 
		 * @return true if the callback consumed the touch event, false otherwise
		 */
		boolean onTouchBlankPosition();
	}
	
	/**
	 * 为网格设置空白触摸监听类
	 * 
	 * @param listener the listener to invoke
	 */
	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		mTouchBlankPosListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false; 
		
		if(mTouchBlankPosListener != null){
			if (!isEnabled()) {
				// A disabled view that is clickable still consumes the touch
				// events, it just doesn't respond to them.
				return (isClickable() || isLongClickable());
			}

			if(event.getActionMasked() == MotionEvent.ACTION_UP){
				if(pointToPosition((int) event.getX(), (int) event.getY()) == AdapterView.INVALID_POSITION) {
					// 空白地方的触摸
					return mTouchBlankPosListener.onTouchBlankPosition();
				}
			}
			
			ret = super.onTouchEvent(event);
		} else
			ret = super.onTouchEvent(event);
			
		return ret;
	}
}
