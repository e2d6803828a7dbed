/*
 * Moves through the app as a user would, built on Service.waitFor. To follow a launch, it reads
 * the intent an activity started and builds the target activity from that intent. Taps are
 * performClick calls on views found by id, and dialogs are read through Robolectric's
 * latest-dialog tracking. Every helper polls the main looper, so results produced by background
 * tasks are visible before the next step runs.
 */
package validatedid.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.customViews.SignDocPopup;
import validatedid.android.vidsignerdroid.R;

/** Moves through the app's screens as a user does. */
final class Screens {

    /** Waits for the activity to start another one of the type, and returns its intent. */
    static Intent nextIntent(Activity from, Class<? extends Activity> type) throws Exception {
        // A one-element array lets the lambda store the intent it takes.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so each launch is consumed
        // only once.
        Service.waitFor(type.getSimpleName(), () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails naming both classes when a different activity was launched.
        if (!intent[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getName() + " but " + intent[0].getComponent().getClassName() + " started");
        }
        return intent[0];
    }

    /** Waits for the activity to start another one, and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        T activity = Robolectric.buildActivity(type, nextIntent(from, type)).setup().get();
        // peek leaves the intent queued, so the recursive call can still consume it through
        // nextIntent.
        Intent restart = shadowOf(activity).peekNextStartedActivity();
        if (restart != null && restart.getComponent().getClassName().equals(type.getName())) {
            // The signing screen relaunches itself once on its first resume.
            return next(activity, type);
        }
        return activity;
    }

    /** Draws a stroke with the stylus on the signature pad of the panel. */
    static void sign(SignDocPopup panel) {
        ViewGroup square = panel.getContentView().findViewById(R.id.SignDocPopUpSignatureSquareLayout);
        View pad = square.getChildAt(0);
        // The pad may not have been laid out yet under Robolectric; a fixed 400 by 200 layout
        // gives the stroke a surface to land on.
        if (pad.getWidth() == 0) {
            pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            pad.layout(0, 0, 400, 200);
        }
        SignatureCaptureTest.draw(pad, MotionEvent.TOOL_TYPE_STYLUS);
    }

    /** The text of the message dialog that shows last. */
    static String message() throws Exception {
        // The dialog must be both showing and contain the message view, so a different dialog on
        // top keeps the wait going.
        Service.waitFor("a message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.AlertDialogText) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.AlertDialogText);
        assertNotNull(text);
        return text.getText().toString();
    }

    /**
     * Fails with an assertion when the id is not found under the given root, instead of throwing a
     * NullPointerException on the click.
     */
    static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** Opens Home, waits for its start-up, and taps it. */
    static HomeActivity tapHome() throws Exception {
        // Waits for checkingEnroll to go false before the tap, so the tap reaches a Home that has
        // finished its start-up check.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Service.waitFor("Home to settle", () -> !home.checkingEnroll);
        home.findViewById(R.id.mainLayout).performClick();
        return home;
    }

    /** Presses Sign on the document and waits for the signature panel. */
    static void openPanel(SignDocActivity doc) throws Exception {
        click(doc.getWindow().getDecorView(), R.id.buttonSignDocSign);
        // signaturePanel is set after the click is handled, so the loop polls for it to be
        // non-null as well as showing.
        Service.waitFor("the signature panel", () -> doc.signaturePanel != null && doc.signaturePanel.isShowing());
    }

    /**
     * Needs openPanel to have run first, because signaturePanel is used without a null check.
     */
    static void signAndAccept(SignDocActivity doc) {
        sign(doc.signaturePanel);
        click(doc.signaturePanel.getContentView(), R.id.buttonSignDocPopUpAccept);
    }
}
