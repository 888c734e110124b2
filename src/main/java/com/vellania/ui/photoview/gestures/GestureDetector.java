/*
 * Contract for detectors that consume touch events, report whether scaling is active, and forward
 * gestures to a listener.
 */
package com.vellania.ui.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
