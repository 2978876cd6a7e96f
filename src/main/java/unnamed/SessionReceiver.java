/*
 * Broadcast receiver that logs each intent action. For CallManager.callActionPreventOver3G it asks
 * the activity for one of two dialogs, depending on whether the broadcast came from an incoming
 * call.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;

public class SessionReceiver extends BroadcastReceiver
{
	final IMSessionsActivity activity;
	
	public SessionReceiver(IMSessionsActivity a)
	{
		super();
		activity = a;
	}

	@Override
	public void onReceive(Context name, Intent ints)
	{
		String action = ints.getAction();
		String tag = "onReceive";
		IMSessionsActivity.logStatus(tag, "intentAction: " + action);
		
		if(action.equals(CallManager.callActionPreventOver3G))
		{
			// A missing extra defaults to false and so selects the dialog for the case that is not
			// an incoming call.
			final boolean fromIncomingCall = ints.getBooleanExtra(CallManager.fromIncomingCallKey, false);
			if(!fromIncomingCall)
			{
				IMSessionsActivity.showDialogFor(activity, 5);
			} 
		
			else
			{
				IMSessionsActivity.showDialogFor(activity, 6);
			}
		}
	}
}
