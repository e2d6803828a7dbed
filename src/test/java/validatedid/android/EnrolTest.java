/*
 * Covers device enrolment from Home. A tap by an unknown device opens the enrol dialog, and a good
 * code assigns and stores a device name and records the description in the service. Bad or used-up
 * codes and blank descriptions are refused without registering a device. A provisioning file in
 * the documents directory enrols the device at start and is then deleted.
 */
package validatedid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.core.AppState;
import app.util.PreferencesHelper;
import validatedid.android.activities.HomeActivity;
import validatedid.android.customViews.EnrollDeviceDialog;
import validatedid.android.vidsignerdroid.R;

@RunWith(RobolectricTestRunner.class)
public class EnrolTest {
    @Rule
    public final Service service = new Service(false);
    /**
     * Set by openHome and used by enrol, so openHome must run first in each test.
     */
    private HomeActivity home;

    private HomeActivity openHome() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until Home's enrolment check is done, so later taps act on a settled screen.
        Service.waitFor("Home to settle", () -> !home.checkingEnroll);
        return home;
    }

    /** A tap on Home by an unknown device opens the enrol dialog, where the code is typed. */
    private EnrollDeviceDialog enrol(String code, String description) throws Exception {
        home.findViewById(R.id.mainLayout).performClick();
        // The dialog opens asynchronously, so the test polls for it as the latest dialog instead
        // of reading it right after the click.
        Service.waitFor("the enrol dialog", () -> ShadowDialog.getLatestDialog() instanceof EnrollDeviceDialog);
        EnrollDeviceDialog dialog = (EnrollDeviceDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.EnrollCodeEditText)).setText(code);
        ((EditText) dialog.findViewById(R.id.DescriptionEditText)).setText(description);
        dialog.findViewById(R.id.buttonEnrollDialogAccept).performClick();
        return dialog;
    }

    private String errorShown() throws Exception {
        // Looks for the AlertDialogText view and not just any dialog, because the enrol dialog is
        // still the latest dialog until the error dialog appears.
        Service.waitFor("an error", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.AlertDialogText) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.AlertDialogText)).getText().toString();
    }

    @Test
    public void unknownDeviceEnrolsWithACodeAndShowsItsName() throws Exception {
        openHome();
        EnrollDeviceDialog dialog = enrol("GOOD", "Reception");
        TextView name = home.findViewById(R.id.textViewDeviceNameValue);
        // The name comes from the service, so the test polls until the view shows it.
        Service.waitFor("the assigned name", () -> "acme-1".equals(name.getText().toString()));
        // The enrol dialog stays up after success and switches its header to the closing text.
        assertEquals(home.getString(R.string.enroll_dialog_text_end),
                ((TextView) dialog.findViewById(R.id.EnrollDialogHeaderText)).getText().toString());
        assertEquals("acme-1", PreferencesHelper.getDeviceName(home));
        assertEquals("Reception", service.state().getAsJsonArray("Devices").get(0).getAsJsonObject().get("Description").getAsString());
        assertEquals(4, service.state().getAsJsonArray("Codes").get(0).getAsJsonObject().get("Uses").getAsInt());
    }

    @Test
    public void wrongAndUsedUpCodesShowTheirErrors() throws Exception {
        openHome();
        enrol("NOPE", "Reception");
        assertEquals(home.getString(R.string.error_bad_enrollmentcode), errorShown());
        // Clears the recorded dialogs so errorShown waits for the second error instead of
        // returning the first.
        ShadowDialog.reset();
        enrol("USED", "Reception");
        assertEquals(home.getString(R.string.error_deplected_enrollmentcode), errorShown());
        assertEquals(0, service.state().getAsJsonArray("Devices").size());
    }

    @Test
    public void anEmptyDescriptionIsRefused() throws Exception {
        openHome();
        // A whitespace-only description counts as empty: it is refused with a toast, no device is
        // registered, and the dialog stays open for a retry.
        EnrollDeviceDialog dialog = enrol("GOOD", "  ");
        assertEquals(home.getString(R.string.error_doc_description_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, service.state().getAsJsonArray("Devices").size());
    }

    @Test
    public void provisioningFileEnrolsAtStartAndIsDeleted() throws Exception {
        // The file must exist under this name in the documents directory before Home is created,
        // because Home picks it up at start.
        File file = new File(AppState.getDocumentsDirectory() + "vidsigner_enroll.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "{\"Language\":\"es\",\"Environment\":\"PRE\",\"EnrollmentCode\":\"GOOD\",\"EnrollmentDescription\":\"Hall\"}".getBytes("UTF-8"));
        openHome();
        TextView name = home.findViewById(R.id.textViewDeviceNameValue);
        Service.waitFor("the assigned name", () -> "acme-1".equals(name.getText().toString()));
        assertFalse(file.exists());
        // The short environment code PRE in the file is stored in the long form PREPRODUCTION.
        assertEquals("PREPRODUCTION", PreferencesHelper.getEnvironment(home));
        assertEquals("es", PreferencesHelper.getLanguage(home));
        assertEquals("Hall", PreferencesHelper.getDeviceDescription(home));
    }

    @Test
    public void provisioningFileWithABadEnvironmentShowsTheError() throws Exception {
        File file = new File(AppState.getDocumentsDirectory() + "vidsigner_enroll.txt");
        file.getParentFile().mkdirs();
        // TEST is an environment value the app does not accept, so provisioning stops with an
        // error containing the wrong-environment text and registers no device.
        Files.write(file.toPath(), "{\"Language\":\"en\",\"Environment\":\"TEST\",\"EnrollmentCode\":\"GOOD\",\"EnrollmentDescription\":\"Hall\"}".getBytes("UTF-8"));
        openHome();
        assertTrue(errorShown().contains(home.getString(R.string.localEnrollErrorEnvWrong)));
        assertEquals(0, service.state().getAsJsonArray("Devices").size());
    }
}
