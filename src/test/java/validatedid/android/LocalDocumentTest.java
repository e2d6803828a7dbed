/*
 * Covers documents that a calling app hands to Home in intent extras. Home opens the signing
 * screen for one signer, or a signer list for several. After signing, leaving, rejecting or saving
 * offline, Home's own result tells the caller the outcome. Activities are built one by one here,
 * so each screen's result is fed back to Home by hand.
 */
package validatedid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppState;
import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.SelectSignatureOfflineActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.customViews.SaveLocalSignatureDialog;
import validatedid.android.customViews.SignatureFinishedDialog;
import validatedid.android.vidsignerdroid.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PdfBoxRenderer.class, PdfBoxRenderer.PageShadow.class})
public class LocalDocumentTest {
    @Rule
    public final Service service = new Service(true);

    // Builds the JSON a caller passes: a one-page PDF, subscription credentials, and one signer
    // entry per name. Each entry has a visible signature box on page 1 at 20,20 sized 120 by 60.
    // NumberID is N plus the name, so distinct names give distinct IDs.
    private static String localDocument(String... signers) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String name : signers) {
            // A comma goes before every entry except the first, decided by whether the builder is
            // still empty; two names give {...},{...}.
            list.append(list.length() == 0 ? "" : ",").append("{\"SignerName\":\"").append(name).append("\",\"NumberID\":\"N").append(name)
                    .append("\",\"TypeOfID\":\"DNI\",\"Visible\":{\"Page\":1,\"PosX\":20,\"PosY\":20,\"SizeX\":120,\"SizeY\":60}}");
        }
        return "{\"FileName\":\"Own.pdf\",\"DocContent\":\"" + Service.pdf(1) + "\",\"Subscription\":{\"SubscriptionName\":\"acme\",\"SubscriptionPass\":\"secret\"},"
                + "\"Signers\":[" + list + "]}";
    }

    private HomeActivity call(String document) {
        // The flag and the JSON travel as extras on Home's own intent, as a calling app would send
        // them.
        Intent call = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("VID_SHOW_LOCAL_DOCUMENT", true).putExtra("VID_LOCAL_DOCUMENT", document);
        return Robolectric.buildActivity(HomeActivity.class, call).setup().get();
    }

    @Test
    public void aCallersDocumentIsSignedAndSentToTheService() throws Exception {
        HomeActivity home = call(localDocument("Ana"));
        Intent[] started = new Intent[1];
        Service.waitFor("the document", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        // The intent Home started for a result is kept, so the signing screen's result can later
        // be delivered to Home against it.
        started[0] = shadowOf(home).peekNextStartedActivityForResult().intent;
        SignDocActivity doc = Screens.next(home, SignDocActivity.class);
        Screens.openPanel(doc);
        Screens.signAndAccept(doc);
        Service.waitFor("the uploaded document", () -> service.state().getAsJsonArray("Documents").size() == 1);
        JsonObject uploaded = service.state().getAsJsonArray("Documents").get(0).getAsJsonObject();
        assertEquals("Signed", uploaded.get("Status").getAsString());
        assertEquals("Ana", uploaded.getAsJsonArray("Signers").get(0).getAsJsonObject().getAsJsonObject("Signer").get("SignerName").getAsString());

        Service.waitFor("the completion dialog", () -> ShadowDialog.getLatestDialog() instanceof SignatureFinishedDialog);
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonAcceptSignDocFinished);
        // Home does not get the result by itself here, so the signing screen's code and intent are
        // passed in by hand; Home then relays the uploaded document's DocGUI to its caller.
        shadowOf(home).receiveResult(started[0], shadowOf(doc).getResultCode(), shadowOf(doc).getResultIntent());
        assertEquals(100, shadowOf(home).getResultCode());
        assertEquals(uploaded.get("DocGUI").getAsString(), shadowOf(home).getResultIntent().getStringExtra("VID_LOCAL_DOCUMENT_GUI"));
    }

    /** Opens the caller's single-signer document and returns it with the intent Home started it with. */
    private SignDocActivity openSingle(HomeActivity home, Intent[] started) throws Exception {
        Service.waitFor("the document", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        started[0] = shadowOf(home).peekNextStartedActivityForResult().intent;
        return Screens.next(home, SignDocActivity.class);
    }

    @Test
    public void offlineTheSignedDocumentIsSavedOnTheDevice() throws Exception {
        // Offline mode is on and there is no active network, so the signed document is offered for
        // saving on the device instead of being uploaded.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefOfflineMode), true).commit();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        HomeActivity home = call(localDocument("Ana"));
        Intent[] started = new Intent[1];
        SignDocActivity doc = openSingle(home, started);
        Screens.openPanel(doc);
        Screens.signAndAccept(doc);
        Service.waitFor("the save question", () -> ShadowDialog.getLatestDialog() instanceof SaveLocalSignatureDialog);
        File blocked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pro_offline_local_doc_" + AppState.localDocumentGuid + ".json");
        // A directory at the exact path of the save file makes the write fail, so the test can
        // check that a failed save is reported and can be retried.
        assertTrue(blocked.mkdirs());
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonSaveLocalSignatureDialogSave);
        assertTrue("a failed save says so", Screens.message().contains("offline_local_doc"));
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnOK);
        assertTrue(blocked.delete());
        // With the blocker removed, accepting the panel again brings the save question back, and
        // this time the save succeeds.
        Screens.click(doc.signaturePanel.getContentView(), R.id.buttonSignDocPopUpAccept);
        Service.waitFor("the save question", () -> ShadowDialog.getLatestDialog() instanceof SaveLocalSignatureDialog);
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonSaveLocalSignatureDialogSave);
        assertEquals(doc.getString(R.string.save_local_signature_dialog_text_end), Screens.message());

        // Home is always handed a plain 0 result here, yet it answers 109, 106 or 108, so its code
        // comes from what happened during the flow and not from the code it receives.
        shadowOf(home).receiveResult(started[0], 0, new Intent());
        assertEquals(109, shadowOf(home).getResultCode());
        assertEquals(0, service.state().getAsJsonArray("Documents").size());
    }

    @Test
    public void rejectingOrLeavingTellsTheCaller() throws Exception {
        HomeActivity home = call(localDocument("Ana"));
        Intent[] started = new Intent[1];
        SignDocActivity doc = openSingle(home, started);
        // Called directly with a null view; leaving asks for confirmation first.
        doc.onButtonLeftArrowPressed(null);
        assertTrue("leaving asks first", doc.exitDialog.isShowing());
        Screens.click(doc.exitDialog.getWindow().getDecorView(), R.id.buttonExitWithoutSavingOK);
        shadowOf(home).receiveResult(started[0], 0, new Intent());
        assertEquals(106, shadowOf(home).getResultCode());

        HomeActivity again = call(localDocument("Ben"));
        // The started array is reused; openSingle overwrites its slot with the new Home's intent.
        SignDocActivity other = openSingle(again, started);
        other.onSignPanelRejectButtonPressed(null);
        Screens.click(other.rejectDialog.getWindow().getDecorView(), R.id.buttonRejectDialogReject);
        Service.waitFor("the screen to close", other::isFinishing);
        shadowOf(again).receiveResult(started[0], 0, new Intent());
        assertEquals(108, shadowOf(again).getResultCode());
    }

    @Test
    public void severalSignersEachSignTheTappedEntry() throws Exception {
        AppState.signerDocument = null; // as at a fresh start, no signer is held before the first tap
        HomeActivity home = call(localDocument("Ana", "Ben"));
        // With several signers, Home opens the signer list instead of the signing screen; the list
        // is built from the intent Home started.
        ActivityController<SelectSignatureOfflineActivity> list = Robolectric.buildActivity(SelectSignatureOfflineActivity.class,
                Screens.nextIntent(home, SelectSignatureOfflineActivity.class)).setup();
        // Signers go from the last entry to the first, so a screen that simply took the first
        // entry would fail the name check.
        for (int signer = 1; signer >= 0; signer--) {
            String gui = AppState.signerDocuments.get(signer).SignerDTO.SignerGUI;
            // Each list entry is tagged with its SignerGUI, which is how the tapped signer is
            // chosen.
            list.get().getWindow().getDecorView().findViewWithTag(gui).performClick();
            Service.waitFor("the document", () -> shadowOf(list.get()).peekNextStartedActivityForResult() != null);
            Intent started = shadowOf(list.get()).peekNextStartedActivityForResult().intent;
            SignDocActivity doc = Screens.next(list.get(), SignDocActivity.class);
            assertEquals(AppState.signerDocuments.get(signer).SignerDTO.SignerName, AppState.signerDocument.SignerDTO.SignerName);
            Screens.openPanel(doc);
            Screens.signAndAccept(doc);
            // Either the screen finishing or the completion dialog counts as the signature being
            // taken.
            Service.waitFor("the signature taken", () -> doc.isFinishing() || ShadowDialog.getLatestDialog() instanceof SignatureFinishedDialog);
            shadowOf(list.get()).receiveResult(started, shadowOf(doc).getResultCode(), shadowOf(doc).getResultIntent());
            // Pausing and resuming the list makes it run onResume again after the result, unless
            // the result already finished it.
            if (!list.get().isFinishing()) {
                list.pause().resume();
            }
        }
        // Both signatures end up in one uploaded document that lists two signers.
        Service.waitFor("the uploaded document", () -> service.state().getAsJsonArray("Documents").size() == 1);
        assertEquals(2, service.state().getAsJsonArray("Documents").get(0).getAsJsonObject().getAsJsonArray("Signers").size());
        assertEquals("Signed", service.state().getAsJsonArray("Documents").get(0).getAsJsonObject().get("Status").getAsString());
    }
}
