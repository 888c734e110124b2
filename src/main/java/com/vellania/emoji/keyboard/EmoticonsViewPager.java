/*
 * Builds one grid page per 31 emoticons from the emoji file-name table and pages through them.
 * initEmoticons resolves each name to a drawable id, gives each page its slice and starting index,
 * and keeps the pages for later listener updates.
 */
package com.vellania.emoji.keyboard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.vellania.emoji.EmojiDictionary;

import java.util.ArrayList;

public class EmoticonsViewPager extends ViewPager {
	
	EmoticonsItemClickListener mEmoticonsItemClickListener = null;
	
	int mPageViewCount = 0;
	
	ArrayList<EmoticonsPageView> mPages = new ArrayList<EmoticonsPageView>(); 
	
	EmoticonsAdapter mEmoticonsAdapter =  null;
	
	/**
	 * Emoticons per page. With the added backspace a page fills 32 cells, which is four rows of
	 * eight.
	 */
	int mPerpagecount = 31;


	public EmoticonsViewPager(Context context, AttributeSet attribute) {
		
		super(context, attribute);
	}
	
	public EmoticonsViewPager(Context context) {
		
		super(context);
	}
	
	
	public void setEmoticonsItemClickListener( EmoticonsItemClickListener aEmoticonsItemClickListener)
	{
		mEmoticonsItemClickListener = aEmoticonsItemClickListener;
		
		 // Pages are built with whatever listener was set before initEmoticons, so a later
		 // listener must be pushed to each page here.
		 for (int i = 0; i < mPageViewCount; i++) 
			 {
			 	EmoticonsPageView pageview = mPages.get(i);				
				pageview.setEmoticonsItemClickListener(mEmoticonsItemClickListener);				
			 }
	}
	
	public void initEmoticons()
	{
		int emojicount = EmojiDictionary.emojis_filename.length;
		// Ceiling division: 100 names give 3 full pages plus one for the remaining 7, so 4 pages.
		mPageViewCount = emojicount / mPerpagecount + (emojicount % mPerpagecount>0?1:0);
		ViewGroup.LayoutParams tVL = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		for( int i=0; i<mPageViewCount; i++)
		{
			EmoticonsPageView pageview = new EmoticonsPageView(getContext(), mEmoticonsItemClickListener);
			pageview.setLayoutParams(tVL);
			pageview.setGravity(Gravity.CENTER);
			ArrayList<Integer> emoticonsList = new ArrayList<Integer>();
			// j runs from this page's first index and stops at the table's end, so the last page
			// may be shorter.
			for(int j = i * mPerpagecount; j < emojicount && j < mPerpagecount * i + mPerpagecount; j++ )
			{
				// Looks up a drawable named e_ plus the file name; an unmatched name gives 0.
				int resourceid = getContext().getResources()
							.getIdentifier( "e_" +EmojiDictionary.emojis_filename[j] , "drawable", getContext().getPackageName());
				emoticonsList.add(resourceid);				
			}
			// The page's starting index lets its taps report positions in the whole table.
			pageview.setEmoticons( mPerpagecount * i, emoticonsList);
			
			mPages.add(pageview);
		}
		
		 mEmoticonsAdapter = new EmoticonsAdapter(mPages);
		setAdapter(mEmoticonsAdapter);
		mEmoticonsAdapter.notifyDataSetChanged();
	}
	

	public int getPageCount()
	{
		return mPageViewCount;
	}
	

}
