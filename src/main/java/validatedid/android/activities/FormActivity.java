/*
 * Builds a multi-page signer form from AppState.formData, one section per page, and collects the
 * answers before the form is signed or rejected. setUpForm creates the shared maps and renders
 * page 0. renderPage and renderGroup then build radio groups, yes/no check boxes and text boxes,
 * and register each view under its element Id. Conditions link a dependent field to a parent's
 * 1-based selection: dependentIds and conditionResults record these links at build time, and
 * updateDependents enables, clears or disables dependents when a parent changes.
 * validateCurrentPage writes the page's answers back into AppState.formData on each page change,
 * and Next on the last page starts DisclaimerLoadTask or FormSignTask; after a disclaimer is
 * accepted, showDisclaimer starts the sign task.
 */
package validatedid.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.LocalException;
import app.task.DisclaimerLoadTask;
import app.task.FormSignTask;
import app.util.FormCopier;
import app.util.LanguageUtils;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import validatedid.android.DTOs.DisclaimerInfoDTO;
import validatedid.android.DTOs.DisclaimerTextResponseDTO;
import validatedid.android.DTOs.Forms.FormCheckBoxDTO;
import validatedid.android.DTOs.Forms.FormConditionDTO;
import validatedid.android.DTOs.Forms.FormGroupDTO;
import validatedid.android.DTOs.Forms.FormRadioButtonChoiceDTO;
import validatedid.android.DTOs.Forms.FormRadioButtonDTO;
import validatedid.android.DTOs.Forms.FormTextBoxDTO;
import validatedid.android.DTOs.Forms.FormTitleDTO;
import validatedid.android.customViews.ExitWithoutSavingDialog;
import validatedid.android.customViews.RejectDialog;
import validatedid.android.vidsignerdroid.R;

/**
 * Form Activity extended from Base Activity
 */
public class FormActivity extends BaseActivity {
    private LinearLayout mainFormLayout;
    private TextView paginationText;
    /**
     * Zero-based index into AppState.formData.Sections of the page on screen; pageCount is the
     * size of that list.
     */
    private int currentPage;
    private int pageCount;
    /**
     * Incremented on each Next that passes validation, including Next on the last page. While it
     * is greater than currentPage, the add methods restore stored answers into the rebuilt views.
     * It counts presses, not pages, so Next, Back, Next leaves it at 2 with currentPage at 1.
     */
    private int maxReachedPage;
    private Context context;
    /**
     * True while the pagination bar is hidden during submission; both back handlers do nothing
     * while it is set.
     */
    private boolean paginationHidden;
    public boolean pendingSubmit;
    /**
     * True means the check box listener runs. setGroupEnabled sets it to false while it changes
     * checks, so those changes are not recorded as answers, and then sets it back to true.
     */
    private boolean suppressListeners;
    /**
     * Element Id to view maps. They are filled as pages are built and never cleared, so entries
     * from earlier pages remain with the selection they had when last shown. Rendering a page
     * again replaces its entries.
     */
    private HashMap<String, RadioGroup> radioGroups;
    private HashMap<String, RadioGroup> checkBoxGroups;
    private HashMap<String, EditText> textBoxes;
    /**
     * Title label of a conditional radio or check box, recolored together with its enabled state.
     */
    private HashMap<String, TextView> conditionLabels;
    /**
     * Parent element Id mapped to the Ids of the fields whose Condition names that parent.
     */
    private HashMap<String, List<String>> dependentIds;
    /**
     * Dependent element Id mapped to the parent selection, its Condition.Result, that enables it.
     */
    private HashMap<String, Integer> conditionResults;
    /**
     * Ids of check boxes the user has answered. Only these get Response restored, and
     * updateDependents removes a check box from the list once its condition stops holding.
     */
    private List<String> answeredCheckBoxIds;
    public ExitWithoutSavingDialog exitDialog;
    public RejectDialog rejectDialog;
    private Button nextButton;
    private TextView validatedIdLabel;
    private LinearLayout headerLayout;
    private ImageView rejectButton;
    private ImageView logoImage;

    /**
     * Return the radio group selection value
     * @param radioGroupId Radio group Id
     * @return Selected radio button
     */
    private int getRadioSelection(String radioGroupId) {
        RadioGroup group = radioGroups.get(radioGroupId);
        if(group != null) {
            // The result is the checked button's position plus one. With nothing checked the id is
            // -1, findViewById returns null and indexOfChild gives -1, so the result is 0; an
            // unknown Id also gives 0. Example: with the third choice checked the result is 3.
            int selectedId = group.getCheckedRadioButtonId();
            RadioButton selected = group.findViewById(selectedId);
            return group.indexOfChild(selected) + 1;
        }
        return 0;
    }

    /**
     * Return the check box group selection value
     * @param checkBoxId Check box group Id
     * @return Selected check box
     */
    private int getCheckBoxSelection(String checkBoxId) {
        // The same 1-based rule applies to the yes/no group: the first child gives 1 and the
        // second gives 2. No check or an unknown Id gives 0.
        RadioGroup group = checkBoxGroups.get(checkBoxId);
        if(group != null) {
            int selectedId = group.getCheckedRadioButtonId();
            RadioButton selected = group.findViewById(selectedId);
            return group.indexOfChild(selected) + 1;
        }
        return 0;
    }

