/*
 * Displays a non-cancellable progress dialog while offline signatures are refreshed, with a status
 * line that the caller rewrites through updateProgress. When the dialog is first shown, onCreate
 * binds the status text and header views, then applies the AppState custom appearance.
 * updateProgress writes into the status text that onCreate bound, so it may only be called after
 * show() has created the dialog.
 */
package validatedid.android.customViews;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppState;
import validatedid.android.vidsignerdroid.R;

public class OfflineRefreshDialog extends Dialog {
    private LinearLayout headerLayout;
    private ImageView logoView;
    private Activity activity;
    private TextView poweredByView;
    public TextView statusText;

    public OfflineRefreshDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    /**
     * A command of 0 selects the downloading message and any other value the uploading one. The
     * counters are appended as given, so command 1 with current 3 and total 10 gives the uploading
     * text followed by " (3/10)". No range check is made on current or total.
     */
    public void updateProgress(int command, int current, int total){
        String msg;
        if(0 == command)
            msg = activity.getApplicationContext().getString(R.string.refreshsignatureoffline_dialog_downloading);
        else
            msg = activity.getApplicationContext().getString(R.string.refreshsignatureoffline_dialog_uploading);
        msg+=" (" + current + "/" + total + ")";
        statusText.setText(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_offlinerefresh_alert);
        // Bind Header Elements
        this.headerLayout = (LinearLayout) findViewById(R.id.llHeader);
        this.logoView = (ImageView) findViewById(R.id.imgLogo);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // statusText is public so callers can reach it, but it is null until this line runs.
        statusText = (TextView) findViewById(R.id.RefreshOfflineDialogText);
        poweredByView = (TextView) findViewById(R.id.textViewByValidatedID);


        applyCustomStyle();
    }

    private void applyCustomStyle() {
        try {
            if (AppState.appearance != null && AppState.appearance.IsCustom) {
                GradientDrawable shape = new GradientDrawable();
                // Radius pairs run top-left, top-right, bottom-right, bottom-left, so only the top
                // corners are rounded by 12 pixels.
                shape.setCornerRadii(new float[]{12, 12, 12, 12, 0, 0, 0, 0});
                shape.setColor(Color.parseColor(AppState.appearance.SecondaryColor));
                headerLayout.setBackground(shape);

                // Load Logo
                if (AppState.appearance.LogoContent != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                    Drawable d = new BitmapDrawable(this.activity.getResources(), bitmap);
                    logoView.setImageDrawable(d);
                }

                // If either parseColor above throws, the catch swallows it, this line is skipped
                // and the footer keeps its layout defaults.
                this.poweredByView.setTextColor(Color.parseColor(AppState.appearance.SecondaryTextColor));
                this.poweredByView.setVisibility(View.VISIBLE);
            }
        }catch(Exception ex){}
    }
}
