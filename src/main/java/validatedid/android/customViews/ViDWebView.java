/*
 * Shows a document's rendered pages in a WebView as a column of images in an HTML table. loadPages
 * builds the whole page: it writes each base64 page to a PNG file in the app files directory and
 * caches the HTML in AppState, and with newSignature it loads that cached HTML again. appendPages
 * adds more pages through JavaScript functions defined in that HTML, so it needs a page from
 * loadPages to be loaded already.
 */
package validatedid.android.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.UUID;

import helpers.FileCache;
import app.core.AppState;
import app.exception.LocalException;
import validatedid.android.DTOs.DocRenderedPagesDTO;

public class ViDWebView extends WebView{


	Context context;


	public ViDWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void loadPages(DocRenderedPagesDTO docPages, boolean newSignature) throws LocalException {
		// Clears cached resources so that PNG files rewritten under the same names are read again.
		this.clearCache(true);
		this.reload();

		String htmlPages;

		// Reuse the HTML built by the last full load
		if (newSignature)
			htmlPages = AppState.cachedHtmlPages;
		else {
			// Old rendered files are removed before the new set is written.
			FileCache.clearRenderedFiles(context);

			String extStorageDirectory = FileCache.getFilesDirPath(context);

			htmlPages =                 "<html><head>" +
					"<script type=\"text/javascript\">\n" +
					"function appendPage(page) {\n" +
					"var tableRef = document.getElementById(\"table-pages\");\n" +
					"var newRow = tableRef.insertRow(tableRef.rows.length);\n" +
					"var newCell = newRow.insertCell(0);\n" +
					"newCell.innerHTML = page;\n" +
					"}\n" +
					"\n" +
					"function updateSpinnerDisplay(value) {\n" +
					"document.getElementById(\"spinner-loading-pages\").style.display=value;\n" +
					"}\n" +
					"</script>" +
					"<content=\"width=device-width, minimum-scale=1.0\"/>" +
					"<style type=\"text/css\">html, body {margin: 0;padding: 0;} img {border: none;}</style>" +
					"<head><body style=\"background: #F4F4F4; width:100%\"><table width=\"100%\"><tr><td align=\"center\"><table id=\"table-pages\">";


			for (int nPageCount = 0; nPageCount < docPages.DocPageRendered.length; nPageCount++) {

				// Names follow the page index, so page 0 is docrendered0.png; each full load
				// reuses these names.
				String aFileName = "docrendered" + nPageCount + ".png";
				FileCache.saveBase64File(aFileName, docPages.DocPageRendered[nPageCount], context);

				htmlPages += "<tr><td align=\"center\"><img src=\"file://" + extStorageDirectory + aFileName + "\"/></td></tr>";

			}


			htmlPages += "</table><table id=\"spinner-loading-pages\" style=\"display:none;\"><tr><td align=\"center\"><img style=\"\" src=\"file:///android_res/drawable/spinner.gif\" /></td></tr></table></td></tr></table></body></html>";


			// Kept for the next call with newSignature, which then skips writing files.
			AppState.cachedHtmlPages = htmlPages;
		}

		loadDataWithBaseURL(null, htmlPages, "text/html", "UTF-8", null);

	}



	public ViDWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ViDWebView(Context context) {
		super(context);
		this.context = context;
	}

	public void appendPages(DocRenderedPagesDTO docPages) throws LocalException {

		String extStorageDirectory = FileCache.getFilesDirPath(context);
		for (int nPageCount = 0; nPageCount < docPages.DocPageRendered.length; nPageCount++) {

			// Random names keep appended files from overwriting the indexed files written by
			// loadPages.
			String aFileName = "docrendered" + UUID.randomUUID().toString() + ".png";
			FileCache.saveBase64File(aFileName, docPages.DocPageRendered[nPageCount], context);

			String htmlPage = "<tr><td align=\"center\"><img src=\"file://" + extStorageDirectory + aFileName + "\"/></td></tr>";
			// The row HTML uses only double quotes, so it fits inside the single-quoted JavaScript
			// string.
			this.loadUrl("javascript:appendPage('"+htmlPage+"')");

		}

		// Hides the loading spinner table once all pages are appended.
		this.loadUrl("javascript:updateSpinnerDisplay('none')");
	}



}
