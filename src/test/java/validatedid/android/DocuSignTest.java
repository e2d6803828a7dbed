/*
 * Drives the signing-transaction flow end to end. Each test seeds one transaction in the stub
 * service, opens Home through a sign deep link, waits for the signing panel, signs and accepts,
 * then checks the transaction in the service state. The plain path signs directly. The qualified
 * path with an sms segment first asks for a one-time code; a wrong code leaves the transaction
 * Pending and lets the panel retry or abort.
 */
package validatedid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.SignDocDSActivity;
import validatedid.android.vidsignerdroid.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocuSignTest {
    @Rule
    public final Service service = new Service(true);

    @Before
    public void start() throws Exception {
        // The seeded TransactionId must match the tx-1 segment in every deep link below, and its
        // Pdf is a one-page document from Service.pdf.
        service.service.seed("{\"DocuSign\":[{\"TransactionId\":\"tx-1\",\"SignerName\":\"Ana\",\"SignerEmail\":\"ana@example.com\","
                + "\"DocumentName\":\"Deal.pdf\",\"Pdf\":\"" + Service.pdf(1) + "\"}]}");
    }

    private JsonObject transaction() {
        // Called inside each waitFor condition, so every poll looks the transaction up again.
        return service.state().getAsJsonArray("DocuSign").get(0).getAsJsonObject();
    }

    private SignDocDSActivity open(String path) throws Exception {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).setData(Uri.parse("vidsigner://sign" + path));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, call).setup().get();
        SignDocDSActivity ds = Screens.next(home, SignDocDSActivity.class);
        Service.waitFor("the signature panel", () -> ds.signPanel != null && ds.signPanel.isShowing());
        // The header joins the seeded signer name and a localized suffix, proving the screen
        // loaded this transaction before signing starts.
        assertEquals("Ana" + ds.getString(R.string.signdoc_header_text_ds), ((android.widget.TextView) ds.findViewById(R.id.textSignDocHeader)).getText().toString());
        Screens.sign(ds.signPanel);
        Screens.click(ds.signPanel.getContentView(), R.id.buttonSignDocPopUpAccept);
        return ds;
    }

    @Test
    public void aTransactionIsSignedWithATokenFromTheService() throws Exception {
        SignDocDSActivity ds = open("/VID_DOCUSIGN_DOCUMENT/tx-1/envelope/signer");
        Service.waitFor("the transaction signed", () -> transaction().get("Status").getAsString().equals("Signed"));
        // The stored points hold at least one point whose state field is T, in the
        // time:x:y:pressure:state; format.
        assertTrue(transaction().get("SignaturePoints").getAsString().contains(":T;"));
        Service.waitFor("the screen to close", ds::isFinishing);
    }

    private SignDocDSActivity afterAWrongCode() throws Exception {
        // The sms segment and phone number in the path reach the service, which records the number
        // as the transaction's Phone.
        SignDocDSActivity ds = open("/VID_DOCUSIGNQUALIFIED_DOCUMENT/tx-1/envelope/signer/sms/600111222");
        Service.waitFor("the code dialog", () -> ds.progressDialog.isShowing());
        assertEquals("600111222", transaction().get("Phone").getAsString());

        ((EditText) ds.progressDialog.findViewById(R.id.didPasswordEditText)).setText("not-the-code");
        Screens.click(ds.progressDialog.getWindow().getDecorView(), R.id.buttonDiDPinDialogAccept);
        // The wrong code produces a message and the status stays Pending, so nothing was signed;
        // both tests that continue from here still use the open panel.
        Screens.message();
        assertEquals("Pending", transaction().get("Status").getAsString());
        return ds;
    }

    @Test
    public void aQualifiedTransactionNeedsTheOneTimeCodeSentToThePhone() throws Exception {
        SignDocDSActivity ds = afterAWrongCode();
        // Accepting the panel again requests a fresh code; the test reads the Otp from the service
        // state and types it.
        Screens.click(ds.signPanel.getContentView(), R.id.buttonSignDocPopUpAccept);
        Service.waitFor("a new code dialog", () -> ds.progressDialog.isShowing());
        ((EditText) ds.progressDialog.findViewById(R.id.didPasswordEditText)).setText(transaction().get("Otp").getAsString());
        Screens.click(ds.progressDialog.getWindow().getDecorView(), R.id.buttonDiDPinDialogAccept);
        Service.waitFor("the transaction signed", () -> transaction().get("Status").getAsString().equals("Signed"));
    }

    @Test
    public void thePanelsBackAfterAWrongCodeAbortsTheTransaction() throws Exception {
        SignDocDSActivity ds = afterAWrongCode();
        // Back on the panel after a wrong code finishes the screen and reports result code 106 to
        // the caller.
        Screens.click(ds.signPanel.getContentView(), R.id.buttonSignDocPopUpBack);
        assertTrue(ds.isFinishing());
        assertEquals(106, shadowOf(ds).getResultCode());
    }
}
