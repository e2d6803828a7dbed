/*
 * Reads and writes the app's settings in the default SharedPreferences, mostly under keys taken
 * from string resources. The environment setting drives several others: getEnvironment maps the
 * stored value to "PRODUCTION" or "PREPRODUCTION", and device name, description and appearance
 * each have separate pre-production and production keys chosen from that token. Getters supply a
 * default when a key is missing, and every setter writes synchronously with commit. Appearance is
 * stored as Base64-encoded JSON through Gson, and AppState builds a fresh one when none can be
 * read.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;

import app.core.AppState;
import app.core.LocaleSupport;
import validatedid.android.DTOs.AppearanceDTO;
import validatedid.android.DTOs.DeviceInfoDTO.AzureRegion;
import validatedid.android.vidsignerdroid.R;

public class PreferencesHelper {

	/**
	 * A missing key defaults to the production resource value; any stored value other than that
	 * one maps to "PREPRODUCTION".
	 */
	public static String getEnvironment(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			
		String storedEnv = sharedPref.getString(context.getResources().getString(R.string.prefEnvironment), context.getResources().getString(R.string.EnvironmentPRO) );
		if (storedEnv.equals(context.getResources().getString(R.string.EnvironmentPRO))) {
			return "PRODUCTION";
		} else { 
			return "PREPRODUCTION";
		}
	
	}
	
	/**
	 * Returns the empty string when no language has been stored.
	 */
	public static String getLanguage(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString (R.string.prefLanguage), "");		
	}
	
	/**
	 * Same test as getEnvironment, but returns a localized menu label instead of the fixed token.
	 */
	public static String getEnvironmentName(Activity activity) {			 
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			
		String storedEnv = sharedPref.getString(activity.getString(R.string.prefEnvironment), activity.getString(R.string.EnvironmentPRO) );
		if (storedEnv.equals(activity.getString(R.string.EnvironmentPRO))) {
			return activity.getString( R.string.conf_menu_env_pro );
		} else { 
			return activity.getString( R.string.conf_menu_env_pre );
		}		
	}
	
	/**
	 * Uses the literal key "deviceidvalue" rather than a resource string; setDeviceId writes the
	 * same key.
	 */
	public static String getDeviceId(Activity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString("deviceidvalue","");		 
	}
	
	public static AzureRegion getDeviceRegion(Activity activity) {
		// A missing key defaults to EU; a stored string that matches none of EU, UK or ANY gives
		// UNKNOWN, which is also what setDeviceRegion stores for an index outside 0 to 2.
		String region = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString(activity.getString(R.string.deviceRegion), AzureRegion.EU.toString());
		if (region.equals(AzureRegion.EU.toString())) return AzureRegion.EU; 
			else if (region.equals(AzureRegion.UK.toString())) return AzureRegion.UK; 
			else if (region.equals(AzureRegion.ANY.toString())) return AzureRegion.ANY; 
		return AzureRegion.UNKNOWN;		
	}
	
	public static String getEnvironment(Activity activity) {
		return getEnvironment(activity.getApplicationContext());
	}
	
	/**
	 * The value is stored as a string and clamped on read: 0 becomes 1, and anything above
	 * LocaleSupport.maxDocumentsShown is capped to it. Negative numbers pass through unchanged. With
	 * a cap of 20, a stored "35" returns 20.
	 */
	public static int getMaxNumDocumentsShow(Activity activity) {
		// The default is the cap itself, so a missing key returns LocaleSupport.maxDocumentsShown.
		String storedValue = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString(activity.getString(R.string.prefMaxNumDocumentShow), String.valueOf(LocaleSupport.maxDocumentsShown) );
		int num = -1;
		try {
			num = Integer.parseInt(storedValue);
			if (num==0) num = 1;
			if (num>LocaleSupport.maxDocumentsShown) num = LocaleSupport.maxDocumentsShown;
			// The clamped value is written back, so the stored string always holds the last value
			// returned from a successful parse.
			setMaxNumDocumentsShow(activity, num);
		}catch(Exception e) {
			// A non-numeric stored value returns the cap and leaves the stored string as it was,
			// because the write-back above is skipped.
			num = LocaleSupport.maxDocumentsShown;
		}
		return num;	
	}
	
	public static boolean isOfflineMode(Activity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean(activity.getString(R.string.prefOfflineMode), false);		
	}
	public static String getDocumentListOrderName(Activity activity) {
		// Only the A value maps to its own label; every other stored value shows the C label.
		String order =PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString(activity.getString(R.string.prefOrderDocumentList), activity.getString(R.string.orderDocumentListAValue) );
		if(order.equals(activity.getString(R.string.orderDocumentListAValue))) {
			return activity.getString(R.string.orderDocumentListA);
		}else {
			return activity.getString(R.string.orderDocumentListC);
		}
	}
	/**
	 * Returns the raw stored value, with the same default as getDocumentListOrderName.
	 */
	public static String getDocumentListOrder(Activity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString(activity.getString(R.string.prefOrderDocumentList), activity.getString(R.string.orderDocumentListAValue) );
	}
	public static boolean isPostFragmented(Activity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean(activity.getString(R.string.prefPostFragmented), false);		
	}
	public static boolean isShowDeviceName(Activity activity){
		return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean(activity.getString(R.string.prefShowDeviceName), false);
	}

	/**
	 * Unlike the other display flags here, snapshots are shown when the key is unset.
	 */
	public static boolean isShowSnapshots(Activity activity){
		return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean(activity.getString(R.string.prefShowSnapshots), true);
	}
	public static boolean isShowUserSignatures(Activity activity){
		return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean(activity.getString(R.string.prefShowUserSignatures), false);
	}
	public static String getFilterTag(Activity activity){
		// Trimmed on read, so "  tag " comes back as "tag"; setFilterTag stores its argument
		// untrimmed.
		return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString(activity.getString(R.string.prefFilterTag), "").trim();
	}

	public static void setDeviceName(Activity activity, String deviceName, String environment) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		// The pre-production key is used when environment is the "PREPRODUCTION" token from
		// getEnvironment, otherwise the production key, so each environment keeps its own device
		// name.
		String keyName = environment == "PREPRODUCTION"
				? activity.getString(R.string.deviceNamePreKey)
				: activity.getString(R.string.deviceNameProKey);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(keyName, deviceName);
		editor.commit();
	}

	public static void setFilterTag(Activity activity, String filter){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(activity.getString(R.string.prefFilterTag), filter);
		editor.commit();
	}
	public static void setDeviceDescription(Activity activity, String deviceDescription, String environment) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());		
		String keyName = environment == "PREPRODUCTION"
				? activity.getString(R.string.deviceDescriptionPreKey)
				: activity.getString(R.string.deviceDescriptionProKey);

		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(keyName, deviceDescription);
	    editor.commit();
	}
	
	public static void setEnvironment(Activity activity, String environment) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		String keyName = activity.getString(R.string.prefEnvironment);
		String environmentKey = activity.getString(R.string.EnvironmentPRO);
		// Only "PRE", in any letter case, selects pre-production; any other input, including
		// getEnvironment's "PREPRODUCTION", stores the production value.
		if (environment.equalsIgnoreCase("PRE"))
			environmentKey = activity.getString(R.string.EnvironmentPRE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(keyName, environmentKey);
	    editor.commit();
	}
	
	public static boolean isStorageEnabled(Context ctx) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPref.getBoolean(ctx.getResources().getString(R.string.prefeStorage), false);
	}
	
	public static String getDeviceName(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		// The key follows the current environment setting, so after switching environment the
		// other environment's stored name is read; both keys share the same default resource.
		String keyName = getEnvironment(activity) == "PREPRODUCTION"
				? activity.getString(R.string.deviceNamePreKey)
				: activity.getString(R.string.deviceNameProKey);
		return sharedPref.getString(keyName, activity.getString( R.string.deviceNameDefault ));
	}

	public static String getDeviceName(Activity activity, String environment) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		String keyName = environment == "PREPRODUCTION"
				? activity.getString(R.string.deviceNamePreKey)
				: activity.getString(R.string.deviceNameProKey);
		return sharedPref.getString(keyName, activity.getString( R.string.deviceNameDefault ));
	}
	
	public static void setDeviceId(Activity activity, String installId){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());		
		String keyName = "deviceidvalue";
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(keyName, installId);
		editor.commit();
	}	

	public static String getDeviceDescription(Activity activity) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		String keyName;
		// The description falls back to the device name default resource, the same default
		// getDeviceName uses.
		if (getEnvironment(activity) == "PREPRODUCTION" )
			keyName = activity.getString(R.string.deviceDescriptionPreKey);
		else
			keyName = activity.getString(R.string.deviceDescriptionProKey);							
		return sharedPref.getString(keyName, activity.getString( R.string.deviceNameDefault ));
	}
	
	public static boolean isSignWithoutPen(Context ctx) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
		return sharedPref.getBoolean(ctx.getResources().getString(R.string.prefeSignWithoutPen), false);
	}	
	
	public static void setMaxNumDocumentsShow(Activity activity, int number){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		// Stored as a string, matching getMaxNumDocumentsShow, which reads a string and parses it.
		editor.putString(activity.getString(R.string.prefMaxNumDocumentShow), String.valueOf(number));
		editor.commit();
		
	}
	public static void setDeviceRegion(Activity activity, int regionValue){		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		SharedPreferences.Editor editor = sharedPref.edit();
				
		// Index 0, 1 and 2 store EU, UK and ANY; any other value, such as -1 or 3, stores UNKNOWN.
		switch(regionValue) {
			case 0: editor.putString(activity.getString(R.string.deviceRegion), AzureRegion.EU.toString()); break;
			case 1: editor.putString(activity.getString(R.string.deviceRegion), AzureRegion.UK.toString()); break;
			case 2: editor.putString(activity.getString(R.string.deviceRegion), AzureRegion.ANY.toString()); break;
			default: editor.putString(activity.getString(R.string.deviceRegion), AzureRegion.UNKNOWN.toString()); break;
		}
		
		editor.commit();
		
	}	
	
	public static void setLanguage(Context context, String language) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String keyName = context.getString(R.string.prefLanguage);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(keyName, language);
	    editor.commit();
	}

	
	public static void disableStorage(Activity activity, boolean storageOn){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		// Stores false whatever storageOn holds, so isStorageEnabled reads false afterwards.
		editor.putBoolean(activity.getString(R.string.prefeStorage), false);
		editor.commit();
		
	}
	
	public static AppearanceDTO getAppearance(Context ctx, String environment) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);

		// Keys are literal strings per environment, not resources; setAppearance writes the same
		// two keys.
		String strAppearance = sharedPref.getString(
				environment == "PREPRODUCTION" ? "prefAppearancePre" : "prefAppearancePro",
				"");
		if (strAppearance != "")
		{
			Gson gson = new Gson();
			// Reverses setAppearance, decoding Base64 without line wraps and then Gson JSON into
			// AppearanceDTO; malformed data of either kind falls back to a fresh appearance from
			// AppState.
			try {
				return gson.fromJson(new String(Base64.decode(strAppearance, Base64.NO_WRAP)), AppearanceDTO.class);
			} catch (Exception e) {
				return AppState.createAppearance(ctx, environment);
			}
		}else{
			return AppState.createAppearance(ctx, environment);
		}
	}

	public static void setAppearance(Activity activity, AppearanceDTO dto, String environment ) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		String keyName = environment == "PREPRODUCTION"
				? "prefAppearancePre"
				: "prefAppearancePro";
		Gson gson = new Gson();
		// If toJson or the encoding fails, this empty value is what gets committed.
		String encodedAppearance = "";
		try {
			encodedAppearance = gson.toJson(dto);
			// getBytes here and new String in getAppearance both use the platform default charset,
			// so the round trip uses the same encoding on both sides.
			encodedAppearance = Base64.encodeToString(encodedAppearance.getBytes(), Base64.NO_WRAP);
		}catch(Exception e) {				
		}
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(keyName, encodedAppearance);
		editor.commit();
	}
}
