/*
 * Builds the confirmation dialog for a contact, chosen by an argument code. Only code 35 yields a
 * dialog. The contact's name is resolved from BuddyManager, from a SIP address or from a
 * display-name lookup, and placed in an HTML prompt. Depending on AppConfig.useCustomDialog, the
 * result is either a MessageDialog or an AlertDialog. Both wire a positive listener that starts
 * the forward, and a negative listener.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.support.v4.app.DialogFragment;

import tj.tcell.client.android.phone.common.ui.messaging.im.forwarding.ForwardIMActivity;

public class ForwardDialogFragment extends DialogFragment{

	ForwardIMActivity activity;

	/**
	 * The no-argument constructor is what the framework uses to recreate the fragment; activity is
	 * then filled in onCreate from getActivity().
	 */
	public ForwardDialogFragment(){
	}

	public ForwardDialogFragment(ForwardIMActivity activity){
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (activity == null) activity = (ForwardIMActivity) getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		// Any code other than 35 makes this return null.
		int id = getArguments().getInt("tj.tcell_DIALOG_CODE_KEY_CL");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		switch (id) {
		case 35:
			return getRemoveFromContactsDialog();
		}
		return dialog;
	}

	/**
	 * Resolves the name in a fixed order. For a known buddy it uses the contact's display name, or
	 * the profile name when there is no contact. For an unknown id containing "@", "<sip:bob@host"
	 * splits to "<sip:bob", and removing "<sip:" leaves "bob". Otherwise it falls back to
	 * BuddyManager.getBuddyDisplayName.
	 */
	private Dialog getRemoveFromContactsDialog() {
		Dialog dialog = null;
		Spanned messageFinal;
		String relatedContactId = getArguments().getString("tj.tcell_DIALOG_CODE_RELATED_CONTACT_ID");
		Boolean isGroupChat = null;
		// The group flag is read only when its key is present; otherwise it stays null.
		if (getArguments().containsKey("tj.tcell_DIALOG_CODE_IS_GROUP_CHAT")) isGroupChat = getArguments().getBoolean("tj.tcell_DIALOG_CODE_IS_GROUP_CHAT");
		String relatedContactName = "";
		Buddy relatedBuddy = (Buddy) BuddyManager.buddies.get(relatedContactId);
		if (relatedBuddy != null){
			Contact relatedGroup = relatedBuddy.getContact();
			if (relatedGroup != null){
				relatedContactName = relatedGroup.getDisplayName();
			} else {
				relatedContactName = relatedBuddy.getProfile().getName();
			}
		}else if (relatedContactId.contains("@")){// SIP address: keep only the user part
			relatedContactName = relatedContactId.split("@")[0].replaceAll("<sip:", "");
		} else {
			relatedContactName = BuddyManager.getBuddyDisplayName(relatedContactId);
		}
		// The same name fills all three placeholders of the prompt format, and the result is
		// parsed as HTML.
		messageFinal = Html.fromHtml(String.format(getString(StringIds.contactActionPrompt), relatedContactName,relatedContactName,relatedContactName));
		// In the custom branch, the negative button removes the contact from
		// ContactListManager.tempList through RemoveContactClickListener.
		if (AppConfig.useCustomDialog){
			dialog = new MessageDialog(activity, AppConfig.appTitle, messageFinal);
			((MessageDialog)dialog).addButton(getString(StringIds.dialogPositiveText)).setOnClickListener(new ConfirmForwardClickListener(this,dialog,relatedContactId,isGroupChat));
			((MessageDialog)dialog).addButton(getString(StringIds.dialogNegativeText)).setOnClickListener(new RemoveContactClickListener(this,relatedContactId,dialog));
		} else {
			AlertDialog.Builder builderFinal = new AlertDialog.Builder(activity);
			// setCancelable(false) means back or an outside tap cannot close the prompt; the user
			// has to choose a button.
			builderFinal.setTitle(AppConfig.appTitle)
			.setIcon(AppConfig.defaultAvatar)
			.setMessage(messageFinal)
			.setCancelable(false)
			.setNegativeButton(StringIds.dialogNegativeText, new RemovePickedListener(this,relatedContactId))
			.setPositiveButton(StringIds.dialogPositiveText, new ConfirmDialogClickListener(this,relatedContactId,isGroupChat));
			dialog = builderFinal.create();
		}
		return dialog;
	}
}
