/*
 * Shows the pending signatures held in AppState.pendingSignatures as a paged list of
 * PendingSignaturesListView items, and sends a tapped item to a form, a signer-data screen or a
 * SignatureSelectTask. onResume and each showOperationResult call reloadSignatures. It zeroes
 * pageStart and pageEnd, recycles and drops the old item views, and calls loadPage(null). The
 * view-more tile calls loadPage with itself, so the next page is appended and the tile is removed.
 * The refreshing flag is set while a search or selection task runs and stops the back key from
 * leaving, and load errors set hasError so that dismissing the error dialog closes the activity.
 */
package validatedid.android.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppState;
import app.core.LocaleSupport;
import app.exception.ErrorInfo;
import app.exception.LocalException;
import app.task.SearchSignaturesTask;
import app.task.SignatureSelectTask;
import app.util.PendingSignatureList;
import app.util.PreferencesHelper;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import validatedid.android.DTOs.SignerDTO;
import validatedid.android.customViews.PendingSignaturesListView;
import validatedid.android.vidsignerdroid.R;

public class SelectSignatureActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Inclusive start index of the page most recently added by loadPage; each call copies it from
     * pageEnd first.
     */
    private int pageStart;

    /**
     * Exclusive end index into AppState.pendingSignatures of the items shown so far;
     * reloadSignatures resets it to 0.
     */
    private int pageEnd;
    
    /**
     * Set when a page fails to load; onErrorDismissed then finishes the activity.
     */
    private boolean hasError = false;
    
    /**
     * True from a refresh or item tap until the list is reset; while true, onBackPressed does
     * nothing.
     */
    private boolean refreshing;

    /**
     * Also makes onErrorDismissed finish the activity.
     */
    public boolean cancelled = false;


    TextView headerText;
    LinearLayout documentListLayout;
    private ProgressBar progressCircle;
    private Button refreshButton;


    /**
     * Item views currently in documentListLayout; their snapshots are recycled before the list is
     * cleared, and onClick and showOperationResult switch progress on and off for each one.
     */
    private List<PendingSignaturesListView> signatureViews;

    private LinearLayout headerLayout;
    private ImageView logoImage;
    private TextView poweredByText;
    
    
    /**
     * Adds a 1-pixel white divider with a 13-pixel top margin; loadPage adds one after each item
     * only when snapshots are off.
     */
    private void addSeparator(){
    	
		View sep = new View(this);
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		lp.setMargins(0, 13, 0, 0);
		sep.setLayoutParams(lp);
		sep.setBackgroundColor(Color.WHITE);	
		documentListLayout.addView(sep);
    }
        
	
    /**
     * Adds a 50 dp square tile in the secondary brand color that loads the next page when tapped.
     */
    private void addViewMoreButton(){
    	
    	// Final so the click listener can hand this container to loadPage, which removes it after
    	// appending the new items.
    	final LinearLayout container = new LinearLayout(this);
		container.setLayoutParams(
				new LayoutParams(dpToPx(50), dpToPx(50)));
		
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);
		container.setBackgroundColor(
				Color.parseColor(AppState.appearance.SecondaryColor));
		container.setPadding(5, 5, 5, 5);

    	ImageView iv = new ImageView(this);
    	iv.setImageDrawable(getResources().
    			getDrawable(R.drawable.button_view_more));
    	
    	iv.setId(AppState.nextViewId()); 
    	
    	LayoutParams lp = 
    			new LayoutParams(LayoutParams.MATCH_PARENT,
    					LayoutParams.MATCH_PARENT);
    	iv.setLayoutParams(lp);
    	iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
    	        try {
					loadPage(container);
				} catch (LocalException e) {
					hasError = true;
					showOperationResult(e.getError(), true);
				}
			}
		});
    	
    	container.addView(iv);
    	documentListLayout.addView(container);
    }
    

    
    private void reloadSignatures(){
    	
    	pageStart = 0;
		pageEnd = 0;

    	refreshing = false;

        refreshButton.setVisibility(View.VISIBLE);

        // finish() only asks for the activity to close, so the rebuild below still runs.
        if(AppState.pendingSignatures == null
    			|| AppState.pendingSignatures.size() == 0){
    		finish();
    	}

        onDataLoaded();
        
        // Old item views are removed and their snapshots recycled before the list is emptied, so
        // loadPage(null) starts from an empty layout and index 0.
        documentListLayout.removeAllViews();
        for(PendingSignaturesListView l : signatureViews){
        	l.recycleSnapshot();
        }
        signatureViews.clear();
        
        headerText.setText(getResources().getString(R.string.text_select_signature));

        try {
			loadPage(null);
		} catch (LocalException e) {
			
			hasError = true;
			
			// The base dialog alone, since this class's showOperationResult reloads the list again.
			super.showOperationResult(e.getError(), true);
		}
    }


    /**
     * Applies the custom header color, logo and powered-by text when the appearance is custom; any
     * exception, such as an unparseable color string from Color.parseColor, is swallowed and the
     * remaining defaults stay.
     */
    private void applyCustomBranding(){

    	if(AppState.appearance == null) return;

    	try{

	    	if(AppState.appearance.IsCustom){

	    		headerLayout.setBackgroundColor(Color.parseColor(AppState.appearance.PrimaryColor));
	    		

	    		if (!(AppState.appearance.LogoContent == null)) {

	    	    	// The logo arrives as encoded image bytes and is decoded to a bitmap here.
	    	    	Bitmap bitmap = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
	    	    	Drawable drawable = new BitmapDrawable(getResources(), bitmap);
	    	    	logoImage.setImageDrawable(drawable);
	    		}


	    		poweredByText.setTextColor(Color.parseColor(AppState.appearance.PrimaryTextColor));
	    		poweredByText.setVisibility(View.VISIBLE);

	    	}
    	}
    	catch(Exception ex){}
    }
    

    /**
     * Hides the spinner and restores the header and refresh button, then rebuilds the list.
     */
    public void resetView(){
    	
        headerText.setText(getResources().getString(R.string.text_select_signature));
        progressCircle.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        refreshing = false;
        
        reloadSignatures();
      
    }


    @Override
    public void onBackPressed() {

    	// Ignored while a refresh or selection is in progress.
    	if(!refreshing){

    	    Intent returnIntent = new Intent();
    	    returnIntent.putExtra("VID_OPERATION_RESULT_MESSAGE",
    	    		getResources().getString(R.string.error_user_aborted));
    	    
    	    // Result code 106 returns the user-aborted message to the caller under
    	    // VID_OPERATION_RESULT_MESSAGE.
    	    setResult(106, returnIntent);
    	    
    	    finish();
    	}
    }


    /**
     * Empties the list and shows the spinner, then starts SearchSignaturesTask with this activity.
     */
    public void onButtonRefreshPressed(View view) {

        headerText.setText(getResources().getString(R.string.selectactivity_searchingtext));
        
    	documentListLayout.removeAllViews();
    	
        progressCircle.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.INVISIBLE);

        refreshing = true;
        
        onLoadingChanged(false);
        new SearchSignaturesTask().execute(this);
    }


    @Override
    public void onClick(View view) {

    	// Marked before any task or screen starts, so the back key is blocked from this point.
    	refreshing = true;

        refreshButton.setVisibility(View.INVISIBLE);
        
        onLoadingChanged(false);

        Button b = (Button) view;

        // The button tag holds the signer identifier; the signer handled below is read from
        // AppState.signerDocument after this call.
        PendingSignatureList.selectSigner((String)b.getTag());
         
        // Each item gets the tapped button so it can show progress for that selection.
        for(PendingSignaturesListView p : signatureViews){
        	p.showProgress(b);            
        }
        
        SignerDTO extendedSigner = AppState.signerDocument.SignerDTO;
        
        // With no signer data, a form whose display matches AppState.beforePreviewState opens
        // FormActivity. Otherwise SignatureSelectTask runs, with true when the display matches
        // AppState.afterPreviewState. With signer data, SignerDataActivity opens instead.
        if(extendedSigner.SignerData == null){

        	//Form declared for this signer
            if(extendedSigner.Form != null &&
            		extendedSigner.Form.FormDisplay.equalsIgnoreCase(AppState.beforePreviewState)){
                    
                AppState.signingInProgress = true;
                Intent intent = new Intent(this, FormActivity.class);
                intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
                startIntent(intent); 
            }  
            else
            {
            	headerText.setText(getResources().getString(R.string.text_download_signature));
            	
            	if(extendedSigner.Form != null && 
            			extendedSigner.Form.FormDisplay.equalsIgnoreCase(AppState.afterPreviewState)){            		
            		new SignatureSelectTask(true).execute(this);
            	}
            	else{
                	new SignatureSelectTask().execute(this);
            	}
                
            }
       }
       else{
       		AppState.signingInProgress = true;
       		Intent intent = new Intent(this, SignerDataActivity.class);
       		intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
       		startIntent(intent);
       	}

    }

    /** User-defined event programming:
     *  Function called when the views are created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);/**Call the parent method*/
        setContentView(R.layout.activity_select_signature);       

        // Phones are locked to landscape; tablets keep the default orientation.
        if (!ScreenUtils.isTablet(getApplicationContext())){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /** We link the Java variables with the elements of the screen*/
        documentListLayout = (LinearLayout) findViewById(R.id.signDocScrollViewLayout);
        signatureViews = new ArrayList<PendingSignaturesListView>();
        headerText = (TextView)findViewById(R.id.textViewSelectSignatureHeader);
        progressCircle = (ProgressBar) findViewById(R.id.selectSignaturesProgressCircle);
        refreshButton = (Button) findViewById(R.id.buttonSelectSignatureRefresh);       
        
        headerLayout = (LinearLayout) findViewById(R.id.llHeader);
        logoImage = (ImageView) findViewById(R.id.imgLogo);
        poweredByText = (TextView) findViewById(R.id.textViewByValidatedID);       
        

        // Runs after the header views are looked up, because it writes to them.
        applyCustomBranding();
        
    }

    @Override
    protected void onResume(){
    	super.onResume();

    	// Rebuilds the list each time the activity comes back to the front, for example after a
    	// launched screen closes.
    	reloadSignatures();
    }


    
    
