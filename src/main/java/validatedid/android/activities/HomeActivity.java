/*
 * Drives the start screen: it checks device enrolment, shows the device name and an optional user
 * id field, and runs a signature operation either when the user taps or on its own when the
 * launching intent carries a request. runOperation hands the intent to IntentParser and starts
 * SubscriptionLoadTask; applySubscription then goes through the location permission request when
 * geolocation is on, and startOperation either opens another activity or starts a search or load
 * task. The searching flag is set by showSearching and cleared by the reset, press and error
 * paths, and it blocks taps, settings and back while work runs. onActivityResult and onBackPressed
 * set a result code and message for the caller and then finish.
 */
package validatedid.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import app.core.AppState;
import app.exception.ErrorInfo;
import app.exception.ServiceException;
import app.task.DeviceInfoLoadTask;
import app.task.HomeLoadTask;
import app.task.LocalEnrollTask;
import app.task.LogoLoadTask;
import app.task.SignatureSearchTask;
import app.task.SubscriptionLoadTask;
import app.util.IntentParser;
import app.util.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import validatedid.android.DTOs.SubscriptionConfigurationDTO;
import validatedid.android.customViews.EnrollDeviceDialog;
import validatedid.android.vidsignerdroid.R;

public class HomeActivity extends BaseActivity {

    /**
     * Public views and the dialog are left open so that the tasks given this activity can update
     * them.
     */
    public LinearLayout mainLayout;
    public TextView statusText;
    public ProgressBar progressBar;
    public EnrollDeviceDialog dialog;
    public TextView deviceNameText;
    public TextView deviceDescriptionText;
    public EditText userIdInput;

    private LinearLayout headerLayout;
    private ImageView logoImage;
    private ImageView homeImage;
    private TextView byValidatedIdText;

    /**
     * True while enrolment is being checked; getStatusText uses it to choose the search icon and
     * the checking text.
     */
    public boolean checkingEnroll;

    /**
     * Set in onCreate when the launching intent carries any request, so the operation starts
     * without a tap.
     */
    private boolean autoStart;
    /**
     * True from showSearching until a reset, press or error path clears it; taps, settings and
     * back do nothing while it is set.
     */
    private boolean searching;
    /**
     * Lets the next onResume keep the searching look after an automatic start, and then clears
     * itself.
     */
    private boolean skipNextResume;
    private boolean localDocumentRequest;
    /**
     * Set only for a local document request on a device older than Lollipop, so that dismissing
     * the info dialog closes the screen.
     */
    private boolean finishPending;
    /**
     * Set after the location permission is granted, so that the onResume which follows the system
     * dialog skips its reset branch.
     */
    private boolean permissionRequested = false;

    /**
     * Besides returning the text, this sets the home image to match it, so each caller also
     * updates the icon.
     */
    private String getStatusText() {
        String result;
        if (checkingEnroll) {
            ((ImageView)findViewById(R.id.imgHome)).setImageDrawable(getResources().getDrawable(R.drawable.icon_search_document));
            result = getResources().getString(R.string.home_checkingenroll);
        } else {
            ((ImageView)findViewById(R.id.imgHome)).setImageDrawable(getResources().getDrawable(R.drawable.icon_touch));
            result = getResources().getString(R.string.home_presstext);
        }
        return result;
    }

    /**
     * Puts the screen back to the tap prompt: no spinner, searching cleared, text and icon chosen
     * by getStatusText.
     */
    private void resetToIdle() {
        searching = false;
        progressBar.setVisibility(View.INVISIBLE);
        statusText.setText(getStatusText());
    }

    private void bindViews() {
        mainLayout = findViewById(R.id.mainLayout);
        headerLayout = findViewById(R.id.llHeader);
        progressBar = findViewById(R.id.progressCircle);
        statusText = findViewById(R.id.textViewHome);
        homeImage = findViewById(R.id.imgHome);
        logoImage = findViewById(R.id.imgLogo);

        progressBar.setVisibility(View.INVISIBLE);
        statusText.setText(getStatusText());
        deviceNameText = findViewById(R.id.textViewDeviceNameValue);
        deviceDescriptionText = findViewById(R.id.textViewDeviceDescriptionValue);
        byValidatedIdText = findViewById(R.id.textViewByValidatedID);

        // Runs after all the views are bound, because applyAppearance writes to the header, the
        // home image and the logo.
        applyAppearance();
    }

