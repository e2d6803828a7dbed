/*
 * Drives offline mode end to end against the local signing service. Each test seeds one document,
 * downloads it through the offline list's refresh, and then signs or rejects it on the signing
 * screen. Results are checked on both sides: the signer status held by the service, and the
 * pending or processed view of the offline list. Together these show that nothing reaches the
 * service before the next refresh. The Service rule enrols the device before each test, and the
 * @Before step then turns offline mode on; both must happen before any activity is built.
 */
package validatedid.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import app.core.AppState;
import validatedid.android.DTOs.DocRenderedPagesDTO;
import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.SelectSignatureOfflineActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.customViews.DeleteSignatureDialog;
import validatedid.android.vidsignerdroid.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineTest {
    /**
     * Seeds the device as enrolled before each test and stops the service after it.
     */
    @Rule
    public final Service service = new Service(true);

    @Before
    public void start() throws Exception {
        // commit writes the flag synchronously, so every activity built later in the test already
        // reads offline mode as on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefOfflineMode), true).commit();
    }

    /**
     * Builds Home, waits for checkingEnroll to go false, taps the main layout and follows the
     * launch it makes to the offline list, then refreshes that list so the seeded documents are
     * downloaded.
     */
    private SelectSignatureOfflineActivity refreshedList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Service.waitFor("Home to settle", () -> !home.checkingEnroll);
        home.findViewById(R.id.mainLayout).performClick();
        SelectSignatureOfflineActivity list = Screens.next(home, SelectSignatureOfflineActivity.class);
        return refresh(list);
    }

    /**
     * Starts the sync through the refresh handler with a null view, then polls the main looper
     * until the sync looks finished.
     */
    private static SelectSignatureOfflineActivity refresh(SelectSignatureOfflineActivity list) throws Exception {
        list.onButtonRefreshPressed(null);
        // The wait ends once the refresh button is no longer shown, or once no dialog is showing;
        // either one counts as the end of the sync.
        Service.waitFor("the sync", () -> !list.findViewById(R.id.buttonSelectSignatureRefresh).isShown()
                || ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /**
     * Reads the rendered pages directly from the service on port 8089, using Basic auth with
     * DEVICE_ID as the user and an empty password, so they can be compared with what the app
     * downloaded.
     */
    private DocRenderedPagesDTO servicePages(String docGui) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:8089/documentrendered/" + docGui).openConnection();
        get.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((Service.DEVICE_ID + ":").getBytes()));
        return new Gson().fromJson(new InputStreamReader(get.getInputStream()), DocRenderedPagesDTO.class);
    }

    @Test
    public void signedOfflineThenUploadedAtTheNextRefresh() throws Exception {
        // An 11-page document with one signer; every page is drawn differently, so the comparison
        // below also checks page order.
        JsonObject document = service.document("Pages.pdf", 11, "[" + Service.signer("Ana", "") + "]");
        String doc = document.get("DocGUI").getAsString();
        // The SignerGUI is the tag of the signer's row in the offline list; processed rows use the
        // same value prefixed with "del_".
        String signer = document.getAsJsonArray("Signers").get(0).getAsJsonObject().getAsJsonObject("Signer").get("SignerGUI").getAsString();
        SelectSignatureOfflineActivity list = refreshedList();
        View sign = list.getWindow().getDecorView().findViewWithTag(signer);
        assertNotNull("the downloaded document is listed", sign);
        sign.performClick();

        SignDocActivity page = Screens.next(list, SignDocActivity.class);
        // AppState.renderedPages holds what the app downloaded, and an element-by-element
        // comparison with the service's copy checks both content and order.
        assertArrayEquals("pages in page order", servicePages(doc).DocPageRendered, AppState.renderedPages.DocPageRendered);
        Screens.openPanel(page);
        Screens.signAndAccept(page);
        Service.waitFor("the screen to close", page::isFinishing);
        // The signature was captured offline, so the service must still report this signer as
        // Pending.
        assertEquals("no service call while offline", "Pending", service.signer(0, 0).get("Status").getAsString());

        // A newly built list activity reads the stored state again instead of reusing the list
        // that launched the signing screen.
        SelectSignatureOfflineActivity again = Robolectric.buildActivity(SelectSignatureOfflineActivity.class).setup().get();
        again.showProcessed();
        assertNotNull("the signed document is processed", again.getWindow().getDecorView().findViewWithTag("del_" + signer));
        // Only this refresh uploads the stored signature, and the upload runs in the background,
        // so the status is polled until it reads Signed.
        refresh(again);
        Service.waitFor("the upload", () -> service.signer(0, 0).get("Status").getAsString().equals("Signed"));
    }

    @Test
    public void clearingAProcessedDocumentPutsItBackToPending() throws Exception {
        // One page is enough here, because this test takes the reject path rather than the signing
        // path.
        JsonObject document = service.document("Pages.pdf", 1, "[" + Service.signer("Ana", "") + "]");
        String signer = document.getAsJsonArray("Signers").get(0).getAsJsonObject().getAsJsonObject("Signer").get("SignerGUI").getAsString();
        SelectSignatureOfflineActivity list = refreshedList();
        list.getWindow().getDecorView().findViewWithTag(signer).performClick();
        SignDocActivity page = Screens.next(list, SignDocActivity.class);
        // Rejecting also moves the document to processed, which gives the delete row that the
        // clear step below acts on.
        page.onSignPanelRejectButtonPressed(null);
        Screens.click(page.rejectDialog.getWindow().getDecorView(), R.id.buttonRejectDialogReject);
        Service.waitFor("the screen to close", page::isFinishing);

        SelectSignatureOfflineActivity again = Robolectric.buildActivity(SelectSignatureOfflineActivity.class).setup().get();
        again.showProcessed();
        again.getWindow().getDecorView().findViewWithTag("del_" + signer).performClick();
        // Tapping the delete row opens the clear dialog, which is read as the latest dialog
        // Robolectric has seen.
        DeleteSignatureDialog clear = (DeleteSignatureDialog) ShadowDialog.getLatestDialog();
        Screens.click(clear.getWindow().getDecorView(), R.id.buttonDeleteSigDialogAccept);
        SelectSignatureOfflineActivity after = Robolectric.buildActivity(SelectSignatureOfflineActivity.class).setup().get();
        after.showPending();
        assertNotNull("back among the pending", after.getWindow().getDecorView().findViewWithTag(signer));
        // Even after a refresh the service status stays Pending, which shows the cleared rejection
        // was never uploaded.
        refresh(after);
        assertEquals("Pending", service.signer(0, 0).get("Status").getAsString());
    }
}
