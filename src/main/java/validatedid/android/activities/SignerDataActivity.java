/*
 * Collects or confirms the signer's name, ID type and ID number before signing. initViews resets
 * the preview and document flags, fills the ID type spinner, pre-fills the fields from
 * AppState.signerDocument.SignerDTO, locks the ones that aren't editable, and applies the custom
 * appearance. sendSignerData validates the form and writes the values back into the SignerDTO. It
 * then opens SignDocActivity directly in offline or local document mode, or runs SignerDataTask
 * otherwise. onActivityResult decides whether this screen closes together with the signing flow or
 * stays open for another try.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.core.AppState;
import app.exception.LocalException;
import app.task.SignerDataTask;
import app.util.DocumentHelper;
import app.util.LanguageUtils;
import app.util.OfflineDocumentStore;
import app.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import validatedid.android.DTOs.DocRenderedPagesDTO;
import validatedid.android.vidsignerdroid.R;

public class SignerDataActivity extends BaseActivity {

    private Spinner typeOfIdSpinner;
    private EditText signerNameInput;
    private EditText signerNumberInput;
    private LinearLayout headerLayout;
    private ImageView logoImage;
    private Button nextButton;
    private TextView byValidatedIdText;

    /**
     * A valid "lang" extra sets the language; otherwise the saved locale is applied. Both happen
     * before setContentView so the layout inflates in that language.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String selectedLanguage = getIntent().getStringExtra("lang");
        if (LanguageUtils.isValidLanguage(selectedLanguage)) {
            LanguageUtils.setLanguage(selectedLanguage, this);
        } else {
            LanguageUtils.applyLocale(this);
        }
        setContentView(R.layout.activity_signer_data);
        initViews();
    }


    /**
     * Progress is hidden first so the Next button returns. If the child returned 100, or a preview
     * was shown, or a document was loaded, the result becomes 100 and this screen finishes.
     * Otherwise the child's code is set and the screen stays open. Example: a child result of 0
     * with previewShown true still finishes with 100.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        hideProgress();
        if (resultCode == 100 || AppState.previewShown || AppState.documentLoaded) {
            setResult(100, data);
            finish();
        } else {
            setResult(resultCode, data);
        }
    }

    public void onButtonLeftArrowPressed(final View view) {
        finish();
    }

    /**
     * Clearing both flags here means onActivityResult only reacts to a preview or load that
     * happened after this screen opened.
     */
    private void initViews() {
        onLoadingChanged(true);
        AppState.previewShown = false;
        AppState.documentLoaded = false;
        headerLayout = (LinearLayout) findViewById(R.id.llHeader);
        logoImage = (ImageView) findViewById(R.id.imgLogo);
        nextButton = (Button) findViewById(R.id.buttonSignerDataNext);
        byValidatedIdText = (TextView) findViewById(R.id.textViewByValidatedID);
        typeOfIdSpinner = (Spinner) findViewById(R.id.spinnerSingerTypeOfId);
        signerNameInput = (EditText) findViewById(R.id.txtSingerName);
        signerNumberInput = (EditText) findViewById(R.id.txtSingerNumberId);
        int spinnerColorLayout = R.layout.signer_data_color_spinner_item;
        // A non-editable ID type switches the spinner items to the disabled item layout, which is
        // the spinner's only visual cue for being locked.
        if (!AppState.signerDocument.SignerDTO.SignerData.TypeOfIdProperties.Editable) {
            spinnerColorLayout = R.layout.signer_data_color_spinner_item_disabled;
        }

        // The leading empty entry at position 0 means no type is chosen, and validateForm treats
        // it as missing.
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("");
        spinnerArray.addAll(AppState.signerDocument.SignerDTO.SignerData.TypeOfIdsAllowed);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, spinnerColorLayout, spinnerArray);
        adapter.setDropDownViewResource(R.layout.signer_data_spinner_dropdown_layout);
        typeOfIdSpinner.setAdapter(adapter);
        // The listener does nothing; the selected type is read only when the form is submitted.
        typeOfIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Must run after the adapter is set, because it finds the stored type's position in that
        // adapter.
        fillSignerFields();
        applyCustomTheme();
    }

    /**
     * The stored TypeOfID is matched against the adapter entries to pick the spinner position.
     * Non-editable text fields are disabled and painted dark gray. The spinner is only disabled,
     * since its look was already set by the item layout.
     */
    private void fillSignerFields() {
        signerNameInput.setText(AppState.signerDocument.SignerDTO.SignerName);
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) typeOfIdSpinner.getAdapter();
        int position = adapter.getPosition(AppState.signerDocument.SignerDTO.TypeOfID);
        typeOfIdSpinner.setSelection(position);
        signerNumberInput.setText(AppState.signerDocument.SignerDTO.NumberID);
        if (!AppState.signerDocument.SignerDTO.SignerData.SignerNameProperties.Editable) {
            signerNameInput.setEnabled(false);
            signerNameInput.setBackgroundColor(getResources().getColor(R.color.color_vid_dark_gray));
        }
        if (!AppState.signerDocument.SignerDTO.SignerData.TypeOfIdProperties.Editable) {
            typeOfIdSpinner.setEnabled(false);
        }
        if (!AppState.signerDocument.SignerDTO.SignerData.NumberIdProperties.Editable) {
            signerNumberInput.setEnabled(false);
            signerNumberInput.setBackgroundColor(getResources().getColor(R.color.color_vid_dark_gray));
        }

    }

    /**
     * The Next button gets a rounded shape with radius 5, a 1-pixel stroke in the secondary text
     * color and a secondary color fill. Its label uses the secondary text color.
     */
    private void applyCustomTheme() {
        if (AppState.appearance != null) {
            if (AppState.appearance.IsCustom) {
                headerLayout.setBackgroundColor(Color.parseColor(AppState.appearance.PrimaryColor));

                byte[] logoData = AppState.appearance.LogoContent;
                Bitmap bmp = BitmapFactory.decodeByteArray(logoData, 0, logoData.length);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bmp);
                logoImage.setImageDrawable(drawable);

                GradientDrawable gradientButton = new GradientDrawable();
                gradientButton.setCornerRadius(5);
                gradientButton.setStroke(1, Color.parseColor(AppState.appearance.SecondaryTextColor));
                gradientButton.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                nextButton.setBackground(gradientButton);
                nextButton.setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));

                byValidatedIdText.setTextColor(Color.parseColor(AppState.appearance.PrimaryTextColor));
                byValidatedIdText.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * The DTO is updated before branching so every path sees the edited values. In offline mode
     * without local documents, pre-rendered pages are read by DocGUI, with NextPage set to -1 and
     * NumberOfPages set to the array length. A read failure is shown as an operation result. In
     * local document mode, the signer is looked up again by SignerGUI and replaces
     * AppState.signerDocument. Both paths start SignDocActivity with request code 1 and the
     * signer's language.
     */
    public void sendSignerData(View v) {
        if (validateForm()) {
            showProgress();
            AppState.signerDocument.SignerDTO.SignerName = signerNameInput.getText().toString();
            AppState.signerDocument.SignerDTO.NumberID = signerNumberInput.getText().toString();
            AppState.signerDocument.SignerDTO.TypeOfID = typeOfIdSpinner.getSelectedItem().toString();
            if (PreferencesHelper.isOfflineMode(this) || AppState.localDocumentMode) {
                if (!AppState.localDocumentMode) {
                    try {
                        AppState.renderedPages = new DocRenderedPagesDTO();
                        AppState.renderedPages.DocPageRendered = OfflineDocumentStore.readRenderedDocuments(AppState.signerDocument.DocGUI, this);
                        AppState.renderedPages.NextPage = -1;
                        AppState.renderedPages.NumberOfPages = AppState.renderedPages.DocPageRendered.length;
                        AppState.signingInProgress = true;
                        Intent intent = new Intent(SignerDataActivity.this, SignDocActivity.class);
                        intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                        startActivityForResult(intent, 1);
                    } catch (LocalException error) {
                        showOperationResult(error.getError(), false);
                    }

                } else {
                    AppState.signerDocument = DocumentHelper.findSigner(AppState.signerDocument.SignerDTO.SignerGUI);
                    AppState.signingInProgress = true;
                    Intent intent = new Intent(SignerDataActivity.this, SignDocActivity.class);
                    intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                    startActivityForResult(intent, 1);
                }
            } else {
                new SignerDataTask().execute(SignerDataActivity.this);
            }
        } else {
            String message = getResources().getString(R.string.error_fill_form);
            showInfoDialog(message);
        }
    }

    /**
     * Each Required value is lowercased before comparing, so "Mandatory" also counts. Each
     * mandatory field must be non-empty. Example: number "123" with the empty type entry fails the
     * pairing rule; both empty passes when neither field is mandatory.
     */
    private boolean validateForm() {
        if ("mandatory".equals(AppState.signerDocument.SignerDTO.SignerData.SignerNameProperties.Required.toLowerCase())) {
            if (signerNameInput.getText() == null || signerNameInput.getText().toString().isEmpty()) {
                return false;
            }
        }
        if ("mandatory".equals(AppState.signerDocument.SignerDTO.SignerData.TypeOfIdProperties.Required.toLowerCase())) {
            if (typeOfIdSpinner.getSelectedItem().toString() == null || typeOfIdSpinner.getSelectedItem().toString().isEmpty()) {
                return false;
            }
        }
        if ("mandatory".equals(AppState.signerDocument.SignerDTO.SignerData.NumberIdProperties.Required.toLowerCase())) {
            if (signerNumberInput.getText() == null || signerNumberInput.getText().toString().isEmpty()) {
                return false;
            }
        }
        // ID number and ID type must be filled in together
        if ((signerNumberInput.getText() == null || signerNumberInput.getText().toString().isEmpty()) && (typeOfIdSpinner.getSelectedItem().toString() != null && !typeOfIdSpinner.getSelectedItem().toString().isEmpty())) {
            return false;
        }
        if ((signerNumberInput.getText() != null && !signerNumberInput.getText().toString().isEmpty()) && (typeOfIdSpinner.getSelectedItem().toString() == null || typeOfIdSpinner.getSelectedItem().toString().isEmpty())) {
            return false;
        }


        return true;
    }

    /**
     * Swaps the Next button for the spinner so the form can't be submitted twice while a task or
     * child activity runs.
     */
    public void showProgress() {
        nextButton.setVisibility(View.GONE);
        ((ProgressBar) findViewById(R.id.progressCircleNext)).setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        ((ProgressBar) findViewById(R.id.progressCircleNext)).setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
    }
}