    /**
     * Return the value of a selected text field
     * @param textBoxId Text field Id
     * @return Value typed in the text field
     */
    private String getTextValue(String textBoxId) {
        // Expects a text box registered under this Id; a null Editable reads as an empty string.
        return textBoxes.get(textBoxId).getText() != null ?textBoxes.get(textBoxId).getText().toString() : "";
    }

    /**
     * Form setup method
     */
    private void setUpForm() {
        onLoadingChanged(true);
        // Both flags are reset here because onActivityResult finishes the form when either one is
        // set.
        AppState.previewShown = false;
        AppState.documentLoaded = false;
        // Answers are written into what FormCopier.copyForm returns, not into SignerDTO.Form, and
        // the renderers read answers back from here when they restore them.
        AppState.formData = FormCopier.copyForm(AppState.signerDocument.SignerDTO.Form);
        headerLayout = findViewById(R.id.llHeader);
        logoImage = findViewById(R.id.imgLogo);
        context = getApplicationContext();
        ScrollView scrollMain = findViewById(R.id.scroll_main_form);
        mainFormLayout = findViewById(R.id.layout_main_form);
        // Paging starts at the first section with no page reached, so the first render restores no
        // answers.
        currentPage = 0;
        pageCount = AppState.formData.Sections.size();
        maxReachedPage = 0;
        paginationText = findViewById(R.id.txtPagination);
        paginationText.setText(getResources().getString(R.string.text_pagination) + (currentPage + 1) + " / " + pageCount);
        // Every map must exist before renderPage, because the add methods register each view in
        // them.
        radioGroups = new HashMap<>();
        checkBoxGroups = new HashMap<>();
        textBoxes = new HashMap<>();
        dependentIds = new HashMap<>();
        conditionResults = new HashMap<>();
        conditionLabels = new HashMap<>();
        exitDialog = new ExitWithoutSavingDialog(this);
        rejectDialog = new RejectDialog(this);
        TextView formTitle = findViewById(R.id.txtFormTitle);
        formTitle.setText(AppState.signerDocument.SignerDTO.SignerName + getString(R.string.text_fill_form));
        answeredCheckBoxIds = new ArrayList<>();
        paginationHidden = false;
        // Must start true, otherwise every check box listener ignores taps.
        suppressListeners = true;
        nextButton = findViewById(R.id.buttonFormNext);
        rejectButton = findViewById(R.id.buttonFormReject);
        validatedIdLabel = findViewById(R.id.textViewByValidatedID);
        // A failure while building the first page is reported with code 500. The theme is still
        // applied afterwards.
        try {
            renderPage();
        } catch (Exception e) {
            showOperationResult(new ErrorInfo(500, getResources().getString(R.string.error_show_form_data)), true);
        }
        applyCustomTheme();
    }

