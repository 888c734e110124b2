/* Stand-in for the map SDK's marker image factory: from a drawable resource, a bitmap, or a view drawn at its own size. */
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int aResId) {
		return new BitmapDescriptor(null, aResId);
	}

	public static BitmapDescriptor fromBitmap(Bitmap aBitmap) {
		return new BitmapDescriptor(aBitmap, 0);
	}

	public static BitmapDescriptor fromView(View aView) {
		int tSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		aView.measure(tSpec, tSpec);
		aView.layout(0, 0, aView.getMeasuredWidth(), aView.getMeasuredHeight());
		Bitmap tBitmap = Bitmap.createBitmap(Math.max(1, aView.getMeasuredWidth()), Math.max(1, aView.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		aView.draw(new Canvas(tBitmap));
		return fromBitmap(tBitmap);
	}
}
