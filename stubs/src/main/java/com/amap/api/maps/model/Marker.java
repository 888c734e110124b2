/*
 * Stand-in for the map SDK's marker on the map: position, title, snippet, icon with its anchor
 * and rotation. It draws itself where the map puts it (a red dot when it has no icon) and asks
 * its map to redraw it, show or hide its info window, or remove it.
 */
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class Marker {
	/** What a marker needs from its map. */
	public interface Host {
		void invalidateMap();

		void showInfoWindow(Marker aMarker);

		void hideInfoWindow(Marker aMarker);

		void removeMarker(Marker aMarker);
	}

	private final Host mHost;
	private final MarkerOptions mOptions;
	private float mRotateAngle = 0;

	public Marker(Host aHost, MarkerOptions aOptions) {
		mHost = aHost;
		mOptions = aOptions;
	}

	public LatLng getPosition() {
		return mOptions.mPosition;
	}

	public void setPosition(LatLng aPosition) {
		mOptions.mPosition = aPosition;
		mHost.invalidateMap();
	}

	public String getTitle() {
		return mOptions.mTitle;
	}

	public String getSnippet() {
		return mOptions.mSnippet;
	}

	public void setRotateAngle(float aAngle) {
		mRotateAngle = aAngle;
		mHost.invalidateMap();
	}

	public void showInfoWindow() {
		mHost.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		mHost.hideInfoWindow(this);
	}

	public void remove() {
		mHost.removeMarker(this);
	}

	/** Where the icon lies when the marker's position is at screen point (aX, aY). */
	public RectF getBounds(Context aContext, float aX, float aY) {
		Bitmap t = mOptions.mIcon != null ? mOptions.mIcon.getBitmap(aContext) : null;
		float tW = t != null ? t.getWidth() : 16 * aContext.getResources().getDisplayMetrics().density;
		float tH = t != null ? t.getHeight() : tW;
		float tLeft = aX - tW * mOptions.mAnchorU;
		float tTop = aY - tH * mOptions.mAnchorV;
		return new RectF(tLeft, tTop, tLeft + tW, tTop + tH);
	}

	public void draw(Context aContext, Canvas aCanvas, float aX, float aY, Paint aPaint) {
		RectF tBounds = getBounds(aContext, aX, aY);
		Bitmap t = mOptions.mIcon != null ? mOptions.mIcon.getBitmap(aContext) : null;
		aCanvas.save();
		aCanvas.rotate(mRotateAngle, aX, aY);
		if (t != null) {
			aCanvas.drawBitmap(t, tBounds.left, tBounds.top, aPaint);
		} else {
			aPaint.setColor(Color.RED);
			aCanvas.drawCircle(tBounds.centerX(), tBounds.centerY(), tBounds.width() / 2, aPaint);
		}
		aCanvas.restore();
	}
}
