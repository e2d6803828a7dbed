/*
 * Shows a confirmation dialog over the document signing activity before a signed document is saved
 * locally. Cancel closes the dialog and unlocks the host's signature pad. Save calls
 * DocumentHelper.syncDocuments and then records the outcome in the shared AppState fields. It then
 * closes both the dialog and the signature panel and shows the end message through the host. The
 * constructor only stores the host and blocks cancelling; the views are bound in onCreate.
 */
package validatedid.android.customViews;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppState;
import app.exception.ServiceException;
import app.util.DocumentHelper;

import validatedid.android.activities.SignDocActivity;
import validatedid.android.vidsignerdroid.R;

/**
 * Diálogo que aparece cuando el usuario pulsa sobre el botón "Save local" de
 * la pantalla del documento.
 */

public class SaveLocalSignatureDialog extends Dialog implements View.OnClickListener {
	
	
    /**
     * This is the only host. It supplies the signature panel, the result and info dialogs, and the
     * Resources for the logo.
     */
    public SignDocActivity signDocActivity;
    public Button cancelButton, saveButton;
    
    private ImageView logoImage;
	private TextView poweredByText;
	private LinearLayout headerLayout;

    /**
     * Obtiene la configuración de estilos y logotipo de la app que aparece en el dialog.
     */
    private void applyCustomStyle() {
        try {
            if (AppState.appearance != null && AppState.appearance.IsCustom) {
                GradientDrawable rectangularLayoutShape = new GradientDrawable();
                // The radii come in x/y pairs, so only the two top corners of the header are
                // rounded.
                rectangularLayoutShape.setCornerRadii(new float[]{12.0f, 12.0f, 12.0f, 12.0f, 0.0f, 0.0f, 0.0f, 0.0f});
                rectangularLayoutShape.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                headerLayout.setBackground(rectangularLayoutShape);
                if (AppState.appearance.LogoContent != null) {
                    Bitmap logBitmap = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                    BitmapDrawable logoDrawable = new BitmapDrawable(signDocActivity.getResources(), logBitmap);
                    logoImage.setImageDrawable(logoDrawable);
                }
                poweredByText.setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
                poweredByText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }
    
 
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonSaveLocalSignatureDialogCancel:
                dismiss();
                // Returning to the pad unlocks signature capture and shows its buttons again, so
                // the user can redo or resubmit.
                signDocActivity.signaturePanel.showSignaturePad();
            	break;
            case R.id.buttonSaveLocalSignatureDialogSave:
				try {
					// On ServiceException the state updates below are skipped, and the error shows
					// in place of the end message, over the signature pad.
					DocumentHelper.syncDocuments(signDocActivity);
					// These state writes run only after syncDocuments returns without throwing.
					AppState.localDocumentResult = 109;
					AppState.savedDocumentGuid = AppState.localDocumentGuid;
					// The text is appended, not assigned, so each successful save adds one entry
					// ending in ';'. For example, two saves leave two such sentences one after the
					// other.
					AppState.errorMessage +=  "El usuario: " + AppState.signerDocument.SignerDTO.SignerName
							+ " con ID:" + AppState.signerDocument.SignerDTO.NumberID + " ha firmado el documento: " + AppState.signerDocument.DocGUI + ";";
					DocumentHelper.resetState();
				} catch (ServiceException e) {
					dismiss();
					signDocActivity.showOperationResult(e.getError(), false);
					signDocActivity.signaturePanel.showSignaturePad();
					// This break leaves the switch from inside the catch, so the success steps
					// below never run after a failure.
					break;
				}
				// The dialog and the signature panel close before the end message appears, so the
				// info dialog is the only thing left showing.
				dismiss();
				signDocActivity.signaturePanel.dismiss();
				signDocActivity.showInfoDialog(signDocActivity.getResources().getString(R.string.save_local_signature_dialog_text_end));
                break;
            default:
                break;
        }
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or Android throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save_local_signature_alert);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Cabecera
		headerLayout = findViewById(R.id.llHeader);
        //Logo
        logoImage = findViewById(R.id.imgLogo);

        // Find by view
        cancelButton = findViewById(R.id.buttonSaveLocalSignatureDialogCancel);
        saveButton = findViewById(R.id.buttonSaveLocalSignatureDialogSave);

        //Android Listeners
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        poweredByText =  findViewById(R.id.textViewByValidatedID);

        // This runs after all the views it touches are bound, because it writes to each of them.
        applyCustomStyle();
    }

    //Constructor
    public SaveLocalSignatureDialog(SignDocActivity sda) {
        super(sda);
        signDocActivity = sda;

        // Only the two buttons can close the dialog; the back key and outside touches are ignored.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


}
