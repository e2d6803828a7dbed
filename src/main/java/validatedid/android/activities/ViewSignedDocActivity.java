/*
 * Shows the signed document's pages from AppState.previewPages in a zoomable web view, with the
 * file name and a "page X / N" counter driven by scrolling. The OK button and the Back key end the
 * screen the same way. A line about the signer and the document is appended to
 * AppState.errorMessage, and the activity finishes with result code 100. If the screen that
 * started it did so for a result, BaseActivity.onActivityResult there passes that code on up.
 * Phones are locked to landscape, and the custom AppState.appearance colors and logo are applied
 * once the views are found.
 */
package validatedid.android.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.exception.LocalException;
import app.util.LanguageUtils;
import app.util.ScreenUtils;
import app.core.AppState;

import validatedid.android.customViews.ViDWebView;
import validatedid.android.vidsignerdroid.R;

public class ViewSignedDocActivity extends BaseActivity {

    private ViDWebView signedDocWebView;
    private TextView paginationText;

    private LinearLayout headerLayout;
    private ImageView logoImage;
    private LinearLayout bottomLayout;
    private Button okButton;
    private TextView validatedByText;

    /**
     * Same steps as the preview screen's theme: all five view fields must be set first, and any
     * exception, such as an unparsable color string, silently ends the remaining steps.
     */
    private void setupCustomTheme() {
        try {
            if (AppState.appearance != null && AppState.appearance.IsCustom) {
                headerLayout.setBackgroundColor(Color.parseColor(AppState.appearance.PrimaryColor));
                bottomLayout.setBackgroundColor(Color.parseColor(AppState.appearance.SecondaryColor));
                if (AppState.appearance.LogoContent != null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
                    logoImage.setImageDrawable(bitmapDrawable);
                }
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(5);
                shape.setStroke(1, Color.parseColor(AppState.appearance.SecondaryTextColor));
                shape.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                okButton.setBackground(shape);
                validatedByText.setTextColor(Color.parseColor(AppState.appearance.PrimaryTextColor));
                validatedByText.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Localized counter prefix; it is read after onCreate has applied the language.
     */
    private String paginationLabel = "";

    @Override
    public void onBackPressed() {
        onViewSignedDocAcceptButton(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String lang = getIntent().getStringExtra("lang");

        if (LanguageUtils.isValidLanguage(lang)) {
            LanguageUtils.setLanguage(lang, this);
        } else {
            LanguageUtils.setDefaultLanguage(this);
        }

        // Read before setContentView but after the language is set, so the string is already
        // localized.
        this.paginationLabel = this.getResources().getString(R.string.text_pagination);


        setContentView(R.layout.activity_view_signed_doc);
        headerLayout = (LinearLayout) findViewById(R.id.llHeader);
        bottomLayout = (LinearLayout) findViewById(R.id.llBottom);
        logoImage = (ImageView) findViewById(R.id.imgLogo);
        okButton = (Button) findViewById(R.id.buttonRGPDOk);
        validatedByText = (TextView) findViewById(R.id.textViewByValidatedID);

        // Called right after the five themed views are found, since it needs all of them to be
        // non-null.
        setupCustomTheme();

        // Only phones are locked; tablets keep the orientation the system chooses.
        if (!ScreenUtils.isTablet(getApplicationContext())) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        TextView txtDocName = (TextView)findViewById(R.id.txtDocName);
        txtDocName.setText(AppState.signerDocument.FileName);

        this.paginationText = (TextView) findViewById(R.id.txtPagination);
        // N comes from previewPages, the same array the view loads and the scroll listener divides
        // by.
        this.paginationText.setText(this.paginationLabel + " 1 / " + AppState.previewPages.DocPageRendered.length);


        this.signedDocWebView = (ViDWebView) findViewById(R.id.signedDocWebView);

        // The view opens at 30 percent zoom; the wide viewport and built-in zoom controls let the
        // user enlarge pages.
        this.signedDocWebView.setInitialScale(30);
        this.signedDocWebView.getSettings().setUseWideViewPort(true);
        this.signedDocWebView.getSettings().setBuiltInZoomControls(true);
        this.signedDocWebView.getSettings().setJavaScriptEnabled(true);
        this.signedDocWebView.getSettings().setAllowFileAccess(true);

        try {
            // A load failure shows the error dialog. The activity only finishes from it when
            // AppState.externalRequest is true.
            this.signedDocWebView.loadPages(AppState.previewPages, false);
        } catch (LocalException e) {
            showOperationResult(e.getError(), true);
        }

        // Updates the page counter from the current scroll position
        this.signedDocWebView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                float contentHeight = signedDocWebView.getContentHeight();
                float viewHeight = signedDocWebView.getHeight();
                float webViewScale = signedDocWebView.getScale();

                // Worked example: content height 2000, scale 0.3 and 3 pages give 200 per page;
                // scrollY 450 gives 2.25, truncated to 2, shown as page 3 / 3.
                float pageHeightWithScale = contentHeight * webViewScale / AppState.previewPages.DocPageRendered.length;
                int pageIndex = (int)(signedDocWebView.getScrollY() / pageHeightWithScale) + 1;

                paginationText.setText(paginationLabel + " " + pageIndex + " / " + AppState.previewPages.DocPageRendered.length);
            }
        });

    }


    public void onViewSignedDocAcceptButton(View v) {

        // An empty intent, so the caller receives only the result code.
        Intent result = new Intent();

        // Appends one sentence with the signer's name, the signer's ID number and the document's
        // DocGUI, closed by ";". Repeated calls build up a semicolon-separated list in
        // AppState.errorMessage.
        AppState.errorMessage += "El usuario: " + AppState.signerDocument.SignerDTO.SignerName + " con ID:" + AppState.signerDocument.SignerDTO.NumberID + " ha firmado el documento: " + AppState.signerDocument.DocGUI + ";";

        // Fixed code 100 for both OK and Back; each screen above that was started for a result
        // copies it upward in onActivityResult.
        setResult(100, result);

        finish();

    }


}
