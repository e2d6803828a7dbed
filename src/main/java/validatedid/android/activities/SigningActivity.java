/*
 * Hook for subclasses; on the base class itself, prepare() does nothing.
 */
package validatedid.android.activities;

/**
 * Base of the two signing screens. RgpdAgreeTask calls prepare() once the GDPR agree text is
 * loaded, and each screen overrides it to show that text on its signing panel.
 */
public class SigningActivity extends BaseActivity {

    public void prepare() {

    }

}
