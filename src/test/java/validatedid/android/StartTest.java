/*
 * Checks the start path. The manifest launcher must be InitActivity, the splash must start
 * HomeActivity, and Home must then show the device name and header colour the service supplies.
 */
package validatedid.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.InitActivity;
import validatedid.android.vidsignerdroid.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final Service service = new Service(true, true);

    @Test
    public void splashOpensHomeWithTheServiceNameAndBranding() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals("the manifest's launcher", InitActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<InitActivity> splash = Robolectric.buildActivity(InitActivity.class, launcher).setup();
        Intent[] next = new Intent[1];
        // The splash starts Home only after a while, so the test polls getNextStartedActivity and
        // stores the intent in a one-element array, because the lambda cannot assign a local.
        Service.waitFor("the splash to open Home", () -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());

        // Robolectric does not start the next activity itself, so Home is built from the captured
        // intent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        TextView name = home.findViewById(R.id.textViewDeviceNameValue);
        // "acme-7" and 0xFF123456 are the name and header colour Home must show; both arrive after
        // setup, hence the waits.
        Service.waitFor("the device name", () -> "acme-7".equals(name.getText().toString()));
        Service.waitFor("the subscription colours", () -> home.findViewById(R.id.llHeader).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) home.findViewById(R.id.llHeader).getBackground()).getColor() == 0xFF123456);
        assertEquals(home.getString(R.string.home_presstext), ((TextView) home.findViewById(R.id.textViewHome)).getText().toString());
    }
}
