/*
 * While running, this started service watches phone-number contact data through
 * ContactChangeObserver. It also publishes itself in the static instance field. The observer is
 * registered in onCreate and unregistered in onDestroy.
 */
package tj.tcell.client.android.common.src.contacts.phonecontacts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import unnamed.AppConfig;
import unnamed.ContactChangeObserver;

public class PhoneContactUpdateListenerService extends Service {
	
	private static final String tag = AppConfig.appName;
	public static Context instance;
	
    /**
     * Created at field initialisation, with a Handler bound to the thread that constructs the
     * service, which delivers change callbacks.
     */
    private ContentObserver contactObserver = new ContactChangeObserver(this, new Handler());
    
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is only started.
		return null;
	}
	
	@Override
	public void onCreate() {
		instance = this;
		// With notifyForDescendants set to true, a change to any row under the Phone data URI is
		// reported.
		getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, contactObserver);
	}
	
	@Override
	public void onDestroy() {
		if (contactObserver != null)
			getContentResolver().unregisterContentObserver(contactObserver);
	}

}
