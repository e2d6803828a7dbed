/*
 * Fetches the disclaimer text for the current signer, disclaimer id and language off the UI
 * thread, then hands it to the screen that owns that disclaimer. Any exception leaves disclaimer
 * null, and onPostExecute replaces it with a new DTO so the screen receives an object either way.
 */
package app.task;

import android.app.Activity;
import android.os.AsyncTask;

import app.core.AppState;
import app.net.ServerApi;
import app.util.LanguageUtils;
import validatedid.android.DTOs.DisclaimerTextResponseDTO;
import validatedid.android.activities.FormActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.vidsignerdroid.R;

/**
 * Background task that loads the disclaimer text and passes it to the signing or form screen.
 */
public class DisclaimerLoadTask extends AsyncTask<Activity, Void, Activity> {

    DisclaimerTextResponseDTO disclaimer = null;

    public DisclaimerLoadTask() {
    }

    @Override
    protected Activity doInBackground(Activity... activities) {
        ServerApi server = new ServerApi(activities[0]);
        try {
            String lang = AppState.signerDocument.SignerDTO.Language;
            // A null or empty signer language falls back to the app default, so Language "" is
            // sent as the value of LanguageUtils.getDefaultLanguage.
            if (lang == null || lang.equals("")) {
                lang = LanguageUtils.getDefaultLanguage(activities[0]);
            }
            disclaimer = server.getDisclaimerText(AppState.signerDocument.SignerDTO.SignerGUI, AppState.disclaimerId, lang);
        } catch (Exception ex) {
            // an empty disclaimer is used in onPostExecute
        }
        return activities[0];
    }

    @Override
    protected void onPostExecute(Activity activity) {
        if (disclaimer == null) {
            disclaimer = new DisclaimerTextResponseDTO();
            // Only the multiposition disclaimer gets a fallback text from resources; for
            // DISABLE_PRINT_FORM_TITLE the new DTO is passed without setting Text.
            if ("SIGNATURE_MULTIPOSITION_SIMPLE".equals(AppState.disclaimerId)) {
                disclaimer.Text = activity.getResources().getString(R.string.error_disclaimer_multiposition_not_found);
            }
        }
        // disclaimerId decides the cast: SignDocActivity for SIGNATURE_MULTIPOSITION_SIMPLE,
        // FormActivity for DISABLE_PRINT_FORM_TITLE. Other values show nothing.
        if ("SIGNATURE_MULTIPOSITION_SIMPLE".equals(AppState.disclaimerId)) {
            ((SignDocActivity) activity).showDisclaimer(disclaimer);
        }
        if("DISABLE_PRINT_FORM_TITLE".equals(AppState.disclaimerId)){
            ((FormActivity) activity).showDisclaimer(disclaimer);
        }
    }
}
