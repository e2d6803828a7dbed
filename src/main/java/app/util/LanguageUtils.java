/*
 * Language codes are checked against LocaleSupport.supportedLanguages and turned into locales from
 * the parallel list supportedLocales. applyLocale and setDefaultLanguage both end in setLanguage,
 * which sets the JVM default locale and updates the context's resources; getCurrentLanguage reads
 * those resources back.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.core.LocaleSupport;

/**
 * Applies the signer's, the stored or the default language to the resources.
 */
public class LanguageUtils {

	private static final String FALLBACK_LANGUAGE = "en";

	public static boolean isValidLanguage(String language) {
		return language != null && LocaleSupport.supportedLanguages.contains(language);
	}

	/**
	 * Maps the language to its locale in LocaleSupport.supportedLocales and applies it.
	 */
	public static void setLanguage(String language, Context context) {
		// Precondition: the language must be in supportedLanguages, because indexOf gives -1
		// otherwise and get(-1) throws. The matching locale entry must have a language part and a
		// country part around an underscore, as in xx_YY, or parts[1] throws.
		String[] parts = LocaleSupport.supportedLocales.get(LocaleSupport.supportedLanguages.indexOf(language)).split("_");
		Locale locale = new Locale(parts[0], parts[1]);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	public static void setDefaultLanguage(Context context) {
		setLanguage(getDefaultLanguage(context), context);
	}

	/**
	 * Applies the stored language preference, or the default language when none is stored.
	 */
	public static void applyLocale(Context context) {
		String language = PreferencesHelper.getLanguage(context);
		if (isValidLanguage(language)) {
			setLanguage(language, context);
		} else {
			setDefaultLanguage(context);
		}
	}

	/**
	 * The stored language preference, else the device language if supported, else English.
	 */
	public static String getDefaultLanguage(Context context) {
		String language = PreferencesHelper.getLanguage(context);
		if (isValidLanguage(language)) {
			return language;
		}
		// Resources.getSystem() gives the device configuration, which is not affected by any
		// locale set on the app's own resources.
		language = Resources.getSystem().getConfiguration().locale.getLanguage();
		return isValidLanguage(language) ? language : FALLBACK_LANGUAGE;
	}

	public static String getCurrentLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}
}
