/*
 * Closes the activation progress dialog when its close button is pressed.
 */
package unnamed;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
	final AccountStepOneFragment fragment;

	DismissClickListener(AccountStepOneFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
