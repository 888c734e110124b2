/* Stand-in for the map SDK's marker image: a bitmap, or a drawable resource decoded when first drawn. */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {
	private Bitmap mBitmap;
	private final int mResId;

	BitmapDescriptor(Bitmap aBitmap, int aResId) {
		mBitmap = aBitmap;
		mResId = aResId;
	}

	public Bitmap getBitmap(Context aContext) {
		if (mBitmap == null && mResId != 0) {
			mBitmap = BitmapFactory.decodeResource(aContext.getResources(), mResId);
		}
		return mBitmap;
	}
}
