package validatedid.android.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.core.AppState;
import app.core.LocaleSupport;
import app.exception.ErrorInfo;
import app.exception.LocalException;
import app.task.OfflineSyncTask;
import app.util.DocumentHelper;
import app.util.OfflineDocumentStore;
import app.util.PendingSignatureList;
import app.util.PreferencesHelper;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import validatedid.android.DTOs.DocRenderedPagesDTO;
import validatedid.android.DTOs.SignatureErrorDTO;
import validatedid.android.DTOs.SignerDocumentDTO;
import validatedid.android.customViews.DeleteSignatureDialog;
import validatedid.android.customViews.ExitWithoutSavingLocalSignatureDialog;
import validatedid.android.customViews.OfflineSignatureSelectionListener;
import validatedid.android.customViews.PendingSignaturesListView;
import validatedid.android.customViews.SignedSignaturesListView;
import validatedid.android.vidsignerdroid.R;

public class SelectSignatureOfflineActivity extends BaseActivity implements View.OnClickListener{

	TextView headerText;
    TextView emptyText;
    LinearLayout documentListLayout;   
    ScrollView documentScrollView;
    private Button refreshButton;

    private List<SignedSignaturesListView> offlineItemViews;
    
    private int viewMode;
    
	private Spinner filterSpinner;
	
	/**
     * A list that contains all the errors happened in the server while trying
     * to upload that signature list.
     */
    public List<SignatureErrorDTO> signatureErrors;
    public ExitWithoutSavingLocalSignatureDialog exitDialog;

    
    private int pageStart;

    private int pageEnd;
   
    private boolean hasError = false;


    /**
    * The checker for the type of action to do with a selected signature
    * @param stringValue The tag retrieved from the button
    * @return 0 for deleting the signature, 1 for beginning its signing
    */
    private int parseActionType(final String stringValue){
    	   // A null tag fails here. Any tag without the "del_" prefix counts as a signing action.
    	   if (stringValue.startsWith("del_") == true)
    		   return 0;
    	   else return 1;
    }  
  
    
    private void addSeparator(){

		View sep = new View(this);
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		lp.setMargins(0, 13, 0, 0);
		sep.setLayoutParams(lp);
		sep.setBackgroundColor(getResources().getColor(R.color.color_white));	
		documentListLayout.addView(sep);
    }
    
    
    private void addViewMoreButton(){
    	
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
    
    
    private LinearLayout headerLayout;
    private ImageView logoImage;
    private TextView poweredByText;

    
    
    /**
     * Failures are swallowed. The spinner popup also takes the primary color.
     */
    private void applyCustomBranding(){

    	if(AppState.appearance == null) return;

    	try{

	    	if(AppState.appearance.IsCustom){

	    		headerLayout.setBackgroundColor(Color.parseColor(AppState.appearance.PrimaryColor));
	    		

	    		if (!(AppState.appearance.LogoContent == null)) {

	    	    	Bitmap bitmap = BitmapFactory.decodeByteArray(AppState.appearance.LogoContent, 0, AppState.appearance.LogoContent.length);
	    	    	Drawable drawable = new BitmapDrawable(getResources(), bitmap);
	    	    	logoImage.setImageDrawable(drawable);
	    		}

	    		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(AppState.appearance.PrimaryColor));
	    		filterSpinner.setPopupBackgroundDrawable(colorDrawable);
	    		
	    		poweredByText.setTextColor(Color.parseColor(AppState.appearance.PrimaryTextColor));
	    		poweredByText.setVisibility(View.VISIBLE);
	    	}
    	}
    	catch(Exception ex){}
    }

    
    
