/*
 * Shows the rendered pages of the current signer's document in a web view and takes the user
 * through signing it: an optional disclaimer, any user notices, then a drawn signature sent
 * online, with a digital-ID PIN, or offline. State is shared through static AppState fields such
 * as signerDocument, renderedPages and the popup and mode flags. onCreate must call
 * setContentView, then initViews, then renderDocument, and applyCustomAppearance last, because
 * each step uses views or objects the one before set up. Pages arrive in batches: the first
 * through renderDocument, later ones through renderPages once the scroll listener has started a
 * NextPageTask. The outcome goes back to the caller as result 100 for signed or rejected, 106 for
 * an abort, or whatever result the signed-document screen returns.
 */
package validatedid.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppState;
import app.exception.LocalException;
import helpers.NetworkChecker;
import app.task.DisclaimerLoadTask;
import app.task.NextPageTask;
import app.task.SignDocRenderTask;
import app.task.SignDocumentTask;
import app.task.SignatureSubmitTask;
import app.util.LanguageUtils;
import app.util.LocationHelper;
import app.util.OrientationUtils;
import app.util.PendingSignatureList;
import app.util.PreferencesHelper;
import app.util.ScreenUtils;
import app.util.UserNoticeUtils;

import java.util.List;

import validatedid.android.DTOs.DisclaimerInfoDTO;
import validatedid.android.DTOs.DisclaimerTextResponseDTO;
import validatedid.android.DTOs.SignatureLocationDTO;
import validatedid.android.DTOs.VisibleDTO;
import validatedid.android.customViews.ExitWithoutSavingLocalSignatureDialog;
import validatedid.android.customViews.NoticePopup;
import validatedid.android.customViews.PinDialog;
import validatedid.android.customViews.RejectDialog;
import validatedid.android.customViews.SignDocPopup;
import validatedid.android.customViews.SignatureFinishedDialog;
import validatedid.android.customViews.ViDWebView;
import validatedid.android.vidsignerdroid.R;

/**
 * Uses the hooks of SigningActivity: prepare, onInfoDismissed and onErrorDismissed are overridden
 * here, and onLoadingChanged, onDataLoaded, showInfoDialog and showOperationResult are called on
 * it.
 */
public class SignDocActivity extends SigningActivity {
    /**
     * The panel is created in initViews and then replaced by a new instance each time the signing
     * step opens, so any reference to it held elsewhere can point to a popup that is no longer
     * shown.
     */
    public SignDocPopup signaturePanel;
    public SignatureFinishedDialog completionDialog;
    public NoticePopup userNoticePanel;
    private LinearLayout rootLayout;
    private TextView headerText;
    private TextView docNameText;
    private TextView paginationText;
    private TextView signatureReasonText;
    private ViDWebView documentView;
    public RejectDialog rejectDialog;
    public PinDialog digitalIdDialog;
    public ExitWithoutSavingLocalSignatureDialog exitDialog;
    private Button signButton;
    /**
     * When true, closing an error dialog drops the current pending signature and closes the
     * screen. It is reset to false in initViews.
     */
    public boolean finishPending;
    /**
     * Set when the user accepts a signature and cleared only by enableSignaturePanel. While it is
     * set, the back and privacy-details buttons do nothing.
     */
    public boolean signInProgress;
    /**
     * Orientation captured before the signing step locks the screen. onResume restores it when the
     * sign popup is flagged as shown or in local document mode.
     */
    private int originalOrientation;
    private LocationHelper locationProvider;
    /**
     * Stops the scroll listener from starting a second NextPageTask while a batch is still
     * loading. renderPages and renderDocument clear it.
     */
    private boolean pagesLoading;
    /**
     * Running total of pages loaded into the web view, used as the divisor that turns scroll
     * position into a page number.
     */
    private int renderedPageCount;
    /**
     * Read in onCreate after the language is applied, so the pagination text that follows
     * scrolling is in the chosen language.
     */
    private String paginationLabel = "";
    private String language = "";
    private LinearLayout headerLayout;
    private ImageView logoImage;
    private LinearLayout bottomLayout;
    private TextView poweredByLabel;

