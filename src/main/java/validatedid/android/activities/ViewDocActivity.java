/*
 * Shows the document to be signed as rendered pages in a zoomable web view, with the file name and
 * a "page X / N" counter kept in step with scrolling. Its data comes from AppState: signerDocument
 * gives the name and the next screen's language, and renderedPages gives the pages and the page
 * count. On a phone the screen is locked to landscape. When AppState.appearance is custom, the
 * header, bottom bar, logo, OK button and label take its colors. Back finishes the screen, while
 * Next opens FormActivity in the signer's language and then finishes this one.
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

public class ViewDocActivity extends BaseActivity {

    private ViDWebView previewWebView;
    private TextView paginationText;
    private Button okButton;
    private LinearLayout headerLayout;
    private LinearLayout bottomLayout;
    private ImageView logoImage;
    private TextView validatedByText;

    /**
     * Needs headerLayout, bottomLayout, logoImage, okButton and validatedByText to be set first. A
     * null field, or a color string Color.parseColor rejects, throws, and the catch then drops
     * every later step without any message.
     */
    public void setupCustomTheme(){
        try {
            if(AppState.appearance != null && AppState.appearance.IsCustom) {
                headerLayout.setBackgroundColor(Color.parseColor(AppState.appearance.PrimaryColor));
                bottomLayout.setBackgroundColor(Color.parseColor(AppState.appearance.SecondaryColor));
                if(AppState.appearance.LogoContent != null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
                    logoImage.setImageDrawable(bitmapDrawable);
                }
                GradientDrawable shape = new GradientDrawable();
                // Rounded 5 px corners, a 1 px border in the secondary text color and a fill in
                // the secondary color.
                shape.setCornerRadius(5);
                shape.setStroke(1, Color.parseColor(AppState.appearance.SecondaryTextColor));
                shape.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                okButton.setBackground(shape);
                validatedByText.setTextColor(Color.parseColor(AppState.appearance.PrimaryTextColor));
                validatedByText.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Localized prefix of the page counter; it is read after the language is set, so it comes in
     * that language.
     */
    private String paginationLabel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate has already applied this extra; it is applied again just before the
        // layout is inflated.
        String lang = getIntent().getStringExtra("lang");

        if (LanguageUtils.isValidLanguage(lang)) {
            LanguageUtils.setLanguage(lang, this);
        } else {
            LanguageUtils.setDefaultLanguage(this);
        }

        setContentView(R.layout.activity_view_doc);

        // Phones are locked to landscape; tablets keep the orientation the system chooses.
        if (!ScreenUtils.isTablet(getApplicationContext())) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        this.headerLayout = (LinearLayout)findViewById(R.id.llHeader);
        this.logoImage = (ImageView)findViewById(R.id.imgLogo) ;
        this.validatedByText =(TextView)findViewById(R.id.textViewByValidatedID);

        this.paginationLabel = this.getResources().getString(R.string.text_pagination);

        TextView txtDocName = (TextView)findViewById(R.id.txtDocName);
        txtDocName.setText(AppState.signerDocument.FileName);

        this.paginationText = (TextView) findViewById(R.id.txtPagination);
        // Starts at page 1 of N, where N is the number of rendered pages, before any scroll event
        // arrives.
        this.paginationText.setText(this.paginationLabel + " 1 / " + AppState.renderedPages.DocPageRendered.length);

        this.previewWebView = (ViDWebView) findViewById(R.id.previewViewDocContainer);

        // The view opens at 30 percent zoom; the wide viewport and built-in zoom controls let the
        // user enlarge pages. JavaScript and file access are also enabled.
        this.previewWebView.setInitialScale(30);
        this.previewWebView.getSettings().setUseWideViewPort(true);
        this.previewWebView.getSettings().setBuiltInZoomControls(true);
        this.previewWebView.getSettings().setJavaScriptEnabled(true);
        this.previewWebView.getSettings().setAllowFileAccess(true);

        try {
            // On failure the error dialog is shown with finish-with-result set. OK only finishes
            // the activity when AppState.externalRequest is true.
            this.previewWebView.loadPages(AppState.renderedPages, false);
        } catch (LocalException e) {
            showOperationResult(e.getError(), true);
        }

        // Updates the page counter from the current scroll position
        previewWebView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                float contentHeight = previewWebView.getContentHeight();
                float viewHeight = previewWebView.getHeight();
                float webViewScale = previewWebView.getScale();

                // Each page is taken as an equal share of the scaled content height. Example:
                // content 1000, scale 0.5 and 4 pages give 125 per page; scrollY 300 gives 300 /
                // 125 = 2.4, truncated to 2, shown as page 3 / 4.
                float pageHeightWithScale = contentHeight * webViewScale / AppState.renderedPages.DocPageRendered.length;
                int pageIndex = (int)(previewWebView.getScrollY() / pageHeightWithScale) + 1;

                paginationText.setText(paginationLabel + " " + pageIndex + " / " + AppState.renderedPages.DocPageRendered.length);
            }
        });

        this.bottomLayout = (LinearLayout) findViewById(R.id.llBottom);

        this.okButton = (Button)findViewById(R.id.btnOK);

        // Runs last because bottomLayout and okButton are only looked up just above. Called
        // earlier, those null fields would throw inside the theme's try and skip the rest of it.
        setupCustomTheme();

    }

    @Override
    public void onResume() {

        super.onResume();

    }

    public void onViewDocGoBack(View v) {
        finish();
    }

    public void onViewDocGoNext(View v) {

        Intent formIntent = new Intent(this, FormActivity.class);

        // The form screen takes the signer's language from the document rather than from this
        // screen's lang extra.
        formIntent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);

        this.startActivity(formIntent);

        // This screen is finished, so Back from the form does not return here.
        finish();

    }

}
