/*
 * Loads the RGPD data text (title, body and fields) for the current signer into AppState.gdprData
 * and then has the RGPD data screen load it. A ServiceException is turned into a placeholder DTO
 * whose body is the exception message, so the screen shows the error as its content.
 */
package app.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.core.AppState;
import app.exception.ServiceException;
import app.net.ServerApi;
import app.util.LanguageUtils;
import validatedid.android.DTOs.RGPDDataDTO;
import validatedid.android.activities.RGPDDataActivity;

/**
 * Background task that loads the RGPD data text; on error the error message is shown as body.
 */
public class RgpdDataTask extends AsyncTask<RGPDDataActivity, Void, RGPDDataActivity> {

    private boolean hasError;

    @Override
    protected RGPDDataActivity doInBackground(RGPDDataActivity... activities) {
        ServerApi server = new ServerApi(activities[0]);
        try {
            String lang = AppState.signerDocument.SignerDTO.Language;
            if (lang == null || lang.equals("")) {
                lang = LanguageUtils.getDefaultLanguage(activities[0]);
            }
            AppState.gdprData = server.getRgpdText(AppState.signerDocument.SignerDTO.SignerGUI, lang);
        } catch (ServiceException ex) {
            hasError = true;
            ex.getError();
            // The placeholder has an empty title and an empty field list, leaving the message in
            // Body as the only content.
            AppState.gdprData = new RGPDDataDTO();
            AppState.gdprData.Body = ex.getMessage();
            AppState.gdprData.Tittle = "";
            AppState.gdprData.Fields = new ArrayList<>();
        }
        return activities[0];
    }

    @Override
    protected void onPostExecute(RGPDDataActivity activity) {
        // Both branches call loadContent, so hasError does not change what happens here; the
        // outcome is carried by the contents of gdprData.
        if (!hasError) {
            activity.loadContent();
        } else {
            activity.loadContent();
        }
    }
}
