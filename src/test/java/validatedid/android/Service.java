/*
 * JUnit rule that starts the stub signing service on port 8089 before each test and stops it
 * afterwards. It seeds the subscriptions and access codes, and also a device registered to
 * DEVICE_ID when the device is enrolled. Tests add documents through document and signer, which
 * build the seed JSON, and read results back through state and signer(int, int), which parse the
 * service's current state. waitFor is the shared polling loop: it runs the main looper and sleeps
 * between checks so background work has time to finish.
 */
package validatedid.android;

import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import stubserver.SigningService;

/** Runs the replacement signing service around each test, the app's device id set to DEVICE_ID. */
final class Service extends ExternalResource {
    /**
     * Written to preferences as deviceidvalue, used as the Id of the seeded device and as the
     * Basic auth user in OfflineTest.
     */
    static final String DEVICE_ID = "device-under-test";
    /**
     * The %s is filled with customAppearance in before, giving IsCustom true or false; of the two
     * codes, one has five uses left and the other has none.
     */
    static final String SUBSCRIPTION = "{\"Subscriptions\":[{\"Name\":\"acme\",\"Pass\":\"secret\","
            + "\"Appearance\":{\"IsCustom\":%s,\"PrimaryColor\":\"#123456\",\"SecondaryColor\":\"#654321\",\"PrimaryTextColor\":\"#FFFFFF\",\"SecondaryTextColor\":\"#000000\"},"
            + "\"RgpdTexts\":{\"en\":{\"Tittle\":\"Data protection\",\"Body\":\"Your data is kept safe.\"}},"
            + "\"AgreeTexts\":{\"en\":\"I agree to the terms\",\"es\":\"Acepto los términos\"},"
            + "\"Disclaimers\":{\"SIGNATURE_MULTIPOSITION_SIMPLE\":{\"en\":{\"Title\":\"Several places\",\"Text\":\"Your signature goes in several places.\"}},"
            + "\"DISABLE_PRINT_FORM_TITLE\":{\"en\":{\"Title\":\"Form\",\"Text\":\"The form title is not printed.\"}}}}],"
            + "\"Codes\":[{\"Code\":\"GOOD\",\"Uses\":5,\"Subscription\":\"acme\"},{\"Code\":\"USED\",\"Uses\":0,\"Subscription\":\"acme\"}]}";

    final SigningService service = new SigningService("vidsignerbio", "YOUR_API_KEY");
    private final boolean enrolled;
    private final boolean customAppearance;

    Service(boolean enrolled) {
        this(enrolled, false);
    }

    /** A custom appearance comes with a logo, which only an https service can hand out. */
    Service(boolean enrolled, boolean customAppearance) {
        this.enrolled = enrolled;
        this.customAppearance = customAppearance;
    }

    @Override
    protected void before() throws Exception {
        // The port must match the address that OfflineTest queries.
        service.start(8089);
        service.seed(String.format(SUBSCRIPTION, customAppearance));
        Context context = RuntimeEnvironment.getApplication();
        // A tablet has shared storage; the host starts with none.
        ShadowEnvironment.addExternalDir("storage");
        // Written before any activity is built, so the app identifies itself with DEVICE_ID.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("deviceidvalue", DEVICE_ID).commit();
        // When not enrolled, no device is seeded, so the service has no device with this id.
        if (enrolled) {
            service.seed("{\"Devices\":[{\"Id\":\"" + DEVICE_ID + "\",\"Name\":\"acme-7\",\"Description\":\"Front desk\",\"Subscription\":\"acme\"}]}");
        }
    }

    @Override
    protected void after() {
        service.stop();
    }

    /** Adds one document for this device; signerJson is the SignerDTO with optional extra fields. */
    JsonObject document(String fileName, int pages, String signersJson) throws Exception {
        // Uses the seed's returned JSON; tests read DocGUI and Signers[].Signer.SignerGUI from the
        // first Documents entry.
        String seeded = service.seed("{\"Documents\":[{\"FileName\":\"" + fileName + "\",\"Subscription\":\"acme\",\"Tags\":[\"urgent\"],"
                + "\"Pdf\":\"" + pdf(pages) + "\",\"Signers\":" + signersJson + "}]}");
        return JsonParser.parseString(seeded).getAsJsonObject().getAsJsonArray("Documents").get(0).getAsJsonObject();
    }

    /** A signer addressed to this device. */
    static String signer(String name, String extra) {
        // extra is placed inside the Signer object, so it must be empty or start with a comma.
        // UserId and NumberID are the name prefixed with U and N, and the visible box is on page
        // 1.
        return "{\"Device\":\"acme-7\",\"UserId\":\"U" + name + "\",\"Signer\":{\"SignerName\":\"" + name + "\",\"NumberID\":\"N" + name
                + "\",\"TypeOfID\":\"DNI\",\"Language\":\"en\",\"Visible\":{\"Page\":1,\"PosX\":20,\"PosY\":20,\"SizeX\":120,\"SizeY\":60}"
                + extra + "}}";
    }

    JsonObject state() {
        return JsonParser.parseString(service.state()).getAsJsonObject();
    }

    /**
     * Indices follow seeding order, so signer(0, 0) is the first signer of the first document.
     */
    JsonObject signer(int document, int signer) {
        return state().getAsJsonArray("Documents").get(document).getAsJsonObject().getAsJsonArray("Signers").get(signer).getAsJsonObject();
    }

    /**
     * Each page is 300 by 400 points and holds a filled rectangle raised 20 points per page (y =
     * 50 for page 0, 90 for page 2), so the pages differ and their order can be checked. The
     * result is Base64 so it can be placed in the seed JSON.
     */
    static String pdf(int pages) throws Exception {
        try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(new PDRectangle(300, 400));
                pdf.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.addRect(50, 50 + 20 * i, 200, 20);
                    content.fill();
                }
            }
            pdf.save(out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        }
    }

    /** Runs the main looper, while background tasks run, until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 400 tries with a 25 ms sleep each give about ten seconds, plus looper time, before the
        // test fails.
        for (int i = 0; i < 400; i++) {
            // Running the main looper delivers callbacks that background tasks have posted, so the
            // condition can see their effects.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("Timed out waiting for " + what);
    }
}
