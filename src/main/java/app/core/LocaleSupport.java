package app.core;

import java.util.ArrayList;
import java.util.Arrays;

public class LocaleSupport {
	public final static ArrayList<String> supportedLanguages = new ArrayList<String>(Arrays.asList("ca","en", "es", "eu", "nl", "pl", "de", "iw", "fr", "it", "pt", "gl"));
	/**
	 * Not index-aligned with supportedLanguages from position 11 on, because fr_FR appears a
	 * second time before gl_ES.
	 */
	public final static ArrayList<String> supportedLocales = new ArrayList<String>(Arrays.asList("ca_ES", "en_US", "es_ES", "eu_ES", "nl_NL", "pl_PL", "de_DE", "iw_IL", "fr_FR", "it_IT", "pt_PT", "fr_FR", "gl_ES"));
	public static int timeoutSeconds = 30;
}
