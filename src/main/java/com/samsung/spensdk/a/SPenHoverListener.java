/*
 * Hover callbacks for a view, each receiving its MotionEvent: one for hover motion itself, and one
 * each for the button going down and up.
 */
package com.samsung.spensdk.a;

import android.view.MotionEvent;
import android.view.View;

/**
 * The button callbacks return void, so only onHover can report a result.
 */
public interface SPenHoverListener {
    boolean onHover(View view, MotionEvent motionEvent);
    void onHoverButtonDown(View view, MotionEvent motionEvent);
    void onHoverButtonUp(View view, MotionEvent motionEvent);
}
