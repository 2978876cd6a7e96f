/*
 * Builds every dialog of the recent-calls screen from one integer code read from the fragment's
 * arguments. Most codes come in two forms, chosen by AppConfig.useCustomDialog: a MessageDialog
 * whose buttons take View click listeners, or an AlertDialog whose buttons take DialogInterface
 * listeners. The listener objects created here call back into listActivity to delete records,
 * re-query or unblock. Code 4 instead stores its progress dialog on the list activity and starts a
 * thread. Codes 6 and 7 build on the context kept by CallErrorMessages.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.support.v4.app.DialogFragment;

import tj.tcell.client.android.phone.common.ui.call.history.RecentCallsListActivity;

public class RecentCallsDialogFragment extends DialogFragment {
    /**
     * The list screen that the listeners act on. It is set by the one-argument constructor or,
     * when the framework recreates the fragment through the no-argument one, taken from the host
     * activity in onCreate.
     */
    RecentCallsListActivity listActivity;

    /**
     * Context used to build most dialogs; it is filled in onCreate, which the fragment lifecycle
     * runs before onCreateDialog.
     */
    Activity hostActivity;

    /**
     * Required so the framework can re-instantiate the fragment on restore; listActivity then
     * stays null until onCreate.
     */
    public RecentCallsDialogFragment() {
    }

    /**
     * The activity passed here is a plain field, so it does not survive a framework recreation;
     * onCreate covers that case.
     */
    public RecentCallsDialogFragment(RecentCallsListActivity activity) {
        super();
        this.listActivity = activity;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        this.hostActivity = this.getActivity();
        // The cast throws ClassCastException if the host is any other activity, so without the
        // constructor argument this fragment works only inside RecentCallsListActivity.
        if (listActivity == null)
            listActivity = (RecentCallsListActivity) hostActivity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;

        // Retrieve the code
        final int dialogCode = this.getArguments().getInt("tj.tcell_DIALOG_CODE_KEY_RC");

        new AlertDialog.Builder(this.hostActivity);

        // A missing key reads as 0 and shows the notice dialog; the arguments bundle itself is
        // dereferenced without a check. A code that matches no case leaves dialog null.
        switch (dialogCode) {
            case 0: {
                // Codes 0 and 8 to 11 are plain notices that carry only a message, built by
                // MessageDialog or by DialogFactory.
                String message = this.getString(StringIds.noticeMessage);

                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(this.hostActivity, message);
                } else {
                    dialog = DialogFactory.createMessageDialog(this.hostActivity, message);
                }

                break;
            }

            case 1: {
                // Confirms deleting the selected account's records. In the custom form, OK runs
                // ClearCallsClickListener, which dismisses the dialog, deletes the records and
                // re-queries.
                final String dialogMessage = this.getString(StringIds.confirmDeleteAccountRecords);

                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(this.hostActivity, AppConfig.appTitle, dialogMessage);

                    ((MessageDialog) dialog).addButton(this.getString(StringIds.okButton))
                            .setOnClickListener(new ClearCallsClickListener(this, dialog));

                    ((MessageDialog) dialog).addButton(this.getString(StringIds.cancelButton))
                            .setOnClickListener(new DismissDialogListener3(this,
                                    dialog));
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);

                    // setCancelable(false) blocks dismissal by the back key, so the user must
                    // press one of the buttons.
                    builder.setTitle(AppConfig.appTitle)
                            .setIcon(AppConfig.defaultAvatar)
                            .setMessage(dialogMessage)
                            .setCancelable(false)
                            .setNegativeButton(StringIds.cancelButton, new NoOpClickListener3(this))
                            .setPositiveButton(StringIds.okButton, new ClearRecentCallsListener(this));

                    dialog = builder.create();
                }

                break;
            }

            case 2: {
                // Confirms finishing the screen; OK goes to DismissAndFinishListener or
                // FinishActivityListener, depending on the form.
                String dialogMessage = this.getString(StringIds.confirmFinishMessage);

                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(this.hostActivity, AppConfig.appTitle, dialogMessage);

                    ((MessageDialog) dialog).addButton(this.getString(StringIds.okButton))
                            .setOnClickListener(new DismissAndFinishListener(this, dialog));
                    ((MessageDialog) dialog).addButton(this.getString(StringIds.cancelButton))
                            .setOnClickListener(new DismissOnlyListener(this,
                                    dialog));
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);

                    builder.setTitle(AppConfig.appTitle)
                            .setIcon(AppConfig.defaultAvatar)
                            .setMessage(dialogMessage)
                            .setCancelable(false)
                            .setNegativeButton(StringIds.cancelButton, new NoOpDialogListener(this))
                            .setPositiveButton(StringIds.okButton, new FinishActivityListener(this));

                    dialog = builder.create();
                }

                break;
            }

            case 3: {
                // Confirms returning to calls; this standard form uses DrawableRes.dialogIcon
                // instead of the default avatar.
                String dialogMessage = this.getString(StringIds.confirmReturnToCallsMessage);

                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(this.hostActivity, AppConfig.appTitle, dialogMessage);

                    ((MessageDialog) dialog).addButton(this.getString(StringIds.okButton))
                            .setOnClickListener(new ReturnToCallsListener(this
                                    , dialog));
                    ((MessageDialog) dialog).addButton(this.getString(StringIds.cancelButton))
                            .setOnClickListener(new DismissOnlyViewListener2(this,
                                    dialog));

                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);

                    builder.setTitle(AppConfig.appTitle)
                            .setIcon(DrawableRes.dialogIcon)
                            .setMessage(dialogMessage)
                            .setNegativeButton(StringIds.cancelButton, new NoOpCancelListener(this))
                            .setPositiveButton(StringIds.okButton, new ReturnToCallsDialogListener(this))
                            .setCancelable(false);

                    dialog = builder.create();
                }

                break;
            }

            // Unlike the other codes, the progress dialog is stored on the list activity through
            // setDialog, so UnregisterWaitThread and other code reach it through getDialog. This
            // method then returns that same object.
            case 4: {
                // Custom dialog support
                if (AppConfig.useCustomProgressDialog) {
                    RecentCallsListActivity.setDialog(this.listActivity, new TitleMessageDialog(
                            this.hostActivity, AccountManager.registeredAccount,
                            this.getString(StringIds.unregisterProgressMessage)));
                }

                // Use default progress dialog
                else {
                    // The default form joins the account and the message with one space; for
                    // example, account A and message M give "A M". The custom form above takes
                    // them separately.
                    String dialogMessage = AccountManager.registeredAccount + " " +
                            this.getString(StringIds.unregisterProgressMessage);

                    RecentCallsListActivity.setDialog(this.listActivity, new ProgressDialog(this.hostActivity));

                    ((ProgressDialog) RecentCallsListActivity.getDialog(this.listActivity)).setMessage(
                            dialogMessage);

                    RecentCallsListActivity.getDialog(this.listActivity).setCancelable(false);
                    ((ProgressDialog) RecentCallsListActivity.getDialog(
                            this.listActivity)).setIndeterminate(true);
                }

                // DialogFragment implements DialogInterface.OnDismissListener, so the fragment
                // itself is passed as the dismiss listener.
                RecentCallsListActivity.getDialog(this.listActivity).setOnDismissListener(this);
                RecentCallsListActivity.getDialog(this.listActivity).setOnKeyListener(new ConsumeKeyListener2(this));

                // Start the background thread
                new UnregisterWaitThread(this.listActivity)
                        .start();

                // The returned dialog is the one stored on the activity, so both references point
                // to one object.
                dialog = RecentCallsListActivity.getDialog(this.listActivity);

                break;
            }

            case 5: {
                // Confirms deleting the group records at the selected position;
                // ClearHistoryClickListener and ConfirmClearClickListener perform the delete and
                // the re-query.
                String dialogMessage = this.getString(StringIds.confirmDeleteGroupRecords);

                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(this.hostActivity, AppConfig.appTitle, dialogMessage);

                    ((MessageDialog) dialog).addButton(this.getString(StringIds.okButton))
                            .setOnClickListener(new ClearHistoryClickListener(this, dialog));
                    ((MessageDialog) dialog).addButton(this.getString(StringIds.cancelButton))
                            .setOnClickListener(new DismissOnlyListener(this,
                                    dialog));
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);

                    builder.setTitle(AppConfig.appTitle)
                            .setIcon(AppConfig.defaultAvatar)
                            .setMessage(dialogMessage)
                            .setCancelable(false)
                            .setNegativeButton(StringIds.cancelButton, new NoOpClickListener2(this))
                            .setPositiveButton(StringIds.okButton, new ConfirmClearClickListener(this));

                    dialog = builder.create();
                }

                break;
            }

            case 6: {
                // Codes 6 and 7 build on the context kept by CallErrorMessages rather than on
                // hostActivity, while button labels still come from this fragment's getString.
                Context c = CallErrorMessages.getCallContext();
                CallErrorInfo info = CallErrorMessages.getCurrentCallInfo();

                String message = info.toString();
                // The info's detail text is handed to the details button's listener in both forms.
                final String url = info.getDetail();

                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(c, AppConfig.appTitle, message);

                    ((MessageDialog) dialog).addButton(this.getString(StringIds.okButton))
                            .setOnClickListener(new ResetDialogListener(this));

                    ((MessageDialog) dialog).addButton(this.getString(
                            StringIds.detailsButton))
                            .setOnClickListener(new OpenUrlClickListener2(this, url));
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(c);

                    builder.setMessage(message)
                            .setTitle(AppConfig.appTitle)
                            .setIcon(AppConfig.defaultAvatar)
                            .setCancelable(false)
                            .setPositiveButton(StringIds.okButton, new ResetDialogOkListener(this))
                            .setNeutralButton(StringIds.detailsButton, new OpenUrlDialogListener3(this, url));

                    dialog = builder.create();
                }

                break;
            }

            case 7: {
                // Shows the current call error with a single OK button. In the standard form, OK
                // clears CallManager.heldCall and removes dialog 7 through
                // ClearAndRemoveClickListener.
                Context c = CallErrorMessages.getCallContext();
                String message = CallErrorMessages.getCurrentCallErrorMessage();

                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(c, AppConfig.appTitle, message);

                    ((MessageDialog) dialog).addButton(this.getString(StringIds.okButton))
                            .setOnClickListener(new ResetSecondDialogListener(this));
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(c);

                    builder.setMessage(message)
                            .setTitle(AppConfig.appTitle)
                            .setIcon(AppConfig.defaultAvatar)
                            .setCancelable(false)
                            .setNeutralButton(StringIds.okButton, new ClearAndRemoveClickListener(this));

                    dialog = builder.create();
                }

                break;
            }

            case 8: {
                String message = this.getString(StringIds.callPreventedOver3gMessage);

                if (AppConfig.useCustomDialog)
                    dialog = new MessageDialog(this.hostActivity, message);
                else
                    dialog = DialogFactory.createMessageDialog(this.hostActivity, message);

                break;
            }

            case 9: {
                String message = this.getString(StringIds.gsmCallActiveMessage);

                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(this.hostActivity, message);
                } else {
                    dialog = DialogFactory.createMessageDialog(this.hostActivity, message);
                }

                break;
            }

            case 10: {
                String message = this.getString(StringIds.callPreventedGprsMessage);

                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(this.hostActivity, message);
                } else {
                    dialog = DialogFactory.createMessageDialog(this.hostActivity, message);
                }

                break;
            }

            case 11: {
                String message = this.getString(StringIds.incomingCallPreventedOver3gMessage);

                if (AppConfig.useCustomDialog) {
                    dialog = new MessageDialog(this.hostActivity, message);
                } else {
                    dialog = DialogFactory.createMessageDialog(this.hostActivity, message);
                }

                break;
            }

            case 12: {
                // Asks whether to unblock the selected call's number, with unblock and dismiss
                // buttons.
                String dialogMessage = this.getString(StringIds.unblockPromptFormat);

                // With no selected call (a list screen recreated under the dialog) there is nothing
                // to ask, so the fragment shows no dialog.
                if (RecentCallsListActivity.getSelectedCall(this.listActivity) == null) {
                    setShowsDialog(false);
                    break;
                }

                String dialogNumber = RecentCallsListActivity.getSelectedCall(
                        this.listActivity).getContactId();

                // The same contact id fills each of up to three placeholders; String.format
                // ignores surplus arguments, and Html.fromHtml turns the markup into styled text.
                Spanned spannedMessage = Html.fromHtml(
                        String.format(dialogMessage, dialogNumber, dialogNumber, dialogNumber));

                // Use the custom message dialog
                if (AppConfig.useCustomDialog) {
                    // In the custom form, unblock runs ProgressDialogClickListener, which shows a
                    // spinner, arms a 15-second timeout and launches RequestTask.
                    dialog = new MessageDialog(this.hostActivity, AppConfig.appTitle, spannedMessage);

                    ((MessageDialog) dialog).addButton(this.getString(StringIds.unblockButton))
                            .setOnClickListener(new ProgressDialogClickListener(this, dialog));

                    ((MessageDialog) dialog).addButton(this.getString(StringIds.dismissButton))
                            .setOnClickListener(new ClearCallsAndDismissListener(this,
                                    dialog));
                }

                // Use the default alert dialog
                else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);

                    builder.setTitle(AppConfig.appTitle)
                            .setIcon(AppConfig.defaultAvatar)
                            .setMessage(spannedMessage)
                            .setCancelable(false)
                            .setNegativeButton(StringIds.dismissButton, new ClearCallsListener(this))
                            .setPositiveButton(StringIds.unblockButton, new StartProgressDialogListener(this));

                    dialog = builder.create();
                }

                break;
            }
        }

        // Null when the code matched no case, or when case 12 found no selected call.
        return dialog;
    }
}
