package app.task;

import android.os.AsyncTask;

import app.net.ServerApi;
import app.util.PreferencesHelper;
import validatedid.android.DTOs.DeviceInfoDTO;
import validatedid.android.activities.HomeActivity;

/**
 * Background task that refreshes device info (name, description and region) from the server
 * and updates the stored values. Falls back to the locally
 * stored device name if the server call fails. Updates the device name label on the
 * Home screen when done.
 */
public class DeviceInfoLoadTask extends AsyncTask<HomeActivity, Void, HomeActivity> {

    /**
     * Replaced by the server name on success, or by the stored name on failure.
     */
    private String deviceName = "";

    @Override
    protected HomeActivity doInBackground(HomeActivity... activities) {
        ServerApi server = new ServerApi(activities[0]);
        String env = PreferencesHelper.getEnvironment(activities[0]);
        try {
            DeviceInfoDTO dto = server.getDeviceInfo(env);
            // Name and description are stored per environment; region is stored without one.
            PreferencesHelper.setDeviceName(activities[0], dto.DeviceName, env);
            PreferencesHelper.setDeviceDescription(activities[0], dto.DeviceDescription, env);
            PreferencesHelper.setDeviceRegion(activities[0], dto.Region);
            deviceName = dto.DeviceName;
        } catch (Exception ex) {
            // Any failure, including one partway through the preference writes, falls back to the
            // name stored for this environment.
            deviceName = PreferencesHelper.getDeviceName(activities[0], env);
        }
        return activities[0];
    }

    @Override
    protected void onPostExecute(HomeActivity activity) {
        activity.deviceNameText.setText(deviceName);
    }
}
