package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.messaging.im.GroupIMSelectContactActivity;

/**
 * A member picked from the group's member list goes back to the chat screen, with the call type
 * that the screen was opened for.
 */
public class ContactSelectListener implements AdapterView.OnItemClickListener {

    private final GroupIMSelectContactActivity activity;

    public ContactSelectListener(GroupIMSelectContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object member = parent.getItemAtPosition(position);
        if (member == null) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("contactUri", member.toString());
        result.putExtra("callType", GroupIMSelectContactActivity.getCallType(activity));
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

}
