/*
 * Stand-in for the header2actionbar library's FadingActionBarHelper: gives the (support) action
 * bar a background drawable and sets that drawable's alpha (0 clear .. 255 solid) as the
 * header scrolls away.
 */
package com.achep.header2actionbar;

import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBar;

public class FadingActionBarHelper {
	private final Drawable mBackground;

	public FadingActionBarHelper(ActionBar aActionBar, Drawable aBackground) {
		mBackground = aBackground;
		mBackground.setAlpha(0);
		aActionBar.setBackgroundDrawable(mBackground);
	}

	public void setActionBarAlpha(int aAlpha) {
		mBackground.setAlpha(aAlpha);
	}
}
