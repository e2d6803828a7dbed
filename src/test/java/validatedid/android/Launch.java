/*
 * A JUnit test used as a runner: nothing is asserted, and the results are console lines and a PNG.
 * Home is whatever activity the splash starts, built from that intent. After the device name
 * arrives it gets about one more second of looper time, then its text views are printed and its
 * window is drawn at 800 by 1280.
 */
package validatedid.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.core.AppState;
import stubserver.SigningService;
import validatedid.android.activities.InitActivity;
import validatedid.android.vidsignerdroid.R;

/**
 * The app's start in its host (not one of the tests): starts the signing service with
 * stubs/server/seed.json unless one already runs, lays the provisioning file that enrols the
 * tablet, launches the launcher activity, runs the main looper until Home shows the device name,
 * then prints Home's texts and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // Declared outside the try so it can be stopped at the end; the reference is dropped when
        // the port is taken.
        SigningService service = new SigningService("vidsignerbio", "YOUR_API_KEY");
        try {
            service.start(8089);
            service.seed(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
        } catch (BindException alreadyRunning) {
            service = null;
        }
        // Files.write does not create parent folders, so the documents directory is made first.
        new File(AppState.getDocumentsDirectory()).mkdirs();
        Files.write(Paths.get(AppState.getDocumentsDirectory() + "vidsigner_enroll.txt"),
                "{\"Language\":\"en\",\"Environment\":\"PRO\",\"EnrollmentCode\":\"WELCOME\",\"EnrollmentDescription\":\"Front desk\"}".getBytes("UTF-8"));
        // Stored before any activity is built, so the screens started below read it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefShowDeviceName), true).commit();

        Activity splash = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent[] home = new Intent[1];
        // A one-slot array lets the lambda keep the started intent, since a lambda cannot assign a
        // local variable.
        Service.waitFor("Home", () -> (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // The class name comes from the intent, so whichever activity the splash starts is built,
        // with that same intent as its launch intent.
        Activity activity = Robolectric.buildActivity(Activity.class.forName(home[0].getComponent().getClassName()).asSubclass(Activity.class), home[0]).setup().get();
        TextView name = activity.findViewById(R.id.textViewDeviceNameValue);
        Service.waitFor("the device name", () -> name.getText().length() > 0);
        // Forty rounds of a 25 ms sleep plus a looper drain give posted work about one second to
        // arrive.
        for (int i = 0; i < 40; i++) {
            // The subscription's appearance arrives after the name.
            Thread.sleep(25);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        // Views draw at their laid-out size, so the tree is first measured and laid out at exactly
        // the bitmap's size.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 1280);
        Bitmap bitmap = Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/home.png");
        if (service != null) {
            service.stop();
        }
    }

    /**
     * Skips any view that is not VISIBLE, together with all its children, and prints only
     * TextViews that hold text, including subclasses such as buttons.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
