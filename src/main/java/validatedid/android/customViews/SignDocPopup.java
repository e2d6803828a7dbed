package validatedid.android.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.AppState;
import app.exception.LocalException;
import app.signature.SignatureSurface;
import app.signature.SignatureViewFactory;
import app.signature.android.DemoSignatureSource;
import app.signature.render.InkSignatureView;
import app.task.RgpdAgreeTask;
import app.util.ScreenUtils;

import validatedid.android.DTOs.SignerDTO;
import validatedid.android.activities.BaseActivity;
import validatedid.android.activities.SigningActivity;
import validatedid.android.stylus.spen.SPenManager;
import validatedid.android.vidsignerdroid.R;

/**
 * Ventana emergente con el panel de firma manuscrita del documento.
 */

public class SignDocPopup extends PopupWindow {
	
	private Context context;
	private TextView signerNameText, signerIdText;

	private LinearLayout headerLayout, signatureSquareLayout, 
	progressLayout, buttonsLayout,logoLayout;
	

	private Button backButton, acceptButton;

	/**
	 * View made by SignatureViewFactory. When signatureMode is 2 it is also the capture object.
	 */
	private View signatureView;
	private SignatureSurface signatureCapture;
	/**
	 * Default-signer mode takes the name from docuSignTransaction, hides the ID and back button,
	 * and drops the RGPD requirement.
	 */
	private boolean useDefaultSigner;
	private CheckBox rgpdCheckBox;
	
	/**
	 * Inicializa la captura de firma según el tipo de view configurado en AppState
	 */
	private void initSignatureView()
	{
		// signatureMode picks the capture source: 0 demo, 1 S Pen over the view, 2 the view itself.
		// Any other value leaves signatureCapture null, and later capture calls throw. Case 2
		// needs the factory to have made an InkSignatureView, or the cast throws
		// ClassCastException.
		switch (AppState.signatureMode) {
			case 0:
				signatureCapture = new DemoSignatureSource(context);
				break;
			case 1:
				signatureCapture = new SPenManager(signatureView);
				break;
			case 2:
				signatureCapture = (InkSignatureView)signatureView;
				break;
		}
	}

	/**
	 * Habilita el campo rgpd
	 * @param enabled
	 */
	public void setRgpdEnabled(boolean enabled) {
		rgpdCheckBox.setEnabled(enabled);
	}
	
	/**
	 * Muestra en pantalla el nombre e ID del firmador
	 */
	private void fillSignerInfo()
	{
		if(useDefaultSigner)
      	{
      		signerNameText.setText(AppState.docuSignTransaction.SignerName);
      	}
      	else
      	{
      		SignerDTO signer = AppState.signerDocument.SignerDTO;
            String signerName = signer.SignerName;
            String signerID = signer.NumberID;
            String signerIDType = signer.TypeOfID;
            signerNameText.setText(signerName);
            // The ID line shows only when both type and number are non-blank. For example, type
            // "A" and number "123" give "A: 123". A blank or null in either gives an empty line.
            signerID = ((signerIDType != null && !(signerIDType.trim().equals(""))) && (signerID != null && !(signerID.trim().equals(""))))
                    ? (signerIDType + ": " + signerID) : "";
            signerIdText.setText(signerID);
      	}
	}
	
	/**
     * Obtiene el logotipo y la configuración de appearance de la aplicación, para asignarselas a los
     * elementos de la ventana.
     */
    @SuppressWarnings("deprecation") /* getDrawable(int), superseded by getDrawable(int, Theme) */
    private void applyCustomStyle() {
        try {
            if (AppState.appearance != null && AppState.appearance.IsCustom) {
                // A flat header color, with no rounded corners here.
                headerLayout.setBackgroundColor(Color.parseColor(AppState.appearance.SecondaryColor));

                GradientDrawable shape = new GradientDrawable();
                // The accept button gets a 5 px corner radius and a 1 px border in the secondary
                // text color.
                shape.setCornerRadius(5);
                shape.setStroke(1, Color.parseColor(AppState.appearance.SecondaryTextColor));
                shape.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                acceptButton.setBackground(shape);
                acceptButton.setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
                Drawable drawable = context.getResources().getDrawable(R.drawable.checkbox_off);
                // SRC_IN keeps the drawable's alpha shape and fills it with the secondary color.
                // It starts from checkbox_off to match the unchecked initial state.
                drawable.setColorFilter(
                    new PorterDuffColorFilter(
                        Color.parseColor(AppState.appearance.SecondaryColor),
                        PorterDuff.Mode.SRC_IN
                    )
                );
				rgpdCheckBox.setButtonDrawable(drawable);
				((TextView)this.getContentView().findViewById(R.id.txtRGPD)).setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
                // The default logo row is hidden whenever a custom appearance applies.
                logoLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Obtiene la imagen de la firma como un Bitmap.
     * @return Bitmap con la imagen de la firma.
     */
    public Bitmap getSignatureImage() {
    	return signatureCapture.getSignatureImage();
    }
    
    /**
     * Bloquea el panel de firma y muestra el indicador de progreso.
     */
    public void resetSignaturePad() {
    	// Locks input so the signature cannot change while progress is shown.
    	signatureCapture.setLocked(true);
        buttonsLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        backButton.setVisibility(View.INVISIBLE);
    }
    
    @Override
    public void dismiss() {
        // signPopupShown is true only between showAtLocation and dismiss.
        AppState.signPopupShown = false;
        super.dismiss();
    }
    
    /**
     * Método que recoge las views en sus correspondientes objetos y les asigna
     * los listeners necesarios para cada uno.
     */
    @SuppressWarnings("deprecation") /* getDrawable(int), superseded by getDrawable(int, Theme) */
    public void initViews() {
    	headerLayout = getContentView().findViewById(R.id.llHeader);

        backButton = getContentView().findViewById(R.id.buttonSignDocPopUpBack);
        progressLayout = getContentView().findViewById(R.id.SignDocPopUpProgressCircleLayout);
        buttonsLayout = getContentView().findViewById(R.id.SignDocPopUpButtonsLayout);
        signatureSquareLayout = getContentView().findViewById(R.id.SignDocPopUpSignatureSquareLayout);
        signatureView = SignatureViewFactory.create(context);
		// Index 0 places the signature view first among the square's children.
		signatureSquareLayout.addView(signatureView, 0);
        // Must follow the view's creation, because cases 1 and 2 use signatureView.
        initSignatureView();

        signerNameText = getContentView().findViewById(R.id.SignDocPopupSignerName);
        signerIdText =  getContentView().findViewById(R.id.SignDocPopupSignerID);
        // Default-signer mode has no back option and no ID line.
        if (useDefaultSigner) {
        	backButton.setVisibility(View.INVISIBLE);
        	signerIdText.setVisibility(View.GONE);
    	}
        
        acceptButton = getContentView().findViewById(R.id.buttonSignDocPopUpAccept);
        
        logoLayout = getContentView().findViewById(R.id.llImgVIDsigner);
        rgpdCheckBox = getContentView().findViewById(R.id.ckbRGPD);
        rgpdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Redraws the box as on or off, tinted with the secondary color, each time the
				// state changes.
				Drawable drawable = context.getResources().getDrawable(R.drawable.checkbox_off);
				if (!isChecked) {
					drawable = context.getResources().getDrawable(R.drawable.checkbox_off);
                } else {
                    drawable = context.getResources().getDrawable(R.drawable.checkbox_on);
				}  
				drawable.setColorFilter(
                    new PorterDuffColorFilter(
                        Color.parseColor(AppState.appearance.SecondaryColor),
                        PorterDuff.Mode.SRC_IN
                    )
                );
				rgpdCheckBox.setButtonDrawable(drawable);
			}
		});

        applyCustomStyle();
    }
    