    /**
     * Called after a sync. Upload errors switch the list to processed items (spinner position 1);
     * otherwise it switches to pending ones (position 0). When the spinner already sits on the
     * wanted position, the list is refreshed here directly, because selecting the same position
     * again reports no change.
     */
    public void onUploadCheck(){

    	onDataLoaded();

        if(signatureErrors.size() > 0){
			showErrorDialog(
				getApplicationContext().getString(
					R.string.error_uploading_offlinesignatures));
			
			if(filterSpinner.getSelectedItemPosition() == 0){
				filterSpinner.setSelection(1);
			}
			else{
	        	viewMode = 1;
				refreshAll();
			}
        }
        else{

			if(filterSpinner.getSelectedItemPosition() == 0){
				
				viewMode = 0;
				refreshAll();
			}
			else{
				filterSpinner.setSelection(0);
			}
        }
    }

    
    public void clearItems(){
        
        for(SignedSignaturesListView i : offlineItemViews){
        	i.recycleSnapshot();
        }
        
        offlineItemViews.clear();
        documentListLayout.removeAllViews();
    }
    
    
    /**
     * Restarts paging from zero. The empty text replaces the scroll view when the list for the
     * current mode is empty: offlinePendingDocuments in mode 0, offlineProcessedDocuments otherwise.
     */
    public void refreshItemList(){
    	
        

    	pageStart = 0;
        pageEnd = 0;
        try {
        	// Showing the empty text when there are no documents
    		if(viewMode == 0){
    			
            	if(AppState.offlinePendingDocuments.size() == 0){            	
            		emptyText.setText(getApplicationContext().getString(
            				R.string.selectoffline_text_nopendingdocs));
            		emptyText.setVisibility(View.VISIBLE);
            		documentScrollView.setVisibility(View.GONE);
            	}else {            		
            		emptyText.setVisibility(View.GONE);
            		documentScrollView.setVisibility(View.VISIBLE);
            	}
    		}
    		else{
    			
            	if(AppState.offlineProcessedDocuments.size() == 0){            	
            		emptyText.setText(getApplicationContext().getString(
            				R.string.selectoffline_text_noprocesseddocs));
            		emptyText.setVisibility(View.VISIBLE);
            		documentScrollView.setVisibility(View.GONE);
	            }
            	else {
            		emptyText.setVisibility(View.GONE);
            		documentScrollView.setVisibility(View.VISIBLE);           		
            	}            		
    		}    		        
			loadPage(null);
		} catch (LocalException e) {
			
			hasError = true;
			
			showOperationResult(e.getError(), true);
		}
        
        
        // Errors are applied after the page is loaded because they attach to views in
        // offlineItemViews. Only processed rows are kept there, so in pending mode nothing
        // matches.
        if(signatureErrors.size() > 0){
        	applyErrors(signatureErrors);            
        }
    }
      
    
    public void showPending(){
    	viewMode = 0;
    	refreshAll();
    }

    public void showProcessed(){
    	viewMode = 1;
    	refreshAll();
    }
    
    /**
     * Old rows are recycled and removed before refreshItemList appends the first page again.
     */
    public void refreshAll(){
    	onDataLoaded();
    	clearItems();
    	updateHeaderText();
    	refreshItemList();
    }
    
    
    public void updateHeaderText(){
    	if(viewMode == 0){
    		headerText.setText(getResources().getString(R.string.selectoffline_text_pending));        	
    	}
    	else{
    		headerText.setText(getResources().getString(R.string.selectoffline_text_processed));    		    	
    	}
    }
    
    
    /**
     * Closes the screen once an upload has finished and nothing is left pending. Request and
     * result codes are not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(AppState.localDocumentMode == true) {
        	if(DocumentHelper.countPendingSignatures()==0) {
        		finish();
        	}
        }
    }
    
    
    @Override
    public void onBackPressed() {
    
    	// Leaves with result 106 and the user-aborted message before any upload or when no signer
    	// documents remain. Otherwise it asks for confirmation through exitDialog.
    	if(AppState.localDocumentMode == false 
    			|| AppState.signerDocuments.size() <= 0){

    	    Intent returnIntent = new Intent();
    	    returnIntent.putExtra("VID_OPERATION_RESULT_MESSAGE",
    	    		getResources().getString(R.string.error_user_aborted));
    	    
    	    setResult(106, returnIntent);
    	    
    	    finish();
    	}
    	else{
			//Showing warning dialog
    		exitDialog.show();
    	}
    }
    

    
    /**
     * A button has been pushed to refresh document and signature list
     */
    public void onButtonRefreshPressed(View view) {
        onLoadingChanged(true);
    	new OfflineSyncTask(this).execute(this);
    }


    
    
