/*
 * Enrolls the device with the activation code, then fetches the server's device info and stores
 * its name, description and region in preferences for the current environment. The constructor
 * fixes which screen the task serves: digitalSignature true casts the passed activity to
 * SignDocActivity and false casts it to HomeActivity, so the caller must execute it with the
 * matching activity. doInBackground records success or a ServiceException's ErrorInfo in fields.
 * onPostExecute, on the UI thread, reads them to either complete enrollment in the dialog or show
 * the error and reset the dialog.
 */
package app.task;

import android.app.Activity;
import android.os.AsyncTask;

import app.exception.ErrorInfo;
import app.exception.ServiceException;
import helpers.DeviceIdProvider;
import app.net.DtoJson;
import app.net.ServerApi;
import app.util.PreferencesHelper;
import validatedid.android.DTOs.DeviceInfoDTO;
import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.SignDocDSActivity;

/**
 * Background task that enrolls the device with the server using the supplied
 * activation code, then retrieves the assigned device name and description to cache locally.
 * Handles both the non-DS path (HomeActivity) and the DS path (SignDocDSActivity) by
 * checking the digitalSignature flag and dispatching to the correct handler on success or error.
 */
public class DeviceRegisterTask extends AsyncTask<Activity, Void, Activity> {

    private String activationCode;
    /**
     * Starts as the description given to the constructor and sent in the enrollment, then is
     * replaced by the server's description once enrollment and the info fetch succeed.
     */
    private String deviceDescription;
    private String deviceName;
    private boolean digitalSignature;
    /**
     * Reset at the start of each run, so onPostExecute takes the error branch only when this run
     * caught a ServiceException; error is set together with it.
     */
    private boolean failed;
    private ErrorInfo error;

    public DeviceRegisterTask(String activationCode, String description, boolean digitalSignature) {
        this.activationCode = activationCode;
        this.deviceDescription = description;
        this.digitalSignature = digitalSignature;
    }

    @Override
    protected Activity doInBackground(Activity... activities) {
        failed = false;
        ServerApi server = new ServerApi(activities[0]);
        try {
            String enrollJson = DtoJson.buildDeviceEnrollment(activationCode,
                    deviceDescription,
                    DeviceIdProvider.getOrCreateDeviceId(activities[0]));
            // Enrollment must succeed before device info is requested; a ServiceException here
            // skips the info fetch and every preference write.
            server.enrollDevice(enrollJson);
            DeviceInfoDTO dto = server.getDeviceInfo(PreferencesHelper.getEnvironment(activities[0]));
            PreferencesHelper.setDeviceName(activities[0], dto.DeviceName, PreferencesHelper.getEnvironment(activities[0]));
            PreferencesHelper.setDeviceDescription(activities[0], dto.DeviceDescription, PreferencesHelper.getEnvironment(activities[0]));
            PreferencesHelper.setDeviceRegion(activities[0], dto.Region);
            deviceName = dto.DeviceName;
            deviceDescription = dto.DeviceDescription;
        } catch (ServiceException ex) {
            failed = true;
            error = ex.getError();
        }
        return activities[0];
    }

    @Override
    protected void onPostExecute(Activity activity) {
        if (!failed) {
            // On success the DS screen receives the server's name and description before
            // startLoading, while Home only updates its name label.
            if (digitalSignature) {
                SignDocDSActivity dsActivity = (SignDocDSActivity)activity;
                dsActivity.deviceNameDialog.showEnrollmentComplete();
                dsActivity.clearHomeText();
                dsActivity.deviceName = deviceName;
                dsActivity.deviceDescription = deviceDescription;
                dsActivity.startLoading();
            } else {
                HomeActivity home = (HomeActivity)activity;
                home.dialog.showEnrollmentComplete();
                home.deviceNameText.setText(deviceName);
            }
        } else {
            if (digitalSignature) {
                SignDocDSActivity dsActivity = (SignDocDSActivity)activity;
                // The error is shown first and the enrollment dialog is then returned to its
                // initial state so the user can enter a code again.
                dsActivity.showInfoDialog(error.message);
                dsActivity.deviceNameDialog.dismiss();
                dsActivity.deviceNameDialog.showInitialState();
                dsActivity.showPressText();
            } else {
                HomeActivity home = (HomeActivity)activity;
                home.showOperationResult(error, false);
                home.dialog.dismiss();
                home.dialog.showInitialState();
            }
        }
    }
}
