package validatedid.android.stylus.spen;

import com.samsung.spensdk.callbacks.m;

/**
 * Detach events are ignored.
 */
public class SPenDetachmentCustomListener implements m {
	
	public SPenDetachmentCustomListener (){
	}

	@Override
	public void onSPenDetached(boolean isDetached) {
	}
}
