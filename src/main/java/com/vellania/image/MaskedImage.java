/*
 * An ImageView base class that clips its content to a shape that subclasses supply through
 * createMask. onDraw paints the background and the image into an offscreen layer, then draws the
 * mask with DST_IN, so only pixels under opaque mask pixels survive when the layer is restored.
 * The mask is cached and rebuilt only when it is missing, recycled or the wrong size.
 */
package com.vellania.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class MaskedImage extends ImageView {
	
	/**
	 * DST_IN keeps what is already drawn, scaled by the mask's alpha, so the mask's color does not
	 * matter and its transparent areas erase the image.
	 */
	private static final Xfermode MASK_XFERMODE;
	
	static {
		PorterDuff.Mode localMode = PorterDuff.Mode.DST_IN;
		MASK_XFERMODE = new PorterDuffXfermode(localMode);
	}
	
	private Paint paint;
	
	private Bitmap mask;
	
	private Rect padding = null;
	
	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImage(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try{
			Drawable backgroud = getBackground();
			int top = getPaddingTop();
			int bottom = getPaddingBottom();
			int left = getPaddingLeft();
			int right = getPaddingRight();
			
			Drawable drawable = getDrawable();
			if (drawable != null) {
				if (paint == null) {
					paint = new Paint();
					paint.setFilterBitmap(false);
					paint.setAntiAlias(true);
					paint.setXfermode(MASK_XFERMODE);
				}
				float w=getWidth();
				float h=getHeight();
				
				// The layer keeps DST_IN within this view's pixels, so the mask does not erase
				// what lies beneath it on the parent canvas.
				int saveCount = canvas.saveLayer(0, 0, w,h, null, Canvas.ALL_SAVE_FLAG);
				try {
		
				if(backgroud != null){
					if(padding==null) padding = new Rect();
					backgroud.getPadding(padding);
					backgroud.setBounds( left, top,(int)w -right, (int)h - bottom);
					backgroud.draw(canvas);
				}
				// The background's padding adds to the view's padding: view padding 10 plus
				// background padding 4 places the image 14 px in from each edge.
				if(backgroud != null && padding!=null){
					top  += padding.top;
					bottom +=padding.bottom;
					left +=padding.left;
					right +=padding.right;
				}
				
				drawable.setBounds( left, top,(int)w- right, (int)h-bottom);
				drawable.draw(canvas);
				// The mask matches the content size, so a 200x100 view with 14 px insets needs a
				// 172x72 mask.
				if (mask == null|| mask.isRecycled() || mask.getWidth() != (int)w-left-right || mask.getHeight() != (int)h-top-bottom) {
					mask = createMask( (int)w-left-right,(int)h-top-bottom);
				}
			
				canvas.drawBitmap(mask, left, top, paint);
			
				} finally {
				canvas.restoreToCount(saveCount);
				}
			}
		}catch(Exception ex){
			// drawing failures are ignored
		}

	}

	public abstract Bitmap createMask(int aWidth,int aHeigth);
}