    /**
     * Form validation method for fields entered with the current page
     * @return Validation result
     */
    private boolean validateCurrentPage() {
        // The language is set again from the lang extra, as onCreate does, before the page is
        // read.
        String language = getIntent().getStringExtra("lang");
        if (LanguageUtils.isValidLanguage(language)){
            LanguageUtils.setLanguage(language, this);
        } else {
            LanguageUtils.setDefaultLanguage(this);
        }

        // This writes the page's answers into AppState.formData as a side effect, every field of
        // the page, and returns false when a required field is left empty. A conditional field is
        // required only when its parent's current selection equals Condition.Result.
        boolean valid = true;
        for (FormGroupDTO group : AppState.formData.Sections.get(currentPage).Groups) {
            if (group.RadioButtons != null && group.RadioButtons.size() > 0) {
                for (FormRadioButtonDTO radioButton : group.RadioButtons) {
                    // SelectedChoice is overwritten on every call, so an empty radio stores 0. A
                    // conditional radio is required only while its parent shows Result; for
                    // example, Result 2 makes it required once the parent's second child is
                    // checked. Otherwise 0 is accepted.
                    radioButton.SelectedChoice = getRadioSelection(radioButton.Id);
                    if(radioButton.Condition != null) {
                        int dependentSelected = radioGroups.containsKey(radioButton.Condition.Id) ?
                                getRadioSelection(radioButton.Condition.Id) :
                                getCheckBoxSelection(radioButton.Condition.Id);
                        if (radioButton.Condition.Result == dependentSelected && radioButton.SelectedChoice == 0) {
                            valid = false;
                        }
                    } else if(radioButton.SelectedChoice == 0){
                        valid = false;
                    }
                }
            }

            if (group.CheckBoxes != null && group.CheckBoxes.size() > 0) {
                for (FormCheckBoxDTO checkBox : group.CheckBoxes) {
                    int answer = getCheckBoxSelection(checkBox.Id);
                    // Only the first child, answer 1, stores true. The second child and no answer
                    // both store false, so Response alone cannot separate them;
                    // answeredCheckBoxIds does that on restore.
                    if(answer == 1) {
                        checkBox.Response = true;
                    } else {
                        checkBox.Response = false;
                    }
                    if(checkBox.Condition != null) {
                        int dependentSelected = radioGroups.containsKey(checkBox.Condition.Id) ?
                                getRadioSelection(checkBox.Condition.Id) :
                                getCheckBoxSelection(checkBox.Condition.Id);
                        // A check box counts as filled when either of its two children is checked.
                        if (checkBox.Condition.Result == dependentSelected && answer != 1 && answer != 2) {
                            valid = false;
                        }
                    } else if(answer != 1 && answer != 2){
                        valid = false;
                    }
                }
            }

            if (group.TextBoxes != null && group.TextBoxes.size() > 0) {
                for (FormTextBoxDTO textBox : group.TextBoxes) {
                    // The text is stored even when it is empty. Validation fails only when the box
                    // is unconditional or its parent's selection equals Result.
                    textBox.Response.Text = getTextValue(textBox.Id);
                    if(textBox.Condition != null) {
                        int dependentSelected = radioGroups.containsKey(textBox.Condition.Id) ?
                                getRadioSelection(textBox.Condition.Id) :
                                getCheckBoxSelection(textBox.Condition.Id);

                        if(textBox.Condition.Result == dependentSelected && "".equals(textBox.Response.Text)){
                            valid = false;
                        }
                    } else if("".equals(textBox.Response.Text)){
                        valid = false;
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Custom theme application to the form
     */
    private void applyCustomTheme() {
        // Only a custom appearance changes anything. Color.parseColor throws on a malformed color
        // string; the catch then stops theming at that step and keeps whatever was already
        // applied.
        try {
            if (AppState.appearance != null && AppState.appearance.IsCustom) {
                // Header background and logo
                headerLayout.setBackgroundColor(Color.parseColor(AppState.appearance.PrimaryColor));
                if (AppState.appearance.LogoContent != null) {
                    // LogoContent holds encoded image bytes, which are decoded into a bitmap for
                    // the header logo.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                    BitmapDrawable logo = new BitmapDrawable(getResources(), bitmap);
                    logoImage.setImageDrawable(logo);
                }

                rejectButton.setColorFilter(Color.parseColor(AppState.appearance.SecondaryColor));
                GradientDrawable drawableBtn = new GradientDrawable();
                // The Next button gets a rounded fill in the secondary color with a 1 px border in
                // the secondary text color; the radius and stroke values are in pixels.
                drawableBtn.setCornerRadius(5);
                drawableBtn.setStroke(1, Color.parseColor(AppState.appearance.SecondaryTextColor));
                drawableBtn.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                nextButton.setBackground(drawableBtn);
                nextButton.setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
                validatedIdLabel.setTextColor(Color.parseColor(AppState.appearance.PrimaryTextColor));
                // This label is made visible only for custom appearances.
                validatedIdLabel.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Controller method for form data in the main layout
     */
    private void renderPage() throws LocalException {
        // The label shows one-based numbers; for example, currentPage 1 of 3 sections reads 2 / 3.
        // It replaces the text set in setUpForm.
        paginationText.setText(getResources().getString(R.string.text_pagination) + " " + (currentPage + 1) + " / " + pageCount);
        // The views of the previous page are removed, but their entries stay in the Id maps until
        // this page's add methods overwrite them.
        mainFormLayout.removeAllViews();
        int i = 0;
        for (FormGroupDTO group : AppState.formData.Sections.get(currentPage).Groups) {
            // A 20 px spacer goes between groups but not before the first group.
            if(i > 0) {
                addSpacer(mainFormLayout, 20);
            }
            renderGroup(group);
            i++;
        }
    }

    /**
     * Show form navigation pagination and toggle
     */
    public void showPagination() {
        // Clearing the flag lets both back handlers open the exit dialog again.
        paginationHidden = false;
        LinearLayout llPagination = findViewById(R.id.llPagination);
        llPagination.setVisibility(View.VISIBLE);
    }

    /**
     * Show form navigation buttons Next and Back and hide progress
     */
    public void showNavigationButtons() {
        // Reverses showProgress; showDisclaimer calls it when its dialog is cancelled.
        ProgressBar progressCircle = findViewById(R.id.progressCircleNext);
        Button backBtn = findViewById(R.id.buttonFormBack);
        Button nextBtn = findViewById(R.id.buttonFormNext);
        progressCircle.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Show progress and hide form navigation buttons Next and Back
     */
    public void showProgress() {
        ProgressBar progressCircle = findViewById(R.id.progressCircleNext);
        Button backBtn = findViewById(R.id.buttonFormBack);
        Button nextBtn = findViewById(R.id.buttonFormNext);
        nextBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
        progressCircle.setVisibility(View.VISIBLE);
    }

    /**
     * Get the returned result of the operation of this activity
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Result code 100, the same code rejectForm returns, or either AppState flag being set
        // passes 100 up and closes the form. Any other code is recorded as the result while the
        // form stays open.
        if (resCode == 100 || AppState.previewShown || AppState.documentLoaded) {
            setResult(100, data);
            finish();
        } else {
            setResult(resCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the Back key never closes the form directly. It opens the exit
        // dialog, and it does nothing while pagination is hidden during submission.
        if (!paginationHidden) {
           exitDialog.show();
        }
    }

    /**
     * Action of the button back
     * @param view Button back state
     */
    public void onButtonLeftArrowPressed(View view) {
        // Follows the same rule as the Back key.
        if (!paginationHidden) {
            exitDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is chosen from the lang extra before setContentView. The default is used
        // when isValidLanguage rejects the extra.
        String language = getIntent().getStringExtra("lang");
        if (LanguageUtils.isValidLanguage(language)){
            LanguageUtils.setLanguage(language, this);
        } else {
            LanguageUtils.setDefaultLanguage(this);
        }

        setContentView(R.layout.activity_form);
        setUpForm();
    }

    /**
     * Pagination action back step
     * @param view Pagination button back state
     */
    public void onFormBackStep(View view) {
        // Called only to save this page's answers into AppState.formData. Its result is ignored,
        // so empty required fields never block going back.
        validateCurrentPage();
        // On the first page, Back opens the exit dialog instead of paging.
        if(currentPage == 0) {
            exitDialog.show();
        } else {
            currentPage--;
            try {
                renderPage();
            }
            catch(Exception e)
            {
                showOperationResult(new ErrorInfo(-1, getResources().getString(R.string.error_show_form_data)), true);
            }
        }
    }

    /**
     * Pagination action next step
     * @param view Pagination button next state
     */
    public void onFormNextStep(View view) {
        // Nothing changes unless every required field on the page is filled; otherwise an info
        // dialog asks for them.
        if(validateCurrentPage()) {
            // Raised before the last-page check, so it also grows when the form is submitted.
            maxReachedPage++;
            // On the last page the buttons are replaced by progress and pagination is hidden,
            // which also makes Back do nothing while the task runs.
            if (currentPage == pageCount - 1) {
                showProgress();
                hidePagination();
                DisclaimerInfoDTO disclaimerInfo = AppState.signerDocument.SignerDTO.DisclaimerInfo;
                // With the disclaimer flag the disclaimer is loaded first, otherwise the form is signed directly
                if(disclaimerInfo != null && disclaimerInfo.DisclaimerTypes.contains("DISABLE_PRINT_FORM_TITLE")) {
                    // The disclaimer task runs with disclaimerId holding the flag string;
                    // showDisclaimer sets it back to null.
                    AppState.disclaimerId = "DISABLE_PRINT_FORM_TITLE";
                    new DisclaimerLoadTask().execute(this);
                } else {
                    new FormSignTask().execute(this);
                }
            } else {
                // Renders the next section; its answers are restored only if maxReachedPage is
                // already above its index.
                currentPage++;
                try {
                    renderPage();
                } catch (Exception e) {
                    showOperationResult(new ErrorInfo(-1, getResources().getString(R.string.error_show_form_data)), true);
                }
            }
        } else {
            showInfoDialog(getResources().getString(R.string.error_fill_form));
        }
    }

    /**
     * Open popup reject dialog
     * @param view Reject button
     */
    public void onSignPanelRejectButtonPressed(View view) {
        rejectDialog.show();
    }

    /**
     * Reject form result user action
     */
    public void rejectForm() {
        Intent data = new Intent();
        // Appends a Spanish rejection entry with the signer's name, NumberID and DocGUI, ending in
        // a semicolon so later entries can follow. The activity then finishes with result 100.
        AppState.errorMessage = AppState.errorMessage + "El usuario: " + AppState.signerDocument.SignerDTO.SignerName +
                " con ID:" + AppState.signerDocument.SignerDTO.NumberID + " ha rechazado firmar el documento: " + AppState.signerDocument.DocGUI + ";";
        setResult(100, data);
        finish();
    }

    /**
     * Add spacer separation between form sections
     * @param layout The layout view for the form
     * @param height The height desired for the separator
     */
    private void addSpacer(LinearLayout layout, int height) {
        // An empty child at full width with a fixed height in pixels provides the vertical
        // spacing.
        LinearLayout spacerLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        layout.addView(spacerLayout, lparams);
    }

    /**
     * Replace right text alignment with end alignment in HTML content
     * @param html The HTML content
     */
    private String normalizeAlignment(String html) {
        // Both spellings are rewritten; for example, text-align: right becomes text-align:end.
        // Other spacings and letter cases stay as they are. replaceAll takes a regular expression,
        // but these patterns hold no special characters, so they match literally.
        return html.replaceAll("text-align:right", "text-align:end")
                .replaceAll("text-align: right", "text-align:end");
    }

    /**
     * Hide form navigation pagination toggle
     */
    public void hidePagination() {
        // The flag makes both back handlers ignore presses until showPagination runs.
        paginationHidden = true;
        LinearLayout llPagination = findViewById(R.id.llPagination);
        llPagination.setVisibility(View.GONE);
    }

    /**
     * Render form elements in the group main layout
     * @param group The form group with its components
     */
    private void renderGroup(FormGroupDTO group) throws LocalException {
        // Group title
        if(group.Title != null && group.Title.Text != null && !"".equals(group.Title.Text)) {
            // A group title is drawn only when its text is present and not empty, and it is
            // followed by a 10 px spacer.
            addTitle(group.Title, mainFormLayout, ScreenUtils.getDimenValue(context, R.dimen.textsize_normal));
            addSpacer(mainFormLayout, 10);
        }

        // Container
        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Each group goes into its own vertical container with side and bottom padding, added to
        // the page after all its elements.
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 0, 10, 10);

        // Elements
        if (group.RadioButtons != null && group.RadioButtons.size() > 0) {
            // Each kind of element that is present gets a 15 px spacer before it, and the kinds
            // always come in this order: radios, then check boxes, then text boxes.
            addSpacer(layout, 15);
            for (FormRadioButtonDTO radioButton : group.RadioButtons) {
                addRadioButtons(radioButton, layout);
            }
        }

        if (group.CheckBoxes != null && group.CheckBoxes.size() > 0) {
            addSpacer(layout, 15);
            for (FormCheckBoxDTO checkBox : group.CheckBoxes) {
                addCheckBox(checkBox, layout);
            }
        }

        if (group.TextBoxes != null && group.TextBoxes.size() > 0) {
            addSpacer(layout, 15);
            for (FormTextBoxDTO textBox : group.TextBoxes) {
                addTextBox(textBox, layout);
            }
        }

        mainFormLayout.addView(layout, lparams);
    }

    /**
     * Render Title label text format
     * @param title The form element data for Title Group object
     * @param layout The layout view for the form
     * @param textSize The text size desired for the Title
     */
    private TextView addTitle(FormTitleDTO title, LinearLayout layout, int textSize) {
        // HTML in the title is rendered in compact mode on Android N and later, and with the older
        // call before that. The label is returned so callers can gray it for conditional fields.
        TextView label = new TextView(context);
        String formatted = normalizeAlignment(title.Text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            label.setText(Html.fromHtml(formatted, Html.FROM_HTML_MODE_COMPACT));
        } else {
            label.setText(Html.fromHtml(formatted));
        }
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        label.setTextColor(context.getResources().getColor(R.color.color_vid_text));
        layout.addView(label);
        return label;
    }

    /**
     * Render Radio buttons UI and behavior
     * @param radioButton The form element data for Radio Buttons Group object
     * @param layout The layout view for the form
     */
    private void addRadioButtons(final FormRadioButtonDTO radioButton, LinearLayout layout) throws LocalException {
        // One RadioGroup per question, with one button per entry of Choices in that order, so
        // choice k is child k-1 and reads as selection k.
        final RadioGroup radioGroup = new RadioGroup(context);
        TextView labelTitle = null;
        // Radio Titles
        if(radioButton.Title != null && !"".equals(radioButton.Title.Text)) {
            // The title label is kept only when present, so it can be grayed and recolored
            // together with the group.
            labelTitle = addTitle(radioButton.Title, layout,
                    ScreenUtils.getDimenValue(context, R.dimen.textsize_normal));
        }
        // Container
        RadioGroup.LayoutParams lparams = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
        );
        lparams.setMargins(10, 0, 0, 0);
        // Elements
        for (FormRadioButtonChoiceDTO choice : radioButton.Choices) {
            RadioButton rb = new RadioButton(context);

            // getCheckedRadioButtonId and findViewById later locate the checked child by this id.
            rb.setId(AppState.nextViewId());
            String formatted = normalizeAlignment(choice.Title.Text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                rb.setText(Html.fromHtml(formatted, Html.FROM_HTML_MODE_COMPACT));
            } else {
                rb.setText(Html.fromHtml(formatted));
            }
            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.getDimenValue(context,
                    R.dimen.textsize_normal));

            // Every button starts with the off drawable tinted in the secondary color; the
            // listener swaps in the on drawable for the checked child.
            Drawable radioBtnColor = context.getResources().getDrawable(R.drawable.checkbox_off);
            radioBtnColor.setColorFilter(new PorterDuffColorFilter(Color.parseColor(AppState.appearance.SecondaryColor), PorterDuff.Mode.SRC_IN));
            rb.setButtonDrawable(radioBtnColor);
            rb.setTextColor(context.getResources().getColor(R.color.color_vid_text));
            rb.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            radioGroup.addView(rb, lparams);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // idx is the checked child's zero-based position, or -1 after the group is
                // cleared, which setGroupEnabled does when it disables a group. In that case
                // dependents receive 0 and every button is drawn off. Unlike the check box
                // listener, this listener does not look at suppressListeners.
                int radioId = radioGroup.getCheckedRadioButtonId();
                RadioButton selected = radioGroup.findViewById(radioId);
                int idx = radioGroup.indexOfChild(selected);
                updateDependents(radioButton.Id, idx + 1);

                for (int i = 0; i < group.getChildCount(); i++) {
                    Drawable radioBtnColor = context.getResources().getDrawable(R.drawable.checkbox_off);
                    if (i == idx) {
                        radioBtnColor = context.getResources().getDrawable(R.drawable.checkbox_on);
                    }
                    radioBtnColor.setColorFilter(new PorterDuffColorFilter(Color.parseColor(AppState.appearance.SecondaryColor), PorterDuff.Mode.SRC_IN));
                    ((RadioButton) group.getChildAt(i)).setButtonDrawable(radioBtnColor);
                }
            }
        });
        boolean enabled = true;
        // A conditional radio starts disabled and gray and is registered under its parent's Id, at
        // most once per parent. It is enabled now only if the parent's current selection already
        // equals Result. If the parent has no view yet, both lookups give 0.
        if (radioButton.Condition != null) {
            setGroupEnabled(radioGroup, false, null);
            if (labelTitle != null) {
                labelTitle.setTextColor(getResources().getColor(R.color.color_vid_dark_gray));
            }
            List<String> idList = dependentIds.get(radioButton.Condition.Id);
            if(idList == null) {
                idList = new ArrayList<>();
            }
            if (!idList.contains(radioButton.Id)) {
                idList.add(radioButton.Id);
            }
            dependentIds.put(radioButton.Condition.Id, idList);
            conditionResults.put(radioButton.Id, radioButton.Condition.Result);
            if (labelTitle != null) {
                conditionLabels.put(radioButton.Id, labelTitle);
            }

            int parentResult = radioGroups.containsKey(radioButton.Condition.Id) ?
                    getRadioSelection(radioButton.Condition.Id) :
                    getCheckBoxSelection(radioButton.Condition.Id);
            enabled = radioButton.Condition.Result == parentResult;
        }
        // Answers are restored only on a page already passed, only when the field is enabled, and
        // only when a choice is stored. setChecked then fires the listener, so dependents are
        // updated too. Example: SelectedChoice 2 checks child 1.
        if (maxReachedPage > currentPage && enabled && radioButton.SelectedChoice > 0) {
            setGroupEnabled(radioGroup, true, labelTitle);
            ((RadioButton)radioGroup.getChildAt(radioButton.SelectedChoice - 1))
                    .setChecked(true);
        }
        // Registering replaces any view kept from an earlier render of this page.
        radioGroups.put(radioButton.Id, radioGroup);
        layout.addView(radioGroup);
    }

    /**
     * Render Check Box UI and behavior
     * @param checkbox The form element data for Check Box object
     * @param layout The layout view for the form
     */
    private void addCheckBox(final FormCheckBoxDTO checkbox, LinearLayout layout) throws LocalException {
        // Inflates a row whose yes/no radio pair holds the check box answer.
        View view = getLayoutInflater().inflate(R.layout.form_checkbox_item_list, null, true);
        String formatted = normalizeAlignment(checkbox.Title.Text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) view.findViewById(R.id.txtCheckbox)).setText(Html.fromHtml(formatted, Html.FROM_HTML_MODE_COMPACT));
        } else {
            ((TextView) view.findViewById(R.id.txtCheckbox)).setText(Html.fromHtml(formatted));
        }
        ((TextView) view.findViewById(R.id.txtCheckbox)).setTextColor(context.getResources().getColor(R.color.color_vid_text));
        ((TextView) view.findViewById(R.id.txtCheckbox)).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ScreenUtils.getDimenValue(context, R.dimen.textsize_normal));
        final RadioGroup radioGroup = view.findViewById(R.id.rbYesNo);
        final RadioButton rbYes = view.findViewById(R.id.rbYes);
        final RadioButton rbNo = view.findViewById(R.id.rbNo);

        // One tinted off drawable is set on both buttons; the listener gives each button its own
        // drawable once an answer is chosen.
        Drawable radioBtnColor = context.getResources().getDrawable(R.drawable.checkbox_off);
        radioBtnColor.setColorFilter(new PorterDuffColorFilter(Color.parseColor(AppState.appearance.SecondaryColor), PorterDuff.Mode.SRC_IN));

        rbYes.setButtonDrawable(radioBtnColor);
        rbNo.setButtonDrawable(radioBtnColor);
        rbYes.setTextColor(context.getResources().getColor(R.color.color_vid_text));
        rbYes.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.getDimenValue(context, R.dimen.textsize_normal));
        rbNo.setTextColor(context.getResources().getColor(R.color.color_vid_text));
        rbNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.getDimenValue(context, R.dimen.textsize_normal));
        // Every row inflates the same layout ids, so each group gets a distinct id here.
        radioGroup.setId(AppState.nextViewId());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Acts only while suppressListeners is true, so changes made inside
                // setGroupEnabled are ignored. Any other change, including setChecked during a
                // restore, marks the check box as answered.
                if(suppressListeners) {
                    if (!answeredCheckBoxIds.contains(checkbox.Id)) {
                        answeredCheckBoxIds.add(checkbox.Id);
                    }
                    // Dependents get the position plus one, as getCheckBoxSelection reports it:
                    // Yes 1, No 2. The button at child index idx is drawn off and the other is
                    // drawn on, which marks the checked button when rbYes is child 0.
                    int idx = checkedId == R.id.rbYes ? 1 : 0;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        Drawable radioBtnColor = context.getResources().getDrawable(R.drawable.checkbox_on);
                        if (i == idx) {
                            radioBtnColor = context.getResources().getDrawable(R.drawable.checkbox_off);
                        }
                        radioBtnColor.setColorFilter(new PorterDuffColorFilter(Color.parseColor(AppState.appearance.SecondaryColor), PorterDuff.Mode.SRC_IN));
                        ((RadioButton) group.getChildAt(i)).setButtonDrawable(radioBtnColor);
                    }
                    updateDependents(checkbox.Id, group.indexOfChild(group.findViewById(checkedId)) + 1);
                }
            }
        });
        boolean enabled = true;
        // A conditional check box starts disabled with gray text and is registered the same way as
        // a conditional radio; its text label is always stored in conditionLabels.
        if (checkbox.Condition != null) {
            rbYes.setEnabled(false);
            rbNo.setEnabled(false);
            ((TextView) view.findViewById(R.id.txtCheckbox)).setTextColor(getResources().getColor(R.color.color_vid_dark_gray));
            rbYes.setTextColor(getResources().getColor(R.color.color_vid_dark_gray));
            rbNo.setTextColor(getResources().getColor(R.color.color_vid_dark_gray));
            List<String> idList = dependentIds.get(checkbox.Condition.Id);
            if(idList == null) {
                idList = new ArrayList<>();
            }
            if (!idList.contains(checkbox.Id)){
                idList.add(checkbox.Id);
            }
            dependentIds.put(checkbox.Condition.Id, idList);
            conditionResults.put(checkbox.Id, checkbox.Condition.Result);
            conditionLabels.put(checkbox.Id, (TextView) view.findViewById(R.id.txtCheckbox));

            int parentResult = radioGroups.containsKey(checkbox.Condition.Id) ?
                    getRadioSelection(checkbox.Condition.Id) :
                    getCheckBoxSelection(checkbox.Condition.Id);
            enabled = checkbox.Condition.Result == parentResult;
        }
        // On a page already passed, the row is re-enabled if its condition holds or it was
        // answered. An answered row gets Yes or No back from Response, which fires the listener
        // and updates its dependents.
        if(maxReachedPage > currentPage) {
            if(enabled || answeredCheckBoxIds.contains(checkbox.Id)) {
                setGroupEnabled(radioGroup, true, (TextView) view.findViewById(R.id.txtCheckbox));
            }
            if(answeredCheckBoxIds.contains(checkbox.Id)) {
                if(checkbox.Response) {
                    rbYes.setChecked(true);
                    rbNo.setChecked(false);
                } else {
                    rbYes.setChecked(false);
                    rbNo.setChecked(true);
                }
            }
        }
        checkBoxGroups.put(checkbox.Id, radioGroup);
        layout.addView(view);
    }

    /**
     * Render Text Box view and behavior
     * @param textBox The form element data for Text Box object
     * @param layout The layout view for the form
     */
    private void addTextBox(final FormTextBoxDTO textBox, LinearLayout layout) throws LocalException {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Label
        if(textBox.Title != null) {
            // The label is added only when a Title exists. It is not stored in conditionLabels, so
            // it keeps its color when the box is disabled.
            TextView label = new TextView(context);
            String formatted = normalizeAlignment(textBox.Title.Text);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                label.setText(Html.fromHtml(formatted, Html.FROM_HTML_MODE_COMPACT));
            } else {
                label.setText(Html.fromHtml(formatted));
            }
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.getDimenValue(context, R.dimen.textsize_normal));
            label.setTextColor(context.getResources().getColor(R.color.color_vid_text));
            linearLayout.addView(label);
        }
        // Text Box
        final EditText editText = new EditText(context);
        editText.setId(AppState.nextViewId());
        final int maxLines = textBox.MaxLines;
        // Using the same value for both fixes the box at MaxLines rows, and the watcher below
        // keeps the text within them.
        editText.setLines(maxLines);
        editText.setMaxLines(maxLines);
        Drawable textBoxBorder = getResources().getDrawable(R.drawable.custom_edit_text);
        editText.setBackground(textBoxBorder);
        editText.setTextColor(getResources().getColor(R.color.color_vid_text));
        editText.setGravity(Gravity.TOP);

        boolean enabled = true;
        // A conditional text box starts disabled and registers its Condition the same way as the
        // other fields, without a label.
        if (textBox.Condition != null) {
            editText.setEnabled(false);
            List<String> idList = dependentIds.get(textBox.Condition.Id);
            if(idList == null) {
                idList = new ArrayList<>();
            }
            if (!idList.contains(textBox.Id)) {
                idList.add(textBox.Id);
            }
            dependentIds.put(textBox.Condition.Id, idList);
            conditionResults.put(textBox.Id, textBox.Condition.Result);

            int parentResult = radioGroups.containsKey(textBox.Condition.Id) ?
                    getRadioSelection(textBox.Condition.Id) :
                    getCheckBoxSelection(textBox.Condition.Id);
            enabled = textBox.Condition.Result == parentResult;
        }
        // Stored text is put back only on a page already passed and only when the box is enabled;
        // a disabled box stays empty.
        if (maxReachedPage > currentPage && enabled) {
            editText.setText(textBox.Response.Text);
            editText.setEnabled(true);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Drop the last typed character once the text exceeds the line limit
                if(editText.getLayout().getLineCount() == maxLines + 1) {
                    // Deleting the final character edits the Editable inside afterTextChanged, so
                    // the watcher runs again for the shortened text.
                    editText.getText().delete(editText.getText().length() - 1, editText.getText().length());
                }
            }
        });
        // getTextValue and setConditionalEnabled find this EditText under the field Id.
        textBoxes.put(textBox.Id, editText);
        linearLayout.addView(editText);
        layout.addView(linearLayout, lparams);
    }

    /**
     * Show the disclaimer dialog and sign the form once it is accepted
     * @param disclaimerText The text for disclaimer
     */
    public void showDisclaimer(DisclaimerTextResponseDTO disclaimerText) {
        // A dialog with no title bar and a transparent window background.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info_disclaimer);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView dialogText = dialog.findViewById(R.id.AlertDialogText);
        dialogText.setText(disclaimerText.Text);
        Button confirmButton = dialog.findViewById(R.id.btnOK);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation buttons are not restored on this path; only cancelling the dialog
                // brings them back.
                dialog.dismiss();
                new FormSignTask().execute(FormActivity.this);
            }
        });
        // Only touches outside are blocked, so Back can still cancel the dialog. Only OK starts
        // FormSignTask; Back brings the page's navigation back instead.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface cancelled) {
                showNavigationButtons();
                showPagination();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        AppState.disclaimerId = null;

        // Apply theme customization to the header layout of the alert
        try {
            if (AppState.appearance != null && AppState.appearance.IsCustom) {
                GradientDrawable shape = new GradientDrawable();
                // Only the top two corners are rounded, 12 px each; the array holds x and y radius
                // pairs starting at the top-left corner and going clockwise.
                shape.setCornerRadii(new float[]{12, 12, 12, 12, 0, 0, 0, 0});
                shape.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                ((LinearLayout) dialog.findViewById(R.id.llHeader)).setBackground(shape);
                if (AppState.appearance.LogoContent != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                    BitmapDrawable logo = new BitmapDrawable(getResources(), bitmap);
                    ((ImageView) dialog.findViewById(R.id.imgLogo)).setImageDrawable(logo);
                }
                ((TextView) dialog.findViewById(R.id.textViewByValidatedID)).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.textViewByValidatedID)).setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
            }
        } catch (Exception ignored) { }
        AppState.disclaimerId = null;
        dialog.show();
    }

    /**
     * Update dependent controls enabled state based on condition rules
     * @param parentId The parent control Id that contains the condition
     * @param selected The selected value of the parent control
     */
    private void updateDependents(String parentId, int selected) {
        // Each dependent is enabled only when selected equals its Result; for example, a parent's
        // second choice (2) enables fields with Result 2 and disables those with Result 1. A
        // dependent that stops matching loses its answered mark, and if it is a parent itself, its
        // own dependents are updated with 0, which closes the whole chain. A parent with no
        // dependents does nothing.
        if(dependentIds.containsKey(parentId)) {
            for (String depId : dependentIds.get(parentId)) {
                // Every Id listed in dependentIds has an entry here, because both are written
                // together when the field is built.
                int result = conditionResults.get(depId);
                TextView linkLabel = null;
                if (conditionLabels.containsKey(depId)) {
                    linkLabel = conditionLabels.get(depId);
                }
                if (selected != result) {
                    if (answeredCheckBoxIds.contains(depId)) {
                        answeredCheckBoxIds.remove(depId);
                    }
                }
                // Runs for matching and non-matching dependents alike, so a matching text box is
                // also emptied.
                setConditionalEnabled(depId, selected == result, linkLabel);
                if (dependentIds.containsKey(depId) && selected != result) {
                    updateDependents(depId, 0);
                }
            }
        }
    }

    /**
     * Set the enabled status of controls with dependencies
     * @param depId The dependent control Id
     * @param enabled The enabled status value
     * @param linkLabel The label that accompanies the control
     */
    private void setConditionalEnabled(String depId, boolean enabled, TextView linkLabel) {
        // The kind of view is found by which map holds the Id. Anything that is neither a check
        // box nor a radio is taken to be a text box, which is emptied whether it is enabled or
        // disabled.
        if (checkBoxGroups.containsKey(depId)) {
            setGroupEnabled(checkBoxGroups.get(depId), enabled, linkLabel);
        } else if (radioGroups.containsKey(depId)) {
            setGroupEnabled(radioGroups.get(depId), enabled, linkLabel);
        } else {
            textBoxes.get(depId).setEnabled(enabled);
            textBoxes.get(depId).setText("");
        }
    }

    /**
     * Set the enabled status of a Radio Group element
     * @param radioGroup The group of radio buttons to enabled
     * @param enabled The enabled status value to apply to controls on group
     * @param linkLabel The label that accompanies the control
     */
    private void setGroupEnabled(RadioGroup radioGroup, boolean enabled, TextView linkLabel) {
        // Check box listeners are muted during the change; clearCheck still fires the radio
        // listener, which sends 0 to that radio's dependents.
        suppressListeners = false;
        int textColor = getResources().getColor(R.color.color_vid_text);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(enabled);
            // Disabling unchecks the group and grays every button and the label. Enabling keeps
            // the current check and uses the normal text color.
            if (!enabled) {
                radioGroup.clearCheck();
                textColor = getResources().getColor(R.color.color_vid_dark_gray);
            }
            ((RadioButton) radioGroup.getChildAt(i)).setTextColor(textColor);
        }
        if(linkLabel != null) {
            linkLabel.setTextColor(textColor);
        }
        // Restored so check box listeners act on the user's next tap.
        suppressListeners = true;
    }
}
