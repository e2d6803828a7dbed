/*
 * Tests the form a signer fills before signing. FORM is a one-section form whose second yes/no
 * question depends on the first, plus a text box; each test puts it in a seeded one-signer
 * document and reaches it from a Home tap. fill answers it through the on-screen controls. The
 * tests check where the form falls relative to the document preview, that the answers reach the
 * service before signing, and that an incomplete form is refused.
 */
package validatedid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import validatedid.android.activities.FormActivity;
import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.activities.ViewDocActivity;
import validatedid.android.customViews.ExitWithoutSavingDialog;
import validatedid.android.vidsignerdroid.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormTest {
    /**
     * The %s takes the FormDisplay value. The sport question carries a Condition on the smoke
     * answer, so it starts disabled; fill shows that choosing the second option of smoke enables
     * it. Both questions appear on screen as radio groups, and notes appears as a single-line text
     * box.
     */
    static final String FORM = "\"Form\":{\"FormDisplay\":\"%s\",\"Sections\":[{\"Groups\":[{\"Title\":{\"Text\":\"Health\"},"
            + "\"CheckBoxes\":[{\"Id\":\"smoke\",\"Title\":{\"Text\":\"Do you smoke?\"}},"
            + "{\"Id\":\"sport\",\"Title\":{\"Text\":\"Do you play sport?\"},\"Condition\":{\"Id\":\"smoke\",\"Result\":2}}],"
            + "\"TextBoxes\":[{\"Id\":\"notes\",\"Title\":{\"Text\":\"Notes\"},\"Response\":{\"Text\":\"\"},\"MaxLines\":1}]}]}]}";
    @Rule
    public final Service service = new Service(true);

    /**
     * Searches depth-first, parent before children, so matches come in layout order. The same list
     * is filled and returned, which lets callers index by position, as fill does with
     * questions.get(0) and get(1).
     */
    static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /**
     * Renders the button's drawable at a fixed 32 by 32, so the current marks of two answers can
     * be compared pixel by pixel with sameAs.
     */
    private static Bitmap drawn(View answer) {
        Drawable mark = ((CompoundButton) answer).getButtonDrawable();
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        mark.setBounds(0, 0, 32, 32);
        mark.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Answers No to smoking, which enables the sport question, and Yes to that. */
    private void fill(FormActivity form) {
        View page = form.findViewById(R.id.layout_main_form);
        List<RadioGroup> questions = find(page, RadioGroup.class, new ArrayList<>());
        assertFalse("the dependent question starts disabled", questions.get(1).getChildAt(0).isEnabled());
        questions.get(0).getChildAt(1).performClick();
        // Checked through the rendered mark rather than a checked flag, so the test fails if the
        // chosen answer does not look selected.
        assertFalse("the chosen answer draws unlike the other", drawn(questions.get(0).getChildAt(1)).sameAs(drawn(questions.get(0).getChildAt(0))));
        assertTrue("No enables the question that depends on No", questions.get(1).getChildAt(0).isEnabled());
        questions.get(1).getChildAt(0).performClick();
        // The notes box is the page's only EditText.
        find(page, EditText.class, new ArrayList<>()).get(0).setText("none");
    }

    @Test
    public void formFirstIsAnsweredStoredAndThenSigned() throws Exception {
        // Adds a disclaimer type to the signer, which makes Next show a message before the signing
        // screen opens.
        service.document("Health.pdf", 1, "[" + Service.signer("Ana", "," + String.format(FORM, "BeforePreview")
                + ",\"DisclaimerInfo\":{\"DisclaimerTypes\":[\"DISABLE_PRINT_FORM_TITLE\"]}") + "]");
        FormActivity form = Screens.next(Screens.tapHome(), FormActivity.class);
        fill(form);
        Screens.click(form.getWindow().getDecorView(), R.id.buttonFormNext);
        assertEquals("The form title is not printed.", Screens.message());
        ShadowDialog.getLatestDialog().onBackPressed();
        // Idling the main looper runs the dialog's dismissal before the visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Back on the disclaimer gives the page back", View.VISIBLE, form.findViewById(R.id.buttonFormNext).getVisibility());
        Screens.click(form.getWindow().getDecorView(), R.id.buttonFormNext);
        assertEquals("The form title is not printed.", Screens.message());
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btnOK);
        SignDocActivity doc = Screens.next(form, SignDocActivity.class);

        // The answers are read from the service once the signing screen is open but before
        // anything is signed, so the form is stored first.
        JsonObject answer = service.signer(0, 0).getAsJsonObject("FormAnswer").getAsJsonArray("Sections").get(0).getAsJsonObject()
                .getAsJsonArray("Groups").get(0).getAsJsonObject();
        // Smoke was answered with the second option and is stored false; sport was answered with
        // the first and is stored true.
        assertFalse(answer.getAsJsonArray("CheckBoxes").get(0).getAsJsonObject().get("Response").getAsBoolean());
        assertTrue(answer.getAsJsonArray("CheckBoxes").get(1).getAsJsonObject().get("Response").getAsBoolean());
        assertEquals("none", answer.getAsJsonArray("TextBoxes").get(0).getAsJsonObject().getAsJsonObject("Response").get("Text").getAsString());

        Screens.openPanel(doc);
        Screens.signAndAccept(doc);
        Service.waitFor("the signer signed", () -> service.signer(0, 0).get("Status").getAsString().equals("Signed"));
    }

    @Test
    public void formAfterPreviewOpensTheDocumentFirst() throws Exception {
        // With AfterPreview, the Home tap opens the document preview, and its OK leads to the
        // form.
        service.document("Health.pdf", 1, "[" + Service.signer("Ana", "," + String.format(FORM, "AfterPreview")) + "]");
        ViewDocActivity preview = Screens.next(Screens.tapHome(), ViewDocActivity.class);
        Screens.click(preview.getWindow().getDecorView(), R.id.btnOK);
        FormActivity form = Screens.next(preview, FormActivity.class);
        fill(form);
        Screens.click(form.getWindow().getDecorView(), R.id.buttonFormNext);
        Screens.next(form, SignDocActivity.class);
        assertTrue(service.signer(0, 0).has("FormAnswer"));
    }

    @Test
    public void anUnansweredFormIsRefusedAndLeavingItAsksFirst() throws Exception {
        service.document("Health.pdf", 1, "[" + Service.signer("Ana", "," + String.format(FORM, "BeforePreview")) + "]");
        FormActivity form = Screens.next(Screens.tapHome(), FormActivity.class);
        // Only the notes box is filled, so both questions stay unanswered.
        find(form.findViewById(R.id.layout_main_form), EditText.class, new ArrayList<>()).get(0).setText("none");
        Screens.click(form.getWindow().getDecorView(), R.id.buttonFormNext);
        assertEquals(form.getString(R.string.error_fill_form), Screens.message());
        // The refused form still keeps the typed text in AppState.formData, so the notes answer
        // survives the error.
        assertEquals("an answer after an empty one is kept", "none",
                AppState.formData.Sections.get(0).Groups.get(0).TextBoxes.get(0).Response.Text);
        // The arrow handler is called directly with a null view instead of through a click.
        form.onButtonLeftArrowPressed(null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitWithoutSavingDialog);
        // Nothing reaches the service when the form is refused.
        assertFalse(service.signer(0, 0).has("FormAnswer"));
    }
}
