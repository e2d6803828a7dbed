/*
 * Builds one horizontal row for a document and its signatures, and leaves the views for each
 * signature to subclasses through bindSignature. The constructor runs in a fixed order: row
 * layout, an optional snapshot image (compact mode only), the document name block, one
 * bindSignature call per pending signature, then a thin spacer, so the children appear left to
 * right in that order. Widths are shared through layout weights: 0.4 for the snapshot, 0.48
 * (compact) or 1 for the name block, and 0.01 for the spacer. Subclasses fill the buttons and
 * progressBars lists in parallel, so showProgress and hideProgress can swap a button for its
 * spinner.
 */
package validatedid.android.customViews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.core.AppState;
import app.util.BitmapUtils;
import app.util.ScreenUtils;
import helpers.FileCache;
import app.exception.LocalException;
import validatedid.android.DTOs.PendingDocSignaturesDTO;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.vidsignerdroid.R;

public abstract class DocumentSignaturesView extends LinearLayout {

	Bitmap snapshot;
	Activity activity;

	/**
	 * Parallel to progressBars: the spinner for buttons[i] is progressBars[i], so subclasses must
	 * add both in the same order.
	 */
	List<Button> buttons;

	List<ProgressBar> progressBars;
	List<TextView> textViews;
	List<SignedSignaturesListView.SignerRow> signatureItems;

	ImageView documentImage;
	TextView documentNameText;

	LinearLayout infoLayout;

	String docGuid;
	/**
	 * When true, the row also shows a document snapshot and narrows the name block; it also
	 * decides whether recycleSnapshot frees the bitmap.
	 */
	boolean compact;

	public DocumentSignaturesView(Activity activity, PendingDocSignaturesDTO doc, boolean compact) throws LocalException {

		super(activity);
		this.activity = activity;
		this.buttons = new ArrayList<>();
		this.textViews = new ArrayList<>();
		this.progressBars = new ArrayList<>();
		this.signatureItems = new ArrayList<>();

		this.docGuid = doc.aDocGUI;
		this.compact = compact;

		//LAYOUTS
		configureLayout();

		//Snapshot
		loadSnapshot(doc);

		addNameRow(doc);

		//SIGS
		for(int j = 0; j < doc.aPendingSignaturesList.size(); j++)
			bindSignature(doc.aPendingSignaturesList.get(j));

		// Added after the signatures, so it is the last child of the row.
		addSpacer();
	}

	private void addNameRow(PendingDocSignaturesDTO doc) throws LocalException {

		infoLayout = new LinearLayout(activity);
		infoLayout.setOrientation(LinearLayout.VERTICAL);

		// A width of 0 with a weight lets the row divide its space by weight; in compact mode,
		// 0.48 leaves room beside the 0.4 snapshot.
		LinearLayout.LayoutParams linearLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		if (compact) {
			linearLayoutParams.weight = 0.48f;
		}
		else {
			linearLayoutParams.weight = 1f;
		}

		TextView signName = new TextView(activity);

		signName.setId(AppState.nextViewId());
		signName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.getDimenValue(activity, R.dimen.textsize_small));
		signName.setTextColor(getResources().getColor(R.color.color_vid_text));
		signName.setText(getResources().getString(R.string.name_of_document));

		infoLayout.addView(signName);

		documentNameText = new TextView(activity);

		documentNameText.setId(AppState.nextViewId());
		documentNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ScreenUtils.getDimenValue(activity, R.dimen.textsize_small));
		documentNameText.setTextColor(getResources().getColor(R.color.color_vid_text));
		documentNameText.setText(doc.aDocTittle);
		infoLayout.addView(documentNameText);

		addDivider(infoLayout);

		// The name block is added after the snapshot, so in compact mode it sits to the right of
		// the image.
		this.addView(infoLayout, linearLayoutParams);
	}

	private void addSpacer() {
		View spacer = new View(activity);
		LinearLayout.LayoutParams lineParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		lineParams.weight = 0.01f;

		this.addView(spacer, lineParams);
	}

	private void configureLayout() {

		LinearLayout.LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayoutParams.setMargins(0, dpToPx(16), 0, 0);

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(linearLayoutParams);
	}

	public void recycleSnapshot() {
		// Only compact rows load a snapshot, so other rows have nothing to free; after recycling,
		// the bitmap must not be drawn again.
		if (compact && snapshot != null) {
			snapshot.recycle();
		}
	}

	private void loadSnapshot(PendingDocSignaturesDTO doc) throws LocalException {
		if (compact) {
			// For a local document the first rendered page held in AppState is used. Otherwise the file at
			// the document's snapshot path is decoded.
			if (AppState.localDocumentMode) {
				// Needs at least one rendered page in AppState; only page 0 is decoded, sampled to
				// the snapshot width from ScreenUtils.
				snapshot = BitmapUtils.decodeSampledBitmap(Base64.decode(AppState.renderedPages.DocPageRendered[0], Base64.DEFAULT), ScreenUtils.getSnapshotWidth(activity));
			}
			else {
				// The stored snapshot path is appended directly to the files directory path.
				String filepath = FileCache.getFilesDirPath(activity) + doc.aDocSnapshotPath;
				snapshot = BitmapUtils.decodeSampledBitmap(filepath, ScreenUtils.getSnapshotWidth(activity));
			}

			documentImage = new ImageView(activity);
			documentImage.setId(AppState.nextViewId());

			LinearLayout.LayoutParams linearLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			linearLayoutParams.weight = 0.4f;

			documentImage.setImageBitmap(snapshot);
			this.addView(documentImage, linearLayoutParams);
		}
	}

	public void addDivider(LinearLayout parentLayout) {
		View divider = new View(activity);
		divider.setBackgroundColor(this.getResources().getColor(R.color.color_vid_dark_gray));

		LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(1));
		dividerParams.setMargins(0, dpToPx(10), 0, dpToPx(10));

		parentLayout.addView(divider, dividerParams);
	}

	protected int dpToPx(int dps) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 2.625, 1 dp becomes
		// 3.125 and then 3 px, and 16 dp becomes 42.5 and then 42 px.
		int pixels = (int) (dps * scale + 0.5f);
		return pixels;
	}

	protected int dpToPixelsX(int dps) {
		return ScreenUtils.dpToPixelsX(activity, dps);
	}

	public void showProgress(Button button) {

		// Every registered button is disabled first, whether or not the pressed button is found
		// below.
		for (Button btn : buttons) {
			btn.setEnabled(false);
		}

		int position = buttons.indexOf(button);

		// indexOf gives -1 for a button not in the list; then no spinner is shown and that button
		// keeps its visibility.
		if (position != -1) {
			button.setVisibility(INVISIBLE);
			progressBars.get(position).setVisibility(VISIBLE);
		}
	}

	/**
	 * Undoes showProgress for the whole row at once: every button is enabled and visible and every
	 * spinner is GONE, whichever button was pressed.
	 */
	public void hideProgress() {
		for (Button button : buttons) {
			button.setEnabled(true);
			button.setVisibility(VISIBLE);
		}

		for (ProgressBar progressBar : progressBars) {
			progressBar.setVisibility(GONE);
		}
	}

	/**
	 * Called once for each pending signature during construction, before the spacer is added;
	 * implementations add their views to this row.
	 */
	protected abstract void bindSignature(SignerDocumentDTO signer) throws LocalException;
}
