/*
 * Maps a tap on item which to the number at that index of phoneNums and submits it as a query
 * through the host's activity, the same step AddContactListener takes.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Item of the AlertDialog form of dialog 27; see AddContactListener.
 */
class AddContactListener2 implements DialogInterface.OnClickListener {
    final DialogHost owner;
    final ArrayList phoneNums;

    AddContactListener2(DialogHost dialogHost, ArrayList phoneNums) {
        owner = dialogHost;
        this.phoneNums = phoneNums;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.onQuerySubmit((String) phoneNums.get(which));
    }
}
