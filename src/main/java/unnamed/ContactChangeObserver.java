/*
 * Starts a ContactChangeCheckTask on every content notification. This includes notifications
 * caused by this app, because deliverSelfNotifications returns true.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.common.src.contacts.phonecontacts.PhoneContactUpdateListenerService;

public class ContactChangeObserver extends ContentObserver {

    final PhoneContactUpdateListenerService service;

    public ContactChangeObserver(PhoneContactUpdateListenerService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Routes the one-argument callback into the two-argument one, so both paths behave alike.
        onChange(selfChange, null);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    public void onChange(boolean selfChange, Uri uri) {
        // No check starts while ContactManager2 is loading or updating. Notifications in that
        // window are dropped, not queued.
        if ((!ContactManager2.loading) & (!ContactManager2.updating)) {
            try {
                new ContactChangeCheckTask(service).execute();
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            }
        }
    }
}
