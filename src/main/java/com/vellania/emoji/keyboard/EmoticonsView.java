/*
 * Hosts a paging emoticon keyboard with a row of page-indicator dots overlaid at the bottom
 * center. Construction builds the pager, fills it, reads its page count and then creates one dot
 * per page, so the dot row matches the pages that exist at that moment. Page-change callbacks from
 * the pager move the highlighted dot. The listener and page setters are forwarded to the pager.
 */
package com.vellania.emoji.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midatra.main.R;

public class EmoticonsView extends FrameLayout implements ViewPager.OnPageChangeListener {

	EmoticonsViewPager mEmoticonsViewPager = null;
	
	/**
	 * Horizontal row of indicator dots, where child i stands for page i.
	 */
	LinearLayout mBottomview =null;
	
	/**
	 * Copied once from the pager during construction and used as the number of dots.
	 */
	int mPageCount = 0;


	public EmoticonsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		initView(context , attrs);
	}
	
	public EmoticonsView(Context context)
	{
		super(context);
		initView(context , null);
	}
	
	protected void onRestoreInstanceState(Parcelable state) {
		// failures while restoring the saved state are ignored
		try
		{
			super.onRestoreInstanceState(state);
		}
		catch(Exception e)
		{
			;
		}
	}
	
	@SuppressLint("InlinedApi")
	private void initView(Context context , AttributeSet attrs)
	{		
		// Layout attributes, when given, go to the pager rather than being dropped.
		if(attrs != null)
			mEmoticonsViewPager = new EmoticonsViewPager(context, attrs);
		else
			mEmoticonsViewPager = new EmoticonsViewPager(context);
	
		mEmoticonsViewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Pages must exist before the count is read below, or no dots would be created.
		mEmoticonsViewPager.initEmoticons();
		
		// This view listens for page changes so it can move the highlighted dot.
		mEmoticonsViewPager.setOnPageChangeListener(this);
		
		addView(mEmoticonsViewPager);
		
		
		mPageCount = mEmoticonsViewPager.getPageCount() ;
		initBottomTag();
	}
	
	private void initBottomTag()
	{
		mBottomview = new LinearLayout(getContext());
		mBottomview.setOrientation(LinearLayout.HORIZONTAL);		
		FrameLayout.LayoutParams mFL = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mFL.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;		
		mFL.setMargins(0 , getContext().getResources().getDimensionPixelSize(R.dimen.emoticons_dot_margin_top_bottom), 0  , getContext().getResources().getDimensionPixelSize(R.dimen.emoticons_dot_margin_top_bottom));
		mBottomview.setLayoutParams(mFL);
		
		// The first dot starts highlighted because a ViewPager opens on page 0.
		for(int i=0; i<mPageCount; ++i)
		{
			ImageView tag = new ImageView(getContext());
			
			LinearLayout.LayoutParams  mLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mLL.setMargins(10,3, 10, 3);
			mLL.gravity = Gravity.CENTER;				

			tag.setImageResource(i==0?R.drawable.emoticons_page_drag_icon_press:R.drawable.emoticons_page_drag_icon_normal);
			tag.setLayoutParams(mLL);	
			mBottomview.addView(tag);
		}

		
		addView(mBottomview);
	}
	
	private void setBottomViewbySelected(int aIndex)
	{
		// Every dot is reset first, then only the selected one is highlighted. An index without a
		// dot leaves all dots plain, because getChildAt returns null.
		for(int i=0; i<mPageCount; ++i)
		{
			((ImageView)mBottomview.getChildAt(i)).setImageResource(R.drawable.emoticons_page_drag_icon_normal);
		}
		
		ImageView tag = ((ImageView)mBottomview.getChildAt(aIndex));
		
		if(null != tag)
			tag.setImageResource(R.drawable.emoticons_page_drag_icon_press);
	}

	
	public void setEmoticonsItemClickListener( EmoticonsItemClickListener aEmoticonsItemClickListener)
	{
		if(mEmoticonsViewPager != null)
			mEmoticonsViewPager.setEmoticonsItemClickListener(aEmoticonsItemClickListener);
	}



	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}



	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}



	@Override
	public void onPageSelected(int arg0) {
		
		// The selected page index doubles as the dot index.
		setBottomViewbySelected(arg0);
	}



	public void setCurrentPage(int aCurrentPage) {
		
		// Calls made before the pager exists are ignored.
		if(mEmoticonsViewPager != null)
			mEmoticonsViewPager.setCurrentItem(aCurrentPage);
	}
	
	
	public int getCurrentPage()
	{
		// Relies on initView having run, which both constructors ensure.
		return mEmoticonsViewPager.getCurrentItem();
	}
	
}
