/*
 * Runs a device enrollment on a background thread from a locally stored enrollment record and
 * reports the result to the home screen. doInBackground loads the record and checks its four
 * fields, applying the language and environment preferences as each one passes. It then enrolls
 * the device with the server unless the device is already authorized, and stores the returned
 * device details. A ServiceException sets failed and error, which onPostExecute reads on the UI
 * thread to either refresh the activity's status or show the error.
 */
package app.task;

import android.os.AsyncTask;

import app.exception.ErrorInfo;
import app.exception.ServiceException;
import helpers.DeviceIdProvider;
import app.net.DtoJson;
import app.net.ServerApi;
import app.util.LanguageUtils;
import app.util.LocalStorage;
import app.util.PreferencesHelper;
import validatedid.android.DTOs.DeviceInfoDTO;
import validatedid.android.DTOs.ViDSignerLocalEnrollDTO;
import validatedid.android.activities.HomeActivity;
import validatedid.android.vidsignerdroid.R;

public class LocalEnrollTask extends AsyncTask<HomeActivity, Void, HomeActivity> {

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * no extra locking is used.
     */
    private boolean failed;
    private ErrorInfo error;

    @Override
    protected HomeActivity doInBackground(HomeActivity... params) {

        PreferencesHelper.getDeviceName(params[0]);

        try {

            ViDSignerLocalEnrollDTO viDSignerLocalEnrollDTO = LocalStorage.loadEnrollDto(params[0]);
            // With no stored record the task does nothing and still ends as a success, so
            // onPostExecute refreshes the status.
            if (viDSignerLocalEnrollDTO != null) {
            	

                String localEnrollErrors=null;
                // Counts the fields that pass; all four must pass before any server call is made.
                int controlCampos=0;

                if ((viDSignerLocalEnrollDTO.Language != null) && (!"".equals(viDSignerLocalEnrollDTO.Language))){

                    if (LanguageUtils.isValidLanguage(viDSignerLocalEnrollDTO.Language)) {
                        PreferencesHelper.setLanguage(params[0].getApplicationContext(), viDSignerLocalEnrollDTO.Language);
                        LanguageUtils.applyLocale(params[0]);
                        controlCampos++;
                        // Starts the message as an empty string so that later += appends do not
                        // begin with the text null.
                        localEnrollErrors = "";
                    }else {
                        localEnrollErrors= params[0].getResources().getString(R.string.localEnrollErrorLanguageUnsupported);
                    }

                }else {
                    localEnrollErrors ="Language "+params[0].getResources().getString(R.string.localEnrollDataErrorNullOrEmpty)+"\n";
                }

                if ((viDSignerLocalEnrollDTO.Environment != null) && (!"".equals(viDSignerLocalEnrollDTO.Environment))){
                    // Only the exact values PRE and PRO are accepted, so "pre" or a value with an
                    // extra space fails.
                    if ((viDSignerLocalEnrollDTO.Environment.equals("PRE"))||(viDSignerLocalEnrollDTO.Environment.equals("PRO"))){
                        controlCampos++;
                        PreferencesHelper.setEnvironment(params[0], viDSignerLocalEnrollDTO.Environment);
                    }else{
                        localEnrollErrors += params[0].getResources().getString(R.string.localEnrollErrorEnvWrong)+"\n";
                    }
                }else {
                    localEnrollErrors +="Environment "+params[0].getResources().getString(R.string.localEnrollDataErrorNullOrEmpty)+"\n";
                }


                if ((viDSignerLocalEnrollDTO.EnrollmentCode != null) && (!"".equals(viDSignerLocalEnrollDTO.EnrollmentCode))){
                    controlCampos++;
                }else {

                    localEnrollErrors +="EnrollmentCode "+params[0].getResources().getString(R.string.localEnrollDataErrorNullOrEmpty)+"\n";
                }

                if ((viDSignerLocalEnrollDTO.EnrollmentDescription != null) && (!"".equals(viDSignerLocalEnrollDTO.EnrollmentDescription))){
                    controlCampos++;
                }else {
                    localEnrollErrors +="EnrollmentDescription "+params[0].getResources().getString(R.string.localEnrollDataErrorNullOrEmpty)+"\n";
                }


                // Example: a valid language and environment with an empty EnrollmentCode gives a
                // count of 3, and the exception carries the EnrollmentCode line; the language and
                // environment preferences already applied stay set.
                if (controlCampos!=4) {
                	
                	throw new ServiceException(new ErrorInfo(-1, localEnrollErrors));

                }

                ServerApi api = new ServerApi(params[0]);
                // Enrollment and the device-info lookup run only for an unauthorized device; an
                // authorized one goes straight to deleting the file.
                if (!api.isDeviceAuthorized()) {

                    api.enrollDevice(DtoJson.buildDeviceEnrollment(viDSignerLocalEnrollDTO.EnrollmentCode, viDSignerLocalEnrollDTO.EnrollmentDescription, DeviceIdProvider.getOrCreateDeviceId(params[0])));

                    // The environment is read back from preferences, where it was stored above.
                    DeviceInfoDTO deviceInfo = api.getDeviceInfo(PreferencesHelper.getEnvironment(params[0]));
                    PreferencesHelper.setDeviceName(params[0], deviceInfo.DeviceName, PreferencesHelper.getEnvironment(params[0]));
                    PreferencesHelper.setDeviceDescription(params[0], deviceInfo.DeviceDescription, PreferencesHelper.getEnvironment(params[0]));
                    PreferencesHelper.setDeviceRegion(params[0], deviceInfo.Region);
                }

                // the enroll file is only removed after a successful enrollment
                try {
                    // Failures deleting the file are ignored, so the outcome depends only on the
                    // enrollment steps.
                    LocalStorage.deleteEnrollFile(params[0]);
                }catch (Exception ex){}

            }
            
        } catch (ServiceException se) {
            // Only ServiceException is caught here; other exceptions thrown in this method are not
            // caught.
            error = se.getError();
            failed = true;

        }

        return params[0];
    }

    @Override
    protected void onPostExecute(HomeActivity activity) {


        if (!failed) {
            activity.refreshStatus();
        }else{
            activity.handleError(error);
        }
        
    }

}
