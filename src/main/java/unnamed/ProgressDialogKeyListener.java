/*
 * Consumes each key on the resume progress dialog by returning true, so back never reaches the
 * dialog's own handling and can't cancel it.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {
	final ResumeActivationClickListener listener;
	
	
	ProgressDialogKeyListener(ResumeActivationClickListener why){
		listener=why;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
		    // Disable back button
		}
		// Every key event is consumed
		return true;
	}
}
