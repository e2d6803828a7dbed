/*
 * Builds the splash view in code: an ImageView holding the logo over the color_vid_green
 * background. A new SplashTask is started with this activity only after the view is set, so the
 * logo shows while the task runs.
 */
package validatedid.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import app.task.SplashTask;
import validatedid.android.vidsignerdroid.R;

/**
 * Splash screen: shows the logo while SplashTask waits, then SplashTask opens the home screen.
 */
public class InitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.vidsigner_logo_white);
        logo.setBackgroundColor(getResources().getColor(R.color.color_vid_green));
        setContentView(logo);
        new SplashTask().execute(this);
    }
}
