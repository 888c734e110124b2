/*
 * Draws a semi-transparent white 3×3 grid over the camera preview: two vertical and two horizontal
 * dividers plus top and bottom border lines, all shifted down by the actionbar offset.
 * CameraActivity sets the size through setWidthAndHeight, and onDraw reads those fields.
 */
package com.vellania.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
	private Paint mPaint;
	private int width = 0;
	private int height = 0;
	private int actionbar = 0;
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ViewfinderView(Context context) {
		super(context);
	}

	public void setWidthAndHeight(int width, int height,int actionbar) {
		this.width = width;
		this.height = width;
		this.actionbar = actionbar;
	}

	/**
	 * 绘制 扫描 时的 边框
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onDraw(Canvas canvas) {
		// 绘制边框
		super.onDraw(canvas);
		// Lines fall at thirds of the stored size: a width of 1080 puts dividers at 360 and 720.
		// The bottom border at 3h-1 (1079) stays inside the drawn area.
		int w = width / 3;
		int h = height / 3;
		// The paint is created on the first draw and reused for every later one.
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setStrokeWidth(1);
			mPaint.setAlpha(128); // 半透明
		}
		canvas.drawLine(w, 0 +actionbar, w, height+actionbar, mPaint);
		canvas.drawLine((w + w), 0 +actionbar, (w + w), height+actionbar, mPaint);
		canvas.drawLine(0, h+actionbar, width, h+actionbar, mPaint);
		canvas.drawLine(0, h + h+actionbar, width, h + h+actionbar, mPaint);
		canvas.drawLine(0,actionbar, width, actionbar, mPaint);
		canvas.drawLine(0,h + h + actionbar + h-1, width, h + h + actionbar + h-1, mPaint);
		canvas.save(Canvas.ALL_SAVE_FLAG);

	}
}
