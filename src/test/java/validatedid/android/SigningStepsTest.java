/*
 * Walks the steps that can come before or after the signature itself: signer data, location, user
 * notices, data-protection consent, rejection, the signed preview, a digital-id PIN and several
 * signature positions. Each step is enabled by extra JSON spliced into the signer that
 * Service.signer builds. A test opens the document from Home through Screens and answers the step
 * on the activity's panels or dialogs. It then waits on the service until the signer's Status
 * changes and checks what was stored with it.
 */
package validatedid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppState;
import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.RGPDDataActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.activities.SignerDataActivity;
import validatedid.android.activities.ViewSignedDocActivity;
import validatedid.android.customViews.PinDialog;
import validatedid.android.customViews.RejectDialog;
import validatedid.android.customViews.SignatureFinishedDialog;
import validatedid.android.vidsignerdroid.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SigningStepsTest {
    @Rule
    public final Service service = new Service(true);


    /**
     * extra is JSON appended inside the signer object, so it starts with a comma, and "" gives a
     * plain signer; the document has 2 pages.
     */
    private SignDocActivity document(String extra) throws Exception {
        service.document("Terms.pdf", 2, "[" + Service.signer("Ana", extra) + "]");
        return Screens.next(Screens.tapHome(), SignDocActivity.class);
    }



    /**
     * Polls because status changes reach the service after the UI call returns.
     */
    private void waitForStatus(String status) throws Exception {
        Service.waitFor("the signer " + status, () -> service.signer(0, 0).get("Status").getAsString().equals(status));
    }

    @Test
    public void signerDataIsCompletedAndStoredBeforeSigning() throws Exception {
        // All three signer fields are editable and mandatory, and the id type is limited to DNI
        // and NIE; this makes Home open SignerDataActivity before the document.
        service.document("Terms.pdf", 1, "[" + Service.signer("Ana", ",\"SignerData\":{"
                + "\"SignerNameProperties\":{\"Editable\":true,\"Required\":\"Mandatory\"},\"NumberIdProperties\":{\"Editable\":true,\"Required\":\"Mandatory\"},"
                + "\"TypeOfIdProperties\":{\"Editable\":true,\"Required\":\"Mandatory\"},\"TypeOfIdsAllowed\":[\"DNI\",\"NIE\"]}") + "]");
        SignerDataActivity data = Screens.next(Screens.tapHome(), SignerDataActivity.class);
        ((EditText) data.findViewById(R.id.txtSingerNumberId)).setText("");
        Screens.click(data.getWindow().getDecorView(), R.id.buttonSignerDataNext);
        assertEquals(data.getString(R.string.error_fill_form), Screens.message());

        ((EditText) data.findViewById(R.id.txtSingerName)).setText("Ana Maria");
        ((EditText) data.findViewById(R.id.txtSingerNumberId)).setText("X1234567L");
        ((Spinner) data.findViewById(R.id.spinnerSingerTypeOfId)).setSelection(2);
        Screens.click(data.getWindow().getDecorView(), R.id.buttonSignerDataNext);
        SignDocActivity doc = Screens.next(data, SignDocActivity.class);
        // The answers are on the service under SignerDataAnswer by the time the document screen is
        // reached, before any signature.
        assertEquals("NIE", service.signer(0, 0).getAsJsonObject("SignerDataAnswer").get("TypeOfID").getAsString());
        assertEquals("Ana Maria", service.signer(0, 0).getAsJsonObject("SignerDataAnswer").get("SignerName").getAsString());

        Screens.openPanel(doc);
        Screens.signAndAccept(doc);
        waitForStatus("Signed");
    }

    @Test
    public void theLocationUpdatesStopWithTheScreen() throws Exception {
        // Granting fine location lets the screen register for updates when the signer has
        // LocationRequired.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service.document("Terms.pdf", 1, "[" + Service.signer("Ana", ",\"LocationRequired\":true") + "]");
        // Built with its own controller so the test can later destroy it; nextIntent supplies the
        // intent Home started.
        ActivityController<SignDocActivity> doc = Robolectric.buildActivity(SignDocActivity.class,
                Screens.nextIntent(Screens.tapHome(), SignDocActivity.class)).setup();
        LocationManager location = (LocationManager) doc.get().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());
        // Destroying the screen must remove every location listener it registered.
        doc.destroy();
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
    }

    /** Sign opens the notice, and OK with nothing answered shows the message. */
    private static void refuseAnUnansweredNotice(SignDocActivity doc, int message) throws Exception {
        Screens.click(doc.getWindow().getDecorView(), R.id.buttonSignDocSign);
        // The notice panel appears after the click returns, hence the wait before pressing OK.
        Service.waitFor("the notice", () -> doc.userNoticePanel.isShowing());
        Screens.click(doc.userNoticePanel.getContentView(), R.id.btnUserNoticeOk);
        assertEquals(doc.getString(message), Screens.message());
    }

    @Test
    public void aNoticeIsAnsweredAndTheAnswerTravelsWithTheSignature() throws Exception {
        // Type 0 is a single-choice notice; its two choices become two radio buttons.
        SignDocActivity doc = document(",\"UserNotices\":[{\"UserNoticeName\":\"contact\",\"UserNoticeType\":0,"
                + "\"UserNoticeObject\":{\"Choice\":[\"By email\",\"By post\"]}}]");
        refuseAnUnansweredNotice(doc, R.string.usernotice_mustselectoption);

        RadioGroup choices = doc.userNoticePanel.getContentView().findViewById(R.id.radiobutton_usernotice_panel);
        assertEquals(2, choices.getChildCount());
        // Picks the second choice; the service stores it as SelectedChoiceNumber 2, so choices are
        // numbered from 1.
        choices.getChildAt(1).performClick();
        Screens.click(doc.userNoticePanel.getContentView(), R.id.btnUserNoticeOk);
        Service.waitFor("the signature panel", () -> doc.signaturePanel.isShowing());
        Screens.signAndAccept(doc);
        waitForStatus("Signed");
        assertEquals(2, service.signer(0, 0).getAsJsonArray("UserNoticeAnswers").get(0).getAsJsonObject()
                .getAsJsonObject("UserNoticeObject").get("SelectedChoiceNumber").getAsInt());
    }

    @Test
    public void checkboxNoticesNeedEveryAnswer() throws Exception {
        // Type 1 is a yes/no question; it needs an answer before OK passes.
        SignDocActivity doc = document(",\"UserNotices\":[{\"UserNoticeName\":\"marketing\",\"UserNoticeType\":1,"
                + "\"UserNoticeObject\":{\"Text\":\"May we send you offers?\"}}]");
        refuseAnUnansweredNotice(doc, R.string.usernotice_mustselectoption_check);

        android.view.View panel = doc.userNoticePanel.getContentView();
        // Sizes the panel at 800x1000 so the rows of the answer list are laid out before rbNo is
        // looked up.
        panel.measure(android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 800, 1000);
        panel.findViewById(R.id.lst_user_notice_checkbox_list).findViewById(R.id.rbNo).performClick();
        Screens.click(panel, R.id.btnUserNoticeOk);
        Service.waitFor("the signature panel", () -> doc.signaturePanel.isShowing());
        Screens.signAndAccept(doc);
        waitForStatus("Signed");
        // Answering No is stored as Selected false on the service.
        assertFalse(service.signer(0, 0).getAsJsonArray("UserNoticeAnswers").get(0).getAsJsonObject()
                .getAsJsonObject("UserNoticeObject").get("Selected").getAsBoolean());
    }

    @Test
    public void theConsentTextComesFromTheServiceAndItsDetailsOpen() throws Exception {
        // Changing the signer's Language from en to es makes the consent label arrive from the
        // service in Spanish.
        service.document("Terms.pdf", 2, "[" + Service.signer("Ana", ",\"RGPDField\":true").replace("\"Language\":\"en\"", "\"Language\":\"es\"") + "]");
        SignDocActivity doc = Screens.next(Screens.tapHome(), SignDocActivity.class);
        Screens.openPanel(doc);
        CheckBox consent = doc.signaturePanel.getContentView().findViewById(R.id.ckbRGPD);
        Service.waitFor("the agree text in the signer's language", () -> "Acepto los términos".equals(consent.getText().toString()));

        Screens.click(doc.signaturePanel.getContentView(), R.id.txtRGPD);
        // Tapping the consent text opens RGPDDataActivity, which loads the data-protection text
        // into AppState.gdprData.
        RGPDDataActivity details = Screens.next(doc, RGPDDataActivity.class);
        Service.waitFor("the data protection text", () -> AppState.gdprData != null && "Data protection".equals(AppState.gdprData.Tittle));
        Screens.click(details.getWindow().getDecorView(), R.id.buttonRGPDOk);

        // Ticking the consent is what lets this signature through, unlike the refusal case in
        // SignOnlineTest.
        consent.performClick();
        Screens.signAndAccept(doc);
        waitForStatus("Signed");
    }

    @Test
    public void aRejectionReachesTheServiceAndTheCaller() throws Exception {
        SignDocActivity doc = document("");
        Screens.openPanel(doc);
        // Called directly with a null view, the same handler the panel's reject button uses.
        doc.onSignPanelRejectButtonPressed(null);
        RejectDialog reject = doc.rejectDialog;
        assertTrue(reject.isShowing());
        Screens.click(reject.getWindow().getDecorView(), R.id.buttonRejectDialogReject);
        waitForStatus("Rejected");
        // Once the service records the rejection the dialog shows its final button. Pressing it
        // finishes with code 100, and the whole document is Rejected too.
        Service.waitFor("the final button", () -> reject.findViewById(R.id.RejectDialogFinalButtonLayout).getVisibility() == android.view.View.VISIBLE);
        Screens.click(reject.getWindow().getDecorView(), R.id.buttonRejectDialogFinal);
        assertTrue(doc.isFinishing());
        assertEquals(100, shadowOf(doc).getResultCode());
        assertEquals("Rejected", service.state().getAsJsonArray("Documents").get(0).getAsJsonObject().get("Status").getAsString());
    }

    @Test
    public void theSignedDocumentShowsTheSignatureOnItsPage() throws Exception {
        SignDocActivity doc = document("");
        Screens.openPanel(doc);
        Screens.signAndAccept(doc);
        Service.waitFor("the completion dialog", () -> ShadowDialog.getLatestDialog() instanceof SignatureFinishedDialog);
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonViewSignDocPanelFinished);
        Screens.next(doc, ViewSignedDocActivity.class);
        // The preview renders both pages of the 2-page document as Base64 PNG strings.
        assertEquals(2, AppState.previewPages.DocPageRendered.length);
        byte[] png = Base64.decode(AppState.previewPages.DocPageRendered[0], Base64.DEFAULT);
        Bitmap page = BitmapFactory.decodeByteArray(png, 0, png.length);
        int ink = 0;
        // The mask drops alpha, so only non-white colour counts as ink.
        for (int x = 20; x < 140; x++) {
            for (int y = 20; y < 80; y++) {
                // The signature box of the signer (20,20 120x60) on page 1.
                if ((page.getPixel(x, y) & 0xFFFFFF) != 0xFFFFFF) {
                    ink++;
                }
            }
        }
        // More than 5 non-white pixels inside the signer's box counts as the signature drawn on
        // the page.
        assertTrue("signature ink on the page, found " + ink, ink > 5);
    }

    @Test
    public void aDigitalIdSignerSignsWithThePinAndAWrongPinIsRefused() throws Exception {
        // isDigitalIdUser with Pin 4321 inserted ahead of UserId makes accepting the signature
        // open a PIN dialog instead of posting at once.
        service.document("Terms.pdf", 1, "[" + Service.signer("Ana", ",\"isDigitalIdUser\":true").replace("\"UserId\"", "\"Pin\":\"4321\",\"UserId\"") + "]");
        SignDocActivity doc = Screens.next(Screens.tapHome(), SignDocActivity.class);
        Screens.openPanel(doc);
        Screens.signAndAccept(doc);
        PinDialog pin = doc.digitalIdDialog;
        assertTrue(pin.isShowing());
        ((EditText) pin.findViewById(R.id.didPasswordEditText)).setText("0000");
        Screens.click(pin.getWindow().getDecorView(), R.id.buttonDiDPinDialogAccept);
        // The wrong PIN 0000 is refused, and nothing reaches the service.
        assertTrue(Screens.message().contains(doc.getString(R.string.error_incorrect_didpin)));
        assertEquals("Pending", service.signer(0, 0).get("Status").getAsString());

        // After the refusal the panel's buttons come back only later, so the test waits before
        // accepting again with the right PIN.
        Service.waitFor("the accept button", () -> doc.signaturePanel.getContentView().findViewById(R.id.SignDocPopUpButtonsLayout).getVisibility() == android.view.View.VISIBLE);
        Screens.click(doc.signaturePanel.getContentView(), R.id.buttonSignDocPopUpAccept);
        ((EditText) pin.findViewById(R.id.didPasswordEditText)).setText("4321");
        Screens.click(pin.getWindow().getDecorView(), R.id.buttonDiDPinDialogAccept);
        waitForStatus("Signed");
    }

    @Test
    public void severalPositionsShowTheDisclaimerFirst() throws Exception {
        // An extra signature position on page 2 makes Sign show a disclaimer first; only OK on it
        // opens the signature panel.
        SignDocActivity doc = document(",\"AdditionalSignatures\":[{\"Page\":2,\"PosX\":20,\"PosY\":200,\"SizeX\":120,\"SizeY\":60}]");
        Screens.click(doc.getWindow().getDecorView(), R.id.buttonSignDocSign);
        assertEquals("Your signature goes in several places.", Screens.message());
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnOK);
        Service.waitFor("the signature panel", () -> doc.signaturePanel.isShowing());
        Screens.signAndAccept(doc);
        waitForStatus("Signed");
    }
}
