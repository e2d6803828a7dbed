/*
 * Checks the settings screen and language handling for an enrolled device. Home's header button
 * must open the preferences activity, which shows the device name and description that came from
 * the service. Developer settings must appear only when the environment preference says
 * pre-production. A "lang" extra on Home's intent must set the locale, while an unknown code keeps
 * the stored language. Preferences are written with commit, so the activity built next reads them.
 */
package validatedid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import app.util.PreferencesHelper;
import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.ViDCapturePreferencesActivity;
import validatedid.android.vidsignerdroid.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final Service service = new Service(true);

    /**
     * Builds Home from the given intent, which may be null, and waits until checkingEnroll is
     * false.
     */
    private HomeActivity home(Intent intent) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Service.waitFor("Home to settle", () -> !home.checkingEnroll);
        return home;
    }

    /** Home's Settings button, the third view of its header. */
    private static TextView settingsButton(HomeActivity home) {
        // Depends on the header's child order, where the settings button is child index 2.
        return (TextView) ((android.view.ViewGroup) home.findViewById(R.id.llHeader)).getChildAt(2);
    }

    @Test
    public void settingsOpenFromHomeShowTheDeviceAndStoreAChange() throws Exception {
        HomeActivity home = home(null);
        // The device name appears in preferences only after Home's request to the service
        // completes, so the test waits for the seeded name.
        Service.waitFor("the device info", () -> "acme-7".equals(PreferencesHelper.getDeviceName(home)));
        settingsButton(home).performClick();
        // Only the launch intent is checked here; the preferences activity is then built from that
        // intent.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ViDCapturePreferencesActivity.class.getName(), opened.getComponent().getClassName());

        ViDCapturePreferencesActivity settings = Robolectric.buildActivity(ViDCapturePreferencesActivity.class, opened).setup().get();
        assertEquals("Device name: acme-7", settings.findPreference(settings.getString(R.string.prefDeviceName)).getTitle().toString());
        assertEquals("Device description: Front desk", settings.findPreference(settings.getString(R.string.prefDeviceDescription)).getTitle().toString());
        assertEquals("Version: 1.0", settings.findPreference(settings.getString(R.string.prefViDVersion)).getTitle().toString());
        // With no environment preference set, the developer category must not exist.
        assertNull("the developer settings are hidden in production", settings.findPreference(settings.getString(R.string.prefCategoryOnlyDev)));

        ((EditTextPreference) settings.findPreference(settings.getString(R.string.prefFilterTag))).setText("urgent");
        assertEquals("urgent", PreferencesHelper.getFilterTag(settings));
    }

    @Test
    public void developerSettingsShowInPreProduction() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Stores the pre-production environment before the activity is built, so the developer
        // category is present when the screen starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.prefEnvironment), context.getString(R.string.EnvironmentPRE)).commit();
        ViDCapturePreferencesActivity settings = Robolectric.buildActivity(ViDCapturePreferencesActivity.class).setup().get();
        assertNotNull(settings.findPreference(settings.getString(R.string.prefCategoryOnlyDev)));
    }

    @Test
    public void callersLanguageIsAppliedAndAnUnknownOneFallsBack() throws Exception {
        HomeActivity home = home(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("lang", "es"));
        // The code "es" is expected to become the Spain locale, es_ES.
        assertEquals(new Locale("es", "ES"), home.getResources().getConfiguration().getLocales().get(0));
        Service.waitFor("the press text", () -> "Toque la pantalla para buscar documentos para firmar".equals(((TextView) home.findViewById(R.id.textViewHome)).getText().toString()));
        assertEquals("Ajustes", settingsButton(home).getText().toString());

        // Stores French as the chosen language, which the next settings screen shows in its
        // titles.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString(home.getString(R.string.prefLanguage), "fr").commit();
        ViDCapturePreferencesActivity settings = Robolectric.buildActivity(ViDCapturePreferencesActivity.class).setup().get();
        assertEquals("Mode hors ligne", settings.findPreference(settings.getString(R.string.prefOfflineMode)).getTitle().toString());

        // "xx" is not a known language, so the stored French remains in effect, giving fr_FR and
        // the French settings label.
        HomeActivity other = home(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("lang", "xx"));
        assertEquals(new Locale("fr", "FR"), other.getResources().getConfiguration().getLocales().get(0));
        assertEquals("Paramètres", settingsButton(other).getText().toString());
    }
}
