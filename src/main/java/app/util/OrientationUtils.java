/*
 * Combines the configuration's portrait or landscape flag with the display rotation to name the
 * matching fixed orientation, so a screen can be locked the way it is currently held.
 */
package app.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

/**
 * The screen orientation of the current rotation, to lock the screen in it.
 */
public class OrientationUtils {

	public static int getOrientation(Context context) {
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		// Rotations 180 and 270 select the reverse variant: landscape at ROTATION_270 gives
		// REVERSE_LANDSCAPE, and portrait at ROTATION_0 gives PORTRAIT.
		boolean reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
}
