/*
 * Each screen that extends this class gets the same language handling, dialogs and result
 * forwarding. Language is taken again from the intent's "lang" extra on every create and resume,
 * so it always follows the intent that started the screen. For requests from another app
 * (AppState.externalRequest), startIntent launches children for a result. onActivityResult then
 * copies each returned result onto this activity and finishes it, so a result set deep in the
 * chain unwinds every screen back to the caller. showOperationResult stores an ErrorInfo that the
 * OK button of the error dialog it opens returns as the result.
 */
package validatedid.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import app.exception.ErrorInfo;
import app.util.LanguageUtils;
import app.core.AppState;

import validatedid.android.vidsignerdroid.R;

/**
 * Common base for the screens. It hides the action bar, applies the intent's "lang" at creation
 * and on every resume, shows themed error and info dialogs, and passes child results up the chain.
 */
public class BaseActivity extends Activity {

    /**
     * Held so a new showErrorDialog call can close the one still on screen, and so the OK handler
     * can dismiss the current one.
     */
    private Dialog errorDialog;
    private Dialog infoDialog;
    /**
     * Set by showOperationResult; its code and message become the activity result when the
     * matching error dialog's OK finishes the screen.
     */
    private ErrorInfo pendingResult;
    /**
     * True only from a showOperationResult call until the showErrorDialog call it makes, which
     * reads the flag and resets it to false.
     */
    private boolean shouldFinishWithResult;

    /**
     * Empty hooks for subclasses to override; of these, the dialogs shown here call
     * onInfoDismissed and onErrorDismissed after they close.
     */
    public void onDataLoaded() {}

    public void onInfoDismissed() {}

    public void onLoadingChanged(boolean isLoading) {}

    public void onErrorDismissed() {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActionBar() returns null when the window has no action bar, so the activity's theme
        // must provide one.
        getActionBar().hide();
        // Applied before the screen sets its layout, so the layout's texts follow it too.
        applyIntentLanguage();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the front, so a language set by another screen while this one
        // was hidden is replaced by this intent's language.
        applyIntentLanguage();
    }

    private void applyIntentLanguage() {
        String lang = getIntent().getStringExtra("lang");

        // Any value the check rejects falls back to the default language.
        if (LanguageUtils.isValidLanguage(lang)) {
            LanguageUtils.setLanguage(lang, this);
        } else {
            LanguageUtils.setDefaultLanguage(this);
        }
    }

    public boolean openSettings(View v) {
        // Uses startActivity rather than startIntent, so the settings screen never sends a result
        // back through onActivityResult.
        Intent intent = new Intent(this, ViDCapturePreferencesActivity.class);
        startActivity(intent);

        return true;
    }

    public void showErrorDialog(String message) {

        // Only one error dialog is shown at a time; the field is then pointed at the new dialog.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        // The result stored by showOperationResult belongs to this dialog only; a later plain
        // error dialog does not finish the activity with it.
        final boolean finishWithResult = shouldFinishWithResult;
        shouldFinishWithResult = false;

        errorDialog = new Dialog(this);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.dialog_error_alert);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView alertTextView = (TextView)errorDialog.findViewById(R.id.AlertDialogText);
        alertTextView.setText(message);
        final Button btnOk = (Button)errorDialog.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();



                // Worked case: after showOperationResult(info, true) with externalRequest true, OK
                // sets info.code as the result with info.message under
                // VID_OPERATION_RESULT_MESSAGE and finishes. With externalRequest false, or after
                // a plain showErrorDialog call, only the dialog closes.
                if(AppState.externalRequest){
                    if(finishWithResult)
                    {
                        Intent result = new Intent();

                        result.putExtra("VID_OPERATION_RESULT_MESSAGE", pendingResult.message);
                        setResult(pendingResult.code, result);
                        finish();
                    }
                }

                // Runs in every case, even after finish() has been called above.
                onErrorDismissed();
            }
        });

        // Back cancels the dialog, and goes through the same OK handler.
        errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                btnOk.performClick();
            }
        });
        // Touches outside are ignored, so Back is the only way besides OK to close the dialog.
        errorDialog.setCanceledOnTouchOutside(false);

        try {
            // Any exception in this block, for example Color.parseColor rejecting a color string,
            // is swallowed and the remaining custom steps are skipped. The dialog still shows with
            // the layout's default look.
            if(AppState.appearance != null && AppState.appearance.IsCustom) {
                GradientDrawable shape = new GradientDrawable();
                // Eight radii as four x/y pairs for the top-left, top-right, bottom-right and
                // bottom-left corners: only the header's top corners are rounded, 12 px each.
                shape.setCornerRadii(new float[]{12, 12, 12, 12, 0, 0, 0, 0});
                shape.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                LinearLayout headerLayout = ((LinearLayout)errorDialog.findViewById(R.id.llHeader));
                headerLayout.setBackground(shape);

                // The logo bytes are decoded again on every call; a null LogoContent keeps the
                // logo from the layout.
                if(AppState.appearance.LogoContent != null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
                    ImageView logoView = ((ImageView)errorDialog.findViewById(R.id.imgLogo));
                    logoView.setImageDrawable(bitmapDrawable);
                }

                ((TextView)errorDialog.findViewById(R.id.textViewByValidatedID)).setVisibility(View.VISIBLE);
                ((TextView)errorDialog.findViewById(R.id.textViewByValidatedID)).setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
            }
        }
        catch (Exception e){

        }

        errorDialog.show();


    }

    /**
     * Built the same way as the error dialog, but with the info layout and no stored result; OK
     * and Back lead only to onInfoDismissed.
     */
    public void showInfoDialog(String message) {

        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
        }

        infoDialog = new Dialog(this);
        infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(R.layout.dialog_info_alert);
        infoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView alertTextView = (TextView)infoDialog.findViewById(R.id.AlertDialogText);
        alertTextView.setText(message);
        final Button btnOk = (Button)infoDialog.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();

                onInfoDismissed();
            }
        });

        infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                btnOk.performClick();
            }
        });
        infoDialog.setCanceledOnTouchOutside(false);

        try {
            if(AppState.appearance != null && AppState.appearance.IsCustom) {
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadii(new float[]{12, 12, 12, 12, 0, 0, 0, 0});
                shape.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                LinearLayout headerLayout = ((LinearLayout)infoDialog.findViewById(R.id.llHeader));
                headerLayout.setBackground(shape);

                if(AppState.appearance.LogoContent != null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
                    ImageView logoView = ((ImageView) infoDialog.findViewById(R.id.imgLogo));
                    logoView.setImageDrawable(bitmapDrawable);
                }
                ((TextView)infoDialog.findViewById(R.id.textViewByValidatedID)).setVisibility(View.VISIBLE);
                ((TextView)infoDialog.findViewById(R.id.textViewByValidatedID)).setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
            }
        }
        catch (Exception e){

        }

        infoDialog.show();

    }

    /**
     * Stores the result for the error dialog's OK handler, which acts on it only when
     * AppState.externalRequest is true.
     */
    public void showOperationResult(ErrorInfo pendingResult, boolean shouldFinishWithResult) {

        this.shouldFinishWithResult = shouldFinishWithResult;
        this.pendingResult = pendingResult;

        // pendingResult must be non-null, since its message is read here and its code later by the
        // OK handler.
        showErrorDialog(pendingResult.message);
    }

    public void startIntent(Intent i) {
        // For a request from another app, the activity starts for a result so that onActivityResult
        // can forward it up.
        if(AppState.externalRequest) {
            // Request code 1 is fixed; onActivityResult does not check it.
            startActivityForResult(i, 1);
        } else {
            startActivity(i);
        }
    }

}
