/*
 * Asks the user to confirm leaving a local signature flow without saving, from either a
 * SignDocActivity or a SelectSignatureOfflineActivity. Each constructor stores only its own
 * activity and sets signDocFlow, so one activity field is set and the flag tells onClick which one
 * to finish. Confirming clears the local document and signer state held in AppState before the
 * dialog closes and the activity finishes, while cancelling only closes the dialog. Like the other
 * dialogs, it cannot be dismissed with the back key or an outside tap.
 */
package validatedid.android.customViews;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import app.core.AppState;
import validatedid.android.activities.SelectSignatureOfflineActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.vidsignerdroid.R;

public class ExitWithoutSavingLocalSignatureDialog extends Dialog implements
        android.view.View.OnClickListener {

    public SignDocActivity signDocActivity;
    public SelectSignatureOfflineActivity offlineActivity;
    public Button cancelButton, okButton;
    public boolean signDocFlow;

    public ExitWithoutSavingLocalSignatureDialog(SignDocActivity activity) {
        super(activity);
        this.signDocActivity = activity;
        this.signDocActivity.getApplicationContext();
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        // onClick chooses the activity by this flag rather than by a null check, so the flag must
        // stay in step with the field this constructor sets.
        signDocFlow = true;
    }

    public ExitWithoutSavingLocalSignatureDialog(SelectSignatureOfflineActivity activity) {
        super(activity);
        this.offlineActivity = activity;
        this.offlineActivity.getApplicationContext();
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        signDocFlow = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonExitWithoutSavingCancel:
                dismiss();
                break;
            case R.id.buttonExitWithoutSavingOK:
                try {
                    // Restore AppState State
                    AppState.localDocumentGuid = "";
                    AppState.localDocument = null;
                    // selectedSignerIndex goes back to -1, and signaturesBySigner gets a fresh empty map rather
                    // than null.
                    AppState.selectedSignerIndex = -1;
                    AppState.signaturesBySigner = new HashMap<>();
                    AppState.savedDocumentGuid = "";
                    AppState.signerDocuments = null;
                    AppState.offlinePendingDocuments = null;
                    AppState.offlineProcessedDocuments = null;
                    AppState.localDocumentResult = 106;
                } catch (Exception ex){

                }

                // Dismissing before finish keeps the dialog from outliving the activity window it
                // belongs to.
                this.dismiss();
                // The flag is true only when the SignDocActivity constructor ran; otherwise the
                // offline selection activity is finished.
                if(this.signDocFlow)
                    signDocActivity.finish();
                else
                    this.offlineActivity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which the platform requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit_without_saving_local_signature_alert);

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Bind Header Elements
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.llHeader);
        ImageView logoView = (ImageView) findViewById(R.id.imgLogo);

        //bind components
        cancelButton = (Button) findViewById(R.id.buttonExitWithoutSavingCancel);
        okButton = (Button) findViewById(R.id.buttonExitWithoutSavingOK);

        //configure elements
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        TextView poweredByView = (TextView) findViewById(R.id.textViewByValidatedID);
    }
}
