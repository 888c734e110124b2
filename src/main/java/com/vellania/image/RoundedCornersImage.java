/*
 * A MaskedImage whose mask is an opaque, anti-aliased rounded rectangle the size of the content
 * area, giving the image corners with a fixed 30 px radius. The corners outside the shape stay
 * transparent in the ARGB_8888 mask, so DST_IN erases the image there. A fresh mask is built each
 * time MaskedImage asks for one.
 */
package com.vellania.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class RoundedCornersImage extends MaskedImage {
	/**
	 * The radius is passed straight to drawRoundRect, so it is in raw pixels and is not scaled for
	 * screen density.
	 */
	private final int cornerRadius = 30;

	public RoundedCornersImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RoundedCornersImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedCornersImage(Context context) {
		super(context);
	}

	@Override
	public Bitmap createMask(int aWidth,int aHeigth) {
		int w =  aWidth;
		int h = aHeigth;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		
		RectF rectf = new RectF(0, 0, w, h);
		canvas.drawRoundRect(rectf, cornerRadius, cornerRadius, paint);
		
		return bitmap;
	}

}
