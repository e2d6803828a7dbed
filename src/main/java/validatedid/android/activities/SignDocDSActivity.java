/*
 * Drives handwritten signing of a DocuSign transaction on this device. onCreate loads the device
 * name and description from preferences, applies the custom appearance, then calls
 * checkDeviceSetup. That step prompts for a device name, starts ConfigLoadTask, or clears the home
 * text, depending on whether the default name is still set and whether AppState.accessToken is
 * non-empty. Once a transaction is present, showContent swaps the logo layout for the content
 * layouts and builds the signature popup and its dialogs. Accepting a validated signature sends
 * its data and image to one of two tasks, chosen by AppState.signatureType.
 */
package validatedid.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.task.ConfigLoadTask;
import app.task.DsSubmitSimpleTask;
import app.task.DsSubmitTask;
import app.task.SignDocDsTask;
import app.util.LanguageUtils;
import app.util.LocationHelper;
import app.util.OrientationUtils;
import app.util.PreferencesHelper;

import validatedid.android.customViews.EnrollDeviceDialog;
import validatedid.android.customViews.PinDialog;
import validatedid.android.customViews.RejectDialog;
import validatedid.android.customViews.SignDocPopup;
import validatedid.android.vidsignerdroid.R;

public class SignDocDSActivity extends SigningActivity  {

    /**
     * Created only in initSignPanel. Every method that touches it, including the button handlers,
     * submitSignature and stopSignPanel, expects showContent to have run first.
     */
    public SignDocPopup signPanel;;
    public RejectDialog rejectDialog;
    /**
     * Built in initSignPanel next to the popup; showSignPanel shows it and submitSignature
     * dismisses it.
     */
    public PinDialog progressDialog;
    public ErrorInfo errorInfo;
    public EnrollDeviceDialog deviceNameDialog;
    private LinearLayout signDocLayout;
    public  TextView deviceNameValue;
    public  TextView deviceDescriptionValue;
    public String deviceName;
    public String deviceDescription;
    /**
     * String resource id of the message shown in textViewHome. Zero means no message, and onResume
     * then blanks the text instead of reloading a string.
     */
    private int pendingMessageId;
    private LinearLayout headerLayout;
    private ImageView logoImage;
    private TextView byValidatedIdText;

