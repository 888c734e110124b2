/*
 * Stand-in for the map SDK's map view. No map tiles are drawn: it paints a plain background with
 * a grid that moves with the camera (Web Mercator), the markers, the my-location dot and the
 * info window of one marker (a child view placed above it). A drag moves the camera and a pinch
 * zooms it (onCameraChangeFinish when the finger lifts); a tap on a marker calls
 * OnMarkerClickListener (and shows its info window unless that returns true), a tap elsewhere
 * hides the info window and calls OnMapClickListener. The camera is kept across onSaveInstanceState.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
	private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";
	private final AMap mMap = new AMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private boolean mMoved = false;
	private View mInfoWindow = null;

	public MapView(Context aContext) {
		this(aContext, null);
	}

	public MapView(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		setWillNotDraw(false);
		mDensity = aContext.getResources().getDisplayMetrics().density;
		mGestureDetector = new GestureDetector(aContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent aEvent) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent aStart, MotionEvent aEvent, float aDx, float aDy) {
				mMap.mTarget = fromScreen(getWidth() / 2f + aDx, getHeight() / 2f + aDy);
				mMoved = true;
				mMap.cameraChanged();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent aEvent) {
				tap(aEvent.getX(), aEvent.getY());
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(aContext, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector aDetector) {
				mMap.mZoom += (float) (Math.log(aDetector.getScaleFactor()) / Math.log(2));
				mMoved = true;
				mMap.cameraChanged();
				return true;
			}
		});
	}

	public AMap getMap() {
		return mMap;
	}

	public void onCreate(Bundle aSavedState) {
		double[] t = aSavedState != null ? aSavedState.getDoubleArray(KEY_CAMERA) : null;
		if (t != null) {
			mMap.mTarget = new LatLng(t[0], t[1]);
			mMap.mZoom = (float) t[2];
		}
	}

	public void onSaveInstanceState(Bundle aOutState) {
		aOutState.putDoubleArray(KEY_CAMERA, new double[] { mMap.mTarget.latitude, mMap.mTarget.longitude, mMap.mZoom });
	}

	/** Nothing runs in the background, so there is nothing to resume. */
	public void onResume() {
	}

	/** Nothing runs in the background, so there is nothing to pause. */
	public void onPause() {
	}

	/** Deactivates the my-location source. */
	public void onDestroy() {
		mMap.setMyLocationEnabled(false);
	}

	private double scale() {
		return 256 * mDensity * Math.pow(2, mMap.mZoom);
	}

	private static double mercatorX(double aLongitude) {
		return (aLongitude + 180) / 360;
	}

	private static double mercatorY(double aLatitude) {
		double tSin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, aLatitude))));
		return 0.5 - Math.log((1 + tSin) / (1 - tSin)) / (4 * Math.PI);
	}

	private PointF toScreen(LatLng aPoint) {
		if (aPoint == null) {
			return null;
		}
		double tScale = scale();
		return new PointF((float) ((mercatorX(aPoint.longitude) - mercatorX(mMap.mTarget.longitude)) * tScale + getWidth() / 2f),
				(float) ((mercatorY(aPoint.latitude) - mercatorY(mMap.mTarget.latitude)) * tScale + getHeight() / 2f));
	}

	private LatLng fromScreen(float aX, float aY) {
		double tScale = scale();
		double tX = mercatorX(mMap.mTarget.longitude) + (aX - getWidth() / 2f) / tScale;
		double tY = Math.max(0, Math.min(1, mercatorY(mMap.mTarget.latitude) + (aY - getHeight() / 2f) / tScale));
		double tLongitude = ((tX * 360 - 180) % 360 + 540) % 360 - 180;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * tY)))), tLongitude);
	}

	@Override
	public boolean onTouchEvent(MotionEvent aEvent) {
		if (aEvent.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(aEvent);
		mGestureDetector.onTouchEvent(aEvent);
		int tAction = aEvent.getActionMasked();
		if ((tAction == MotionEvent.ACTION_UP || tAction == MotionEvent.ACTION_CANCEL) && mMoved) {
			mMoved = false;
			mMap.cameraFinished();
		}
		return true;
	}

	private void tap(float aX, float aY) {
		for (int i = mMap.mMarkers.size() - 1; i >= 0; i--) {
			Marker tMarker = mMap.mMarkers.get(i);
			PointF t = toScreen(tMarker.getPosition());
			if (t != null && tMarker.getBounds(getContext(), t.x, t.y).contains(aX, aY)) {
				if (mMap.mOnMarkerClickListener == null || !mMap.mOnMarkerClickListener.onMarkerClick(tMarker)) {
					tMarker.showInfoWindow();
				}
				return;
			}
		}
		mMap.showInfoWindow(null);
		if (mMap.mOnMapClickListener != null) {
			mMap.mOnMapClickListener.onMapClick(fromScreen(aX, aY));
		}
	}

	void updateInfoWindow() {
		if (mInfoWindow != null) {
			removeView(mInfoWindow);
			mInfoWindow = null;
		}
		Marker tMarker = mMap.mInfoMarker;
		if (tMarker == null) {
			return;
		}
		View tView = null;
		if (mMap.mInfoWindowAdapter != null) {
			tView = mMap.mInfoWindowAdapter.getInfoWindow(tMarker);
			if (tView == null) {
				tView = mMap.mInfoWindowAdapter.getInfoContents(tMarker);
			}
		}
		if (tView == null && tMarker.getTitle() != null) {
			TextView tText = new TextView(getContext());
			tText.setText(tMarker.getSnippet() != null ? tMarker.getTitle() + "\n" + tMarker.getSnippet() : tMarker.getTitle());
			tText.setBackgroundColor(Color.WHITE);
			int tPad = (int) (8 * mDensity);
			tText.setPadding(tPad, tPad, tPad, tPad);
			tView = tText;
		}
		if (tView != null) {
			if (tView.getParent() instanceof ViewGroup) {
				((ViewGroup) tView.getParent()).removeView(tView);
			}
			mInfoWindow = tView;
			addView(tView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {
		super.onLayout(aChanged, aLeft, aTop, aRight, aBottom);
		PointF t = mInfoWindow != null ? toScreen(mMap.mInfoMarker.getPosition()) : null;
		if (t != null) {
			RectF tBounds = mMap.mInfoMarker.getBounds(getContext(), t.x, t.y);
			int tW = mInfoWindow.getMeasuredWidth();
			int tH = mInfoWindow.getMeasuredHeight();
			int tX = Math.round(t.x - tW / 2f);
			int tY = Math.round(tBounds.top) - tH;
			mInfoWindow.layout(tX, tY, tX + tW, tY + tH);
		}
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		aCanvas.drawColor(0xFFF2EFE9);
		mPaint.setColor(0xFFDDD8CF);
		float tTile = 256 * mDensity;
		double tScale = scale();
		float tX0 = (float) -(((mercatorX(mMap.mTarget.longitude) * tScale - getWidth() / 2f) % tTile + tTile) % tTile);
		float tY0 = (float) -(((mercatorY(mMap.mTarget.latitude) * tScale - getHeight() / 2f) % tTile + tTile) % tTile);
		for (float x = tX0; x < getWidth(); x += tTile) {
			aCanvas.drawLine(x, 0, x, getHeight(), mPaint);
		}
		for (float y = tY0; y < getHeight(); y += tTile) {
			aCanvas.drawLine(0, y, getWidth(), y, mPaint);
		}
		for (Marker tMarker : mMap.mMarkers) {
			PointF t = toScreen(tMarker.getPosition());
			if (t != null) {
				tMarker.draw(getContext(), aCanvas, t.x, t.y, mPaint);
			}
		}
		if (mMap.isMyLocationEnabled() && mMap.mMyLocation != null) {
			PointF t = toScreen(new LatLng(mMap.mMyLocation.getLatitude(), mMap.mMyLocation.getLongitude()));
			Bitmap tIcon = mMap.mMyLocationStyle != null && mMap.mMyLocationStyle.getMyLocationIcon() != null
					? mMap.mMyLocationStyle.getMyLocationIcon().getBitmap(getContext()) : null;
			if (tIcon != null) {
				aCanvas.drawBitmap(tIcon, t.x - tIcon.getWidth() / 2f, t.y - tIcon.getHeight() / 2f, mPaint);
			} else {
				mPaint.setColor(Color.WHITE);
				aCanvas.drawCircle(t.x, t.y, 8 * mDensity, mPaint);
				mPaint.setColor(0xFF2F7BF5);
				aCanvas.drawCircle(t.x, t.y, 6 * mDensity, mPaint);
			}
		}
	}
}
