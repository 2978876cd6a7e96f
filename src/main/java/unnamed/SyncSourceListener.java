/*
 * Handles a tap on a row of the custom sync-source list dialog: it dismisses the dialog, reloads
 * the contacts on a new thread, and then refreshes the contact list screen on the UI thread. The
 * AlertDialog form's listener shares reloadContacts.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

/**
 * Row of the sync-source list (case 17): closes the dialog and reloads the contacts, then
 * refreshes the list.
 */
class SyncSourceListener implements AdapterView.OnItemClickListener {
    final DialogHost owner;
    final Dialog dialog;

    SyncSourceListener(DialogHost dialogHost, Dialog dialog) {
        owner = dialogHost;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        reloadContacts(owner);
    }

    /**
     * The activity is taken from the host on the calling thread. The load runs on a plain thread
     * so the UI thread is not blocked. refreshContent is posted back with runOnUiThread because
     * views may only be changed on the UI thread.
     */
    static void reloadContacts(final DialogHost owner) {
        final ContactListActivity activity = owner.activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ContactManager2.loadContacts();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.refreshContent();
                    }
                });
            }
        }).start();
    }
}
