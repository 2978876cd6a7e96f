/*
 * Turns the picked index into a call: the number at phoneNums[which] is made a SIP URI by Utils
 * and handed to CallManager with the host's activity.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Item of the AlertDialog form of dialog 33; see AddNumberListener.
 */
class AddNumberListener2 implements DialogInterface.OnClickListener {
    final DialogHost owner;
    final ArrayList phoneNums;

    AddNumberListener2(DialogHost dialogHost, ArrayList phoneNums) {
        owner = dialogHost;
        this.phoneNums = phoneNums;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CallManager.makeCall(Utils.buildSipUri((String) phoneNums.get(which)), owner.activity, false);
    }
}
