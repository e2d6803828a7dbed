package validatedid.android.activities;

/**
 * Adds nothing to BaseActivity, and prepare() is an empty hook.
 */
public class PlaceholderActivity extends BaseActivity {

    public void prepare() {

    }

}
