/*
 * Puts the cursor in the group name field and asks the input method to show the keyboard for it.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import tj.tcell.client.android.phone.common.ui.messaging.im.GroupIMSetNameActivity;

/**
 * Focuses the group name field and shows the software keyboard for it.
 */
public class ShowKeyboardTask implements Runnable {
    final GroupIMSetNameActivity activity;

    public ShowKeyboardTask(GroupIMSetNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EditText nameEditText = GroupIMSetNameActivity.getNameEditText(activity);
        // Focus comes first because showSoftInput acts on the view that has focus.
        nameEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT makes this a soft request that the system may decline.
            imm.showSoftInput(nameEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
