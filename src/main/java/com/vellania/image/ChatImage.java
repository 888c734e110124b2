/*
 * Draws the view's background and image into an offscreen layer, then clips both to a chat-bubble
 * shape taken from one of two nine-patch drawables. initData picks the bubble from the type
 * attribute, and on every draw onDraw builds a fresh mask of the content size through createMask
 * and getNinePatch.
 */
package com.vellania.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.midatra.main.R;

public class ChatImage extends ImageView {
	private Bitmap mask;
	private Paint paint;
	private static final Xfermode MASK_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	public ChatImage(Context context) {
		super(context);
	}

	public ChatImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context, attrs);
	}

	public ChatImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final Drawable backgroud = getBackground();
		final int top = getPaddingTop(), bottom = getPaddingBottom();
		final int left = getPaddingLeft(), right = getPaddingRight();
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// The paint is created once and reused; DST_IN keeps the layer's pixels only where the
			// mask is opaque, scaled by its alpha.
			if (paint == null) {
				paint = new Paint();
				paint.setFilterBitmap(false);
				paint.setAntiAlias(true);
				paint.setXfermode(MASK_XFERMODE);
			}
			float w = getWidth();
			float h = getHeight();
			// Drawing into a separate layer limits DST_IN to this view's pixels, and
			// restoreToCount then composites the masked result back.
			int layerId = canvas.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
					| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			if (backgroud != null) {
				backgroud.setBounds(left, top, (int) w - right, (int) h - bottom);
				backgroud.draw(canvas);
			}
			drawable.setBounds(left, top, (int) w - right, (int) h - bottom);
			drawable.draw(canvas);
			// Clip the drawn image to the chat bubble shape
			mask = createMask((int) w - left - right, (int) h - top - bottom);
			// For a 200 by 150 view with 10 px padding on every side, the mask is 180 by 130 and
			// is drawn at (10, 10); a null mask leaves the image unclipped.
			if (mask != null) {
				canvas.drawBitmap(mask, left, top, paint);
			}
			canvas.restoreToCount(layerId);
		}
	}

	private int mType;

	private void initData(Context context, AttributeSet attrs) {
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ChatImage);
		// Reads the attribute with getColor, defaulting to 0; the one-argument constructor never
		// calls initData, so those views always use chatfrom_bg_normal.
		mType = mTypedArray.getColor(R.styleable.ChatImage_type, 0);
		mTypedArray.recycle();
	}

	public Bitmap createMask(int aWidth, int aHeigth) {
		Bitmap bitmap = null;
		// Exceptions and OutOfMemoryError are swallowed and give null, for example the
		// IllegalArgumentException createBitmap throws when padding leaves a zero or negative
		// size.
		try {
			if (mType == 0) {
				bitmap = getNinePatch(R.drawable.chatfrom_bg_normal, aWidth, aHeigth, getContext());
			} else {
				bitmap = getNinePatch(R.drawable.chatto_bg_normal, aWidth, aHeigth, getContext());
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
		return bitmap;
	}

	public static Bitmap getNinePatch(final int id, final int x, final int y, final Context context) {
		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		// The chunk from this first decode supplies the stretch regions, and a second decode of
		// the same resource backs the drawable.
		final byte[] chunk = bitmap.getNinePatchChunk();

		NinePatchDrawable np_drawable = new NinePatchDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), id), chunk,
				new Rect(), null);
		np_drawable.setBounds(0, 0, x, y);
		// ARGB_8888 keeps the alpha channel that the DST_IN mask depends on.
		Bitmap output_bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output_bitmap);
		np_drawable.draw(canvas);
		return output_bitmap;
	}

}
