/*
 * Lists the supported language codes, each with its full locale at the same index in the second
 * list, and sets a document display limit of 30.
 */
package app.core;

import java.util.ArrayList;
import java.util.Arrays;

public class LocaleSupport {
	public final static ArrayList<String> supportedLanguages = new ArrayList<String>(Arrays.asList("ca","en", "es", "eu", "nl", "pl", "de", "iw", "fr", "it", "pt", "gl"));
	/**
	 * Index-aligned with supportedLanguages.
	 */
	public final static ArrayList<String> supportedLocales = new ArrayList<String>(Arrays.asList("ca_ES", "en_US", "es_ES", "eu_ES", "nl_NL", "pl_PL", "de_DE", "iw_IL", "fr_FR", "it_IT", "pt_PT", "gl_ES"));
	public static int maxDocumentsShown = 30;
}
