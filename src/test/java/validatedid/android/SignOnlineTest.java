/*
 * Drives the online signing flow end to end under Robolectric. Each test seeds documents in the
 * Service rule with service.document, reaches Home through Screens, and follows the activities
 * each screen starts. It then reads the signer's stored state back with service.signer(document,
 * signer) or service.state(). Service.waitFor polls for results the app produces after the UI call
 * returns, such as the posted signature or a dialog, so later assertions see the settled state.
 * AppState statics such as pendingSignatures and renderedPages are read directly to check what the
 * app loaded. The cases cover one document, a caller's user or tag request, a list of several
 * documents, refusal messages, a conflict, fragmented posting, paging and list settings.
 */
package validatedid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.core.AppState;
import app.exception.ErrorInfo;
import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.SelectSignatureActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.customViews.PendingSignaturesListView;
import validatedid.android.customViews.SignatureFinishedDialog;
import validatedid.android.vidsignerdroid.R;

/**
 * Native graphics mode gives real Canvas and Bitmap drawing under Robolectric, so strokes drawn in
 * the signature view become actual pixels and point data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignOnlineTest {
    /**
     * A fresh rule for each test, so documents and signer states never leak between cases;
     * signer(d, s) indexes documents in the order service.document added them.
     */
    @Rule
    public final Service service = new Service(true);


    @Test
    public void oneDocumentOpensAtOnceAndIsSigned() throws Exception {
        // One document with one signer, so Home is expected to go straight to SignDocActivity
        // instead of the list screen.
        service.document("Contract.pdf", 3, "[" + Service.signer("Ana", "") + "]");
        HomeActivity home = Screens.tapHome();
        SignDocActivity doc = Screens.next(home, SignDocActivity.class);
        assertEquals("Contract.pdf", ((android.widget.TextView) doc.findViewById(R.id.txtDocName)).getText().toString());

        Screens.openPanel(doc);
        Screens.signAndAccept(doc);

        // The signature reaches the service after signAndAccept returns, so the test polls the
        // stored Status rather than asserting at once.
        Service.waitFor("the signer signed", () -> service.signer(0, 0).get("Status").getAsString().equals("Signed"));
        Service.waitFor("the completion dialog", () -> ShadowDialog.getLatestDialog() instanceof SignatureFinishedDialog);
        // Stored points are ';'-separated and, for a stylus, each ends in the marker T (see
        // SignatureCaptureTest), so ":T;" proves at least one point followed by another was
        // stored.
        assertTrue(service.signer(0, 0).get("SignaturePoints").getAsString().contains(":T;"));
        Dialog done = ShadowDialog.getLatestDialog();
        // Accepting the completion dialog must finish the document screen with result code 100,
        // the same code the caller case below expects Home to pass on.
        Screens.click(done.getWindow().getDecorView(), R.id.buttonAcceptSignDocFinished);
        assertTrue(doc.isFinishing());
        assertEquals(100, shadowOf(doc).getResultCode());
    }

    /**
     * Takes the SignDocActivity that Home started and opens its signature panel; Home may come
     * from tapHome or from an intent built by a caller test.
     */
    private SignDocActivity openPanel(HomeActivity home) throws Exception {
        SignDocActivity doc = Screens.next(home, SignDocActivity.class);
        Screens.openPanel(doc);
        return doc;
    }

    @Test
    public void aCallerGetsTheResultAndTheLogLine() throws Exception {
        service.document("Loan.pdf", 1, "[" + Service.signer("Ben", "") + "]");
        // A caller's request for one user's pending signatures; only Ben has a document, so the
        // lookup with the id "UZoe+UBen" must still find Ben's document.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("VID_SHOW_SIGNATURE", true).putExtra("VID_SHOW_SIGNATURE_TYPE", "VID_SIGNATURES_USER").putExtra("VID_USER_ID", "UZoe+UBen");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, request).setup().get();
        Intent started = null;
        // The document screen is started for result only after the lookup finishes, so the test
        // waits for it before keeping its intent for the result hand-off.
        Service.waitFor("the document", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        started = shadowOf(home).peekNextStartedActivityForResult().intent;
        SignDocActivity doc = openPanel(home);
        Screens.signAndAccept(doc);
        Service.waitFor("the completion dialog", () -> ShadowDialog.getLatestDialog() instanceof SignatureFinishedDialog);
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonAcceptSignDocFinished);

        // Robolectric does not route a finished activity's result back by itself, so the test
        // hands SignDocActivity's code and intent to Home; Home must then finish with the same
        // code 100 for its own caller.
        shadowOf(home).receiveResult(started, shadowOf(doc).getResultCode(), shadowOf(doc).getResultIntent());
        assertEquals(100, shadowOf(home).getResultCode());
        String log = shadowOf(home).getResultIntent().getStringExtra("VID_OPERATION_RESULT_MESSAGE");
        // The log line returned to the caller must name the signer and carry the document's DocGUI
        // exactly as the service stores it.
        assertTrue(log, log.contains("Ben") && log.contains(service.state().getAsJsonArray("Documents").get(0).getAsJsonObject().get("DocGUI").getAsString()));
        assertEquals("Signed", service.signer(0, 0).get("Status").getAsString());
    }

    @Test
    public void severalDocumentsAreListedAndThePickedOneIsSigned() throws Exception {
        service.document("First.pdf", 1, "[" + Service.signer("Ana", "") + "]");
        // The returned JSON is kept to find Ben's SignerGUI, which identifies his row in the list.
        JsonObject second = service.document("Second.pdf", 1, "[" + Service.signer("Ben", "") + "]");
        HomeActivity home = Screens.tapHome();
        SelectSignatureActivity list = Screens.next(home, SelectSignatureActivity.class);
        String ben = second.getAsJsonArray("Signers").get(0).getAsJsonObject().getAsJsonObject("Signer").get("SignerGUI").getAsString();
        // List rows are tagged with the signer's SignerGUI, so findViewWithTag picks Ben's row
        // without depending on row order.
        list.getWindow().getDecorView().findViewWithTag(ben).performClick();
        SignDocActivity doc = Screens.next(list, SignDocActivity.class);
        assertEquals("Second.pdf", ((TextView) doc.findViewById(R.id.txtDocName)).getText().toString());
        Screens.openPanel(doc);
        Screens.signAndAccept(doc);
        Service.waitFor("Ben signed", () -> service.signer(1, 0).get("Status").getAsString().equals("Signed"));
        // Signing the picked document must leave the other document's signer Pending.
        assertEquals("Pending", service.signer(0, 0).get("Status").getAsString());
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        // No document is seeded, so Home shows the device-wide "no pending signatures" message.
        Screens.tapHome();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_no_device_pending_signatures), Screens.message());
        // Clears Robolectric's dialog record so the next message check sees only dialogs shown
        // after this point.
        ShadowDialog.reset();
        Intent request = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("VID_SHOW_SIGNATURE", true).putExtra("VID_SHOW_SIGNATURE_TYPE", "VID_SIGNATURES_USER").putExtra("VID_USER_ID", "UNobody");
        HomeActivity caller = Robolectric.buildActivity(HomeActivity.class, request).setup().get();
        // For a user search the empty-result message is followed by a space and the searched id,
        // here "UNobody".
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_no_user_pending_signatures) + " UNobody", Screens.message());

        // A plain error shown after the earlier result must only close on OK, leaving the activity
        // running.
        caller.showErrorDialog("a later message");
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnOK);
        assertFalse("a plain message does not finish with the earlier result", caller.isFinishing());
        // An ErrorInfo with code 103, dismissed with Back, must finish the caller with 103 as its
        // result code; idling the main looper runs pending main-thread work before isFinishing is
        // checked.
        caller.handleError(new ErrorInfo(103, "again"));
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Back answers the caller as OK does", caller.isFinishing());
        assertEquals(103, shadowOf(caller).getResultCode());
    }

    @Test
    public void anEmptySignatureAndAnUntickedConsentAreRefused() throws Exception {
        // RGPDField true adds a consent checkbox to the signature panel that must be ticked before
        // a signature is accepted.
        service.document("Consent.pdf", 1, "[" + Service.signer("Ana", ",\"RGPDField\":true") + "]");
        SignDocActivity doc = openPanel(Screens.tapHome());
        // Accept with nothing drawn is refused first. A drawn signature with the consent still
        // unticked is refused next, and the signer stays Pending throughout.
        Screens.click(doc.signaturePanel.getContentView(), R.id.buttonSignDocPopUpAccept);
        assertEquals(doc.getString(R.string.error_signature_empty), Screens.message());
        ShadowDialog.reset();
        Screens.signAndAccept(doc);
        assertEquals(doc.getString(R.string.error_accept_handwritten_signature), Screens.message());
        assertEquals("Pending", service.signer(0, 0).get("Status").getAsString());
    }

    @Test
    public void aSignerRejectedElsewhereGetsTheConflictText() throws Exception {
        JsonObject document = service.document("Taken.pdf", 1, "[" + Service.signer("Ana", "") + "]");
        SignDocActivity doc = openPanel(Screens.tapHome());
        String gui = document.getAsJsonArray("Signers").get(0).getAsJsonObject().getAsJsonObject("Signer").get("SignerGUI").getAsString();
        // Rejects the signer directly on the service's HTTP endpoint, outside the app, using Basic
        // auth with the device id and an empty password. The app's later signature then meets a
        // signer who is already rejected.
        HttpURLConnection reject = (HttpURLConnection) new URL("http://127.0.0.1:8089/rejectedsignature/" + gui).openConnection();
        reject.setRequestMethod("POST");
        reject.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((Service.DEVICE_ID + ":").getBytes()));
        reject.setDoOutput(true);
        reject.getOutputStream().write("{}".getBytes());
        // 204 confirms the service stored the rejection before the app tries to sign.
        assertEquals(204, reject.getResponseCode());

        Screens.signAndAccept(doc);
        // endsWith allows the shown message to carry text ahead of the already-rejected string.
        assertTrue(Screens.message().endsWith(doc.getString(R.string.error_doc_already_rejected)));
    }

    @Test
    public void fragmentedPostingSignsToo() throws Exception {
        // commit writes synchronously, so the fragmented-posting preference is in place before
        // Home starts. The signature must still end up Signed on the service with it on.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefPostFragmented), true).commit();
        service.document("Long.pdf", 1, "[" + Service.signer("Ana", "") + "]");
        SignDocActivity doc = openPanel(Screens.tapHome());
        Screens.signAndAccept(doc);
        Service.waitFor("the signer signed", () -> service.signer(0, 0).get("Status").getAsString().equals("Signed"));
    }

    @Test
    public void homesUserIdFieldSearchesThatUserAndAnEmptyIdIsRefused() throws Exception {
        // With this preference on, Home shows its user-id panel, which the assertion below checks
        // once Home has settled.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.prefShowUserSignatures), true).commit();
        service.document("Mine.pdf", 1, "[" + Service.signer("Ana", "") + "]");
        service.document("Yours.pdf", 1, "[" + Service.signer("Ben", "") + "]");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home checks enrollment when it starts; waiting for checkingEnroll to clear makes the
        // panel's visibility final before it is read.
        Service.waitFor("Home to settle", () -> !home.checkingEnroll);
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.panelUserId).getVisibility());
        // Called directly with a null view. An empty id field must give the empty-id message and
        // start nothing.
        home.loadUserSignatures(null);
        assertEquals(home.getString(R.string.error_home_userid_empty), Screens.message());

        ((TextView) home.findViewById(R.id.txtUserId)).setText("UBen");
        // "UBen" matches only Ben's document, so it opens directly in SignDocActivity as the
        // single result.
        home.loadUserSignatures(null);
        SignDocActivity doc = Screens.next(home, SignDocActivity.class);
        assertEquals("Yours.pdf", ((TextView) doc.findViewById(R.id.txtDocName)).getText().toString());
    }

    @Test
    public void aCallersTagAndTheSettingsFilterTagSelectTheDocuments() throws Exception {
        service.document("Tagged.pdf", 1, "[" + Service.signer("Ana", "") + "]");
        // A caller's request by tag: the tag "urgent" selects the seeded document, which opens at
        // once as the only match.
        Intent request = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("VID_SHOW_SIGNATURE", true).putExtra("VID_SHOW_SIGNATURE_TYPE", "VID_SIGNATURES_TAG").putExtra("VID_TAG", "urgent");
        HomeActivity caller = Robolectric.buildActivity(HomeActivity.class, request).setup().get();
        assertEquals("Tagged.pdf", ((TextView) Screens.next(caller, SignDocActivity.class).findViewById(R.id.txtDocName)).getText().toString());

        // A settings filter tag that no seeded document carries makes the device search return
        // nothing; startsWith allows text after the message.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.prefFilterTag), "archived").commit();
        Screens.tapHome();
        assertTrue(Screens.message().startsWith(RuntimeEnvironment.getApplication().getString(R.string.error_no_device_pending_signatures)));
    }

    @Test
    public void scrollingLoadsTheNextPages() throws Exception {
        service.document("Long.pdf", 3, "[" + Service.signer("Ana", "") + "]");
        SignDocActivity doc = Screens.next(Screens.tapHome(), SignDocActivity.class);
        // Only part of the three-page document is rendered at first: two pages sit in
        // DocPageRendered, and NextPage 3 is the next page to fetch.
        assertEquals("Page 1 / 3", ((TextView) doc.findViewById(R.id.txtPagination)).getText().toString());
        assertEquals(2, AppState.renderedPages.DocPageRendered.length);
        assertEquals(3, AppState.renderedPages.NextPage);

        // What the window does when the user scrolls the document.
        ReflectionHelpers.callInstanceMethod(doc.findViewById(R.id.signDocWebView).getViewTreeObserver(), "dispatchOnScrollChanged");
        // After the scroll the third page is fetched; NextPage -1 then marks that no page is left,
        // and DocPageRendered holds just that one new page.
        Service.waitFor("the last page", () -> AppState.renderedPages.NextPage == -1);
        assertEquals(1, AppState.renderedPages.DocPageRendered.length);
    }

    @Test
    public void theListFollowsTheOrderAndPageSizeSettings() throws Exception {
        // Page size 2 with three documents makes the list show fewer rows than AppState holds.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.prefMaxNumDocumentShow), "2").commit();
        // Added out of title order, so the order assertions below cannot pass merely because of
        // insertion order.
        for (String title : new String[] {"Zeta.pdf", "Alpha.pdf", "Beta.pdf"}) {
            service.document(title, 1, "[" + Service.signer("Ana", "") + "]");
        }
        SelectSignatureActivity list = Screens.next(Screens.tapHome(), SelectSignatureActivity.class);
        // AppState.pendingSignatures keeps all three documents, Alpha first and Zeta at index 2,
        // even though only 2 rows are shown.
        assertEquals("Alpha.pdf", AppState.pendingSignatures.get(0).aDocTittle);
        assertEquals("Zeta.pdf", AppState.pendingSignatures.get(2).aDocTittle);
        // FormTest.find collects every PendingSignaturesListView in the window into the list, so
        // its size counts the rows on screen.
        assertEquals(2, FormTest.find(list.getWindow().getDecorView(), PendingSignaturesListView.class, new java.util.ArrayList<>()).size());
    }
}
