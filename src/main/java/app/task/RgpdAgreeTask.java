/*
 * Loads the RGPD agree text for the current signer into AppState.gdprAgreeText, then calls prepare
 * on the signing screen after that field has been set on either path.
 */
package app.task;

import android.os.AsyncTask;

import app.core.AppState;
import app.exception.ServiceException;
import app.net.ServerApi;
import app.util.LanguageUtils;
import validatedid.android.DTOs.RGPDAgreeTextDTO;
import validatedid.android.activities.SigningActivity;
import validatedid.android.vidsignerdroid.R;

/**
 * Background task that loads the RGPD agree text; falls back to the bundled text on error.
 */
public class RgpdAgreeTask extends AsyncTask<SigningActivity, Void, SigningActivity> {

    @Override
    protected SigningActivity doInBackground(SigningActivity... activities) {
        ServerApi server = new ServerApi(activities[0]);
        try {
            String lang = AppState.signerDocument.SignerDTO.Language;
            // A null or empty signer language is replaced by the app's default language before the
            // request.
            if (lang == null || lang.equals("")) {
                lang = LanguageUtils.getDefaultLanguage(activities[0]);
            }
            AppState.gdprAgreeText = server.getRgpdAgreeText(AppState.signerDocument.SignerDTO.SignerGUI, lang);
        } catch (ServiceException ex) {
            // On a ServiceException the bundled signpopup_inforgpd string is used, so prepare
            // still gets a text when the service call fails.
            AppState.gdprAgreeText = new RGPDAgreeTextDTO();
            AppState.gdprAgreeText.AgreeText = activities[0].getResources().getString(R.string.signpopup_inforgpd);
        }
        return activities[0];
    }

    @Override
    protected void onPostExecute(SigningActivity activity) {
        activity.prepare();
    }
}
