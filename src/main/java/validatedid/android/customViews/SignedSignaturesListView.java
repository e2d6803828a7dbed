/*
 * Lays out one entry per signer whose signature is already settled, inside the container and lists
 * supplied by DocumentSignaturesView. bindSignature adds two rows per signer. The first shows a
 * signed or rejected icon, the name and ID line, and a clear button with a hidden progress bar;
 * the second holds an error icon and message, both hidden. Each call records the error views and
 * the signer GUID in a SignerRow, which setSignerError later searches by GUID to reveal an error
 * for that signer, and getSignerAboveElementId reads the same records to find the last view added.
 */
package validatedid.android.customViews;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class SignedSignaturesListView extends DocumentSignaturesView {

    public SignedSignaturesListView(Activity activity, PendingDocSignaturesDTO pendingDocs, boolean showActiveSigningButton) throws LocalException {
        super(activity, pendingDocs, showActiveSigningButton);
    }

    /**
     * Keeps the two error views of one signer's entry together with its GUID, so setSignerError
     * can reach them after the layout is built without searching the view tree.
     */
    protected class SignerRow{
        ImageView statusIcon;
        TextView errorText;
        String signerGuid;
    }

    @Override
    protected void bindSignature(SignerDocumentDTO sDoc) throws LocalException {
        // Each call appends the signer row and then its error row directly to infoLayout, with no
        // divider, so call order is display order.
        SignerDTO signer = sDoc.SignerDTO;

        //get the outer component
        LinearLayout rowLayout = new LinearLayout(activity);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Signer Image Layout
        LinearLayout statusLayout = new LinearLayout(activity);
        statusLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weights of 0.2, 0.4 and 0.4 on zero-width children split the row 20/40/40 among the
        // icon, text and button columns.
        statusParams.weight = 0.2f; // 20%
        statusLayout.setVerticalGravity(Gravity.CENTER);
        statusLayout.setHorizontalGravity(Gravity.LEFT);
        rowLayout.addView(statusLayout, statusParams);

        // Signer Data Layout
        LinearLayout signerInfolayout = new LinearLayout(activity);
        signerInfolayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams signerInfoParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        signerInfoParams.weight = 0.4f; // 40%
        signerInfolayout.setVerticalGravity(Gravity.CENTER);
        signerInfolayout.setHorizontalGravity(Gravity.LEFT);
        rowLayout.addView(signerInfolayout, signerInfoParams);

        // Signer Button Layout
        LinearLayout signerActionslayout = new LinearLayout(activity);
        LinearLayout.LayoutParams signerActionsParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        signerActionsParams.weight = 0.4f; // 40%
        signerActionslayout.setVerticalGravity(Gravity.CENTER);
        signerActionslayout.setHorizontalGravity(Gravity.RIGHT);
        rowLayout.addView(signerActionslayout, signerActionsParams);

        // Insert Status Image to
        ImageView statusImage = new ImageView(activity);
        statusImage.setId(AppState.nextViewId());

        LinearLayout.LayoutParams signerImageParams = new LinearLayout.LayoutParams(
                dpToPixelsX(50), dpToPixelsX(65));

        signerImageParams.setMargins(0, dpToPixelsX(5), dpToPixelsX(15), 0);

        // Only Signed gets the signed icon; every other status, not only a rejection, gets the
        // rejected icon.
        if(sDoc.SignatureStatus == SignerDocumentDTO.SignatureStatusType.Signed)
            statusImage.setBackground(getResources().getDrawable(R.drawable.signed_icon));
        else
            statusImage.setBackground(getResources().getDrawable(R.drawable.rejected_icon));

        new LinearLayout(activity);
        statusLayout.addView(statusImage, signerImageParams);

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
        // This follows the same rule as the sign list: both fields must be non-blank after
        // trimming, otherwise the ID line is empty.
        if (signer.TypeOfID != null && !"".equals(signer.TypeOfID.trim()) &&
                signer.NumberID != null && !"".equals(signer.NumberID.trim())) {
            signerIdString = signer.TypeOfID + ": " + signer.NumberID;
        }
        signerIdText.setText(signerIdString);
        // Insert Signer to Data Strings
        signerInfolayout.addView(signerNameText, signerNameTextLayoutParams);
        signerInfolayout.addView(signerIdText, signerIdTextLayoutParams);

        // Insert Clear Button
        Button signerButton = new Button(activity);
        signerButton.setId(AppState.nextViewId());
        LinearLayout.LayoutParams signerButtonLayoutParams= new LinearLayout.LayoutParams
                ((int)getResources().getDimension(R.dimen.btn_width_default),
                        (int)getResources().getDimension(R.dimen.btn_height_default));
        signerButtonLayoutParams.setMargins(0, 0, dpToPixelsX(10), 0);
        signerButton.setBackground(getResources().getDrawable(R.drawable.button_custom_green));
        signerButton.setTextColor(getResources().getColor(R.color.color_white));
        signerButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.getDimenValue(activity, R.dimen.textsize_normal));
        signerButton.setText(getResources().getString(R.string.selectoffline_text_button_clear));

        // Add Signer Clear Button

        signerButton.setTag("del_" + signer.SignerGUI);
        // The activity must match the mode here as well: SelectSignatureOfflineActivity when
        // offline or for a local document, SelectSignatureActivity otherwise. A mismatch makes the cast
        // throw ClassCastException.
        if (PreferencesHelper.isOfflineMode(activity) || AppState.localDocumentMode)
            signerButton.setOnClickListener((SelectSignatureOfflineActivity) activity);
        else
            signerButton.setOnClickListener((SelectSignatureActivity) activity);
        // The tag is the signer GUID prefixed with "del_", so GUID "abc" becomes "del_abc". This
        // keeps it distinct from the bare GUID that PendingSignaturesListView puts on its sign
        // button.
        signerActionslayout.addView(signerButton, signerButtonLayoutParams);

        // Add Invisible Progress Bar to signer
        ProgressBar signerBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        signerBar.setVisibility(View.GONE);
        // The bar shares the button's layout params, so it matches the button's size and margins,
        // and GONE keeps it out of the layout until it is shown.
        signerActionslayout.addView(signerBar, signerButtonLayoutParams);

        // Insert Signing Error Message
        LinearLayout errorLayout = new LinearLayout(activity);
        // The error row repeats the 0.2 left column of the signer row, so the error icon sits
        // under the status icon and the message spans the text and button columns.
        errorLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Signer Image Layout
        LinearLayout errorStatusLayout = new LinearLayout(activity);
        errorStatusLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams errorStatusParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        errorStatusParams.weight = 0.2f; // 20%
        errorStatusLayout.setVerticalGravity(Gravity.CENTER);
        errorStatusLayout.setHorizontalGravity(Gravity.LEFT);
        errorLayout.addView(errorStatusLayout, errorStatusParams);

        // Error Text Layout
        LinearLayout errorTextlayout = new LinearLayout(activity);
        errorTextlayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams errorTextParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        errorTextParams.weight = 0.8f; // 80%
        errorTextlayout.setVerticalGravity(Gravity.CENTER);
        errorTextlayout.setHorizontalGravity(Gravity.LEFT);
        errorLayout.addView(errorTextlayout, errorTextParams);

        // Insert Signer Status Image
        ImageView statusErrorImage = new ImageView(activity);
        statusErrorImage.setId(AppState.nextViewId());

        LinearLayout.LayoutParams errorImageParams = new LinearLayout.LayoutParams(
                dpToPixelsX(40), dpToPixelsX(40));

        errorImageParams.setMargins(0, dpToPixelsX(5), dpToPixelsX(5), 0);
        statusErrorImage.setBackground(getResources().getDrawable(R.drawable.error_icon_new));

        // Hidden until setSignerError runs for this signer.
        statusErrorImage.setVisibility(View.GONE);
        errorStatusLayout.addView(statusErrorImage, errorImageParams);

        // Add Signer Status Message
        int errorTextSize = ScreenUtils.getDimenValue(activity, R.dimen.textsize_small);

        TextView signerErrorMessage = new TextView(activity);
        signerErrorMessage.setId(AppState.nextViewId());
        LinearLayout.LayoutParams signerErrorTextLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        signerErrorTextLayoutParams.setMargins(0, dpToPixelsX(10), 0, 0);
        signerErrorMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, errorTextSize);
        signerErrorMessage.setTextColor(getResources().getColor(R.color.color_vid_text));
        signerErrorMessage.setVisibility(View.GONE);
        // setSignerError replaces this text before making it visible, so through that method this
        // default is never what the user sees.
        signerErrorMessage.setText("Error en la firma");

        errorTextlayout.addView(signerErrorMessage, signerErrorTextLayoutParams);

        // Save Created Elements
        buttons.add(signerButton);
        // Buttons and progress bars go to the inherited lists, but the ID text is not added to
        // textViews. getSignerAboveElementId reads the SignerRow in signatureItems instead.
        progressBars.add(signerBar);
        SignerRow newSigner = new SignerRow();
        newSigner.statusIcon = statusErrorImage;
        newSigner.errorText = signerErrorMessage;
        newSigner.signerGuid = sDoc.SignerDTO.SignerGUI;
        // The row keeps the hidden error icon and message, not the status icon at the top of the
        // entry, along with the GUID that setSignerError matches on.
        signatureItems.add(newSigner);

        // Add Ordered Elements to Layout Element
        infoLayout.addView(rowLayout);
        infoLayout.addView(errorLayout);
    }

    /**
     * Exposes the inherited document GUID, so a caller holding several of these views can match
     * one to its document.
     */
    public String getDocGUI(){
        return this.docGuid;
    }

    /**
     * Returns the id of the latest signer's error message, which is the last view added by
     * bindSignature. With no signers it falls back to the id of the document name text.
     */
    protected int getSignerAboveElementId() {
        int element;
        if (signatureItems.size() != 0) {
            element = signatureItems.get(signatureItems.size() - 1).errorText.getId();
        } else element = documentNameText.getId();
        return element;
    }

    /**
     * Scans every row and updates each one whose GUID matches, so duplicate GUIDs all show the
     * message and an unknown GUID changes nothing. A null signerGuid argument matches no row, but
     * a row whose stored GUID is null makes equals throw.
     */
    public void setSignerError(String signerGuid, String errorMsg){
        for(SignerRow sRow : signatureItems){
            if(sRow.signerGuid.equals(signerGuid)){
                sRow.errorText.setText(errorMsg);
                // The icon and the message are revealed together, and nothing here hides them
                // again.
                sRow.statusIcon.setVisibility(View.VISIBLE);
                sRow.errorText.setVisibility(View.VISIBLE);
            }
        }
    }
}
