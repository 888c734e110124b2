/*
 * Renders rating-star images for a score from 0 to 10: an empty star image is drawn first, then
 * the left score/10 of the matching full star image is copied over it. Two sizes use separate
 * resource pairs. Each size keeps a static Bitmap array and a static Drawable array of eleven
 * slots, indexed by the clamped score and filled on first request for the life of the process.
 */
package com.midatra.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.midatra.main.R;
import com.vellania.util.PublicFunction;

public class StarImageUtils {

	/**
	 * One slot per clamped score 0..10; a null slot means that score has not been rendered yet.
	 */
	private static Bitmap[] stars = new Bitmap[11];
	private static Drawable[] starDrawables = new Drawable[11];

	public static Bitmap getStarBitmap(Context aContext, int aStar) {
		// Clamps the score so it always indexes the eleven slots, e.g. -3 becomes 0 and 14 becomes
		// 10.
		if (aStar < 0) {
			aStar = 0;
		} else if (aStar > 10) {
			aStar = 10;
		}

		if (stars[aStar] == null) {
			stars[aStar] = getStarBit(aContext, aStar);
		}
		return stars[aStar];
	}

	public static Drawable getStarDrawable(Context aContext, int aStar) {
		if (aStar < 0) {
			aStar = 0;
		} else if (aStar > 10) {
			aStar = 10;
		}
		if (starDrawables[aStar] == null) {
			// Renders a fresh bitmap instead of reusing the entry in stars, so the same score can
			// be rendered once for each cache.
			starDrawables[aStar] = PublicFunction.Bitmap2Drawable(aContext, getStarBit(aContext, aStar));
		}

		return starDrawables[aStar];
	}

	private static Bitmap getStarBit(Context aContext, int aStar) {

		Bitmap empty = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.evaluation_star_empty);
		Bitmap full = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.evaluation_star_full);
		int width = empty.getWidth();
		int height = empty.getHeight();

		// Width of the filled part in pixels: a 100-pixel star at score 7 gives 70.0, and a
		// 45-pixel star at score 3 gives 13.5, which the cast below truncates to 13. Score 0 gives
		// an empty rect, so only the empty star shows.
		float offset = empty.getWidth() / 10.0f * aStar;
		Paint paint = new Paint();
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(bm);
		mCanvas.save();
		mCanvas.drawBitmap(empty, 0.0f, 0.0f, paint);
		// Using one rect as both source and destination keeps each copied pixel of the full star
		// at the same position it has in the empty star.
		Rect src = new Rect(0, 0, (int) offset, height);
		mCanvas.drawBitmap(full, src, src, paint);
		mCanvas.restore();
		return bm;
	}

	private static Bitmap[] bigstars = new Bitmap[11];
	private static Drawable[] bigstarDrawables = new Drawable[11];

	public static Bitmap getBigStarBitmap(Context aContext, int aStar) {
		if (aStar < 0) {
			aStar = 0;
		} else if (aStar > 10) {
			aStar = 10;
		}

		if (bigstars[aStar] == null) {
			bigstars[aStar] = getBigStarBit(aContext, aStar);
		}
		return bigstars[aStar];
	}

	public static Drawable getBigStarDrawable(Context aContext, int aStar) {
		if (aStar < 0) {
			aStar = 0;
		} else if (aStar > 10) {
			aStar = 10;
		}
		if (bigstarDrawables[aStar] == null) {
			bigstarDrawables[aStar] = PublicFunction.Bitmap2Drawable(aContext, getBigStarBit(aContext, aStar));
		}

		return bigstarDrawables[aStar];
	}

	/**
	 * Same compositing as getStarBit, using the larger pair of star resources.
	 */
	private static Bitmap getBigStarBit(Context aContext, int aStar) {

		Bitmap empty = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.cate_shop_homepage_star_level_evaluate_normal);
		Bitmap full = BitmapFactory.decodeResource(aContext.getResources(), R.drawable.cate_shop_homepage_star_level_evaluate_press);
		int width = empty.getWidth();
		int height = empty.getHeight();

		float offset = empty.getWidth() / 10.0f * aStar;
		Paint paint = new Paint();
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(bm);
		mCanvas.save();
		mCanvas.drawBitmap(empty, 0.0f, 0.0f, paint);
		Rect src = new Rect(0, 0, (int) offset, height);
		mCanvas.drawBitmap(full, src, src, paint);
		mCanvas.restore();
		return bm;
	}

}
