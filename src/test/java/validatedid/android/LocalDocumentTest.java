package validatedid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.customViews.SignatureFinishedDialog;
import validatedid.android.vidsignerdroid.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PdfBoxRenderer.class, PdfBoxRenderer.PageShadow.class})
public class LocalDocumentTest {
    private Service service;

    @Before
    public void start() throws Exception {
        service = new Service(true);
    }

    @After
    public void stop() {
        service.stop();
    }

    private static String localDocument(String... signers) throws Exception {
        StringBuilder list = new StringBuilder();
        for (String name : signers) {
            list.append(list.length() == 0 ? "" : ",").append("{\"SignerName\":\"").append(name).append("\",\"NumberID\":\"N").append(name)
                    .append("\",\"TypeOfID\":\"DNI\",\"Visible\":{\"Page\":1,\"PosX\":20,\"PosY\":20,\"SizeX\":120,\"SizeY\":60}}");
        }
        return "{\"FileName\":\"Own.pdf\",\"DocContent\":\"" + Service.pdf(1) + "\",\"Subscription\":{\"SubscriptionName\":\"acme\",\"SubscriptionPass\":\"secret\"},"
                + "\"Signers\":[" + list + "]}";
    }

    private HomeActivity call(String document) {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("VID_SHOW_LOCAL_DOCUMENT", true).putExtra("VID_LOCAL_DOCUMENT", document);
        return Robolectric.buildActivity(HomeActivity.class, call).setup().get();
    }

    @Test
    public void aCallersDocumentIsSignedAndSentToTheService() throws Exception {
        HomeActivity home = call(localDocument("Ana"));
        Intent[] started = new Intent[1];
        Service.waitFor("the document", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        started[0] = shadowOf(home).peekNextStartedActivityForResult().intent;
        SignDocActivity doc = Screens.next(home, SignDocActivity.class);
        Screens.click(doc.getWindow().getDecorView(), R.id.buttonSignDocSign);
        Service.waitFor("the signature panel", () -> doc.signaturePanel.isShowing());
        Screens.sign(doc.signaturePanel);
        Screens.click(doc.signaturePanel.getContentView(), R.id.buttonSignDocPopUpAccept);
        Service.waitFor("the uploaded document", () -> service.state().getAsJsonArray("Documents").size() == 1);
        JsonObject uploaded = service.state().getAsJsonArray("Documents").get(0).getAsJsonObject();
        assertEquals("Signed", uploaded.get("Status").getAsString());
        assertEquals("Ana", uploaded.getAsJsonArray("Signers").get(0).getAsJsonObject().getAsJsonObject("Signer").get("SignerName").getAsString());

        Service.waitFor("the completion dialog", () -> ShadowDialog.getLatestDialog() instanceof SignatureFinishedDialog);
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.buttonAcceptSignDocFinished);
        shadowOf(home).receiveResult(started[0], shadowOf(doc).getResultCode(), shadowOf(doc).getResultIntent());
        assertEquals(100, shadowOf(home).getResultCode());
        assertEquals(uploaded.get("DocGUI").getAsString(), shadowOf(home).getResultIntent().getStringExtra("VID_LOCAL_DOCUMENT_GUI"));
    }
}