    private void applyAppearance() {
        try {
            String env = PreferencesHelper.getEnvironment(this);
            // envChange is true only when an appearance was already loaded and its env does not
            // pass this != check against the current environment string.
            boolean envChange = AppState.appearance != null && AppState.appearance.env != env;
            // The shared appearance is replaced before the check below, so any other screen that
            // reads AppState.appearance sees the newly loaded one.
            AppState.appearance = PreferencesHelper.getAppearance(this, env);
            if (AppState.appearance != null && (AppState.appearance.IsCustom || envChange))
            {
                headerLayout.setBackgroundColor(Color.parseColor(AppState.appearance.PrimaryColor));
                homeImage.setColorFilter(Color.parseColor(AppState.appearance.SecondaryColor));
                if (AppState.appearance.LogoContent != null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
                    BitmapDrawable dr = new BitmapDrawable(getResources(), bmp);
                    logoImage.setImageDrawable(dr);
                }
                // The credit text is coloured and shown only for a custom appearance, not for a
                // change of environment alone.
                if (AppState.appearance.IsCustom)
                {
                    byValidatedIdText.setTextColor(Color.parseColor(AppState.appearance.PrimaryTextColor));
                    byValidatedIdText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception el) {}
    }

    private void checkLocationPermission()
    {
        // Below Android 6 the permissions are granted at install time, so the operation starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Request code 101 is the one matched in onRequestPermissionsResult; the return
                // leaves startOperation to that callback.
                requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 101);
                return;
            }
        }
        startOperation();
    }

    private void showSearching()
    {
        searching = true;
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(getResources().getString(R.string.home_searchingstext));
        ((ImageView)findViewById(R.id.imgHome)).setImageDrawable(getResources().getDrawable(R.drawable.icon_search_document));
    }

    private void startOperation()
    {
        String operation = AppState.signatureType;
        // Either of these two signature types is handed to SignDocDSActivity; every other type
        // runs a task on this screen.
        if ("VID_DOCUSIGN_DOCUMENT".equals(operation) || "VID_DOCUSIGNQUALIFIED_DOCUMENT".equals(operation))
        {
            Intent intent = new Intent(HomeActivity.this, SignDocDSActivity.class);
            startIntent(intent);
        }
        else {
            onLoadingChanged(false);
            // The main layout stops taking clicks while the task runs.
            mainLayout.setClickable(false);

            // Offline mode and local document mode both load on the device through HomeLoadTask;
            // otherwise SignatureSearchTask is used.
            if (PreferencesHelper.isOfflineMode(this) || AppState.localDocumentMode) {
                new HomeLoadTask().execute(this);
            } else {
                new SignatureSearchTask().execute(this);
            }
        }
    }

    public void handleError(ErrorInfo error)
    {
        // Enrolment checking ends on an error, so later status text shows the tap prompt and not
        // the checking text.
        checkingEnroll = false;
        showOperationResult(error, true);
    }

    @Override
    public void onInfoDismissed()
    {
        if (finishPending)
        {
            finish();
        }
    }

    /**
     * Ends the enrolment check and starts the device info and logo tasks. With autoStart the
     * status text is left alone so the searching text stays.
     */
    public void refreshStatus()
    {
        checkingEnroll = false;
        if (!autoStart)
        {
            statusText.setText(getStatusText());
        }
        new DeviceInfoLoadTask().execute(this);
        new LogoLoadTask().execute(this);
    }

    public void checkLollipopAndStart()
    {
        applyAppearance();

        if (autoStart)
        {
            // Local document requests need Lollipop (API 21) or later; on older devices an info
            // dialog is shown and the screen closes when it is dismissed.
            if (localDocumentRequest && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                finishPending = true;
                showInfoDialog(getResources().getString(R.string.info_lollipop));
            } else {
                // The stale error message is cleared so onActivityResult does not report it, and
                // skipNextResume keeps the next onResume from resetting the searching look.
                AppState.errorMessage = "";
                skipNextResume = true;
                // Null type and asset codes leave IntentParser to work from the intent alone.
                runOperation(null, null);
            }
        }
    }

    public void showPressDialog()
    {
        searching = false;
        progressBar.setVisibility(View.INVISIBLE);
        statusText.setText(getResources().getString(R.string.home_presstext));
        ((ImageView)findViewById(R.id.imgHome)).setImageDrawable(getResources().getDrawable(R.drawable.icon_touch));

        dialog = new EnrollDeviceDialog(this);
        dialog.show();
    }

    /**
     * A tap on the main area runs the device signature search. While searching it does nothing,
     * and it always reports the touch as handled.
     */
    public boolean onTouch(View v)
    {
        if (!searching)
        {
            if (userIdInput != null)
            {
                // The user id is cleared so a device search does not keep a value typed for a user
                // search.
                userIdInput.setText("");
            }
            runOperation("VID_SIGNATURES_DEVICE", null);
        }
        return true;
    }

    public boolean loadUserSignatures(View v)
    {
        if (PreferencesHelper.isShowUserSignatures(this))
        {
            // The trimmed-free text must be non-empty; for example "1234" becomes the single asset
            // code ["1234"] for the user signature search.
            if (userIdInput != null && userIdInput.getText() != null && !"".equals(userIdInput.getText().toString()))
            {
                ArrayList<String> values = new ArrayList<>();
                values.add(userIdInput.getText().toString());

                runOperation("VID_SIGNATURES_USER", values);
            } else
            {
                // Error code -1 with closeOnDismiss false keeps the screen open so the user can
                // enter an id.
                ErrorInfo error = new ErrorInfo(-1, getResources().getString(R.string.error_home_userid_empty));
                showOperationResult(error, false);
            }
        }
        return true;
    }

    @Override
    public boolean openSettings(View v)
    {
        // Settings cannot be opened while an operation is running.
        if (!searching)
        {
            super.openSettings(v);
        }
        return true;
    }

    @Override
    public void onErrorDismissed()
    {
        // After an error is dismissed the screen goes back to the tap prompt and icon, and taps
        // are accepted again.
        statusText.setText(getResources().getString(R.string.home_presstext));
        ((ImageView)findViewById(R.id.imgHome)).setImageDrawable(getResources().getDrawable(R.drawable.icon_touch));
        searching = false;
    }

    private void runOperation(String operationType, List<String> assetCodes)
    {
        try
        {
            Intent intent = getIntent();
            // IntentParser reads the launching intent together with the given type and codes; a
            // ServiceException stops the operation before any task starts.
            IntentParser.handleIntent(intent, this, operationType, assetCodes);
        } catch (ServiceException e) {
            // On failure the screen is reset before the error is shown, and closeOnDismiss is
            // true.
            resetToIdle();
            showOperationResult(e.getError(), true);
            return;
        }

        showSearching();
        new SubscriptionLoadTask().execute(this);
    }

    /**
     * When the subscription asks for geolocation, the location permission has to be settled before
     * startOperation; otherwise the operation starts at once.
     */
    public void applySubscription(SubscriptionConfigurationDTO subConfig)
    {
        if (subConfig.Geolocation)
        {
            checkLocationPermission();
        } else {
            startOperation();
        }
    }

    @Override
    public void showOperationResult(ErrorInfo error, boolean closeOnDismiss)
    {
        // Cleared before the base class shows the result, so back and taps work again once the
        // result is on screen.
        searching = false;
        super.showOperationResult(error, closeOnDismiss);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // 101 is the request code used in checkLocationPermission.
        if (requestCode == 101)
        {
            // Fine or coarse location, the two entries requested, is enough. An empty array, from
            // an interrupted request, counts as a denial.
            if (grantResults.length > 0 &&
                (grantResults[0] == PackageManager.PERMISSION_GRANTED ||
                 grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))
            {
                // Marks that the system dialog is what triggers the coming onResume, so the
                // running operation is not reset there.
                permissionRequested = true;
                startOperation();
            } else {
                resetToIdle();
                // For a request from another app a denial ends the activity with result code 110.
                if (AppState.externalRequest)
                {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("VID_OPERATION_RESULT_MESSAGE", "Location permission denied");
                    // The result code 110 goes back with the denial message.
                    setResult(110, resultIntent);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Cleared at start; the flag is read again in onResume and in the permission denial path.
        AppState.externalRequest = false;
        Intent intent = getIntent();
        // Both flags come from the launching intent and fix, for the life of this activity,
        // whether it starts on its own and whether the Lollipop check applies.
        autoStart = IntentParser.hasAnyRequest(intent);
        localDocumentRequest = IntentParser.hasLocalDocumentExtra(intent);

        // Update the security provider if needed
        try {
            // The provider is installed before any task starts. A repairable Play services error
            // shows the system dialog, and a missing Play services is ignored so the screen still
            // opens.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException err) {
            GooglePlayServicesUtil.showErrorDialogFragment(err.getConnectionStatusCode(), this, 0);
        } catch (GooglePlayServicesNotAvailableException err) {
        }
        // checkingEnroll is set before LocalEnrollTask starts and before bindViews, so the first
        // status text is the checking text.
        checkingEnroll = true;
        new LocalEnrollTask().execute(this);

        bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.configuration_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Only the settings item opens anything, yet every selection is reported as handled.
        if (id == R.id.menu_settings) {
            Intent prefs = new Intent(this, ViDCapturePreferencesActivity.class);
            startActivity(prefs);
        }
        return true;
    }

    @Override
    public void onResume()
    {
        // The full refresh runs on every resume except the one right after the location permission
        // dialog; that one only clears the flag.
        if (!permissionRequested)
        {
            // Returning while serving another app's request closes the screen, though the rest of the
            // method still runs.
            if (AppState.externalRequest)
            {
                AppState.externalRequest = false;
                // finish does not return early, so the views below are still updated for a screen
                // that is closing.
                finish();
            }
            super.onResume();
            onDataLoaded();

            // A normal resume resets to idle. After an automatic start, skipNextResume is used up
            // here so the searching look stays.
            if (!skipNextResume)
            {
                progressBar.setVisibility(View.INVISIBLE);
                statusText.setText(getStatusText());
                searching = false;
            } else {
                skipNextResume = false;
            }

            if (PreferencesHelper.isShowDeviceName(this))
            {
                deviceNameText.setText(PreferencesHelper.getDeviceName(this));
                deviceDescriptionText.setText(PreferencesHelper.getDeviceDescription(this));
                ((LinearLayout)findViewById(R.id.lnDeviceName)).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout)findViewById(R.id.lnDeviceName)).setVisibility(View.INVISIBLE);
            }

            // The user id field exists only while the setting is on; userIdInput is set to null
            // otherwise, and onTouch and loadUserSignatures check for that.
            if (PreferencesHelper.isShowUserSignatures(this))
            {
                ((LinearLayout)findViewById(R.id.panelUserId)).setVisibility(View.VISIBLE);
                userIdInput = findViewById(R.id.txtUserId);
                deviceNameText.setGravity(Gravity.CENTER);
                deviceDescriptionText.setGravity(Gravity.CENTER);
                userIdInput.setHint(getResources().getString(R.string.home_userid_hint));
            } else {
                ((LinearLayout)findViewById(R.id.panelUserId)).setVisibility(View.INVISIBLE);
                userIdInput = null;
                deviceNameText.setGravity(Gravity.CENTER_HORIZONTAL);
                deviceDescriptionText.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            // With autoStart the searching look is always shown again, even after the reset above.
            if (autoStart)
            {
                showSearching();
            }
        } else {
            super.onResume();
            permissionRequested = false;
        }
        // The appearance is applied again on every resume, so changes made in settings appear when
        // the user returns.
        applyAppearance();
    }

    /**
     * The result from any child activity ends this screen: the branches below choose the result
     * code and message, and finish always follows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Local document mode has priority: it is turned off and its guid cleared before the
        // result for the caller is built.
        if (AppState.localDocumentMode)
        {
            AppState.localDocumentMode = false;
            AppState.localDocumentGuid = "";
            Intent resultIntent = new Intent();
            resultIntent.putExtra("VID_OPERATION_RESULT_MESSAGE", AppState.errorMessage);
            resultIntent.putExtra("VID_LOCAL_DOCUMENT_GUI", AppState.savedDocumentGuid);
            // The result code is taken from AppState.localDocumentResult, and the saved document id
            // travels with it.
            setResult(AppState.localDocumentResult, resultIntent);
        } else if (AppState.errorMessage != null && AppState.errorMessage != "")
        {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("VID_OPERATION_RESULT_MESSAGE", AppState.errorMessage);
            setResult(100, resultIntent);
        } else if (data == null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("VID_OPERATION_RESULT_MESSAGE", getResources().getString(R.string.error_user_aborted));
            setResult(106, resultIntent);
        } else {
            // Otherwise the child's own code and data are passed on unchanged.
            setResult(resultCode, data);
        }
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Back is ignored while searching; otherwise it reports a user abort with code 106 and
        // closes.
        if (!searching)
        {
            Intent intent = new Intent();
            intent.putExtra("VID_OPERATION_RESULT_MESSAGE", getResources().getString(R.string.error_user_aborted));
            setResult(106, intent);
            finish();
        }
    }
}
