package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Row of the number list of dialog 33: closes the dialog and calls the picked number, as the
 * context menu does for a contact with a single number. Positions index phoneNums.
 */
class AddNumberListener implements AdapterView.OnItemClickListener {
    final DialogHost owner;
    final ArrayList phoneNums;

    AddNumberListener(DialogHost dialogHost, ArrayList phoneNums) {
        owner = dialogHost;
        this.phoneNums = phoneNums;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.dismiss();
        CallManager.makeCall(Utils.buildSipUri((String) phoneNums.get(position)), owner.activity, false);
    }
}
