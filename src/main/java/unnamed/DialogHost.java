/*
 * Builds the contact-list dialog chosen by an int code in the fragment arguments. onCreateDialog
 * switches on the code. Each case builds either a MessageDialog, when AppConfig.useCustomDialog is
 * true, or a platform AlertDialog or DialogFactory message dialog. Button and item listeners
 * receive this fragment and reach the activity through its activity field. Codes 19 and 21 instead
 * store a progress dialog on ContactListActivity and start a worker thread. An unmatched code
 * yields null.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;

/**
 * Fragment that builds every contact-list dialog from a numeric id. Each case has two forms: a
 * ChoiceDialog when AppConfig.useCustomDialog is set, otherwise a platform AlertDialog or the
 * DialogFactory message dialog. Listeners get this host so they can reach the activity.
 */
public class DialogHost extends DialogFragment
{
    /**
     * The owning screen. Listener classes read it as outer.activity, so it must be non-null before
     * onCreateDialog builds anything.
     */
    ContactListActivity activity;

    /**
     * A no-argument constructor lets the framework recreate the fragment. activity is then filled
     * in onCreate.
     */
    public DialogHost() {
    }

    public DialogHost(ContactListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Only fills activity when the one-argument constructor did not. The cast requires the
        // hosting activity to be a ContactListActivity; otherwise a ClassCastException is thrown.
        if (activity == null)
            activity = (ContactListActivity) getActivity();
    }

