/* Stand-in for the messenger SDK's helpers: a bitmap as PNG bytes (recycling the bitmap if asked). */
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public final class Util {
	private Util() {
	}

	public static byte[] bmpToByteArray(Bitmap aBitmap, boolean aNeedRecycle) {
		ByteArrayOutputStream tOut = new ByteArrayOutputStream();
		aBitmap.compress(Bitmap.CompressFormat.PNG, 100, tOut);
		if (aNeedRecycle) {
			aBitmap.recycle();
		}
		return tOut.toByteArray();
	}
}
