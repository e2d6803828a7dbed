/*
 * Builds the view used to capture or show a signature, chosen by the global
 * AppState.signatureMode, and gives it match-parent layout params for a LinearLayout parent.
 */
package app.signature;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.spensdk.SCanvasView;

import validatedid.android.vidsignerdroid.R;

import app.core.AppState;
import app.signature.render.InkSignatureView;

public class SignatureViewFactory {

    public static View create(Context context) {
        View signatureView = null;

        // Mode 0 shows a static demo signature image, mode 1 an SCanvasView, and mode 2 the
        // InkSignatureView that records input.
        switch (AppState.signatureMode) {
            case 0:
                signatureView = new ImageView(context);
                ((ImageView) signatureView).setImageDrawable(context.getResources().getDrawable(R.drawable.demo_signature));
                break;
            case 1:
                signatureView = new SCanvasView(context);
                break;
            case 2:
                signatureView = new InkSignatureView(context);
                break;
        }

        signatureView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return signatureView;
    }

}