    public boolean isRgpdAccepted() {
        // RGPD consent is required only for a non-default signer whose RGPDField is set.
        if (!useDefaultSigner && AppState.signerDocument.SignerDTO.RGPDField) {
            return rgpdCheckBox.isChecked();
        } else { // No hay o no es obligatoria
            return true;
        }
    }
    
    /**
     * Detecta si ha habido una firma manuscrita
     * @return booleano
     */
    public boolean isSignatureDrawn() {
    	return signatureCapture.isValid();
    }

	public boolean hasSignatureErrors() { return signatureCapture.isEmpty(); }

	public void setRgpdText() {
		this.rgpdCheckBox.setText(AppState.gdprAgreeText.AgreeText);
	}

    /**
     * Muestra la pantalla para realizar la firma manuscrita.
     */
    public void showSignaturePad() {
    	signatureCapture.setLocked(false);
        buttonsLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }
    
    @Override
    public void showAtLocation (View parent, int gravity, int x, int y) {
        // Only this show method sets signPopupShown. Other PopupWindow show methods leave it unchanged.
        AppState.signPopupShown = true;
        super.showAtLocation(parent, gravity, x, y);
    }
    
    
    /**
     * Limpia la firma manuscrita del bloque de firma perteneciente a la Popup.
     */
    public void clearSignature() {
    	signatureCapture.clear();
    }
    
    /**
     * Obtiene la firma manuscrita en formato String.
     * @return datos de la firma
     */
    public String getSignatureDataString() {
    	return signatureCapture.getSignatureDataString();
    }
    
    public SignDocPopup(LayoutInflater inflater, SigningActivity parentActivity, boolean defaultSigner, String imgVIDSigner) throws LocalException {
    	
    	// Inflated with a null root, so width and height come from here: full width and the
    	// signing panel height. The popup is not focusable.
    	this(inflater.inflate(R.layout.popup_signature_panel, null, false),
                FrameLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getSignPanelHeight(parentActivity),
    			false, parentActivity.getApplicationContext(), defaultSigner);
    	((TextView) this.getContentView().findViewById(R.id.txtRGPD)).setPaintFlags(((TextView) this.getContentView().findViewById(R.id.txtRGPD)).getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
    	// Short-circuit: in default-signer mode signerDocument is not read. INVISIBLE keeps the
    	// row's space in the layout.
    	if (useDefaultSigner || !AppState.signerDocument.SignerDTO.RGPDField) {
            ((LinearLayout)(this.getContentView().findViewById(R.id.lyRGPD))).setVisibility(View.INVISIBLE);
            this.getContentView().findViewById(R.id.lyRGPDSpace).setVisibility(View.INVISIBLE);
    	} else {
            ((LinearLayout)(this.getContentView().findViewById(R.id.lyRGPD))).setVisibility(View.VISIBLE);
            new RgpdAgreeTask().execute(parentActivity);
        }
    }
    
    public SignDocPopup(View contentView, int width, int height, boolean focusable, Context parentContext, boolean defaultSigner) {
    	
    	super (contentView, width, height, focusable);
    	
    	// Both fields must be set before initViews, which reads them.
    	useDefaultSigner = defaultSigner;
    	context = parentContext;
        this.setAnimationStyle(R.style.DialogSlideAnimation);
        
        // initViews must run before fillSignerInfo, which writes to the text views bound there.
        this.initViews();
        this.fillSignerInfo();
    }
}
