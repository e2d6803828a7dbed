/*
 * Touch callbacks separated by input source (finger, pen or pen eraser), plus button down and up
 * notifications; every callback receives the view and its MotionEvent.
 */
package com.samsung.spensdk.a;

import android.view.MotionEvent;
import android.view.View;

/**
 * Only the three touch callbacks return a result; the button callbacks return void.
 */
public interface SPenTouchListener {
    boolean onTouchFinger(View view, MotionEvent motionEvent);
    boolean onTouchPen(View view, MotionEvent motionEvent);
    boolean onTouchPenEraser(View view, MotionEvent motionEvent);
    void onTouchButtonDown(View view, MotionEvent motionEvent);
    void onTouchButtonUp(View view, MotionEvent motionEvent);
}
