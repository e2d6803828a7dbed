package validatedid.android.activities;

/**
 * Base of the two signing screens. RgpdAgreeTask calls prepare() once the agree text is loaded,
 * and each screen overrides it.
 */
public class SigningActivity extends BaseActivity {

    public void prepare() {

    }

}
