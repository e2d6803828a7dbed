/*
 * Holds the app's process-wide state in public static fields: OAuth request parameters and tokens,
 * flags for the signing and preview flow, the documents, pages and signatures in progress, the run
 * settings and appearance, and the result owed to an app that handed over a local document. Any
 * code may read or write these fields directly, and nothing here synchronizes access. It also
 * hands out descending view ids, builds the public Documents folder path and creates the default
 * appearance.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import validatedid.android.DTOs.AppearanceDTO;
import validatedid.android.DTOs.DocRenderedPagesDTO;
import validatedid.android.DTOs.DocuSignTransactionInfoDTO;
import validatedid.android.DTOs.Forms.FormDTO;
import validatedid.android.DTOs.LocalDocumentDTO;
import validatedid.android.DTOs.OauthResponseDTO;
import validatedid.android.DTOs.PendingDocSignaturesDTO;
import validatedid.android.DTOs.RGPDAgreeTextDTO;
import validatedid.android.DTOs.RGPDDataDTO;
import validatedid.android.DTOs.RunSettigns;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.vidsignerdroid.R;

public class AppState {
	
	/**
	 * Fixed OAuth request parameters; with the password grant type, a token is requested with the
	 * user's own credentials.
	 */
	public static String oauthClientId = "vidsignerbio";
	public static String apiKey = "YOUR_API_KEY";
	public static String oauthScope = "device";
	public static String oauthGrantType = "password";
	
	public static boolean appBackgrounded = false;
	public static boolean signingInProgress = false;
	public static boolean previewShown = false;
	public static boolean documentLoaded;
	public static String tag = "";
	
	public static RGPDDataDTO gdprData;
	public static RGPDAgreeTextDTO gdprAgreeText;
	public static RunSettigns runSettings;
	public static AppearanceDTO appearance;
	
	public static String afterPreviewState = "AfterPreview";
	public static String beforePreviewState = "BeforePreview";
	public static String disclaimerId;
	public static DocRenderedPagesDTO renderedPages;
	public static DocRenderedPagesDTO previewPages;
	public static SignerDocumentDTO signerDocument;
	public static List<SignerDocumentDTO> signerDocuments;
	public static List<PendingDocSignaturesDTO> pendingSignatures;
	public static List<PendingDocSignaturesDTO> offlinePendingDocuments;
	public static List<PendingDocSignaturesDTO> offlineProcessedDocuments;
	public static boolean externalRequest;
	public static boolean localDocumentMode;
	
	public static String signatureType;
	public static int signatureMode;
	public static String errorMessage = "";
	public static List<String> userIds;
	/**
	 * Ids of the views built in code count down from Integer.MAX_VALUE, so each stays positive and
	 * distinct.
	 */
	public static int lastViewId = Integer.MAX_VALUE;
	public static int screenLayout;
	public static boolean signPopupShown;
	public static boolean signingComplete;
	public static String cachedHtmlPages = "";
	public static String localDocumentGuid = "";
	public static LocalDocumentDTO localDocument;
	public static int selectedSignerIndex;
	/**
	 * Starts null, like the lists above, so it must be assigned before any read.
	 */
	public static Map<String, String> signaturesBySigner;
	/**
	 * The result code that the app which handed over a local document receives; -1 until its
	 * signing ends.
	 */
	public static int localDocumentResult = -1;
	public static String accessToken;
	public static String refreshToken;
	public static String savedDocumentGuid = "";

	public static OauthResponseDTO oauthResponse;
	public static DocuSignTransactionInfoDTO docuSignTransaction;
	public static FormDTO formData;

	/**
	 * Returns a new view id, one below the last.
	 */
	public static int nextViewId() {
		// Pre-decrement, so the first call returns Integer.MAX_VALUE - 1 and the next MAX_VALUE -
		// 2, and lastViewId always holds the latest id handed out.
		return --lastViewId;
	}
	
	/**
	 * Returns a path that ends in a slash, so a file name can be appended directly; the folder
	 * itself is not created here.
	 */
	public static String getDocumentsDirectory() {
		String dir;
		// DIRECTORY_DOCUMENTS exists only from KitKat, so older devices build the Documents path
		// under external storage by hand.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/ViDSigner/";
		else
			dir = Environment.getExternalStorageDirectory() + "/Documents/ViDSigner/";
		
		return dir;
	}
	
	/**
	 * Returns a new non-custom appearance on each call, with fixed colours, a logo URL and the
	 * bundled logo drawable as PNG bytes; it does not set the static appearance field.
	 */
	public static AppearanceDTO createAppearance(Context context, String environment) {
		AppearanceDTO appearance = new AppearanceDTO();
		appearance.Logo = "https://cdn.example/assets/images/logo_white.png";
		appearance.PrimaryColor = "#00BF71";
		appearance.PrimaryTextColor = "#FFFFFF";
		appearance.SecondaryColor = "#00BF71";
		appearance.SecondaryTextColor = "#FFFFFF";
		appearance.IsCustom = false;

		// The cast requires the logo resource to decode to a BitmapDrawable; a vector or other
		// drawable type would throw ClassCastException.
		Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.vidsigner_logo_white)).getBitmap();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so Bitmap.compress ignores the quality value of 90.
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
		appearance.LogoContent = stream.toByteArray();
		
		appearance.env = environment;
		return appearance;
	}
}
