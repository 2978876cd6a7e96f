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
		if ((event.getAction() == 0) && (keyCode == 4))
		{
			return true;
		}
		return false;
	}
}
