package validatedid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.customViews.SignatureFinishedDialog;
import validatedid.android.vidsignerdroid.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignOnlineTest {
    private Service service;

    @Before
    public void start() throws Exception {
        service = new Service(true);
    }

    @After
    public void stop() {
        service.stop();
    }

    private HomeActivity tapHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Service.waitFor("Home to settle", () -> !home.checkingEnroll);
        home.findViewById(R.id.mainLayout).performClick();
        return home;
    }

    @Test
    public void oneDocumentOpensAtOnceAndIsSigned() throws Exception {
        service.document("Contract.pdf", 3, "[" + Service.signer("Ana", "") + "]");
        HomeActivity home = tapHome();
        SignDocActivity doc = Screens.next(home, SignDocActivity.class);
        assertEquals("Contract.pdf", ((android.widget.TextView) doc.findViewById(R.id.txtDocName)).getText().toString());

        Screens.click(doc.getWindow().getDecorView(), R.id.buttonSignDocSign);
        Service.waitFor("the signature panel", () -> doc.signaturePanel.isShowing());
        Screens.sign(doc.signaturePanel);
        Screens.click(doc.signaturePanel.getContentView(), R.id.buttonSignDocPopUpAccept);

        Service.waitFor("the signer signed", () -> service.signer(0, 0).get("Status").getAsString().equals("Signed"));
        Service.waitFor("the completion dialog", () -> ShadowDialog.getLatestDialog() instanceof SignatureFinishedDialog);
        assertTrue(service.signer(0, 0).get("SignaturePoints").getAsString().contains(":T;"));
        Dialog done = ShadowDialog.getLatestDialog();
        Screens.click(done.getWindow().getDecorView(), R.id.buttonAcceptSignDocFinished);
        assertTrue(doc.isFinishing());
        assertEquals(100, shadowOf(doc).getResultCode());
    }
}
