/*
 * Consumes the Back key-down on a dialog of the other-operator fragment, so Back does not dismiss
 * it; every other key event returns false and keeps its default handling.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class OtherOperatorDialogKeyListener implements DialogInterface.OnKeyListener

{
	final NonTcellAccountStepOneFragment fragment;

	OtherOperatorDialogKeyListener(NonTcellAccountStepOneFragment fragment)
	{
		this.fragment = fragment;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
		{
			return true;
		}
		return false;
	}
}
