/*
 * Collects an enrollment code and a description and starts device registration from either the
 * home screen or the signing screen. Each constructor sets one of the two activity fields and
 * leaves the other null, and later code branches on which one is set. The dialog moves through
 * three views: the form with its buttons, a progress view after Accept, and a final view.
 * showEnrolling and showEnrollmentComplete are public, so code outside the dialog can advance it.
 * Every dismissal notifies the host activity through onDataLoaded.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppState;
import app.task.DeviceRegisterTask;
import app.util.ScreenUtils;
import validatedid.android.activities.HomeActivity;
import validatedid.android.activities.SignDocDSActivity;
import validatedid.android.vidsignerdroid.R;

public class EnrollDeviceDialog extends Dialog implements View.OnClickListener {
	public HomeActivity homeActivity;
	public SignDocDSActivity signDocActivity;

	public Button cancelButton;
	public Button acceptButton;
	public Button finalButton;

	private LinearLayout buttonsLayout;
	private LinearLayout formLayout;
	private LinearLayout progressLayout;
	private LinearLayout finalLayout;

	private TextView headerText;

	private EditText enrollCodeEdit;
	private EditText descriptionEdit;

	private LinearLayout headerLayout;
	private ImageView logoImage;
	private TextView validatedByText;

	public EnrollDeviceDialog(HomeActivity activity) {
		super(activity);
		this.homeActivity = activity;
		this.signDocActivity = null;

		// Outside touches leave the dialog open.
		this.setCanceledOnTouchOutside(false);

	}

	public EnrollDeviceDialog(SignDocDSActivity activity) {
		super(activity);
		this.homeActivity = null;
		this.signDocActivity = activity;

		this.setCanceledOnTouchOutside(false);

	}

	private void applyCustomTheme() {
		// An exception, such as an unparseable colour string, stops theming at that step; views
		// not yet reached keep their layout defaults.
		try {
			if (AppState.appearance != null) {
				if (AppState.appearance.IsCustom) {
					GradientDrawable g = new GradientDrawable();
					// Rounds only the header's top-left and top-right corners by 12 px and leaves
					// the bottom corners square.
					g.setCornerRadii(new float[] { 12, 12, 12, 12, 0, 0, 0, 0 });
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

	/**
	 * Hides the form and buttons together, so Accept cannot be pressed again while registration
	 * runs.
	 */
	public void showEnrolling() {
		buttonsLayout.setVisibility(View.GONE);
		formLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		headerText.setText(R.string.enroll_dialog_text_enrolling);
	}

	public void showEnrollmentComplete() {
		// Only swaps the progress view for the final view; the form and buttons stay hidden only
		// because showEnrolling hid them, so this expects showEnrolling to have run first.
		progressLayout.setVisibility(View.GONE);
		finalLayout.setVisibility(View.VISIBLE);
		headerText.setText(R.string.enroll_dialog_text_end);
	}

	/**
	 * Restores the form view and clears both fields, so the same dialog instance can be shown
	 * again from a fresh state.
	 */
	public void showInitialState() {
		buttonsLayout.setVisibility(View.VISIBLE);
		formLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		finalLayout.setVisibility(View.GONE);

		headerText.setText(R.string.enroll_dialog_text);

		enrollCodeEdit.setText("");
		descriptionEdit.setText("");
	}

	@Override
	public void dismiss() {
		// Runs on every close path, including Cancel and the final button, so the host reloads its
		// data even when nothing was enrolled.
		super.dismiss();

		if (homeActivity != null)
			homeActivity.onDataLoaded();

		if (signDocActivity != null)
			signDocActivity.onDataLoaded();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.buttonEnrollDialogFinal:
			// The form is reset after dismissing, so the next show starts empty; Cancel does no
			// reset, so text typed before cancelling stays.
			dismiss();
			showInitialState();
			break;
		case R.id.buttonEnrollDialogCancel:
			dismiss();
			break;
		case R.id.buttonEnrollDialogAccept:
			// Only the description is required; the enrollment code is sent as typed, even when
			// empty.
			if (descriptionEdit.getText().toString() == null || descriptionEdit.getText().toString().trim().length() == 0) {
				Toast.makeText(getContext(), R.string.error_doc_description_empty, Toast.LENGTH_LONG).show();
			} else {
				showEnrolling();

				// false is passed to DeviceRegisterTask with the home activity, and true with the
				// signing activity; only one of the two branches runs because only one field is
				// set.
				if (homeActivity != null)
					new DeviceRegisterTask(enrollCodeEdit.getText().toString(), descriptionEdit.getText().toString(), false).execute(homeActivity);
				if (signDocActivity != null)
					new DeviceRegisterTask(enrollCodeEdit.getText().toString(), descriptionEdit.getText().toString(), true).execute(signDocActivity);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Phones get the mobile layout and tablets the other; both layouts must define every id
		// looked up below, or the listener setup throws.
		if (!ScreenUtils.isTablet(getContext().getApplicationContext())) {
			this.setContentView(R.layout.dialog_enroll_device_mobile);
		} else {
			this.setContentView(R.layout.dialog_enroll_device);
		}

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		headerLayout = (LinearLayout) this.findViewById(R.id.llHeader);
		logoImage = (ImageView) this.findViewById(R.id.imgLogo);

		cancelButton = (Button) this.findViewById(R.id.buttonEnrollDialogCancel);
		acceptButton = (Button) this.findViewById(R.id.buttonEnrollDialogAccept);
		finalButton = (Button) this.findViewById(R.id.buttonEnrollDialogFinal);

		cancelButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		finalButton.setOnClickListener(this);

		buttonsLayout = (LinearLayout) this.findViewById(R.id.EnrollDialogButtonsLayout);
		progressLayout = (LinearLayout) this.findViewById(R.id.EnrollDialogProgressCircleLayout);
		formLayout = (LinearLayout) this.findViewById(R.id.EnrollFormTextLayout);
		finalLayout = (LinearLayout) this.findViewById(R.id.EnrollDialogFinalButtonLayout);

		headerText = (TextView) this.findViewById(R.id.EnrollDialogHeaderText);

		enrollCodeEdit = (EditText) this.findViewById(R.id.EnrollCodeEditText);
		descriptionEdit = (EditText) this.findViewById(R.id.DescriptionEditText);

		validatedByText = (TextView) this.findViewById(R.id.textViewByValidatedID);

		// Called after all views are found, because it reads the header, logo and text views.
		applyCustomTheme();
	}

}
