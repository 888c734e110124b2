/*
 * Shows one page of emoticons as an eight-column grid and turns taps into listener calls.
 * setEmoticons hands the list to the adapter, appends a backspace icon to it and attaches the
 * adapter. onItemClick then maps the last cell to backspace and any other cell to its page offset
 * plus position.
 */
package com.vellania.emoji.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.midatra.main.R;

import java.util.ArrayList;

public class EmoticonsPageView extends GridView  implements AdapterView.OnItemClickListener{

	ArrayList<Integer> mEmoticonsList = null;
	EmoticonsItemClickListener mEmoticonsItemClickListener = null;
	EmoticonsPageAdapter mEmoticonsPageAdapter = null;
	/**
	 * Overall index of this page's first emoticon.
	 */
	int mEmoticonOffset = 0;
	
	
	public EmoticonsPageView(Context context, EmoticonsItemClickListener aEmoticonsItemClickListener) {
		super(context);
		
		
		setNumColumns(8);
		mEmoticonsItemClickListener = aEmoticonsItemClickListener;
		mEmoticonsPageAdapter = new EmoticonsPageAdapter();
		setSelector(getResources().getDrawable(R.color.transparent));
		setOnItemClickListener(this);
	}
	

	
	public void setEmoticons(int aOffset, ArrayList<Integer> aEmoticonsList)
	{
		mEmoticonOffset = aOffset;
		mEmoticonsList = aEmoticonsList;
		// The adapter keeps this same list, so the backspace id added next also appears in the
		// grid. The caller's list is changed too.
		mEmoticonsPageAdapter.setEmoticons(mEmoticonsList);
		// the last cell of each page is the backspace key
		mEmoticonsList.add(R.drawable.emoticons_keyboard_clear);
		setAdapter(mEmoticonsPageAdapter);
	}
	
	
	public void setEmoticonsItemClickListener( EmoticonsItemClickListener aEmoticonsItemClickListener)
	{
		mEmoticonsItemClickListener = aEmoticonsItemClickListener;
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {

		if( mEmoticonsItemClickListener != null)
		{
			// With 31 emoticons plus backspace the count is 32, so position 31 is backspace.
			// Position 5 with offset 31 reports index 36.
			if(parent.getCount() == position + 1)
				mEmoticonsItemClickListener.OnBackSpace();
			else
				mEmoticonsItemClickListener.OnEmoticonsClick(mEmoticonOffset + position);
		}
	}
	
}
