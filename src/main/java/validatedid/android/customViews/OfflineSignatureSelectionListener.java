package validatedid.android.customViews;

import android.view.View;
import android.widget.AdapterView;

import validatedid.android.activities.SelectSignatureOfflineActivity;

/**
 * Clase que maneja el Listeners del Spinner de {@link SelectSignatureOfflineActivity}.
 * Dependiendo de la opción seleccionada, muestra los Docs Pending o Docs Processed
 */
public class OfflineSignatureSelectionListener implements AdapterView.OnItemSelectedListener{

	SelectSignatureOfflineActivity offlineActivity;
	
	public OfflineSignatureSelectionListener(SelectSignatureOfflineActivity ssoa){
		this.offlineActivity = ssoa;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Position 0 shows pending documents and 1 shows processed ones. Any other position
		// changes nothing.
		if(pos == 0){
			offlineActivity.showPending();
		}
		if(pos == 1){
			offlineActivity.showProcessed();
		}
	}

	/**
	 * With nothing selected, the list currently shown stays.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
