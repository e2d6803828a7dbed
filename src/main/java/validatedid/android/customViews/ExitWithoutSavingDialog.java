/*
 * Shows a modal confirmation that the user cannot dismiss with the back key or an outside tap, so
 * only its two buttons close it. The owning FormActivity is kept so the confirm button can dismiss
 * the dialog and then finish that activity, while cancel only dismisses. When the dialog is first
 * shown, onCreate inflates the layout and binds the header, logo, buttons and footer text. Only
 * after that does it apply the custom appearance held in AppState, because that styling writes
 * into the bound views.
 */
package validatedid.android.customViews;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppState;
import validatedid.android.activities.FormActivity;
import validatedid.android.vidsignerdroid.R;

public class ExitWithoutSavingDialog extends Dialog implements
        android.view.View.OnClickListener {

    public FormActivity activity;
    public Button cancelButton, okButton;
    private TextView poweredByView;
    private LinearLayout headerLayout;
    private ImageView logoView;

    public ExitWithoutSavingDialog(FormActivity activity) {
        super(activity);
        this.activity = activity;
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    private void applyCustomStyle() {
        try {
            if (AppState.appearance != null && AppState.appearance.IsCustom) {
                GradientDrawable shape = new GradientDrawable();
                // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the top two corners are rounded by 12 pixels.
                shape.setCornerRadii(new float[]{12, 12, 12, 12, 0, 0, 0, 0});
                // Color.parseColor throws on an unrecognised colour string, and the catch below
                // swallows it, so the header, logo and footer text stay unstyled from that point
                // on.
                shape.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                headerLayout.setBackground(shape);

                // Load Logo
                if (AppState.appearance.LogoContent != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                    Drawable d = new BitmapDrawable(this.activity.getResources(), bitmap);
                    logoView.setImageDrawable(d);
                }

                poweredByView.setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
                poweredByView.setVisibility(View.VISIBLE);
            }
        }catch(Exception ex){}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonExitWithoutSavingCancel:
                dismiss();
                break;
            case R.id.buttonExitWithoutSavingOK:
                dismiss();
                // The dialog is dismissed before the activity finishes so it is not still attached
                // to a window that is being destroyed.
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because the platform rejects window feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit_without_saving_form_alert);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Bind Header Elements
        this.headerLayout = (LinearLayout) findViewById(R.id.llHeader);
        this.logoView = (ImageView) findViewById(R.id.imgLogo);

        //bind components
        cancelButton = (Button) findViewById(R.id.buttonExitWithoutSavingCancel);
        okButton = (Button) findViewById(R.id.buttonExitWithoutSavingOK);

        //configure elements
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        poweredByView = (TextView) findViewById(R.id.textViewByValidatedID);

        applyCustomStyle();
    }
}
