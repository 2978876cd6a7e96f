/*
 * Dialog key listener that returns true for any key code and event, so the dialog handles no key
 * itself, Back included, while it is attached.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsKeyListener2 implements DialogInterface.OnKeyListener {
	final SettingsActivity activity;
	
	public SettingsKeyListener2(SettingsActivity activity) {
    	this.activity = activity;
    }

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		}
		return true;
	}
}
