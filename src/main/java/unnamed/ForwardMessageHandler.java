/*
 * Handler callback that acts only on what 0, the timeout that the confirm listeners post 20
 * seconds after starting a forward. It cancels the load task if it is still RUNNING, without
 * interrupting its thread, and dismisses the shared progress dialog.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

public class ForwardMessageHandler implements Handler.Callback{

	final ForwardIMActivity activity;

	public ForwardMessageHandler(ForwardIMActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what){
		case 0:
			if ((ForwardIMActivity.getLoadTask(activity) != null) && 
			ForwardIMActivity.getLoadTask(activity).getStatus() == AsyncTask.Status.RUNNING)
				ForwardIMActivity.getLoadTask(activity).cancel(false);
			if (ForwardIMActivity.getProgressDialog() != null)
				ForwardIMActivity.getProgressDialog().dismiss();
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback as well.
		return false;
	}
}
