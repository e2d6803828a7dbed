/*
 * Receives pen detachment notices and ignores them; SPenManager registers it on the canvas.
 */
package validatedid.android.stylus.spen;

import com.samsung.spensdk.a.SPenDetachmentListener;

public class SPenDetachmentCustomListener implements SPenDetachmentListener {
	
	public SPenDetachmentCustomListener (){
	}

	@Override
	public void onSPenDetached(boolean isDetached) {
	}
}