/**
 * Appends up to PreferencesHelper.getMaxNumDocumentsShow items, starting from the old pageEnd.
 * With a step of 5, 12 items and snapshots off, the calls cover 0–5 and then 5–10, each with a
 * view-more tile, and finally 10–12 with no tile. With snapshots on and
 * LocaleSupport.maxDocumentsShown at 8, the second call cuts pageEnd from 10 to 8. It then adds
 * items 5–8, shows a toast and adds no tile.
 */
private void loadPage(View v) throws LocalException{
    	
        /// Getting number of documents to display per step and whether or not to show snapshots
    	final int maxDocsPerStep = PreferencesHelper.getMaxNumDocumentsShow(this);
    	final boolean bShowSnapshots = PreferencesHelper.isShowSnapshots(this);

    	pageStart = pageEnd;
    	pageEnd = pageStart + maxDocsPerStep;
    	
    	boolean maxNumSurpassed = false;
    	boolean showViewMore = false;

    	 if(AppState.pendingSignatures != null 
    			 && AppState.pendingSignatures.size() > pageEnd){
    			
    			/// If showing snapshots, then the page size is limited
    			if(pageEnd > LocaleSupport.maxDocumentsShown && bShowSnapshots){
    				pageEnd = LocaleSupport.maxDocumentsShown;
    				maxNumSurpassed = true;
    			}
    			else{
    				/// Button that enables the addition of more view
    				showViewMore = true;
    			}
    	 }
    	 else if(AppState.pendingSignatures != null){
    			
    			/// If showing snapshots, then the page size is limited
    			if(AppState.pendingSignatures.size() > LocaleSupport.maxDocumentsShown && bShowSnapshots){
    				pageEnd = LocaleSupport.maxDocumentsShown;
    				maxNumSurpassed = true;
    			}
    			else{
    				pageEnd = AppState.pendingSignatures.size();
    			}
    	}
    	else{

    		// With no list, pageEnd is 0 and the loop adds nothing.
    		pageEnd = 0;
    	}
    	
    	for(int i = pageStart; i < pageEnd; i++){
        	
    		final PendingSignaturesListView signatureListItem = 
        			new PendingSignaturesListView(this, AppState.pendingSignatures.get(i), bShowSnapshots);

        	documentListLayout.addView(signatureListItem);
        	
        	if(!bShowSnapshots){
        		addSeparator();
        	}
        	
    		signatureViews.add(signatureListItem);
    	}
    	
    	// The tile that triggered this call sits above the items just appended, so it is taken out
    	// here and any new tile goes below them.
    	if(v != null){
    		documentListLayout.removeView(v);
    	}
    	
    	if(showViewMore){
    		addViewMoreButton();
    	}
    	
    	if(maxNumSurpassed){
    		Toast.makeText(getApplicationContext(), 
    				getResources().getString(R.string.error_toomany_docstoshow)
    				+ " " + LocaleSupport.maxDocumentsShown, Toast.LENGTH_LONG).show();
    	}
    }
     

    /**
     * Shows the result through the base class and hides progress on each item. It then resets the
     * header, spinner and refresh button and rebuilds the list.
     */
    @Override
    public void showOperationResult(ErrorInfo oi, boolean showToast) {

    	super.showOperationResult(oi, showToast);
    	
    	for(PendingSignaturesListView p : signatureViews){
    		p.hideProgress();
    		refreshing = false;
    	}
        
        headerText.setText(getResources().getString(R.string.text_select_signature));
        progressCircle.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        
        reloadSignatures();
    }
    
    
    /**
     * After an error dialog, the activity closes only when loading failed or cancelled is set.
     */
    @Override
    public void onErrorDismissed() {
    	//Just finish if there was an error
    	if(hasError || 
    			cancelled){
    		finish();
    	}
    }
    
    /**
     * Converts dp to whole pixels, rounding to nearest: 50 dp at density 1.3125 gives 65.625, plus
     * 0.5 truncates to 66.
     */
    protected int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

}