    /**
     * Tags carry the signer id, with a "del_" prefix on delete buttons.
     */
    @Override
    public void onClick(View view){
    	
        //Finding the tag associated with the button
    	Button b = (Button) view;
    	//Getting the action type and the signature identifier
    	final String btnTagValue = (String)b.getTag();
    	final int actionType = this.parseActionType(btnTagValue);
    	final String cleanedAttribute = this.stripDelPrefix(btnTagValue, actionType);    	
    	
    	if (actionType == 1) {
	    	// After an upload, the tapped signer is found first and its SignerData decides the screen.
	    	if(AppState.localDocumentMode==true) {
	            AppState.signerDocument = DocumentHelper.findSigner(cleanedAttribute);
	            if(AppState.signerDocument.SignerDTO.SignerData == null) {
	                AppState.signingInProgress = true;
	                Intent intent = new Intent(this, SignDocActivity.class);
	                intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);            	
	                startIntent(intent);
	            }
	            else {
	                AppState.signingInProgress = true;
	                Intent intent = new Intent(this, SignerDataActivity.class);
	                intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
	                startIntent(intent);
	            }//end-if
	    	}
	    	else {
	    		// Offline signing uses the copy in offlinePendingDocuments and pages read from local
	    		// storage.
	    		SignerDocumentDTO signer = PendingSignatureList.findSignerDocument(
	    			AppState.offlinePendingDocuments , cleanedAttribute);    		
	    		AppState.signerDocument = signer;
	    		try {
					// Forms cannot be filled offline, so an error is shown and nothing starts.
					if(signer.SignerDTO.Form != null) {
						//form not supported in offline state
						showOperationResult(new ErrorInfo(1,
								getResources().getString(R.string.error_form_offline_mode)), true);
						return;
					}//end-if
					if(signer.SignerDTO.SignerData == null) {
						//The rendered pages are read from local storage
		    			AppState.renderedPages = new DocRenderedPagesDTO();
		    			AppState.renderedPages.DocPageRendered =
		    					OfflineDocumentStore.readRenderedDocuments(AppState.signerDocument.DocGUI, this);
		    			AppState.renderedPages.NextPage = -1;
		    			AppState.renderedPages.NumberOfPages = AppState.renderedPages.DocPageRendered.length;
		    			//start sign process
		    			AppState.signingInProgress = true;
		    			Intent intent = new Intent(this, SignDocActivity.class);
		    			intent.putExtra("lang", AppState.signerDocument.SignerDTO.Language);
		    			startIntent(intent);
					}
					else {
						AppState.signingInProgress = true;
		                Intent i = new Intent(this, SignerDataActivity.class);
		                i.putExtra("lang", signer.SignerDTO.Language);
		                startIntent(i);
					}//end-if
				} catch (LocalException le) {
					showOperationResult(le.getError(), false);
				}//end-try
	    	}//end-if
    	}//end-if
    	else {
    		// Delete buttons look up the signer among offlineProcessedDocuments.
    		SignerDocumentDTO signer = PendingSignatureList.findSignerDocument(
    			AppState.offlineProcessedDocuments, cleanedAttribute);
    		DeleteSignatureDialog deleteSignatureDialog =
    				new DeleteSignatureDialog(this, signer);     
    			deleteSignatureDialog.show();
    	}
    }//ends-onClick
    

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_signature_offline);

        // Phones are locked to landscape; tablets keep the system orientation.
        if (!ScreenUtils.isTablet(getApplicationContext())){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //We link our variables to the interface components
        signatureErrors = new ArrayList<SignatureErrorDTO>();
        offlineItemViews = new ArrayList<SignedSignaturesListView>();
        documentListLayout = (LinearLayout) findViewById(R.id.scrollViewMainLayout);
        headerText = (TextView)findViewById(R.id.textViewSelectSignatureHeader);
        emptyText = (TextView)findViewById(R.id.textviewMainLayout);
        documentScrollView = (ScrollView) findViewById(R.id.signaturesScrollView);
        refreshButton = (Button) findViewById(R.id.buttonSelectSignatureRefresh);
        filterSpinner = (Spinner) findViewById(R.id.spinner_selectdocs);

        //We set up the spinner with the different filter options
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.selectdocs, android.R.layout.simple_spinner_item);
        
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(adapter);
        filterSpinner.setOnItemSelectedListener(new OfflineSignatureSelectionListener(this));

        viewMode = 0;

        //We hide the sync and spinner buttons
        if(AppState.localDocumentMode == true){
            filterSpinner.setVisibility(View.INVISIBLE);
            refreshButton.setVisibility(View.INVISIBLE);
        }
        else{
    	    filterSpinner.setVisibility(View.VISIBLE);    	
    	    refreshButton.setVisibility(View.VISIBLE);
        }
        
        // The list is filled before the branding views are bound; applyCustomBranding runs last
        // because it needs them.
        refreshAll();
        exitDialog = new ExitWithoutSavingLocalSignatureDialog(this);
        
        
        headerLayout = (LinearLayout) findViewById(R.id.llHeader);
        logoImage = (ImageView) findViewById(R.id.imgLogo);
        poweredByText = (TextView) findViewById(R.id.textViewByValidatedID);
        
        applyCustomBranding();
    }

    
    @Override
    protected void onResume(){
    	super.onResume();

        //We reset the errors
        signatureErrors = new ArrayList<SignatureErrorDTO>();
    	refreshAll();
    }

    

    
	/**
	 * Same paging as the online list, but it reads offlinePendingDocuments in mode 0 and
	 * offlineProcessedDocuments otherwise. With a step of 5 and 12 items, the calls cover 0–5 and 5–10
	 * with the button, then 10–12. With snapshots on, the end is capped at
	 * LocaleSupport.maxDocumentsShown and a toast reports it.
	 */
	private void loadPage(View v) throws LocalException{
    	
    	
        /// Getting number of documents to display per step and whether or not to show snapshots
    	final int maxDocsPerStep = PreferencesHelper.getMaxNumDocumentsShow(this);
    	final boolean bShowSnapshots = PreferencesHelper.isShowSnapshots(this);

    	pageStart = pageEnd;
    	pageEnd = pageStart + maxDocsPerStep;
    	
    	boolean maxNumSurpassed = false;
    	boolean showViewMore = false;
      
        int signatureListAmount;
        
		if(viewMode == 0){
			signatureListAmount = AppState.offlinePendingDocuments.size();
			if(signatureListAmount > pageEnd){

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
			else{
				if(AppState.offlinePendingDocuments.size() > LocaleSupport.maxDocumentsShown && bShowSnapshots){
					pageEnd = LocaleSupport.maxDocumentsShown;
					maxNumSurpassed = true;
				}
				else{
					pageEnd = AppState.offlinePendingDocuments.size();	
				}
			}
		}
		else{
			signatureListAmount = AppState.offlineProcessedDocuments.size();
			if(signatureListAmount > pageEnd){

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
			else{
				if(AppState.offlineProcessedDocuments.size() > LocaleSupport.maxDocumentsShown && bShowSnapshots){
					pageEnd = LocaleSupport.maxDocumentsShown;
					maxNumSurpassed = true;
				}
				else{
					pageEnd = AppState.offlineProcessedDocuments.size();	
				}
			}    			    		
		}
    	
    	
    	// Only processed rows go into offlineItemViews, so only they are recycled by clearItems
    	// and reached by applyErrors.
    	for(int i = pageStart; i < pageEnd; i++){
        	
    		if(viewMode == 0){
    			final PendingSignaturesListView signatureListItem = 
            			new PendingSignaturesListView(this, AppState.offlinePendingDocuments.get(i), bShowSnapshots);

            	documentListLayout.addView(signatureListItem);
        	}
    		else{
    			final SignedSignaturesListView signatureListItem = 
    					new SignedSignaturesListView(this, AppState.offlineProcessedDocuments.get(i), bShowSnapshots);
    			
            	documentListLayout.addView(signatureListItem);
            	offlineItemViews.add(signatureListItem);
    		}
        	    	
        	if(!bShowSnapshots){
        		addSeparator();
        	}
        	
    		
    	}
    	
    	// Removes the clicked button after new rows are appended, which keeps any new button last.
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
     * With this function we put an error next to the matching signatures.
     * @param errors The upload errors to show
     */
    private void applyErrors(List<SignatureErrorDTO> errors){

        // Matches rows by DocGUI, ignoring case, and passes the signature GUI and error text to
        // each match. Only rows loaded so far receive errors.
        for (SignatureErrorDTO e : errors){
            for (SignedSignaturesListView iv : offlineItemViews){
            	
                if (iv.getDocGUI().equalsIgnoreCase(e.m_sDocGUI)){
                    iv.setSignerError(e.m_SignatureGUI, e.m_sErrorText);
                }
            }
        }
    } 
    
    
    /**
     * Closes only after a loadPage failure.
     */
    @Override
    public void onErrorDismissed() {
    	//Just finish if there was an error
    	if(hasError){
    		finish();
    	}
    }
    
    
    /**
    * Removes the delete prefix from the tag of the button
    * @param stringValue The tag retrieved from the button
    * @param actionType  The action type of the tag
    * @return The tag without the delete prefix 
    */
    private String stripDelPrefix(final String stringValue, final int actionType){
        // Removes exactly the four characters of "del_", so "del_ABC" becomes "ABC".
        if (actionType == 0){
            return stringValue.substring(4);
        }
        else return stringValue;
    }
    
    /**
     * Rounds to the nearest pixel: 50 dp at density 1.33 gives 66.5 + 0.5 = 67 px.
     */
    protected int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }
}
