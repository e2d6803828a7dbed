/*
 * Applies the saved locale to the base context before it is attached, on API 17 and later. At
 * startup it then stores the DeviceModelChecker signature mode and the screen layout bits in
 * AppState and makes sure the storage directory exists.
 */
package validatedid.android.activities;

import android.app.Application;
import android.content.Context;

import app.core.AppState;
import helpers.DeviceModelChecker;
import app.util.LanguageUtils;
import app.util.LocalStorage;

public class ViDCaptureApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LanguageUtils.applyLocale(base);
        }
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppState.signatureMode = DeviceModelChecker.getVersion();
        AppState.screenLayout = getResources().getConfiguration().screenLayout;
        LocalStorage.ensureStorageDir();
    }
}
