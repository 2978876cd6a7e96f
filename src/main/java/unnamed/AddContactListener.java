package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Row of the number list of dialog 27: closes the dialog and places the call to the picked number
 * through the activity, as the context menu does for a contact with a single number. Positions
 * index phoneNums.
 */
class AddContactListener implements AdapterView.OnItemClickListener {
    final DialogHost owner;
    final ArrayList phoneNums;

    AddContactListener(DialogHost dialogHost, ArrayList phoneNums) {
        owner = dialogHost;
        this.phoneNums = phoneNums;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        owner.dismiss();
        owner.activity.onQuerySubmit((String) phoneNums.get(position));
    }
}
