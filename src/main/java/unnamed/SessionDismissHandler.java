/*
 * Handler callback that dismisses the activity's progress dialog, if one exists, on message code
 * 0; other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;

public class SessionDismissHandler implements Handler.Callback
{
	final IMSessionsActivity activity;

	public SessionDismissHandler(IMSessionsActivity a)
	{
		activity = a;
	}

	@Override
	public boolean handleMessage(Message msg) 
	{
		switch(msg.what)
		{
			case 0 :
			if(IMSessionsActivity.getProgressDialog() != null)
			{
				IMSessionsActivity.getProgressDialog().dismiss();
			}
			break;
		}
		
		// Returning false lets the Handler's own handleMessage run afterwards.
		return false;
	}
	
}
