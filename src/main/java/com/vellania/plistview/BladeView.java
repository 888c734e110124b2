/*
 * Draws a vertical strip of index characters and turns touches on it into character picks.
 * initQuickBarIndex supplies the characters, and calculationLayout sizes each slot from the screen
 * height and centres the stack in the view. onDraw paints the characters and highlights the
 * touched one. dispatchTouchEvent maps the finger's height to a slot, and each time the slot
 * changes it calls the listener and shows a centred popup with that character. On release, or
 * above the strip, it clears the highlight and closes the popup after a delay.
 */
package com.vellania.plistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.util.PublicFunction;

public class BladeView extends View {

    private OnCharItemClickListener mOnItemClickListener;

    private PopupWindow mPopupWindow;
    private TextView mPopupText;

    public interface OnCharItemClickListener {
        public void onItemClick(String str);
    }

    /**
     * Index into mChars of the highlighted slot, or -1 when no finger is on the strip;
     * dispatchTouchEvent compares against it so the listener fires only on a slot change.
     */
    private int choose = -1;          // 选中

    private String[] mChars = {" "};
    private Paint paint = null;

    private int m_nItemHeight = 15;
    private int mFontSize = 20;

    /**
     * True from ACTION_DOWN until release; onDraw then tints the background and draws unselected
     * characters in white instead of black.
     */
    private boolean showBkg = false;

    private Handler handler = new Handler();
    /**
     * Cancels a pending popup dismissal and drops the handler, popup and listener; touch handling
     * and showPopup dereference handler, so the view should get no touches after this.
     */
    public void destroyView(){
        if (handler != null){
            handler.removeCallbacks(dismissRunnable);
        }
        dismissRunnable = null;
        handler = null;
        mPopupWindow = null;
        mPopupText = null;
        mOnItemClickListener = null;
    }

    public BladeView(Context context) {
        super(context);
    }

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BladeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Before layout getHeight and getWidth return zero, giving a negative margin and font size;
     * onLayout recomputes both once the bounds change.
     */
    public void initQuickBarIndex(String[] aList){
        setBackgroundColor(Color.TRANSPARENT);

        if (null == paint) {
            paint = new Paint();
        }

        mChars = null;
        mChars = aList;
        calculationLayout();
        postInvalidate();
    }

    private int mShowViewHeight = 0;
    private int mMargin2Top = 0;
    private void calculationLayout(){
        // Four fifths of the screen height split into 25 slots, in integer steps: 1920 px gives
        // 15360, then 1536, then 61 px. With 27 characters the stack is 1647 px tall, so a 1700 px
        // view gets a top margin of (1700-1647)/2=26 px; a view shorter than the stack gets a
        // negative margin.
        m_nItemHeight = PublicFunction.getScreenHeight() * 8 / 10 / 25;
        mShowViewHeight = mChars.length * m_nItemHeight;
        mMargin2Top = (getHeight() - mShowViewHeight) / 2;
        // The font fits the smaller of slot height and view width, less 6 px.
        int tFontSize = Math.min(m_nItemHeight, getWidth());
        mFontSize = tFontSize - 6;
    }

    protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
        if (changed){
            calculationLayout();
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor(showBkg? "#44000000"  :  "#00000000") );

        int width = getWidth();
        if(null == paint){
        	paint = new Paint();
        }
        paint.setAntiAlias(true);

        paint.setTextSize(mFontSize);

        for (int i = 0; i < mChars.length; i++) {
            if (i == choose) {
                paint.setColor(getContext().getResources().getColor(R.color.theme_text_color));
            }else{
                paint.setColor(getContext().getResources().getColor(showBkg? R.color.white : R.color.black));
            }
            float xPos = width / 2 - paint.measureText(mChars[i]) / 2;
            // Baseline sits at the bottom of slot i: slot 0 with 61 px slots and a 26 px margin is
            // drawn at y=87.
            float yPos = i * m_nItemHeight + ( m_nItemHeight + mMargin2Top);

            if(mChars[i].equals("\"")){
                canvas.drawText("", xPos, yPos, paint);
            }else if(mChars[i].equals("!")){
                canvas.drawText("", xPos, yPos, paint);
            }else{
                canvas.drawText(mChars[i], xPos, yPos, paint);
            }
        }
        paint.reset();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY() - mMargin2Top;

        // Handled before the division because the int cast truncates toward zero: y=-30 with 61 px
        // slots would otherwise give slot 0. Any action above the stack resets the selection and
        // schedules the popup to close.
        if(y < 0){
            showBkg = false;
            choose = -1;
            dismissPopup();
            invalidate();
        }else{
            final int oldChoose = choose;
            final int c = ((int)(y / m_nItemHeight));

            switch (action) {

                case MotionEvent.ACTION_DOWN:
                    showBkg = true;
                    // Only entering a different valid slot fires the callback; touches below the
                    // last slot are ignored.
                    if (oldChoose != c && c >= 0 && c < mChars.length) {
                        performItemClicked(c);
                        choose = c;
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (oldChoose != c && c >= 0 && c < mChars.length) {
                        performItemClicked(c);
                        choose = c;
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    showBkg = false;
                    choose = -1;
                    dismissPopup();
                    invalidate();
                    break;
            }
        }

        return true;
    }

    private void showPopup(int item){
        // Built once and reused; the square size and text size come from dimension resources.
        if (mPopupWindow == null){
            handler.removeCallbacks(dismissRunnable);
            mPopupText = new TextView(getContext());
            mPopupText.setTextColor(getContext().getResources().getColor(R.color.zimu));
            mPopupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.listview_quick_search_bar_item_show_popwindow_textsize));
            mPopupText.setGravity(Gravity.CENTER);
            mPopupText.setBackgroundResource(R.drawable.english_letters_show_bottom_bg);

            mPopupWindow = new PopupWindow(mPopupText,
                    getContext().getResources().getDimensionPixelSize(R.dimen.listview_quick_search_bar_item_show_popwindow_size),
                    getContext().getResources().getDimensionPixelSize(R.dimen.listview_quick_search_bar_item_show_popwindow_size));
        }

        mPopupText.setText(mChars[item]);
        if ((mPopupWindow.isShowing())){
            mPopupWindow.update();
        }else{
            mPopupWindow.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
        }
    }

    private void dismissPopup(){
        // Closes the popup 800 ms later, so the last character stays visible briefly after the
        // finger lifts.
        handler.postDelayed(dismissRunnable, 800);
    }

    public void dismissPopupWindow(){
        try {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
        }catch (Exception e){
        }
    }

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissPopupWindow();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnCharItemClickListener(OnCharItemClickListener listener){
        mOnItemClickListener = listener;
    }

    private void performItemClicked(int item) {
        // Without a listener neither callback nor popup happens, though the highlight still moves.
        if (mOnItemClickListener != null){
            mOnItemClickListener.onItemClick(mChars[item]);
            showPopup(item);
        }
    }

}
