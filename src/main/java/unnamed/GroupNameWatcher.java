package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import tj.tcell.client.android.phone.common.ui.messaging.im.GroupIMSetNameActivity;

/**
 * The clear button of the group name screen is enabled only while the name field holds text.
 */
public class GroupNameWatcher implements TextWatcher {
    final GroupIMSetNameActivity activity;

    public GroupNameWatcher(GroupIMSetNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        GroupIMSetNameActivity.getClearButton(activity).setEnabled(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
