package com.vellania.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * 圆形头像: 用椭圆遮罩裁剪图片
 */
public class CircularImage extends MaskedImage {

	public CircularImage(Context aContext) {
		super(aContext);
	}

	public CircularImage(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	@Override
	public Bitmap createMask(int aWidth, int aHeigth) {
		Bitmap tBitmap = Bitmap.createBitmap(aWidth, aHeigth, Bitmap.Config.ARGB_8888);
		Canvas tCanvas = new Canvas(tBitmap);
		Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tPaint.setColor(Color.BLACK);
		tCanvas.drawOval(new RectF(0, 0, aWidth, aHeigth), tPaint);
		return tBitmap;
	}
}
