/*
 * Forwards pen hover motion to SPenManager as points tagged "hover"; the hover button events are
 * ignored.
 */
package validatedid.android.stylus.spen;

import android.view.MotionEvent;
import android.view.View;

import com.samsung.spensdk.a.SPenHoverListener;

public class SPenHoverCustomListener implements SPenHoverListener {
	
	private SPenManager m_SPenManager;
	
	public SPenHoverCustomListener(SPenManager clsSPenManager) {
		m_SPenManager = clsSPenManager;
	}

	@Override
	public boolean onHover(View view, MotionEvent event) {

		// SPenManager records these only after the first pen contact and while unlocked, with tool
		// type U.
		m_SPenManager.addPoint(event.getX(), event.getY(), event.getPressure(), event.getAction(), event.getEventTime(), "hover");

		return false;
	}

	@Override
	public void onHoverButtonDown(View view, MotionEvent event) {
	}

	@Override
	public void onHoverButtonUp(View view, MotionEvent event) {
	}
}
