/*
 * Settings screen built from the configsettings XML. onCreate puts current values into preference
 * titles and drops the developer category in production. It also keeps one of two storage
 * categories, depending on whether all-files access (API 30 and up) or write permission (API 23 to
 * 29) is held. If storage is enabled but that grant is missing, the grant is requested. A grant
 * restarts the screen; a denial turns storage off and unchecks it. A change listener, active only
 * between onResume and onPause, refreshes titles and restarts the screen on any preference change.
 */
package validatedid.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import app.util.AppInfo;
import app.util.LanguageUtils;
import app.util.LocalStorage;
import app.util.PreferencesHelper;

import validatedid.android.vidsignerdroid.R;

public class ViDCapturePreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The developer category is removed only when envName equals the production environment
     * string; every other name keeps it.
     */
    private void removeDevCategory(String envName) {
        if (envName.equals(getResources().getString(R.string.conf_menu_env_pro))) {
            PreferenceCategory prefCat = (PreferenceCategory) findPreference(getString(R.string.prefCategoryOnlyDev));
            getPreferenceScreen().removePreference(prefCat);
        }
    }

    /**
     * If the grant is held, the storage directory is ensured, the activated preference is
     * retitled, disableStorage is called with false, and the first storage category is removed. If
     * not, the second category is removed, and a request is made only when storage is enabled in
     * preferences. Below API 23, nothing changes and both categories stay.
     */
    private void setupStorageSettings() {
        int apiVer = Build.VERSION.SDK_INT;
        if (apiVer >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                LocalStorage.ensureStorageDir();
                Preference prefStorage = findPreference(getString(R.string.prefeStorageActivated));
                prefStorage.setTitle(getString(R.string.conf_menu_storage_2_title));
                prefStorage.setSummary(getString(R.string.conf_menu_storage_2_message));
                PreferencesHelper.disableStorage(this, false);
                PreferenceCategory prefCat = (PreferenceCategory) findPreference(getString(R.string.prefCategoryStorage));
                getPreferenceScreen().removePreference(prefCat);
            } else {
                PreferenceCategory prefCat = (PreferenceCategory) findPreference(getString(R.string.prefCategoryStorage_2));
                getPreferenceScreen().removePreference(prefCat);
                if (PreferencesHelper.isStorageEnabled(this)) {
                    // The package URI opens this app's all-files access page; the result comes
                    // back to onActivityResult with request code 100.
                    Uri uri = Uri.parse("package:validatedid.android.vidsignerdroid");
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
                    startActivityForResult(intent, 100);
                }
            }
        } else if (apiVer >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                LocalStorage.ensureStorageDir();
                Preference prefStorage = findPreference(getString(R.string.prefeStorageActivated));
                prefStorage.setTitle(getString(R.string.conf_menu_storage_2_title));
                prefStorage.setSummary(getString(R.string.conf_menu_storage_2_message));
                PreferencesHelper.disableStorage(this, false);
                PreferenceCategory prefCat = (PreferenceCategory) findPreference(getString(R.string.prefCategoryStorage));
                getPreferenceScreen().removePreference(prefCat);
            } else {
                PreferenceCategory prefCat = (PreferenceCategory) findPreference(getString(R.string.prefCategoryStorage_2));
                getPreferenceScreen().removePreference(prefCat);
                if (PreferencesHelper.isStorageEnabled(this)) {
                    // Both permissions are requested under code 99. Read comes first, so its
                    // result is the one onRequestPermissionsResult checks.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                }
            }
        }
    }

    /**
     * Only request code 100 on API 30 and later is handled. The grant is read by checking
     * isExternalStorageManager again, not from resultCode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (requestCode == 100) {
                if (Environment.isExternalStorageManager()) {
                    restartActivity();
                } else {
                    PreferencesHelper.disableStorage(this, false);
                    CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.prefeStorage));
                    pref.setChecked(false);
                }
            }
        }
    }

    /**
     * Each title is its label, a space, then the current value. The filter tag is trimmed and
     * saved back, and it appears in its title, after a colon, only when non-empty. Category
     * removal runs after the XML is loaded, because the categories must already exist to be
     * removed. Preference writes made here come before onResume registers the listener, so they
     * don't trigger a restart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.applyLocale(this);
        addPreferencesFromResource(R.xml.configsettings);

        Preference prefDeviceName = findPreference(getString(R.string.prefDeviceName));
        String deviceName = PreferencesHelper.getDeviceName(this);
        prefDeviceName.setTitle(getString(R.string.conf_menu_devicename_name) + " " + deviceName);

        Preference prefDeviceDescription = findPreference(getString(R.string.prefDeviceDescription));
        String deviceDescription = PreferencesHelper.getDeviceDescription(this);
        prefDeviceDescription.setTitle(getString(R.string.conf_menu_devicename_description) + " " + deviceDescription);

        Preference prefEnvironmentName = findPreference(getString(R.string.prefEnvironment));
        String environmentName = PreferencesHelper.getEnvironmentName(this);
        prefEnvironmentName.setTitle(getString(R.string.conf_menu_environment_tittle) + " " + environmentName);

        Preference prefViDVersion = findPreference(getString(R.string.prefViDVersion));
        String versionName = AppInfo.getViDSignerVersion(this);
        prefViDVersion.setTitle(getString(R.string.conf_menu_version) + " " + versionName);

        Preference prefOrderDocumentList = findPreference(getString(R.string.prefOrderDocumentList));
        String orderDocumentListName = PreferencesHelper.getDocumentListOrderName(this);
        prefOrderDocumentList.setTitle(getString(R.string.conf_menu_order_document_list_title) + " " + orderDocumentListName);

        Preference prefMaxNumDocumentShow = findPreference(getString(R.string.prefMaxNumDocumentShow));
        int maxNumDocument = PreferencesHelper.getMaxNumDocumentsShow(this);
        prefMaxNumDocumentShow.setTitle(getString(R.string.conf_menu_max_num_document_show_title) + " " + maxNumDocument);

        Preference prefFilterTag = findPreference(getString(R.string.prefFilterTag));
        String filterTag = PreferencesHelper.getFilterTag(this);
        filterTag = filterTag.trim();
        PreferencesHelper.setFilterTag(this, filterTag);
        if (filterTag != null && !"".equals(filterTag)) {
            prefFilterTag.setTitle(getString(R.string.conf_menu_filtertag_title) + ": " + filterTag);
        }
        removeDevCategory(environmentName);
        setupStorageSettings();
    }


    /**
     * Unregistering here stops preference writes made while paused, including those during
     * permission flows, from refreshing titles and restarting the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LanguageUtils.applyLocale(this);
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * An empty grantResults, as with a cancelled request, counts as denied. Only the first result,
     * the read permission, decides the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 99: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    restartActivity();
                } else {
                    PreferencesHelper.disableStorage(this, false);
                    CheckBoxPreference pref = (CheckBoxPreference) findPreference(getString(R.string.prefeStorage));
                    pref.setChecked(false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LanguageUtils.applyLocale(this);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Reacts to any key, not only the three whose titles it refreshes. The restart then rebuilds
     * every title and the storage categories.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Preference prefDeviceName = findPreference(getString(R.string.prefDeviceName));
        String deviceName = PreferencesHelper.getDeviceName(this);
        prefDeviceName.setTitle(getString(R.string.conf_menu_devicename_name) + " " + deviceName);

        Preference prefDeviceDescription = findPreference(getString(R.string.prefDeviceDescription));
        String deviceDescription = PreferencesHelper.getDeviceDescription(this);
        prefDeviceDescription.setTitle(getString(R.string.conf_menu_devicename_description) + " " + deviceDescription);

        Preference prefEnvironmentName = findPreference(getString(R.string.prefEnvironment));
        String environmentName = PreferencesHelper.getEnvironmentName(this);
        prefEnvironmentName.setTitle(getString(R.string.conf_menu_environment_tittle) + " " + environmentName);
        restartActivity();
    }

    /**
     * Relaunches the same intent with the locale applied first. Transitions are overridden around
     * finish and the NO_ANIMATION flag is added, so the rebuild shows no animation.
     */
    private void restartActivity() {
        LanguageUtils.applyLocale(this);
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }
}