    /**
     * Resets the shared preview and loaded flags, binds the main views, sets up the web view and
     * its scroll listener, and builds every dialog. It must run after setContentView. A
     * LocalException stops setup partway and is reported through showOperationResult.
     */
    private void initViews() {
        try {
            AppState.previewShown = false;
            AppState.documentLoaded = false;
            signInProgress = false;
            finishPending = false;
            rootLayout = findViewById(R.id.signDocLayout);
            headerText = findViewById(R.id.textSignDocHeader);
            docNameText = findViewById(R.id.txtDocName);
            paginationText = findViewById(R.id.txtPagination);
            // Before any scrolling, the counter shows page 1 of the total page count from the
            // shared render data.
            paginationText.setText(getResources().getString(R.string.text_pagination) + " 1 / " + AppState.renderedPages.NumberOfPages);
            documentView = findViewById(R.id.signDocWebView);
            signButton = findViewById(R.id.buttonSignDocSign);
            setupSignatureReason();
            // Starts zoomed out to 30 percent with a wide viewport and pinch zoom. JavaScript must
            // be on because the listener below calls a script function in the loaded page.
            documentView.setInitialScale(30);
            documentView.getSettings().setUseWideViewPort(true);
            documentView.getSettings().setBuiltInZoomControls(true);
            documentView.getSettings().setJavaScriptEnabled(true);
            documentView.getSettings().setAllowFileAccess(true);
            renderedPageCount = 0;
            documentView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // scroll view is scrolled so we'll calculate the currently shown page number
                    float height = documentView.getContentHeight();
                    documentView.getHeight();
                    // Page height on screen is the scaled content height divided by the pages
                    // loaded. For example, content height 1000 at scale 2 with 4 pages gives 500
                    // per page, and scrollY 1200 gives 1200 / 500 = 2.4, truncated to 2, plus 1,
                    // so page 3. With no pages counted yet the division yields infinity or NaN,
                    // and the page shows as 1.
                    height = height * documentView.getScale() / renderedPageCount;
                    int page = (int) (documentView.getScrollY() / height) + 1;
                    paginationText.setText(paginationLabel + " " + page + " / " + AppState.renderedPages.NumberOfPages);
                    // NextPage of -1 means there are no more pages to fetch. Otherwise the fetch
                    // starts only when the visible page equals exactly NextPage minus 2. For
                    // example, NextPage 6 starts the fetch on page 4.
                    if (!pagesLoading && AppState.renderedPages.NextPage != -1 && page == AppState.renderedPages.NextPage - 2) {
                        // close to the end of the loaded pages, so we need to load new pages
                        pagesLoading = true;
                        // Asks the loaded page to show its loading spinner before the next batch
                        // is requested.
                        documentView.loadUrl("javascript:updateSpinnerDisplay('table')");
                        new NextPageTask().execute(SignDocActivity.this);
                    }
                }
            });
            // create the signature panel window
            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            signaturePanel = new SignDocPopup(inflater, this, false, language);
            // create the dialog to display when the signature process is complete
            completionDialog = new SignatureFinishedDialog(this);
            // create the user notice dialog
            userNoticePanel = new NoticePopup(inflater, this);
            // create the reject document dialog
            rejectDialog = new RejectDialog(this);
            // create the digital id dialog
            digitalIdDialog = new PinDialog(this);
            exitDialog = new ExitWithoutSavingLocalSignatureDialog(this);
            // location provider for the signature, depending on whether location is required
            locationProvider = new LocationHelper(this, AppState.signerDocument.SignerDTO.LocationRequired);
            // initialize auxiliary variables
            pagesLoading = false;

        } catch (LocalException ex) {
            showOperationResult(ex.getError(), true);
        }
    }

    // apply custom appearance
    private void applyCustomAppearance() {
        try {
            if (AppState.appearance != null && AppState.appearance.IsCustom) { // Personalize document
                headerLayout.setBackgroundColor(Color.parseColor(AppState.appearance.PrimaryColor));
                bottomLayout.setBackgroundColor(Color.parseColor(AppState.appearance.SecondaryColor));
                if (AppState.appearance.LogoContent != null) {
                    // The logo is stored as raw image bytes and decoded straight into a drawable.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                    BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                    logoImage.setImageDrawable(bd);
                }

                // Create a GradientDrawable for the rounded corners
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setCornerRadius(5f); // Set the corner radius
                gradientDrawable.setStroke(1, Color.parseColor(AppState.appearance.SecondaryTextColor)); // Set the border color and width
                gradientDrawable.setColor(Color.parseColor(AppState.appearance.SecondaryColor)); // Set the background color

                signButton.setBackground(gradientDrawable);
                signButton.setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
                poweredByLabel.setTextColor(Color.parseColor(AppState.appearance.PrimaryTextColor));
                poweredByLabel.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            // appearance errors are ignored, the default appearance stays
        }
    }

    /**
     * With no signature reason the whole reason section is hidden. Any non-null text, even an
     * empty one, keeps the section and fills it in.
     */
    private void setupSignatureReason() {
        if (AppState.signerDocument.SignerDTO.SignatureReason == null) {
            findViewById(R.id.layoutSignatureReasonContainer).setVisibility(View.GONE);

            return;
        }

        signatureReasonText = findViewById(R.id.txtSignatureReasonDescription);
        signatureReasonText.setText(AppState.signerDocument.SignerDTO.SignatureReason);
    }

    /**
     * Orientation is unlocked only outside local document mode, so a local session keeps whatever
     * orientation was set.
     */
    public void showCompletionDialog() {
        // hide previous windows
        signaturePanel.dismiss();

        if (!AppState.localDocumentMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // show completion dialog
        completionDialog.show();
    }

    /**
     * Opens the signed-document screen with request code 1. onActivityResult passes its result
     * back to this screen's caller.
     */
    public void openSignedDocument() {
        completionDialog.dismiss();

        Intent i = new Intent(this, ViewSignedDocActivity.class);
        i.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
        startActivityForResult(i, 1);
    }

    // append the newly received pages to the document view
    public void renderPages() {
        try {
            documentView.appendPages(AppState.renderedPages);
            pagesLoading = false;
            renderedPageCount = renderedPageCount + AppState.renderedPages.DocPageRendered.length;
        } catch (LocalException ex) {
            showOperationResult(ex.getError(), true);
        }
    }

    public SignatureLocationDTO getSignatureLocation() {
        return locationProvider.getSignatureLocation();
    }

    /**
     * Appends a Spanish sentence with the signer's name, ID number and document GUID to the shared
     * AppState.errorMessage, which keeps growing across documents. It then returns 100 with an
     * empty intent.
     */
    public void finishWithSignature() {

        Intent i = new Intent();
        AppState.errorMessage = AppState.errorMessage + "El usuario: " + AppState.signerDocument.SignerDTO.SignerName + " con ID:" + AppState.signerDocument.SignerDTO.NumberID + " ha firmado el documento: " + AppState.signerDocument.DocGUI + ";";
        setResult(100, i);
        completionDialog.dismiss();
        finish();
    }

    /**
     * Uses the same result code 100 as signing, so only the appended sentence tells a rejection
     * apart from a signature.
     */
    public void finishRejected() {
        Intent i = new Intent();
        AppState.errorMessage = AppState.errorMessage + "El usuario: " + AppState.signerDocument.SignerDTO.SignerName + " con ID:" + AppState.signerDocument.SignerDTO.NumberID + " ha rechazado firmar el documento: " + AppState.signerDocument.DocGUI + ";";
        setResult(100, i);
        finish();
    }

    /**
     * Reapplies the language from the intent, shows the loading state and locks the screen to its
     * current orientation. It then opens either the next user notice or a new signature panel, and
     * hides the sign button. onSignaturePanelBackButtonPressed undoes these steps.
     */
    public void showSignPanel() {

        language = getIntent().getStringExtra("lang");

        if (LanguageUtils.isValidLanguage(language)) {
            LanguageUtils.setLanguage(language, SignDocActivity.this);
        } else {
            LanguageUtils.setDefaultLanguage(SignDocActivity.this);
        }

        onLoadingChanged(true);

        // Obtener orientación actual
        originalOrientation = OrientationUtils.getOrientation(getApplicationContext());
        setRequestedOrientation(originalOrientation);

        // While advance() reports another notice, that notice is shown. The signature panel opens
        // only once advance() returns false, here or after the last notice is accepted.
        if (userNoticePanel.advance()) {
            try {
                userNoticePanel.updateView();
                userNoticePanel.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            } catch (LocalException ex) {
                showOperationResult(ex.getError(), true);
            }
        } else {
            try {
                // Inicia la ventana de firma
                final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                signaturePanel = new SignDocPopup(inflater, this, false, language);
                signaturePanel.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            } catch (Exception ignored) {
            }
        }

        signButton.setVisibility(View.INVISIBLE);
    }

    // Devolver el resultado de la actividad lanzada y cerrar
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        completionDialog.dismiss();
        setResult(responseCode, data);
        finish();
    }

    // Manejar botón de back del SO
    @Override
    public void onBackPressed() {
        onButtonLeftArrowPressed(null);
    }

    // Manejar botón back #2
    public void onButtonLeftArrowPressed(View v) {
        if (signInProgress) return; // bloquear temporalmente la pulsación
        // The exit confirmation is shown only for a local document and this is the only
        // document. Otherwise leaving counts as a user abort with result 106.
        if (AppState.localDocumentMode && AppState.signerDocuments.size() == 1) {
            exitDialog.show();
        } else {
            // Replaces, rather than appends to, the shared message, and also sends the abort text
            // in the result extras under VID_OPERATION_RESULT_MESSAGE.
            AppState.errorMessage = getResources().getString(R.string.error_user_aborted);
            Intent i = new Intent();
            i.putExtra("VID_OPERATION_RESULT_MESSAGE", getResources().getString(R.string.error_user_aborted));
            setResult(106, i);
            AppState.signPopupShown = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            finish();
        }

    }

    // Manejar botón para abrir más detalles de RGPD
    public void onClickMoreDetailsRGPD(View v) {
        if (signInProgress) return; // bloquear temporalmente la pulsación

        if (NetworkChecker.isNetworkAvailable(this)) {
            if (!AppState.localDocumentMode) {
                // Obtener orientación actual
                if (originalOrientation == OrientationUtils.getOrientation(getApplicationContext())) {
                    originalOrientation = OrientationUtils.getOrientation(getApplicationContext());
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

            Intent i = new Intent(this, RGPDDataActivity.class);
            i.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
            startActivity(i);
        } else {
            showInfoDialog(getResources().getString(R.string.error_no_connection_available));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Captured before super.onCreate so it records the orientation in effect before this
        // screen forces landscape.
        originalOrientation = OrientationUtils.getOrientation(getApplicationContext());
        super.onCreate(savedInstanceState);

        language = getIntent().getStringExtra("lang");

        if (LanguageUtils.isValidLanguage(language)) {
            LanguageUtils.setLanguage(language, SignDocActivity.this);
        } else {
            LanguageUtils.setDefaultLanguage(SignDocActivity.this);
        }

        paginationLabel = getResources().getString(R.string.text_pagination);

        // Phones are forced to landscape while tablets keep their orientation. onResume repeats
        // this after any restore.
        if (!ScreenUtils.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_sign_doc);
        // Aplicar configuracion de vistas
        initViews();

        // load the rendered pages
        renderDocument(false);
        // Relies on initViews having bound headerText and docNameText.
        headerText.setText(AppState.signerDocument.SignerDTO.SignerName + getResources().getString(R.string.signdoc_header_text));
        docNameText.setText(AppState.signerDocument.FileName);

        // These views are bound only here, so applyCustomAppearance must come after this block.
        headerLayout = findViewById(R.id.llHeader);
        logoImage = findViewById(R.id.imgLogo);
        bottomLayout = findViewById(R.id.llBottom);
        poweredByLabel = findViewById(R.id.textViewByValidatedID);

        applyCustomAppearance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location helper is null if initViews failed before creating it.
        if (locationProvider != null) {
            locationProvider.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        language = getIntent().getStringExtra("lang");

        if (LanguageUtils.isValidLanguage(language)) {
            LanguageUtils.setLanguage(language, SignDocActivity.this);
        } else {
            LanguageUtils.setDefaultLanguage(SignDocActivity.this);
        }

        if (AppState.signPopupShown) {
            if (originalOrientation == OrientationUtils.getOrientation(getApplicationContext())) {
                originalOrientation = OrientationUtils.getOrientation(getApplicationContext());
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        language = getIntent().getStringExtra("lang");

        if (LanguageUtils.isValidLanguage(language)) {
            LanguageUtils.setLanguage(language, SignDocActivity.this);
        } else {
            LanguageUtils.setDefaultLanguage(SignDocActivity.this);
        }

        if (AppState.signPopupShown) {
            setRequestedOrientation(originalOrientation);
        }

        if (!ScreenUtils.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // signingInProgress is cleared before relaunching, so the new instance's onResume does not
        // restart it again. The same intent is reused with no animation, and the new instance,
        // started before this one finishes, answers this screen's caller in its place.
        if (AppState.signingInProgress) { // restart this activity without animation
            AppState.signingInProgress = false;
            Intent intent = getIntent();
            // Transitions are set to none both before starting the copy and after finishing, so
            // neither the opening nor the closing animation shows.
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }

        // Tras la subida se restaura la orientación guardada
        if (AppState.localDocumentMode) {
            setRequestedOrientation(originalOrientation);
        }
    }

    /**
     * Reads the profile's extra visible signatures and disclaimer settings to choose between the
     * disclaimer route and the direct signing panel.
     */
    public void onSignButtonPressed(View v) {

        List<VisibleDTO> visibleList = AppState.signerDocument.SignerDTO.AdditionalSignatures;
        DisclaimerInfoDTO disclaimerInfoDTO = AppState.signerDocument.SignerDTO.DisclaimerInfo;

        // Additional visible signatures or a multiposition disclaimer show the disclaimer before
        // the signing panel. disclaimerId marks the request and is cleared in showDisclaimer.
        if ((visibleList != null && visibleList.size() > 0) || (disclaimerInfoDTO != null && disclaimerInfoDTO.DisclaimerTypes.contains("SIGNATURE_MULTIPOSITION_SIMPLE"))) {
            AppState.disclaimerId = "SIGNATURE_MULTIPOSITION_SIMPLE";
            // Loads the disclaimer text. The OK button in showDisclaimer then continues to
            // showSignPanel.
            new DisclaimerLoadTask().execute(this);
        } else {
            showSignPanel();
        }
    }

    /**
     * Checks for errors, then that the signature was drawn in time, then the privacy acceptance.
     * The first failed check shows its message and returns, leaving signInProgress unchanged.
     * After that the signature is captured and sent on one of three paths.
     */
    public void onSignPanelAcceptButtonPressed(View v) {

        language = getIntent().getStringExtra("lang");

        if (LanguageUtils.isValidLanguage(language)) {
            LanguageUtils.setLanguage(language, SignDocActivity.this);
        } else {
            LanguageUtils.setDefaultLanguage(SignDocActivity.this);
        }

        // Check if there are any errors in the signature
        if (signaturePanel.hasSignatureErrors()) {
            // signature is empty
            showInfoDialog(getResources().getString(R.string.error_signature_empty));
            return;
        }

        if (!signaturePanel.isSignatureDrawn()) {
            // signature took too long
            showInfoDialog(getResources().getString(R.string.error_signaturetime_too_long));
            return;
        }

        if (!signaturePanel.isRgpdAccepted()) {
            // handwritten signature not accepted
            showInfoDialog(getResources().getString(R.string.error_accept_handwritten_signature));
            return;
        }

        // The signature data and image are read before any path calls resetSignaturePad, which
        // clears the pad.
        String signature = signaturePanel.getSignatureDataString();
        android.graphics.Bitmap bitmap = signaturePanel.getSignatureImage();

        // check user notices (optional)
        final int[] userOptions = userNoticePanel.getSelectedIndices();
        final boolean[] answerOptions = userNoticePanel.getAnswered();

        // signature and user notice is correct, continue and render the document
        signInProgress = true;
        // Privacy controls stay disabled until enableSignaturePanel re-enables them.
        signaturePanel.setRgpdEnabled(false);

        // choose between online and offline signing
        if (!PreferencesHelper.isOfflineMode(this) && !AppState.localDocumentMode) {
            // online (default) signature
            if (!AppState.signerDocument.SignerDTO.isDigitalIdUser) {
                signaturePanel.resetSignaturePad();
                new SignatureSubmitTask(signature, bitmap, userOptions, answerOptions).execute(this);
            } else {
                signaturePanel.resetSignaturePad();
                // For digital-ID users the signature continues in signWithPassword once the PIN
                // dialog supplies a password.
                digitalIdDialog.show();
            }
        } else {
            // offline signature
            signaturePanel.resetSignaturePad();
            new SignDocumentTask(this, signature, bitmap, userOptions, answerOptions).execute(this);
        }
    }

    public void onSignPanelCleanButtonPressed(View v) {
        signaturePanel.clearSignature();
    }

    /**
     * The language is reapplied before the reject dialog opens so its texts match the intent's
     * language.
     */
    public void onSignPanelRejectButtonPressed(View v) {

        language = getIntent().getStringExtra("lang");

        if (LanguageUtils.isValidLanguage(language)) {
            LanguageUtils.setLanguage(language, SignDocActivity.this);
        } else {
            LanguageUtils.setDefaultLanguage(SignDocActivity.this);
        }

        rejectDialog.show();
    }

    /**
     * Undoes showSignPanel: it ends the loading state, unlocks orientation outside local mode,
     * shows the sign button again and clears the shared popup flag. Resetting the notices makes
     * advance() start over the next time the signing step opens.
     */
    public void onSignaturePanelBackButtonPressed(View v) {
        onDataLoaded();

        if (!AppState.localDocumentMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        signButton.setVisibility(View.VISIBLE);
        AppState.signPopupShown = false;
        signaturePanel.dismiss();
        userNoticePanel.reset();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Refuses to go on until the current notice has an answer. The message depends on whether it
     * is the default notice type. Otherwise the answer is saved before advance(), so it is stored
     * for the notice just shown, and the next notice or the signature panel follows.
     */
    public void onUserNoticeAcceptButtonPressed(View v) {
        // check if all user notices have an option selected by the user
        if (!userNoticePanel.isComplete()) {
            if (userNoticePanel.getNoticeType() == UserNoticeUtils.defaultNoticeType) {
                // this is the default notice we're talking about
                showInfoDialog(getResources().getString(R.string.usernotice_mustselectoption_check));
            } else {
                showInfoDialog(getResources().getString(R.string.usernotice_mustselectoption));
            }
            return;
        }
        userNoticePanel.dismiss();
        userNoticePanel.saveAnswer();
        if (userNoticePanel.advance()) {
            try {
                userNoticePanel.updateView();
                userNoticePanel.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            } catch (LocalException ex) {
                showOperationResult(ex.getError(), true);
            }
        } else {
            try {
                final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                signaturePanel = new SignDocPopup(inflater, this, false, language);
                signaturePanel.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Unlike the signature panel's back button, this leaves the orientation locked and the popup
     * flag untouched.
     */
    public void onUserNoticePanelBackButtonPressed(View v) {
        onDataLoaded();
        signButton.setVisibility(View.VISIBLE);
        userNoticePanel.dismiss();
        userNoticePanel.reset();
    }

    /**
     * Switches the reason section between expanded and collapsed. The up chevron and the
     * hidden-top-button layout are shown only while collapsed.
     */
    public void toggleSignatureReason(View v) {
        LinearLayout signatureReasonContent = findViewById(R.id.layoutSignatureReasonContent);
        Button chevron = findViewById(R.id.btnToggleSignatureReason);
        LinearLayout layoutSignatureReasonTopButtonHidden = findViewById(R.id.layoutSignatureReasonTopButtonHidde);

        if (signatureReasonContent.getVisibility() == View.VISIBLE) {
            signatureReasonContent.setVisibility(View.GONE);
            chevron.setBackgroundResource(R.drawable.signature_reason_top_button_up);
            layoutSignatureReasonTopButtonHidden.setVisibility(View.VISIBLE);
        } else {
            chevron.setBackgroundResource(R.drawable.signature_reason_top_button_down);
            layoutSignatureReasonTopButtonHidden.setVisibility(View.GONE);
            signatureReasonContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In local document mode, a result of 109 closes the screen once the info dialog is dismissed.
     * Any other result keeps it open.
     */
    @Override
    public void onInfoDismissed() {
        // this call returns from the info dialog box
        if (AppState.localDocumentMode && AppState.localDocumentResult == 109) {
            finish();
        }
    }

    // Firmar el contenido con el PIN ingresado
    public void signWithPassword(String password) {
        signaturePanel.resetSignaturePad();
        digitalIdDialog.dismiss();

        String signature = signaturePanel.getSignatureDataString();
        android.graphics.Bitmap bitmap = signaturePanel.getSignatureImage();

        // check user notices (optional)
        final int[] userOptions = userNoticePanel.getSelectedIndices();
        final boolean[] answerOptions = userNoticePanel.getAnswered();
        new SignDocRenderTask(signature, bitmap, userOptions, answerOptions, password).execute(this);
    }

    /**
     * Fills in the signature panel's privacy text when the base activity asks for preparation.
     */
    @Override
    public void prepare() {
        signaturePanel.setRgpdText();
    }

    /**
     * Reverses the lock set on accept, so the back and details buttons and the privacy controls
     * work again.
     */
    public void enableSignaturePanel() {
        signInProgress = false;
        signaturePanel.setRgpdEnabled(true);
    }

    /**
     * A LocalException while removing the pending signature is ignored, so the screen still
     * closes.
     */
    @Override
    public void onErrorDismissed() {
        // this call returns from the error dialog box
        if (finishPending) {
            try {
                PendingSignatureList.removeCurrentSignature();
            } catch (LocalException ex) {
                // do nothing
            }
            finish();
        }
    }

    /**
     * Loads a batch into the web view as the start of the document and adds its length to the page
     * count. Scroll-driven batches go through renderPages instead.
     */
    private void renderDocument(boolean isBase64) {
        try {
            documentView.loadPages(AppState.renderedPages, isBase64);
            pagesLoading = false;
            renderedPageCount = renderedPageCount + AppState.renderedPages.DocPageRendered.length;
        } catch (LocalException ex) {
            showOperationResult(ex.getError(), true);
        }
    }

    /**
     * Builds a title-less dialog with a transparent window that does not close on an outside
     * touch. Its OK button dismisses it and opens the signing step. In custom appearance mode the
     * header, logo and powered-by label are restyled.
     */
    public void showDisclaimer(DisclaimerTextResponseDTO disclaimerTextResponseDTO) {
        Dialog dialog = new Dialog(SignDocActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info_disclaimer);

        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        TextView text = dialog.findViewById(R.id.AlertDialogText);
        text.setText(disclaimerTextResponseDTO.Text);
        Button dialogBtnOK = dialog.findViewById(R.id.btnOK);

        dialog.setCanceledOnTouchOutside(false);

        dialogBtnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showSignPanel();
            }
        });

        if (AppState.appearance != null && AppState.appearance.IsCustom) {
            GradientDrawable gradientDrawable = new GradientDrawable();

            // Radii come as x and y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners, so only the two top corners are rounded, by 12.
            gradientDrawable.setCornerRadii(new float[]{12f, 12f, 12f, 12f, 0f, 0f, 0f, 0f});
            gradientDrawable.setColor(Color.parseColor(AppState.appearance.SecondaryColor)); // Set the background color

            LinearLayout layout = dialog.findViewById(R.id.llHeader);
            layout.setBackground(gradientDrawable);

            // Any failure decoding the logo, including missing logo bytes, is ignored and the
            // dialog's default logo stays.
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                ImageView logoImage = dialog.findViewById(R.id.imgLogo);
                logoImage.setImageDrawable(bd);
            } catch (Exception ignored) {
            }

            dialog.findViewById(R.id.textViewByValidatedID).setVisibility(View.VISIBLE);
            TextView poweredByLabel = dialog.findViewById(R.id.textViewByValidatedID);
            poweredByLabel.setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
        }
        // always clean this var after show DisclaimerDialog
        AppState.disclaimerId = null;
        dialog.show();
    }
}
