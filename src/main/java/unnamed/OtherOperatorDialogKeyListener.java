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
		if ((event.getAction() == 0) && (keyCode == 4))
		{
			return true;
		}
		return false;
	}
}
