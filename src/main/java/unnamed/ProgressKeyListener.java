/*
 * Consumes the Back key-down on the activation progress dialog, so with setCancelable(false) it
 * closes only through its close button or the result dismissal.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressKeyListener implements DialogInterface.OnKeyListener
{
	final AccountStepOneFragment fragment;

	ProgressKeyListener(AccountStepOneFragment fragment)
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
