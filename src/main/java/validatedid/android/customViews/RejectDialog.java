/*
 * Shows a modal dialog that confirms and then carries out a rejection for one of three host
 * activities: a form, a document signing screen or a second signing screen. Each constructor
 * stores its own host, sets the other two host fields to null, and sets isFormMode only for forms.
 * onClick branches on those fields. The view fields are bound only in onCreate, so showButtons,
 * showRejecting and showRejectEnd throw NullPointerException if called before the dialog has been
 * shown. The dialog moves from the button row, to a progress indicator while a task runs, to a
 * final button that closes it and finishes the host.
 */
package validatedid.android.customViews;

import android.app.Dialog;
import android.content.Context;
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
import app.task.FormReleaseTask;
import app.task.SignDocResetTask;
import app.task.SignDocReleaseTask;
import app.util.PreferencesHelper;

import validatedid.android.activities.FormActivity;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.activities.SignDocDSActivity;
import validatedid.android.vidsignerdroid.R;

/**
 * Diálogo que aparece cuando el usuario pulsa sobre el botón "Rechazar" de las
 * pantallas de firma o formularios.
 */

public class RejectDialog extends Dialog implements android.view.View.OnClickListener {
	
	
    /**
     * Only the host passed to the constructor is non-null. onClick relies on this to choose which
     * reject path runs.
     */
    public FormActivity formActivity;
    public SignDocActivity signDocActivity;
    public SignDocDSActivity signDocDSActivity;
    public Button cancelButton, rejectButton, finalButton; 
    
    /**
     * Application context of the host. It is used only to get the Resources for the logo drawable.
     */
    private Context context;
    private ImageView logoImage;
    private TextView rejectText, poweredByText;
    private LinearLayout buttonsLayout, progressLayout, finalButtonLayout, headerLayout;
    /**
     * onClick tests this before the host null checks, so forms always take the FormReleaseTask
     * path.
     */
    private boolean isFormMode;
    
    /**
     * Obtiene el logotipo y la configuración de estilos de la app que aparece en el dialog.
     */
    private void applyCustomStyle() {
        // Any exception is swallowed, such as IllegalArgumentException from Color.parseColor on a
        // malformed color string. Styling steps already applied stay, and later ones are skipped.
        try {
            if (AppState.appearance != null && AppState.appearance.IsCustom) {
                GradientDrawable rectangularLayoutShape = new GradientDrawable();
                // The radii come in x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the header's two top corners are rounded, by 12 pixels.
                rectangularLayoutShape.setCornerRadii(new float[]{12.0f, 12.0f, 12.0f, 12.0f, 0.0f, 0.0f, 0.0f, 0.0f});
                rectangularLayoutShape.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                headerLayout.setBackground(rectangularLayoutShape);
                if (AppState.appearance.LogoContent != null) {
                    Bitmap logBitmap = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                    BitmapDrawable logoDrawable = new BitmapDrawable(context.getResources(), logBitmap);
                    logoImage.setImageDrawable(logoDrawable);
                }
                poweredByText.setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
                poweredByText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * This is the end state. It replaces the progress indicator with the final button. The button
     * row stays hidden because showRejecting already hid it.
     */
    public void showRejectEnd() {
		progressLayout.setVisibility(View.GONE);
        finalButtonLayout.setVisibility(View.VISIBLE);
        rejectText.setText(R.string.reject_dialog_text_end);
	}
    
    /**
     * Muestra los botones del diálogo.
     */
    public void showButtons() {
        buttonsLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        finalButtonLayout.setVisibility(View.GONE);
    }
    
    /**
     * Muestra el rechazo en curso en el diálogo.
     */
    public void showRejecting() {
        buttonsLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        rejectText.setText(R.string.reject_dialog_text_rejecting);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Forms start FormReleaseTask and leave the switch at once. The signing host starts a
            // reset task when the offline preference or local document mode is set, and a release
            // task otherwise. The third host starts no task: the dialog closes and the activity is
            // closed directly.
            case R.id.buttonRejectDialogReject:
            	if (isFormMode) { //Formularios
            		showRejecting();
            		new FormReleaseTask().execute(this.formActivity);
            		break;
            	} else if (signDocActivity != null){
            		showRejecting();
                    if (PreferencesHelper.isOfflineMode(signDocActivity) || AppState.localDocumentMode) {
                        new SignDocResetTask().execute(signDocActivity);
                    } else {
                        new SignDocReleaseTask().execute(signDocActivity);
                    }
            	}
            	if (signDocDSActivity != null)
            	{
            		this.dismiss();
            	    signDocDSActivity.closeActivity();
            	}
                break;
            case R.id.buttonRejectDialogCancel:
                dismiss();
                break;
            case R.id.buttonRejectDialogFinal:
                // The dialog is dismissed before control passes to the host. In signing mode the
                // signature panel is closed before the activity finishes as rejected.
                dismiss();
                
                if (isFormMode) { //Formularios
                    formActivity.rejectForm();
                } else {
                	signDocActivity.signaturePanel.dismiss();
                	signDocActivity.finishRejected();
                }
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
        setContentView(R.layout.dialog_reject_alert);
        // A transparent window background lets the layout's rounded header shape show instead of
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Cabecera
        headerLayout = findViewById(R.id.llHeader);
        // Logo
        logoImage = findViewById(R.id.imgLogo);

        // Find by view
        cancelButton = findViewById(R.id.buttonRejectDialogCancel);
        rejectButton = findViewById(R.id.buttonRejectDialogReject);
        finalButton = findViewById(R.id.buttonRejectDialogFinal);

        // Android Listeners
        cancelButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        finalButton.setOnClickListener(this);

        buttonsLayout = findViewById(R.id.RejectDialogButtonsLayout);
        progressLayout = findViewById(R.id.RejectDialogProgressCircleLayout);
        finalButtonLayout = findViewById(R.id.RejectDialogFinalButtonLayout);
        rejectText = findViewById(R.id.RejectDialogText);
        poweredByText =  findViewById(R.id.textViewByValidatedID);

        // This runs last because it writes to headerLayout, logoImage and poweredByText, which
        // must be bound first.
        applyCustomStyle();
    }

    //Constructor formularios
	public RejectDialog(FormActivity fa) {
        super(fa);
        formActivity = fa;
        context = fa.getApplicationContext();

        // Neither the back key nor a touch outside closes the dialog, so only its buttons can end
        // it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        
        isFormMode = true;
        signDocActivity = null;
        signDocDSActivity = null;
	}

	//Constructor firma
    public RejectDialog(SignDocActivity sda) {
        super(sda);
        signDocActivity = sda;
        context = sda.getApplicationContext();

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        
        isFormMode = false;
        formActivity = null;
        signDocDSActivity = null;
    }


    //Constructor docusign
    public RejectDialog(SignDocDSActivity sda) {
        super(sda);
        signDocDSActivity = sda;
        context = sda.getApplicationContext();

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        
        isFormMode = false;
        formActivity = null;
        signDocActivity = null;
    }

	  
}
