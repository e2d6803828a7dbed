/*
 * Shows a dialog after the document is signed, with two choices, Accept and View. Accept closes
 * the dialog and calls the host's finishWithSignature. View swaps the button row for a progress
 * indicator and starts DocumentLoadTask with the host activity. showButtons reverses that swap. It
 * works only after onCreate has bound the layouts, because those fields are null until then. The
 * dialog cannot be cancelled, so one of its buttons must be pressed to leave it.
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
import app.task.DocumentLoadTask;

import validatedid.android.activities.SignDocActivity;
import validatedid.android.vidsignerdroid.R;

/**
 * Diálogo que aparece tras firmar el documento, con las opciones "Aceptar"
 * y "Visualizar" el documento.
 */

public class SignatureFinishedDialog extends Dialog implements android.view.View.OnClickListener {
	
	
    /**
     * This host is passed to DocumentLoadTask and supplies the Resources for the logo.
     */
    public SignDocActivity signDocActivity;
    public Button acceptButton, viewButton;
    private ImageView logoImage;
	private TextView poweredByText;
	private LinearLayout buttonsLayout, progressLayout, headerLayout;
	
	/**
	 * Obtiene la configuración de estilos y logo de la app
	 */
    private void applyCustomStyle() {
        // Exceptions are swallowed. A bad color string stops the styling partway, and whatever was
        // already applied stays.
        try {
            if (AppState.appearance != null && AppState.appearance.IsCustom) {
                GradientDrawable rectangularLayoutShape = new GradientDrawable();
                // The radii come in x/y pairs, so only the two top corners of the header are
                // rounded, by 12 pixels.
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
	
	/**
     * Muestra los botones Aceptar y Visualizar en la ventana de finalizar firma.
     */
    public void showButtons() {
        progressLayout.setVisibility(View.GONE);
        buttonsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonAcceptSignDocFinished:
            	// The dialog is dismissed before the host finishes, so it is not left attached to
            	// a finishing activity.
            	dismiss();
                signDocActivity.finishWithSignature();
                break;
            case R.id.buttonViewSignDocPanelFinished:
            	// Hiding the buttons while loading means View cannot be tapped again, so a second
            	// DocumentLoadTask cannot start until showButtons restores them.
            	buttonsLayout.setVisibility(View.GONE);
            	progressLayout.setVisibility(View.VISIBLE);
            	new DocumentLoadTask().execute(signDocActivity);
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
        setContentView(R.layout.dialog_signature_finished_alert);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Cabecera
        headerLayout = findViewById(R.id.llHeader);
        // Logo
        logoImage = findViewById(R.id.imgLogo);

        // Find by view
        acceptButton = findViewById(R.id.buttonAcceptSignDocFinished);
        viewButton = findViewById(R.id.buttonViewSignDocPanelFinished);
        buttonsLayout = findViewById(R.id.SignDocPanelFinishedDialogButtonsLayout);
        progressLayout = findViewById(R.id.SignDocFinishPanelProgressCircleLayout);

        // Android Listeners
        acceptButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);

        poweredByText =  findViewById(R.id.textViewByValidatedID);

        // This needs headerLayout, logoImage and poweredByText already bound, so it must stay
        // last.
        applyCustomStyle();
    }

    //Constructor
    public SignatureFinishedDialog(SignDocActivity sda) {
        super(sda);
        signDocActivity = sda;

        // Together these make the dialog ignore the back key and outside touches.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

}
