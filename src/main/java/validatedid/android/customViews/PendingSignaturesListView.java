/*
 * Lays out one row per signer who still has to sign, inside the container and lists supplied by
 * DocumentSignaturesView. bindSignature builds the row: a left half with the signer's name and ID
 * line, and a right half with a sign button coloured from AppState.appearance plus a hidden
 * progress bar. Every row's button gets the current activity as its click listener and the signer
 * GUID as its tag. The button, bar and ID text are appended to the inherited lists, and
 * getSignerAboveElementId reports the view id of the last ID text added, or of the document name
 * when no row exists.
 */
package validatedid.android.customViews;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.AppState;
import app.exception.LocalException;
import app.util.PreferencesHelper;
import app.util.ScreenUtils;
import validatedid.android.DTOs.PendingDocSignaturesDTO;
import validatedid.android.DTOs.SignerDTO;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.activities.SelectSignatureActivity;
import validatedid.android.activities.SelectSignatureOfflineActivity;
import validatedid.android.vidsignerdroid.R;

public class PendingSignaturesListView extends DocumentSignaturesView {

    public PendingSignaturesListView(Activity activity, PendingDocSignaturesDTO pendingDocs, boolean showActiveSigningButton) throws LocalException {
        super(activity, pendingDocs, showActiveSigningButton);
    }

    @Override
    protected void bindSignature(SignerDocumentDTO sDoc) throws LocalException {
        // This runs once per signer document, and each call appends a row and a divider to
        // infoLayout, so call order is display order. The button's id is reserved up front and
        // applied when the button is created.
        SignerDTO signer = sDoc.SignerDTO;

        // temp Ids
        int signerButtonId = AppState.nextViewId();

        //get the outer component
        LinearLayout rowLayout = new LinearLayout(activity);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout signerInfolayout = new LinearLayout(activity);
        signerInfolayout.setOrientation(LinearLayout.VERTICAL);
        // A width of 0 with weight 0.5 on both halves makes LinearLayout split the row width
        // evenly, however wide the texts or the button are.
        LinearLayout.LayoutParams signerInfoParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        signerInfoParams.weight = 0.5f; // 50%
        signerInfolayout.setVerticalGravity(Gravity.CENTER);
        signerInfolayout.setHorizontalGravity(Gravity.LEFT);
        rowLayout.addView(signerInfolayout, signerInfoParams);

        LinearLayout signerActionslayout = new LinearLayout(activity);
        LinearLayout.LayoutParams signerActionsParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        signerActionsParams.weight = 0.5f; // 50%
        signerActionslayout.setVerticalGravity(Gravity.CENTER);
        signerActionslayout.setHorizontalGravity(Gravity.RIGHT);
        rowLayout.addView(signerActionslayout, signerActionsParams);

        // Insert Text Elements for Signer Name
        LinearLayout.LayoutParams signerNameTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView signerNameText = new TextView(activity);
        signerNameText.setId(AppState.nextViewId());
        signerNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ScreenUtils.getDimenValue(activity, R.dimen.textsize_small));
        signerNameText.setTextColor(getResources().getColor(R.color.color_vid_text));
        signerNameText.setText(signer.SignerName);

        // Insert Text Elements for ID
        LinearLayout.LayoutParams signerIdTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView signerIdText = new TextView(activity);
        signerIdText.setId(AppState.nextViewId());
        signerIdText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                ScreenUtils.getDimenValue(activity, R.dimen.textsize_small));
        signerIdText.setTextColor(getResources().getColor(R.color.color_vid_text));
        String signerIdString = "";
        // The ID line is filled only when both fields are non-blank after trimming. For TypeOfID
        // "Passport" and NumberID "123" it reads "Passport: 123", while a blank NumberID leaves it
        // empty. The untrimmed values are the ones that get joined.
        if (signer.TypeOfID != null && !"".equals(signer.TypeOfID.trim()) &&
                signer.NumberID != null && !"".equals(signer.NumberID.trim())) {
            signerIdString = signer.TypeOfID + ": " + signer.NumberID;
        }
        signerIdText.setText(signerIdString);
        // Insert Signer to Data Strings
        signerInfolayout.addView(signerNameText, signerNameTextLayoutParams);
        signerInfolayout.addView(signerIdText, signerIdTextLayoutParams);

        // Insert Sign Button
        Button signerButton = new Button(activity);
        signerButton.setId(signerButtonId);
        LinearLayout.LayoutParams signerButtonLayoutParams= new LinearLayout.LayoutParams
                ((int)getResources().getDimension(R.dimen.btn_width_default),
                        (int)getResources().getDimension(R.dimen.btn_height_default));
        signerButtonLayoutParams.setMargins(0, 0, dpToPixelsX(10), 0);

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(5);
        // AppState.appearance is used here without a null check, so this view needs the appearance
        // loaded and both colour strings parseable. Otherwise a NullPointerException or
        // IllegalArgumentException escapes bindSignature.
        shape.setStroke(1, Color.parseColor(AppState.appearance.SecondaryTextColor));
        shape.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
        signerButton.setBackground(shape);
        signerButton.setTextColor(getResources().getColor(R.color.color_vid_white));
        signerButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.getDimenValue(activity, R.dimen.textsize_normal));
        signerButton.setText(getResources().getString(R.string.signdoc_sign_shorttext_button));

        // Add Signer Sign Button
        signerButton.setTag(signer.SignerGUI);
        // In offline mode, or once AppState.localDocumentMode is set, the activity must be a
        // SelectSignatureOfflineActivity; otherwise it must be a SelectSignatureActivity. A
        // different activity makes the cast throw ClassCastException.
        if (PreferencesHelper.isOfflineMode(activity) || AppState.localDocumentMode)
            signerButton.setOnClickListener((SelectSignatureOfflineActivity) activity);
        else
            signerButton.setOnClickListener((SelectSignatureActivity) activity);
        // Every row shares one listener, the activity, so the tag holding the signer GUID and the
        // button id are what identify the clicked row.
        signerActionslayout.addView(signerButton, signerButtonLayoutParams);

        // Add Invisible Progress Bar to signer
        ProgressBar signerBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        signerBar.setVisibility(View.GONE);
        // The bar reuses the button's layout params, so it has the same size and margins. It
        // starts GONE and takes no space until made visible.
        signerActionslayout.addView(signerBar, signerButtonLayoutParams);

        // Insert Outer Row to Layout
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        infoLayout.addView(rowLayout, rowParams);

        addDivider(infoLayout);
        // Save Created Elements
        buttons.add(signerButton);
        // The three lists are appended together in each call, so within this class one index
        // identifies one signer row across buttons, progressBars and textViews.
        progressBars.add(signerBar);
        textViews.add(signerIdText);
    }

    /**
     * Returns the id of the most recently added ID text, so after two signers it is the second
     * signer's ID line. With no rows yet it falls back to the id of the document name text.
     */
    protected int getSignerAboveElementId() {
        int element;
        if (textViews.size() != 0) {
            element = textViews.get(textViews.size() - 1).getId();
        } else element = documentNameText.getId();
        return element;
    }
}
