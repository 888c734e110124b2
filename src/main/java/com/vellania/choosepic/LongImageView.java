/*
 * A scroll view that shows a tall bitmap as a vertical stack of ImageViews. Each slice is a square
 * as tall as the image is wide, and the last one holds the remainder. Every slice is scaled to the
 * screen width. A click listener given to this view is applied to every slice, whether it is set
 * before or after initImage.
 */
package com.vellania.choosepic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.vellania.util.PublicFunction;

public class LongImageView extends ScrollView {

    /**
     * The only child of the scroll view; the slice views are added to it in order.
     */
    LinearLayout containter = null;
    Context context;
    /**
     * Kept so that slices created later by initImage get the same listener.
     */
    View.OnClickListener mOnClickListener = null;

    Rect[] cropRects = null;
    Bitmap[] cropBitmap = null;
    ImageView[] imageViews = null;

    public LongImageView(Context context) {
        super(context);
        this.context = context;
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);

        containter = new LinearLayout(context);
        containter.setHorizontalFadingEdgeEnabled(false);
        containter.setVerticalFadingEdgeEnabled(false);
        containter.setOrientation(LinearLayout.VERTICAL);

        containter.setClickable(false);

        addView(containter);
    }

    /**
     * The listener goes on the existing slice views, not on the scroll view itself; slices not yet
     * created pick it up in initImage.
     */
    @Override
    public void setOnClickListener(View.OnClickListener aOnClickListener) {
        mOnClickListener = aOnClickListener;
        for (int i = 0; imageViews != null && i < imageViews.length; i++) {
            if (imageViews[i] != null) {
                imageViews[i].setOnClickListener(mOnClickListener);
            }
        }
    }

    public void initImage(Bitmap bitmap) {
        int imgW = bitmap.getWidth();
        int imgH = bitmap.getHeight();
        // split the image into square pieces of the image width
        int cropsize = imgH / imgW + (imgH % imgW > 0 ? 1 : 0);

        cropRects = new Rect[cropsize];
        cropBitmap = new Bitmap[cropsize];
        imageViews = new ImageView[cropsize];

        for (int i = 0; i < cropsize; i++) {
            // The last rectangle ends at imgH, so 1000x2500 gives rows 0-1000, 1000-2000 and
            // 2000-2500.
            if (i == cropsize - 1) {
                cropRects[i] = new Rect(0, i * imgW, imgW, imgH);
            } else {
                cropRects[i] = new Rect(0, i * imgW, imgW, (i + 1) * imgW);
            }
        }

        for (int i = 0; i < cropsize; i++) {
            try {

                // If an exception is thrown here or below, the loop stops, and the slices already
                // added stay on screen.
                cropBitmap[i] = Bitmap.createBitmap(bitmap, cropRects[i].left, cropRects[i].top, cropRects[i].width(),
                        cropRects[i].height());

                imageViews[i] = new ImageView(getContext());
                imageViews[i].setClickable(false);
                imageViews[i].setScaleType(ImageView.ScaleType.FIT_START);
                if (mOnClickListener != null) {
                    imageViews[i].setOnClickListener(mOnClickListener);
                }

                if (i == cropsize - 1) {
                    // The last slice's height in source pixels, scaled by screenWidth / imgW to
                    // keep its shape. For example, screen 1080, imgW 1000 and a remainder of 500
                    // give 540.
                    float tImgh = imgH - (float) imgW * i;
                    int showh = (int) ((float) PublicFunction.getScreenWidth() / (float) imgW * tImgh);
                    imageViews[i].setLayoutParams(new LinearLayout.LayoutParams(PublicFunction.getScreenWidth(),
                            showh));
                } else {
                    // Full slices are shown as screen-width squares.
                    imageViews[i].setLayoutParams(new LinearLayout.LayoutParams(PublicFunction.getScreenWidth(),
                            PublicFunction.getScreenWidth()));
                }

                imageViews[i].setImageBitmap(cropBitmap[i]);
                containter.addView(imageViews[i]);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

    }

}
