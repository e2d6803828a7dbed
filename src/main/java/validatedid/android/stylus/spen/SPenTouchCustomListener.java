/*
 * Feeds pen touches to SPenManager as points tagged "pen" and reapplies its stroke settings on
 * each one. The first finger move shows the manager's pen-only message. Finger and eraser events
 * always return true. Pen events return true only while setLocked has turned drawing off.
 */
package validatedid.android.stylus.spen;

import android.view.MotionEvent;
import android.view.View;

import com.samsung.spensdk.a.SPenTouchListener;

public class SPenTouchCustomListener implements SPenTouchListener {

	private SPenManager m_SPenManager;

	private boolean m_DrawPoints = true;

	public SPenTouchCustomListener(SPenManager clsSPenManager) {
		m_SPenManager = clsSPenManager;
	}

	public void drawPoints(boolean do_draw_line){
		m_DrawPoints = do_draw_line;
	}

	@Override
	public void onTouchButtonDown(View view, MotionEvent event) {
	}

	/**
	 * Cleared after the first finger move, so the message appears only once per listener.
	 */
	private boolean m_bFirstFingerMove = true;

	@Override
	public boolean onTouchFinger(View view, MotionEvent event) {

		if (m_bFirstFingerMove) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				m_bFirstFingerMove = false;
				m_SPenManager.showPenFirstMessage();
			}
		}

		return true;
	}

	@Override
	public boolean onTouchPen(View view, MotionEvent event) {
		m_SPenManager.addPoint(event.getX(), event.getY(), event.getPressure(), event.getAction(), event.getEventTime(), "pen");
		m_SPenManager.applyStrokeSettings();
		return !m_DrawPoints;
	}

	@Override
	public boolean onTouchPenEraser(View view, MotionEvent event) {

		return true;
	}

	@Override
	public void onTouchButtonUp(View view, MotionEvent event) {
	}
}
