package app.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import app.core.AppState;
import app.net.ServerApi;
import app.util.BitmapUtils;
import app.util.PreferencesHelper;
import validatedid.android.DTOs.AppearanceDTO;
import validatedid.android.activities.HomeActivity;

/**
 * Background task that downloads the organisation logo from the server and stores it as
 * part of the appearance configuration. If loading fails and no appearance is set yet,
 * a default appearance is created instead.
 */
public class LogoLoadTask extends AsyncTask<HomeActivity, Void, HomeActivity> {

    @Override
    protected HomeActivity doInBackground(HomeActivity... activities) {
        ServerApi server = new ServerApi(activities[0]);
        String env = PreferencesHelper.getEnvironment(activities[0]);
        AppearanceDTO appearance = null;
        try {
            appearance = server.getSubscriptionAppearance();
            // Opening and closing the logo URL first makes an unreachable logo fail into the
            // fallback before any download.
            new URL(appearance.Logo).openStream().close();
            Bitmap bitmap = BitmapUtils.downloadBitmap(appearance.Logo);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so Bitmap.compress ignores the quality value 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            appearance.LogoContent = out.toByteArray();
            appearance.env = env;
        } catch (Exception ex) {
            // Any exception lands here. An existing AppState.appearance is kept. A server
            // appearance already received before the failure is still stored below, without logo
            // bytes.
            if (AppState.appearance == null) {
                appearance = AppState.createAppearance(activities[0], env);
            }
        }
        if (appearance != null) {
            PreferencesHelper.setAppearance(activities[0], appearance, env);
        }
        return activities[0];
    }

    @Override
    protected void onPostExecute(HomeActivity activity) {
        // Runs whether or not the logo loaded.
        activity.checkLollipopAndStart();
    }
}
