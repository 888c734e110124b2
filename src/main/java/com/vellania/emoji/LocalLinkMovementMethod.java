package com.vellania.emoji;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.vellania.sharecommentview.CommentViewTextView;

/**
 * 只在点中链接(ClickableSpan)时消费触摸; 点在普通文字上时不消费, 列表项的点击照常生效
 */
public class LocalLinkMovementMethod extends LinkMovementMethod {

	private static LocalLinkMovementMethod mInstance;

	public static LocalLinkMovementMethod getInstance() {
		if (mInstance == null) {
			mInstance = new LocalLinkMovementMethod();
		}
		return mInstance;
	}

	@Override
	public boolean onTouchEvent(TextView aWidget, Spannable aBuffer, MotionEvent aEvent) {
		int tAction = aEvent.getAction();
		if (tAction != MotionEvent.ACTION_UP && tAction != MotionEvent.ACTION_DOWN) {
			return Touch.onTouchEvent(aWidget, aBuffer, aEvent);
		}
		int tX = (int) aEvent.getX() - aWidget.getTotalPaddingLeft() + aWidget.getScrollX();
		int tY = (int) aEvent.getY() - aWidget.getTotalPaddingTop() + aWidget.getScrollY();
		Layout tLayout = aWidget.getLayout();
		int tLine = tLayout.getLineForVertical(tY);
		int tOffset = tLayout.getOffsetForHorizontal(tLine, tX);
		ClickableSpan[] tLinks = aBuffer.getSpans(tOffset, tOffset, ClickableSpan.class);
		if (tLinks.length == 0) {
			Selection.removeSelection(aBuffer);
			Touch.onTouchEvent(aWidget, aBuffer, aEvent);
			return false;
		}
		if (tAction == MotionEvent.ACTION_UP) {
			tLinks[0].onClick(aWidget);
		} else {
			Selection.setSelection(aBuffer, aBuffer.getSpanStart(tLinks[0]), aBuffer.getSpanEnd(tLinks[0]));
		}
		if (aWidget instanceof CommentViewTextView) {
			((CommentViewTextView) aWidget).linkHit = true;
		} else if (aWidget instanceof EmojiTextView) {
			((EmojiTextView) aWidget).linkHit = true;
		}
		return true;
	}
}