    /**
     * Works only when an appearance exists and IsCustom is set: it tints the header, decodes the
     * logo bytes if present, and shows the colored by-text. Any exception, such as an unparsable
     * color string from Color.parseColor, is swallowed, and the steps done before it stay applied.
     */
    private void applyCustomTheme() {
        try {
            if (AppState.appearance != null) {
                if (AppState.appearance.IsCustom) {
                    headerLayout.setBackgroundColor(Color.parseColor(AppState.appearance.PrimaryColor));
                    if (AppState.appearance.LogoContent != null) {
                        Bitmap bmp = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
                        logoImage.setImageDrawable(drawable);
                    }
                    byValidatedIdText.setTextColor(Color.parseColor(AppState.appearance.PrimaryTextColor));
                    byValidatedIdText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Dismisses the PIN dialog, then passes the pad's signature data, its image and the given
     * location to a DsSubmitTask run against this activity.
     */
    public void submitSignature(String location) {
        signPanel.resetSignaturePad();
        progressDialog.dismiss();
        String signature = signPanel.getSignatureDataString();
        Bitmap signatureImage = signPanel.getSignatureImage();
        new DsSubmitTask(signature, signatureImage, location).execute(this);
    }

    @Override
    public void prepare() {
        signPanel.setRgpdText();
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Four outcomes. If the name is still the default, the press text is shown, and the enroll
     * dialog opens only when a non-empty access token exists. If the name was changed, a token
     * starts config loading; without one, the home text is cleared.
     */
    public void checkDeviceName() {
        if (deviceName.equals(getString(R.string.deviceNameDefault))) {
            showPressText();
            if (AppState.accessToken != null && !"".equals(AppState.accessToken)) {
                showDeviceNameDialog();
            }
        } else {
            if (AppState.accessToken != null && !"".equals(AppState.accessToken)) {
                startLoading();
            } else {
                clearHomeText();
            }
        }
    }

    public void showDeviceNameDialog() {
        deviceNameDialog = new EnrollDeviceDialog(SignDocDSActivity.this);
        deviceNameDialog.show();

    }

    public void clearHomeText() {
        ((TextView) findViewById(R.id.textViewHome)).setText("");
    }

    public void initSignPanel() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        try {
            signPanel = new SignDocPopup(layoutInflater, this, true, LanguageUtils.getCurrentLanguage(this));
            rejectDialog = new RejectDialog(this);
            progressDialog = new PinDialog(this);
            showPanelAtLocation();
        } catch (Exception e) {
            showErrorDialog(e.getMessage());
        }
    }

    /**
     * The header is the signer name followed by a resource suffix. The info text is set only for
     * VID_DOCUSIGNQUALIFIED_DOCUMENT; any other type renders an empty string through
     * Html.fromHtml.
     */
    public void updateHeader() {
        String infoText = "";
        if ("VID_DOCUSIGNQUALIFIED_DOCUMENT".equals(AppState.signatureType)) {
            infoText = getResources().getString(R.string.txt_info_web);
        }

        ((TextView) findViewById(R.id.textSignDocHeader)).setText(AppState.docuSignTransaction.SignerName + getResources().getString(R.string.signdoc_header_text_ds));
        ((TextView) findViewById(R.id.textSignDoc)).setText(Html.fromHtml(infoText));
    }

    /**
     * Records the loading message in pendingMessageId so onResume shows it again if the activity
     * is paused while the task runs.
     */
    public void startLoading() {
        new ConfigLoadTask().execute(this);
        pendingMessageId = R.string.signdoc_loading_text;
        ((TextView) findViewById(R.id.textViewHome)).setText(getResources().getString(pendingMessageId));
        ((ProgressBar) findViewById(R.id.progressCircle)).setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when no transaction is loaded, so the logo layout stays visible and no sign
     * panel is built.
     */
    public void showContent() {
        if (AppState.docuSignTransaction != null) {
            ((LinearLayout) findViewById(R.id.signDocLayoutLogo)).setVisibility(LinearLayout.GONE);
            ((LinearLayout) findViewById(R.id.signDocLayoutContent)).setVisibility(LinearLayout.VISIBLE);
            ((LinearLayout) findViewById(R.id.signDocHeaderLayout)).setVisibility(LinearLayout.VISIBLE);

            initSignPanel();
        }
    }

    public void showSignPanel() {
        signPanel.resetSignaturePad();
        progressDialog.show();
    }

    /**
     * Hides the home text and spinner, then anchors the popup at the bottom of signDocLayout with
     * no offset.
     */
    public void showPanelAtLocation() {
        ((TextView) findViewById(R.id.textViewHome)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.progressCircle)).setVisibility(View.INVISIBLE);
        signPanel.showAtLocation(signDocLayout, Gravity.BOTTOM, 0, 0);
    }

    public void showPressText() {
        pendingMessageId = R.string.home_presstext;
        ((TextView) findViewById(R.id.textViewHome)).setText(getResources().getString(pendingMessageId));
    }

    /**
     * Stores the user-aborted message both in AppState.errorMessage and in the result extra, and
     * returns result code 106 to the caller before finishing.
     */
    public void onButtonLeftArrowPressed(final View view) {
        AppState.errorMessage = getResources().getString(R.string.error_user_aborted);
        Intent intent = new Intent();
        intent.putExtra("VID_OPERATION_RESULT_MESSAGE", getResources().getString(R.string.error_user_aborted));
        setResult(106, intent);
        finish();
    }

    public void onSignaturePanelBackButtonPressed(View v) {
        onButtonLeftArrowPressed(v);
    }

    /**
     * Views are looked up before applyCustomTheme, because it writes into the header, logo and
     * by-text views. checkDeviceSetup runs last because it reads deviceName.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.applyLocale(this);
        setContentView(R.layout.activity_sign_doc_ds);
        signDocLayout = (LinearLayout) findViewById(R.id.signDocLayout);
        deviceNameValue = (TextView) findViewById(R.id.textViewDeviceNameValue);
        deviceDescriptionValue = (TextView) findViewById(R.id.textViewDeviceDescriptionValue);
        deviceName = PreferencesHelper.getDeviceName(this);
        deviceDescription = PreferencesHelper.getDeviceDescription(this);
        // A DocuSign transaction carries no signer document and no location requirement.
        new LocationHelper(SignDocDSActivity.this, false);
        headerLayout = (LinearLayout) findViewById(R.id.llHeader);
        logoImage = (ImageView) findViewById(R.id.imgLogo);
        byValidatedIdText = (TextView) findViewById(R.id.textViewByValidatedID);
        applyCustomTheme();
        checkDeviceSetup();
    }

    /**
     * Re-reads the device name from preferences on every resume, so a name set while paused shows
     * up. The description keeps the value read in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(OrientationUtils.getOrientation(getApplicationContext()));
        LanguageUtils.applyLocale(this);
        deviceName = PreferencesHelper.getDeviceName(this);
        deviceNameValue.setText(deviceName);
        deviceDescriptionValue.setText(deviceDescription);
        if (pendingMessageId == 0) {
            ((TextView) findViewById(R.id.textViewHome)).setText("");
        } else {
            ((TextView) findViewById(R.id.textViewHome)).setText(getResources().getString(pendingMessageId));
        }
    }

    /**
     * Opens the enroll dialog only while the default device name is still in use, and always
     * reports the touch as consumed.
     */
    public boolean onTouch(View view) {
        if (deviceName.equals(getString(R.string.deviceNameDefault))) {
            showDeviceNameDialog();
        }
        return true;
    }

    /**
     * Three checks run in order: pad errors, drawn signature, then consent acceptance. The first
     * one that fails shows its own message and stops. Data and image are captured before the pad
     * is reset. The qualified type goes to SignDocDsTask, and any other type goes to
     * DsSubmitSimpleTask.
     */
    public void onSignPanelAcceptButtonPressed(View view) {
        if (signPanel.hasSignatureErrors()) {
            showInfoDialog(getResources().getString(R.string.error_signature_empty));
            return;
        }
        if (!signPanel.isSignatureDrawn()) {
            showInfoDialog(getResources().getString(R.string.error_signaturetime_too_long));
            return;
        }
        if (!signPanel.isRgpdAccepted()) {
            showInfoDialog(getResources().getString(R.string.error_accept_handwritten_signature));
            return;
        }
        String signatureDataString = signPanel.getSignatureDataString();
        Bitmap signatureImage = signPanel.getSignatureImage();
        signPanel.resetSignaturePad();
        if ("VID_DOCUSIGNQUALIFIED_DOCUMENT".equals(AppState.signatureType)) {
            new SignDocDsTask(signatureDataString, signatureImage).execute(this);
        } else {
            new DsSubmitSimpleTask(signatureDataString, signatureImage).execute(this);
        }
    }

    public void onSignPanelRejectButtonPressed(View view) {
        rejectDialog.show();
    }

    public void onSignPanelCleanButtonPressed(View view) {
        signPanel.clearSignature();
    }

    /**
     * Clears the home text before deciding what to show. Any exception from checkDeviceName is
     * reported in an error dialog.
     */
    public void checkDeviceSetup() {
        try {
            ((TextView) findViewById(R.id.textViewHome)).setText("");
            checkDeviceName();
        } catch (Exception error) {
            new ErrorInfo(-1, error.getMessage());
            showErrorDialog(error.getMessage());
        }
    }

    public void stopSignPanel() {
        signPanel.showSignaturePad();
    }
}
