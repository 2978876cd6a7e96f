/*
 * Dialog key listener whose onKey returns true for every key code, so the dialog treats each key
 * event, including Back, as already handled.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsKeyListener implements DialogInterface.OnKeyListener {
	final SettingsActivity activity;
	
	public SettingsKeyListener(SettingsActivity activity) {
    	this.activity = activity;
    }

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		switch (keyCode) {
		}
		return true;
	}
}
