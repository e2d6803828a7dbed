/*
 * Prompts for a PIN and hands it to the signing screen that opened it. It works with one of two
 * activities: each constructor sets one activity field and leaves the other null, and
 * onBackPressed and onClick act on whichever is set. Accept passes the typed PIN on, and back
 * restores the host's signature pad and closes. The dialog does not dismiss itself on accept, and
 * show clears the field each time it opens.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppState;
import validatedid.android.activities.SignDocActivity;
import validatedid.android.activities.SignDocDSActivity;
import validatedid.android.vidsignerdroid.R;

public class PinDialog extends Dialog implements View.OnClickListener {

    private SignDocActivity activity;
    private SignDocDSActivity activityDS;
    private EditText pinEditText;
    private Button acceptButton;

    private LinearLayout headerLayout;
    private ImageView logoImage;
    private TextView validatedByText;

    public PinDialog(SignDocActivity activity) {
        super(activity);
        this.activity = activity;

        // Outside taps keep the dialog open; the back key goes through onBackPressed.
        this.setCanceledOnTouchOutside(false);
        activityDS = null;
    }

    public PinDialog(SignDocDSActivity activity) {
        super(activity);
        activityDS = activity;

        this.setCanceledOnTouchOutside(false);
        this.activity = null;
    }

    private void applyCustomTheme() {
        // An exception, such as Color.parseColor rejecting a colour, stops theming at that step
        // and leaves the later views untouched.
        try {
            if (AppState.appearance != null) {
                if (AppState.appearance.IsCustom) {
                    GradientDrawable g = new GradientDrawable();
                    // Rounds only the top two corners of the header by 12 px.
                    g.setCornerRadii(new float[]{12, 12, 12, 12, 0, 0, 0, 0});
                    g.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                    headerLayout.setBackground(g);

                    if (AppState.appearance.LogoContent != null) {
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                        BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), decodedByte);
                        logoImage.setImageDrawable(drawable);
                    }

                    validatedByText.setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
                    validatedByText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        if (activity != null)
            activity.signaturePanel.showSignaturePad();
        if (activityDS != null)
            activityDS.signPanel.showSignaturePad();

        dismiss();
    }

    @Override
    public void onClick(View arg0) {

        // Toggles the soft keyboard state before the PIN is read; the PIN is passed on even when
        // it is empty.
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            String pin = pinEditText.getText().toString();

            activity.signWithPassword(pin);
        }

        // Only one activity field is non-null, so only one of these two blocks runs for a given
        // dialog.
        if (activityDS != null) {
            InputMethodManager imm = (InputMethodManager) activityDS.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            String pin = pinEditText.getText().toString();

            activityDS.submitSignature(pin);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_didpin_alert);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        headerLayout = (LinearLayout) this.findViewById(R.id.llHeader);
        logoImage = (ImageView) this.findViewById(R.id.imgLogo);

        pinEditText = (EditText) this.findViewById(R.id.didPasswordEditText);
        acceptButton = (Button) this.findViewById(R.id.buttonDiDPinDialogAccept);

        // Only the accept button is wired here, and onClick does not check the view id.
        acceptButton.setOnClickListener(this);
        validatedByText = (TextView) this.findViewById(R.id.textViewByValidatedID);

        applyCustomTheme();
    }

    @Override
    public void show() {
        // Clearing comes after super.show because the first show runs onCreate, which is where
        // pinEditText is assigned; before that it is null.
        super.show();

        pinEditText.setText("");
    }
}
