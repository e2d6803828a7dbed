/*
 * Asks the user to confirm removing a signature from an offline document, and carries it out on
 * accept. The constructor stores the signer document and host activity. onCreate inflates the
 * layout, wires the three buttons to onClick and applies the optional custom theme. Accepting
 * deletes stored signature data when the document is signed, sets the signer back to Pending,
 * reloads the offline document lists in AppState and asks the activity to refresh. A
 * LocalException at any step turns the dialog into an error view instead of closing it.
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
import app.exception.LocalException;
import app.util.OfflineDocumentStore;
import app.util.PendingDocuments;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.activities.SelectSignatureOfflineActivity;
import validatedid.android.vidsignerdroid.R;

public class DeleteSignatureDialog extends Dialog implements View.OnClickListener {
	public SelectSignatureOfflineActivity activity;
	public SignerDocumentDTO signerDocument;

	public Button cancelButton;
	public Button acceptButton;
	public Button errorAcceptButton;

	public LinearLayout buttonsLayout;
	public LinearLayout errorLayout;

	public TextView messageText;
	
	private LinearLayout headerLayout;
	private ImageView logoImage;
	private TextView validatedByText;

	public DeleteSignatureDialog(SelectSignatureOfflineActivity activity, SignerDocumentDTO signerDocument) {
		super(activity);
		this.signerDocument = signerDocument;
		this.activity = activity;

		// Touching outside does not close the dialog, so it closes through the cancel or
		// error-accept buttons or the back key.
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Reuses the message text for the error and swaps the cancel/accept row for the error row, so
	 * the only button left is the one that dismisses.
	 */
	private void showError(String error) {
		messageText.setText(error);
		buttonsLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}
	
	private void applyCustomTheme() {
		// Any exception, such as Color.parseColor rejecting a colour string, ends theming at that
		// step and leaves the views not yet reached in their layout defaults.
		try {
			if(AppState.appearance != null) {
				if(AppState.appearance.IsCustom) {
					GradientDrawable g = new GradientDrawable();
					// The eight values are x/y radii for top-left, top-right, bottom-right and
					// bottom-left, so only the header's two top corners are rounded by 12 px.
					g.setCornerRadii(new float[] { 12, 12, 12, 12, 0, 0, 0, 0});
					g.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
					headerLayout.setBackground(g);
					
					if(AppState.appearance.LogoContent != null) {
						Bitmap decodedByte = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
						BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), decodedByte);
						logoImage.setImageDrawable(drawable);
					}
					
					validatedByText.setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
					validatedByText.setVisibility(View.VISIBLE);
				}
			}
		} catch(Exception e) {}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.buttonDeleteSigDialogCancel:
			dismiss();
			break;
		case R.id.buttonDeleteSigDialogAccept:
			// On failure the dialog stays open on the error view; on success deleteSignature has
			// already dismissed it.
			try {
				deleteSignature();
			} catch (LocalException e) {
				showError(e.getMessage());
			}
			break;
			
		case R.id.buttonDeleteSigDialogErrorAccept:
			dismiss();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_deletesignature_alert);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		headerLayout = (LinearLayout) this.findViewById(R.id.llHeader);
		logoImage = (ImageView) this.findViewById(R.id.imgLogo);

		cancelButton = (Button) this.findViewById(R.id.buttonDeleteSigDialogCancel);
		acceptButton = (Button) this.findViewById(R.id.buttonDeleteSigDialogAccept);
		errorAcceptButton = (Button) this.findViewById(R.id.buttonDeleteSigDialogErrorAccept);

		cancelButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		errorAcceptButton.setOnClickListener(this);

		buttonsLayout = (LinearLayout) this.findViewById(R.id.DeleteSigDialogButtonsLayout);
		errorLayout = (LinearLayout) this.findViewById(R.id.DeleteSigDialogErrorLayout);

		messageText = (TextView) this.findViewById(R.id.DeleteSigDialogText);
		validatedByText = (TextView) this.findViewById(R.id.textViewByValidatedID);
		
		// Runs last because it uses the header, logo and text views found above.
		applyCustomTheme();
	}
	
	private void deleteSignature() throws LocalException {
		// Stored signature data is removed only for an already signed document; in every case the
		// signer is then reset to Pending.
		if(signerDocument.SignatureStatus == SignerDocumentDTO.SignatureStatusType.Signed)
			OfflineDocumentStore.deleteSignatureData(signerDocument.SignerDTO.SignerGUI, activity);
		
		OfflineDocumentStore.updateSignatureStatus(signerDocument.DocGUI, signerDocument.SignerDTO.SignerGUI, SignerDocumentDTO.SignatureStatusType.Pending, activity);
		
		// The lists are reloaded after the status change so they reflect it; an exception in the
		// store calls above skips this reload, the refresh and the dismiss.
		AppState.offlinePendingDocuments = PendingDocuments.listPendingDocuments(activity);
		AppState.offlineProcessedDocuments = PendingDocuments.listDocuments(activity);
		
		activity.refreshAll();
		
		dismiss();
	}
}