    /**
     * The framework calls this when the fragment's dialog is needed. The result is whatever the
     * matched case built, or null.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        // getArguments must be non-null, so the fragment has to be created with an arguments
        // bundle. Codes without a case, such as 8, 9, 16, 24 or 25, fall to default and leave
        // dialog null.
        int id = getArguments().getInt("tj.tcell_DIALOG_CODE_KEY_CL");
        // A default builder; every case that needs one creates a fresh builder before use.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        switch (id) {
            case 1:
            {
                // The pending-reconnect flag is cleared as soon as the confirmation is built,
                // whichever form is shown and whatever the user picks.
                AppConfig.reconnectPending = false;
                // The resource is formatted with the app title as its only argument.
                String message = getString(StringIds.confirmReconnect, (new Object[] {
                        AppConfig.appTitle
                }));
                if (AppConfig.useCustomDialog)
                {
                    // The custom form ends the case with break, so the AlertDialog code below is
                    // skipped. The other two-form cases follow the same pattern.
                    dialog = new MessageDialog(activity, AppConfig.appTitle, message);
                    ((MessageDialog)dialog).addButton(getString(StringIds.ok)).setOnClickListener(new ConfirmReconnectClickListener(this, dialog));
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissDialogButtonListener(this, dialog));
                    break;
                }
                builder = new AlertDialog.Builder(activity);
                // In the AlertDialog form, OK goes to ReconnectClickListener, whereas the custom
                // form uses ConfirmReconnectClickListener. setCancelable(false) stops the back key
                // from closing it.
                builder.setTitle(AppConfig.appTitle)
                        .setIcon(ChatResources.dialogIcon)
                        .setMessage(message)
                        .setNegativeButton(StringIds.cancel, new NoOpDialogClickListener2(this))
                        .setPositiveButton(StringIds.ok, new ReconnectClickListener(this))
                        .setCancelable(false);
                dialog = builder.create();
                break;
            }

            case 2:
            {
                // Cases 2, 3, 5, 6, 7, 10, 14, 23, 26, 29, 30 and 31 follow this shape: one string
                // resource shown in a plain message dialog of the selected kind.
                String message = getString(StringIds.about);
                if(AppConfig.useCustomDialog)
                    dialog = new MessageDialog(activity, message);
                else
                    dialog = DialogFactory.createMessageDialog(activity, message);
                break;
            }

            case 3:
            {
                String message = getString(StringIds.nothingInPendingGroup);
                if(AppConfig.useCustomDialog)
                    dialog = new MessageDialog(activity, message);
                else
                    dialog = DialogFactory.createMessageDialog(activity, message);
                break;
            }

            case 4:
            {
                String message = getString(StringIds.unblockBuddy);
                // The same EditText goes into whichever form is built and is handed to that form's
                // OK listener.
                EditText editText = new EditText(activity);
                if (AppConfig.useCustomDialog)
                {
                    dialog = new MessageDialog(activity, message, "");
                    ((MessageDialog)dialog).addEditText(editText);
                    ((MessageDialog)dialog).addButton(getString(StringIds.ok)).setOnClickListener(new UnblockListener(this, editText));
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissHostClickListener(this));
                    break;
                }
                // Cancel in the custom form uses DismissHostClickListener. The AlertDialog form
                // uses NoOpDialogClickListener2, and OK uses UnblockListener2 instead of
                // UnblockListener.
                builder = new AlertDialog.Builder(activity);
                builder.setTitle(message)
                        .setCancelable(false)
                        .setView(editText)
                        .setPositiveButton(StringIds.ok, new UnblockListener2(this, editText))
                        .setNegativeButton(StringIds.cancel, new NoOpDialogClickListener2(this));
                dialog = builder.create();
                break;
            }

            case 5:
            {
                String message = getString(StringIds.cannotReconnect);
                if (AppConfig.useCustomDialog)
                    dialog = new MessageDialog(activity, message);
                else
                    dialog = DialogFactory.createMessageDialog(activity, message);
                break;
            }

            case 6:
            {
                String message = getString(StringIds.cannotConnect);
                if (AppConfig.useCustomDialog)
                    dialog = new MessageDialog(activity, message);
                else
                    dialog = DialogFactory.createMessageDialog(activity, message);
                break;
            }

            case 7:
            {
                String messageContent = getString(StringIds.cannotConnectRetry);
                if (AppConfig.useCustomDialog)
                    dialog = new MessageDialog(activity, messageContent);
                else
                    dialog = DialogFactory.createMessageDialog(activity, messageContent);
                break;
            }

            case 10:
            {
                String message = getString(StringIds.nothingInBlockedGroup);
                if(AppConfig.useCustomDialog)
                    dialog = new MessageDialog(activity, message);
                else
                    dialog = DialogFactory.createMessageDialog(activity, message);
                break;
            }

            case 11:
            {
                String title = getString(StringIds.selectGroup);
                // Lists every group except the "contacts" group. groupKeys is also passed to the
                // item listener, so a clicked index maps back to the same key. For example, keys
                // [a, b] show two items, and index 1 selects b.
                final ArrayList groupKeys = ContactListManager.getGroupListExcept("contacts");
                // toArray into a CharSequence array requires every element to be a CharSequence;
                // any other type throws ArrayStoreException.
                CharSequence items[] = (CharSequence[])groupKeys.toArray(new CharSequence[groupKeys.size()]);
                if(AppConfig.useCustomDialog)
                {
                    // The custom form has an empty message, a cancel button, then the group list.
                    // Item clicks go to InputGroupListener, while the AlertDialog form uses
                    // NotInContactGroupListener.
                    dialog = new MessageDialog(activity, title, "");
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissHostClickListener(this));
                    ((MessageDialog)dialog).addList(items).setOnItemClickListener(new InputGroupListener(this, groupKeys));
                } else
                {
                    builder = new AlertDialog.Builder(activity);
                    builder.setTitle(title).setCancelable(false).setNegativeButton(StringIds.cancel, new NoOpDialogClickListener2(this)).setItems(items, new NotInContactGroupListener(this, groupKeys));
                    dialog = builder.create();
                }
                break;
            }

            case 12:
            {
                String message = getString(StringIds.addContactTitle);
                // Two fixed options: new contact at index 0 and existing contact at index 1. The
                // listeners receive these as the clicked position.
                CharSequence addContactOpts[] = {
                        getString(StringIds.addContactNewOption), getString(StringIds.addContactExistingOption)
                };
                if (AppConfig.useCustomDialog)
                {
                    // Both the cancel and item listeners of the custom form receive the dialog
                    // itself.
                    dialog = new MessageDialog(activity, message, "");
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissDialogButtonListener(this, dialog));
                    ((MessageDialog)dialog).addList(addContactOpts).setOnItemClickListener(new AddOptionListener(this, dialog));
                    break;
                }
                builder = new AlertDialog.Builder(activity);
                builder.setTitle(message)
                        .setCancelable(false)
                        .setNegativeButton(StringIds.cancel, new NoOpDialogClickListener2(this))
                        .setItems(addContactOpts, new AddOptionListener2(this));
                dialog = builder.create();
                break;
            }

            case 13:
            {
                // The group name and delete option come from the activity's launch intent. A
                // missing option defaults to 0.
                final String selectedGroupName = activity.getIntent().getStringExtra("groupNameToDelete");
                final int delOption = activity.getIntent().getIntExtra("groupDeleteOptItem", 0);
                String message = "";
                // Option 0 builds the group-only text and option 1 the with-contacts text; any
                // other value leaves the message empty. For example, name "Work" with option 1
                // gives the quoted name, a space, then the with-contacts text.
                if(delOption == 0)
                    message = Utils.quote(selectedGroupName) + " " + getString(StringIds.deleteGroupOnly);
                else
                if(delOption == 1)
                    message = Utils.quote(selectedGroupName) + " " + getString(StringIds.deleteGroupWithContacts);
                if(AppConfig.useCustomDialog)
                {
                    // OK passes delOption and the group name to ConfirmDeleteGroupClickListener,
                    // so the action matches the option the message described.
                    dialog = new MessageDialog(activity, AppConfig.appTitle, message);
                    ((MessageDialog)dialog).addButton(getString(StringIds.ok)).setOnClickListener(new ConfirmDeleteGroupClickListener(this, delOption, selectedGroupName));
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissHostClickListener(this));
                    break;
                }
                builder = new AlertDialog.Builder(activity);
                // The AlertDialog form sends cancel to RemoveDialog13Listener and OK to
                // ChangeGroupNameListener, with the same option and name as the custom form.
                builder.setTitle(AppConfig.appTitle)
                        .setIcon(AppConfig.defaultAvatar)
                        .setMessage(message)
                        .setCancelable(false)
                        .setNegativeButton(StringIds.cancel, new RemoveDialog13Listener(this))
                        .setPositiveButton(StringIds.ok, new ChangeGroupNameListener(this, delOption, selectedGroupName));
                dialog = builder.create();
                break;
            }

            case 14:
            {
                String message = getString(StringIds.notRegistered);
                if (AppConfig.useCustomDialog)
                    dialog = new MessageDialog(activity, message);
                else
                    dialog = DialogFactory.createMessageDialog(activity, message);
                break;
            }

            case 15:
            {
                String confirmSyncStr = getString(StringIds.syncTitle);
                // The contacts option is always first. The profile option is added only when a
                // profile is loaded, so index 1 exists only in that case.
                ArrayList options = new ArrayList();
                options.add(getString(StringIds.syncContactsOption));
                if(BuddyManager.myProfile != null)
                    options.add(getString(StringIds.syncProfileOption));
                CharSequence items[] = (CharSequence[])options.toArray(new CharSequence[options.size()]);
                if (AppConfig.useCustomDialog)
                {
                    // Cancel goes to RemoveDialog15ClickListener. The dialog itself is passed to
                    // ContactOptionItemClickListener.
                    dialog = new MessageDialog(activity, confirmSyncStr, "");
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new RemoveDialog15ClickListener(this));
                    ((MessageDialog)dialog).addList(items).setOnItemClickListener(new ContactOptionItemClickListener(this, dialog));
                } else
                {
                    // The AlertDialog form uses ContactOptionDialogClickListener for items and
                    // RemoveDialog15DialogListener for cancel.
                    builder = new AlertDialog.Builder(activity);
                    builder.setTitle(confirmSyncStr)
                            .setCancelable(false)
                            .setItems(items, new ContactOptionDialogClickListener(this))
                            .setNegativeButton(StringIds.cancel, new RemoveDialog15DialogListener(this));
                    dialog = builder.create();
                }
                break;
            }

            case 17:
            {
                String title = getString(StringIds.syncSourceTitle);
                if (AppConfig.useCustomDialog)
                {
                    dialog = new MessageDialog(activity, title, "");
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissDialogButtonListener(this, dialog));
                    ((MessageDialog)dialog).addList(ContactListActivity.getActionLabels(activity)).setOnItemClickListener(new SyncSourceListener(this, dialog));
                    break;
                }
                // The labels come from ContactListActivity.getActionLabels. Only one form is built
                // per call, so they are fetched once.
                builder = new AlertDialog.Builder(activity);
                builder.setTitle(title)
                        .setCancelable(false)
                        .setItems(ContactListActivity.getActionLabels(activity), new SyncSourceListener2(this))
                        .setNegativeButton(StringIds.cancel, new NoOpDialogClickListener2(this));
                dialog = builder.create();
                break;
            }

            case 18:
            {
                // Cases 18 and 20 build the same confirmation with the same listeners; only the
                // message resource differs.
                String message = getString(StringIds.confirmLogout);
                if (AppConfig.useCustomDialog)
                {
                    dialog = new MessageDialog(activity, AppConfig.appTitle, message);
                    ((MessageDialog)dialog).addButton(getString(StringIds.ok)).setOnClickListener(new ConfirmUnregisterListener(this, dialog));
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissDialogButtonListener(this, dialog));
                    break;
                }
                builder = new AlertDialog.Builder(activity);
                builder.setTitle(AppConfig.appTitle)
                        .setIcon(ChatResources.dialogIcon)
                        .setMessage(message)
                        .setNegativeButton(StringIds.cancel, new NoOpDialogClickListener2(this))
                        .setPositiveButton(StringIds.ok, new ConfirmUnregisterListener2(this))
                        .setCancelable(false);
                dialog = builder.create();
                break;
            }

            case 19:
                // This case checks useCustomProgressDialog rather than useCustomDialog. The chosen
                // dialog is stored on the activity as its confirm dialog, and onCreateDialog later
                // returns that stored dialog.
                if (AppConfig.useCustomProgressDialog)
                    ContactListActivity.setConfirmDialog(activity, new TitleMessageDialog(activity, AccountManager.registeredAccount, getString(StringIds.unregistering)));
                else
                {
                    // The message is the registered account, a space, then the unregistering text.
                    // String.valueOf turns a null account into "null".
                    String message = (new StringBuilder(String.valueOf(AccountManager.registeredAccount))).append(" ").append(getString(StringIds.unregistering)).toString();
                    ContactListActivity.setConfirmDialog(activity, new ProgressDialog(activity));
                    ((ProgressDialog)ContactListActivity.getConfirmDialog(activity)).setMessage(message);
                    ContactListActivity.getConfirmDialog(activity).setCancelable(false);
                    ((ProgressDialog)ContactListActivity.getConfirmDialog(activity)).setIndeterminate(true);
                }
                // DialogFragment implements DialogInterface.OnDismissListener, so this fragment is
                // notified when the stored dialog is dismissed. Key events go to
                // DialogHostKeyListener.
                ContactListActivity.getConfirmDialog(activity).setOnDismissListener(this);
                ContactListActivity.getConfirmDialog(activity).setOnKeyListener(new DialogHostKeyListener(this));
                (new UnregisterDialogThread(activity)).start();
                // The unregister thread starts inside onCreateDialog, so the work begins before
                // the dialog is shown on screen.
                dialog = ContactListActivity.getConfirmDialog(activity);
                break;

            case 20:
            {
                String title = getString(StringIds.confirmUnregister);
                if(AppConfig.useCustomDialog)
                {
                    dialog = new MessageDialog(activity, AppConfig.appTitle, title);
                    ((MessageDialog)dialog).addButton(getString(StringIds.ok)).setOnClickListener(new ConfirmUnregisterListener(this, dialog));
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissDialogButtonListener(this, dialog));
                    break;
                }
                builder = new AlertDialog.Builder(activity);
                builder.setTitle(AppConfig.appTitle)
                        .setIcon(ChatResources.dialogIcon)
                        .setMessage(title)
                        .setNegativeButton(StringIds.cancel, new NoOpDialogClickListener2(this))
                        .setPositiveButton(StringIds.ok, new ConfirmUnregisterListener2(this))
                        .setCancelable(false);
                dialog = builder.create();
                break;
            }

            case 21:
            {
                // Sets the activity's own intent action to DELETE before the deletion thread
                // starts.
                activity.getIntent().setAction("android.intent.action.DELETE");
                String deleting = getString(StringIds.deletingContact);
                if (AppConfig.useCustomProgressDialog)
                    ContactListActivity.setPendingDialog(activity, new TitleMessageDialog(activity, deleting, ""));
                else
                {
                    // A plain ProgressDialog is used when useCustomProgressDialog is false.
                    // Setting it non-cancelable and indeterminate makes it a spinner that the back
                    // key cannot close.
                    ContactListActivity.setPendingDialog(activity, new ProgressDialog(activity));
                    ((ProgressDialog)ContactListActivity.getPendingDialog(activity)).setMessage(deleting);
                    ContactListActivity.getPendingDialog(activity).setCancelable(false);
                    ((ProgressDialog)ContactListActivity.getPendingDialog(activity)).setIndeterminate(true);
                }
                // The pending dialog is stored on the activity, gets this fragment as its dismiss
                // listener, and sends key events to DialogHostKeyListener.
                ContactListActivity.getPendingDialog(activity).setOnDismissListener(this);
                ContactListActivity.getPendingDialog(activity).setOnKeyListener(new DialogHostKeyListener(this));
                // The selected contact id is read twice, once for the log and once for the thread.
                ContactListActivity.log("onCreateDialog", "starting DeleteContactProgressThread for contactId: " + ContactListActivity.getSelectedContactId(activity));
                // The deletion thread is kept as the activity's loader and started. The pending
                // dialog is returned and shown while the thread runs.
                ContactListActivity.setLoader(activity, new DeleteContactThread(activity, ContactListActivity.getSelectedContactId(activity)));
                ContactListActivity.getLoader(activity).start();
                dialog = ContactListActivity.getPendingDialog(activity);
                break;
            }

            case 22:
            {
                // Case 22 has only an OK button in both forms. The AlertDialog form puts it in the
                // neutral slot.
                String message = getString(StringIds.blockContact);
                if(AppConfig.useCustomDialog)
                {
                    dialog = new MessageDialog(activity, AppConfig.appTitle, message);
                    ((MessageDialog)dialog).addButton(getString(StringIds.ok)).setOnClickListener(new DismissDialogButtonListener(this, dialog));
                    break;
                }
                builder = new AlertDialog.Builder(activity);
                builder.setMessage(message)
                        .setTitle(AppConfig.appTitle)
                        .setIcon(ChatResources.dialogIcon)
                        .setCancelable(false)
                        .setNeutralButton(StringIds.ok, new NoOpDialogClickListener2(this));
                dialog = builder.create();
                break;
            }

            case 23:
            {
                String message = getString(StringIds.noConfig);
                if (AppConfig.useCustomDialog)
                    dialog = new MessageDialog(activity, message);
                else
                    dialog = DialogFactory.createMessageDialog(activity, message);
                break;
            }

            case 26:
            {
                String message = getString(StringIds.registerNoConfig);
                if(AppConfig.useCustomDialog)
                    dialog = new MessageDialog(activity, message);
                else
                    dialog = DialogFactory.createMessageDialog(activity, message);
                break;
            }

            case 27:
            {
                String message = getString(StringIds.addContact);
                // The selected contact's numbers become both the visible items and the list given
                // to the listener, so a clicked index picks the matching number. Case 33 has the
                // same shape with number listeners and no title.
                ArrayList phoneNums = ContactManager2.getContactNumbers(ContactListActivity.getSelectedContactId(activity));
                CharSequence items[] = (CharSequence[])phoneNums.toArray(new CharSequence[phoneNums.size()]);
                if(AppConfig.useCustomDialog)
                {
                    dialog = new MessageDialog(activity, message, "");
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissHostClickListener(this));
                    ((MessageDialog)dialog).addList(items).setOnItemClickListener(new AddContactListener(this, phoneNums));
                } else
                {
                    builder = new AlertDialog.Builder(activity);
                    builder.setTitle(message)
                            .setItems(items, new AddContactListener2(this, phoneNums))
                            .setNegativeButton(StringIds.cancel, new NoOpDialogClickListener2(this));
                    dialog = builder.create();
                }
                break;
            }

            case 28:
            {
                String message = getString(StringIds.blockedAlready);
                // In the custom form, OK goes to StartSyncClickListener. In the AlertDialog form,
                // OK goes to ConfirmDeleteClickListener, which starts DeleteContactsTask over
                // currentEntry's entries. Case 34 splits the same way.
                if (AppConfig.useCustomDialog)
                {
                    dialog = new MessageDialog(activity, AppConfig.appTitle, message);
                    ((MessageDialog)dialog).addButton(getString(StringIds.ok)).setOnClickListener(new StartSyncClickListener(this, dialog));
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissDialogButtonListener(this, dialog));
                    break;
                }
                builder = new AlertDialog.Builder(activity);
                builder.setTitle(AppConfig.appTitle)
                        .setIcon(AppConfig.defaultAvatar)
                        .setMessage(message)
                        .setCancelable(false)
                        .setNegativeButton(StringIds.cancel, new NoOpDialogClickListener2(this))
                        .setPositiveButton(StringIds.ok, new ConfirmDeleteClickListener(this));
                dialog = builder.create();
                break;
            }

            case 29:
            {
                String errMessageForLogout = getString(StringIds.logoutError);
                if (AppConfig.useCustomDialog)
                    dialog = new MessageDialog(activity, errMessageForLogout);
                else
                    dialog = DialogFactory.createMessageDialog(activity, errMessageForLogout);
                break;
            }

            case 30:
            {
                String message = getString(StringIds.cannotReconnectNoConfig);
                if (AppConfig.useCustomDialog)
                    dialog = new MessageDialog(activity, message);
                else
                    dialog = DialogFactory.createMessageDialog(activity, message);
                break;
            }

            case 31:
            {
                String message = getString(StringIds.registerWaitForConfig);
                if (AppConfig.useCustomDialog)
                    dialog = new MessageDialog(activity, message);
                else
                    dialog = DialogFactory.createMessageDialog(activity, message);
                break;
            }

            case 32:
            {
                String message = getString(StringIds.onlineNumbers);
                // Two lists are read for the same contact: dispNums supplies the visible labels,
                // while connectedNums goes to the click listener, which indexes it by position.
                final ArrayList connectedNums = ContactManager2.getConnectedNumbers(ContactListActivity.getSelectedContactId(activity));
                ArrayList dispNums = ContactManager2.getDisplayNumbers(ContactListActivity.getSelectedContactId(activity));
                CharSequence items[] = (CharSequence[])dispNums.toArray(new CharSequence[dispNums.size()]);
                if (AppConfig.useCustomDialog)
                {
                    // Cancel in the custom form calls RemoveDialogClickListener, which removes
                    // dialog 32 from the activity.
                    dialog = new MessageDialog(activity, message, "");
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new RemoveDialogClickListener(this));
                    ((MessageDialog)dialog).addList(items).setOnItemClickListener(new ContactItemClickListener(this, connectedNums));
                } else
                {
                    builder = new AlertDialog.Builder(activity);
                    builder.setTitle(message)
                            .setItems(items, new OnlineListener(this, connectedNums))
                            .setNegativeButton(StringIds.cancel, new NoOpDialogClickListener2(this));
                    dialog = builder.create();
                }
                break;
            }

            case 33:
            {
                String message = getString(StringIds.addContact);
                // Mirrors case 27, with AddNumberListener and AddNumberListener2 as the item
                // listeners.
                ArrayList phoneNums = ContactManager2.getContactNumbers(ContactListActivity.getSelectedContactId(activity));
                CharSequence items[] = (CharSequence[])phoneNums.toArray(new CharSequence[phoneNums.size()]);
                if(AppConfig.useCustomDialog)
                {
                    dialog = new MessageDialog(activity, message, "");
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissHostClickListener(this));
                    ((MessageDialog)dialog).addList(items).setOnItemClickListener(new AddNumberListener(this, phoneNums));
                } else
                {
                    builder = new AlertDialog.Builder(activity);
                    // A null title leaves the AlertDialog form without a title.
                    builder.setTitle(null)
                            .setItems(items, new AddNumberListener2(this, phoneNums))
                            .setNegativeButton(StringIds.cancel, new NoOpDialogClickListener2(this));
                    dialog = builder.create();
                }
                break;
            }

            case 34:
            {
                String confirmDeleteStr = getString(StringIds.confirmDelete);
                // With a current entry, its display name fills the format placeholder. Without
                // one, the resource string is shown unformatted.
                Contact buddy = activity.currentEntry;
                if(buddy != null)
                    confirmDeleteStr = String.format(confirmDeleteStr, new Object[] {
                            buddy.getDisplayName()
                    });
                if(AppConfig.useCustomDialog)
                {
                    // Cancel in the custom form goes to DismissDialogClickListener2. In the
                    // AlertDialog form, cancel goes to NoOpClickListener4.
                    dialog = new MessageDialog(activity, AppConfig.appTitle, confirmDeleteStr);
                    ((MessageDialog)dialog).addButton(getString(StringIds.ok)).setOnClickListener(new StartSyncClickListener(this, dialog));
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new DismissDialogClickListener2(this, dialog));
                    break;
                }
                builder = new AlertDialog.Builder(activity);
                builder.setTitle(AppConfig.appTitle)
                        .setIcon(AppConfig.defaultAvatar)
                        .setMessage(confirmDeleteStr)
                        .setCancelable(false)
                        .setNegativeButton(StringIds.cancel, new NoOpClickListener4(this))
                        .setPositiveButton(StringIds.ok, new ConfirmDeleteClickListener(this));
                dialog = builder.create();
                break;
            }

            case 35:
            {
                // Case 35 needs a contact id argument; a null id reaching the contains check
                // throws NullPointerException.
                String relatedContactId = getArguments().getString("tj.tcell_DIALOG_CODE_RELATED_CONTACT_ID");
                // A known buddy with a contact uses the contact's display name; otherwise it uses
                // the buddy profile's. An unknown id containing "@" is cut at the first "@" and
                // any "<sip:" is removed, so "<sip:alice@host" gives "alice". Any other id goes to
                // BuddyManager.getBuddyDisplayName.
                Buddy selectedContact = (Buddy)BuddyManager.buddies.get(relatedContactId);
                String displayName;
                if(selectedContact != null)
                {
                    Contact selectedGroup = selectedContact.getContact();
                    if(selectedGroup != null)
                        displayName = selectedGroup.getDisplayName();
                    else
                        displayName = selectedContact.getProfile().getDisplayName();
                } else
                if(relatedContactId.contains("@"))
                    displayName = relatedContactId.split("@")[0].replaceAll("<sip:", "");
                else
                    displayName = BuddyManager.getBuddyDisplayName(relatedContactId);
                // The format receives the name three times, and Html.fromHtml turns markup in the
                // resource into styled text.
                Spanned confirmDeleteStr = Html.fromHtml(String.format(getString(StringIds.confirmDeleteContact), new Object[] {
                        displayName, displayName, displayName
                }));
                if(AppConfig.useCustomDialog)
                {
                    // OK runs DeleteContactClickListener with this dialog and the id. Cancel goes
                    // to IgnoreContactClickListener with the same id. The AlertDialog form uses
                    // the numbered variants of both listeners.
                    dialog = new MessageDialog(activity, AppConfig.appTitle, confirmDeleteStr);
                    ((MessageDialog)dialog).addButton(getString(StringIds.ok)).setOnClickListener(new DeleteContactClickListener(this, dialog, relatedContactId));
                    ((MessageDialog)dialog).addButton(getString(StringIds.cancel)).setOnClickListener(new IgnoreContactClickListener(this, relatedContactId, dialog));
                    break;
                }
                builder = new AlertDialog.Builder(activity);
                builder.setTitle(AppConfig.appTitle)
                        .setIcon(AppConfig.defaultAvatar)
                        .setMessage(confirmDeleteStr)
                        .setCancelable(false)
                        .setNegativeButton(StringIds.cancel, new IgnoreContactClickListener2(this, relatedContactId))
                        .setPositiveButton(StringIds.ok, new DeleteContactClickListener2(this, relatedContactId));
                dialog = builder.create();
                break;
            }

            default:
                break;
        }
        // null when no case matched.
        return dialog;
    }
}
