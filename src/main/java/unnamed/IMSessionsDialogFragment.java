/*
 * Builds the sessions screen's dialogs from an integer code read from the fragment arguments.
 * Codes 0, 2, 5 and 6 give plain confirmation messages, and codes 3 and 4 confirm leaving a group
 * chat by different routes. Code 7 lists the chat's connected numbers so one can be opened as a
 * new chat. The listener classes reach back through sessionsActivity, which must be set by the
 * constructor or by onAttach before any button or item is tapped.
 */
package unnamed;

import tj.tcell.client.android.phone.chigap.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMSessionsActivity;

public class IMSessionsDialogFragment extends DialogFragment {
    /**
     * Host activity captured in onCreate; it is the context of every dialog except code 4.
     */
    Activity activity;
    /**
     * Typed sessions host that the listeners use for removeDialog, chat ids and intent contexts;
     * it stays null when the host is some other activity.
     */
    IMSessionsActivity sessionsActivity;

    /**
     * Framework re-creation uses this no-argument constructor, leaving sessionsActivity for
     * onAttach to supply.
     */
    public IMSessionsDialogFragment() {
        super();
    }

    public IMSessionsDialogFragment(IMSessionsActivity activity) {
        super();
        this.sessionsActivity = activity;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = null;
        // The arguments must be present. A missing key reads as 0 and so shows the first
        // confirmation, and any code not handled below, such as 1, returns a null dialog.
        final int code = getArguments().getInt("tj.tcell_DIALOG_CODE_KEY");

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        switch (code) {
            case 0: {
                final String message = getString(R.string.delete_the_selected_sessions);

                // AppConfig.useCustomDialog picks MessageDialog over DialogFactory; for these
                // message-only codes no buttons or listeners are attached in this method.
                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(activity, message);

                } else {
                    dialog = DialogFactory.createDialog(activity, message);
                }

                break;
            }
            case 2: {
                final String message = getString(R.string.delete_the_all_sessions);

                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(activity, message);

                } else {
                    dialog = DialogFactory.createDialog(activity, message);
                }

                break;
            }
            case 5: {
                final String message = getString(R.string.delete_sessions);

                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(activity, message);

                } else {
                    dialog = DialogFactory.createDialog(activity, message);
                }

                break;
            }
            case 6: {
                final String message = getString(R.string.delete_selected_group_chats);

                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(activity, message);

                } else {


                    dialog = DialogFactory.createDialog(activity, message);
                }

                break;
            }

            case 3: {

                final String message = getString(R.string.cmp_dialog_leave_group_message);

                // Delete hands the chat to IMSessionsActivity.deleteSessionOf; Cancel only closes.
                final MessageDialog dlg = new MessageDialog(activity, AppConfig.appTitle, message);

                dlg.addButton(getString(R.string.cmp_btn_leave)).setOnClickListener(
                        new LeaveGroupAfterDismissListener(this, dlg));

                dlg.addButton(getString(android.R.string.cancel)).setOnClickListener(
                        new DismissSessionConfirmListener(this, dlg));

                dialog = dlg;
                break;
            }

            case 4: {

                final String message = getString(R.string.cmp_dialog_dismiss_group_message);

                // Code 4 is built on sessionsActivity. Its Delete starts the leave-and-delete
                // service behind a progress dialog and a timeout.
                final MessageDialog dlg = new MessageDialog(sessionsActivity, AppConfig.appTitle, message);

                dlg.addButton(getString(R.string.cmp_btn_leave)).setOnClickListener(
                        new LeaveGroupConfirmListener(this, dlg));

                dlg.addButton(getString(android.R.string.cancel)).setOnClickListener(
                        new DismissSessionDialogListener(this, dlg));

                dialog = dlg;
                break;
            }
            case 7: {
                final String message = getString(R.string.im_logoutoptions_actionbar_new_chat);
                // contacts and labels are both looked up from sessionsActivity.chatId and must
                // line up index by index, because a position tapped in the label list is used to
                // read contacts.
                final ArrayList<ContactDetail> contacts = ContactManager2.getConnectedNumbers(sessionsActivity.chatId);
                final ArrayList<String> labels = ContactManager2.getDisplayNumbers(sessionsActivity.chatId);

                final CharSequence[] items = labels.toArray(new CharSequence[labels.size()]);

                if (AppConfig.useCustomDialog) {

                    // In the custom form, Cancel goes to RemoveDialogListener and item taps go to
                    // ChatListItemClickListener; both end by removing dialog 7 on the sessions
                    // activity.
                    dialog = new MessageDialog(activity, message, "");

                    ((MessageDialog) dialog).addButton(getString(android.R.string.cancel)).setOnClickListener(new RemoveDialogListener(this));

                    ((MessageDialog) dialog).addList(items).setOnItemClickListener(new ChatListItemClickListener(this, contacts));

                } else {


                    // The AlertDialog form pairs the same items with ChatListDialogClickListener
                    // and DialogCancelListener, which mirror the custom-form listeners.
                    builder.setTitle(message).setItems(items, new ChatListDialogClickListener(this, contacts))
                            .setNegativeButton(android.R.string.cancel, new DialogCancelListener(this));


                    dialog = builder.create();
                }
                break;
            }
        }

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreate and onCreateDialog, so after re-creation through the empty
        // constructor, sessionsActivity is filled in here when the host is an IMSessionsActivity.
        if (activity instanceof IMSessionsActivity) {
            this.sessionsActivity = (IMSessionsActivity) activity;
        }
    }
}
