/*
 * Shows a data protection notice whose title, body and key/value fields come from the shared
 * AppState.gdprData, drawn as HTML in a WebView. onCreate sets the language from the "lang" extra,
 * starts RgpdDataTask, inflates the layout and applies the custom colours; loadContent then builds
 * the page from the shared data. Accepting or pressing back clears AppState.gdprData and closes
 * the screen.
 */
package validatedid.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.AppState;
import app.task.RgpdDataTask;
import app.util.LanguageUtils;
import app.util.ScreenUtils;

import validatedid.android.vidsignerdroid.R;

public class RGPDDataActivity extends BaseActivity {

    private LinearLayout headerLayout;
    private LinearLayout bottomLayout;
    private ImageView logoImage;
    private Button acceptButton;
    private TextView validatedIdText;

    /**
     * Applies only to a custom appearance; without one, the layout's default colours stay.
     */
    private void applyCustomStyle() {
        try {
            if (AppState.appearance != null && AppState.appearance.IsCustom) {
                headerLayout.setBackgroundColor(Color.parseColor(AppState.appearance.PrimaryColor));
                bottomLayout.setBackgroundColor(Color.parseColor(AppState.appearance.SecondaryColor));
                if (AppState.appearance.LogoContent != null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                    BitmapDrawable dr = new BitmapDrawable(getResources(), bmp);
                    logoImage.setImageDrawable(dr);
                }

                // The accept button gets a background with rounded corners (radius 5 px) and a 1
                // px border in the secondary text colour over the secondary colour.
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(5);
                gd.setStroke(1, Color.parseColor(AppState.appearance.SecondaryTextColor));
                gd.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                acceptButton.setBackground(gd);
                acceptButton.setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));

                validatedIdText.setTextColor(Color.parseColor(AppState.appearance.PrimaryTextColor));
                validatedIdText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the spinner and fills the WebView from AppState.gdprData, which must be set by then,
     * along with its Fields list.
     */
    public void loadContent()
    {
        boolean isTablet = ScreenUtils.isTablet(getApplicationContext());

        ((ProgressBar)findViewById(R.id.progressCircle)).setVisibility(View.GONE);

        String titleWidth = "";
        String classSize = "";
        String width = "90%";

        // Phones get smaller fonts and a narrower box; for example the title becomes "<h2
        // style='font-size: 18px;'>" and the width 85%, while tablets use default sizes at 90%.
        if (!isTablet)
        {
            titleWidth = " style='font-size: 18px;'";
            classSize = " style='font-size: 15px;'";
            width = "85%";
        }

        String content = "<div style='width:" + width + "; padding: 30px; text-align: justify;'>";
        content += "<h2" + titleWidth + ">" + AppState.gdprData.Tittle + "</h2>";
        content += "<p" + classSize + ">" + AppState.gdprData.Body + "</p><br/>";

        // Each field becomes one paragraph with its key in bold, in list order, for example
        // "<b>Name</b>: value".
        for (int i = 0; i < AppState.gdprData.Fields.size(); i++)
        {
            content += "<p" + classSize + "><b>" + AppState.gdprData.Fields.get(i).Key + "</b>: " + AppState.gdprData.Fields.get(i).Value + "</p>";
        }
        content += "</div>";
        ((WebView)findViewById(R.id.wbRGPDText)).loadData(content,"text/html; charset=utf-8", "UTF-8");
        ((WebView)findViewById(R.id.wbRGPDText)).setVisibility(View.VISIBLE);
    }

    /**
     * Clearing the shared data means the notice is not kept after it has been accepted.
     */
    public void onAcceptButton(View v)
    {
        AppState.gdprData = null;
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back counts as acceptance, so the notice is cleared either way.
        onAcceptButton(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String lang = intent.getStringExtra("lang");
        // The language is set before the layout is inflated; a missing or invalid "lang" extra
        // falls back to the default language.
        if (LanguageUtils.isValidLanguage(lang))
        {
            LanguageUtils.setLanguage(lang, this);
        } else {
            LanguageUtils.setDefaultLanguage(this);
        }

        // The task is started before setContentView; the view lookups below need the inflated
        // layout.
        new RgpdDataTask().execute(this);
        setContentView(R.layout.activity_rgpd);

        headerLayout = findViewById(R.id.llHeader);
        logoImage = findViewById(R.id.imgLogo);
        bottomLayout = findViewById(R.id.llBottom);
        acceptButton = findViewById(R.id.buttonRGPDOk);
        validatedIdText = findViewById(R.id.textViewByValidatedID);
        applyCustomStyle();
    }
}
