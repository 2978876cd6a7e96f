/*
 * Handles a tap on a contact-list row: the contact's name becomes its URI, which is then used
 * according to the activity's mode. In session-participant or participant mode, taps toggle the
 * URI in the shared ContactListManager.cachedList and redraw the adapter and selection grid.
 * Otherwise, a pick request returns the contact to the caller or, in black-list mode, opens a
 * dialog, and a launch with no action opens the contact view.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;
import tj.tcell.client.android.phone.common.ui.contacts.ViewContactActivity;

public class ContactListItemClickListener implements AdapterView.OnItemClickListener {
	final ContactListActivity activity;
	
	public ContactListItemClickListener(ContactListActivity activity_) {
		activity = activity_;
	}

    @Override
	public void onItemClick(AdapterView a, View v, int index, long id) 
	{
		// items of this type are not handled
		if (ContactListActivity.getListView(activity).getAdapter().getItem(index) instanceof ContactListItem)
		{
			return;
		}

		// Any row that is not a ContactListItem is cast to ContactItem.
		ContactItem contact = (ContactItem) ContactListActivity.getListView(activity).getAdapter().getItem(index);

		// The URI stays the empty string for kinds other than PHONE_CONTACT and BUDDY, and that
		// empty string is what gets toggled or returned.
		String contactURI = "";
		ContactType kind = contact.getKind();
		switch (kind) {
		case PHONE_CONTACT:
			contactURI = ((Contact)contact).getName();
			break;
		case BUDDY:
			contactURI = ((Buddy)contact).getName();
			break;
		default:
			// do nothing by default
			break;
		}

		AppLog.i("Test", ">> Test intentAction @onClick from sessions: " + ContactListActivity.hasSessionParticipants(activity) + " " + ContactListActivity.hasParticipants(activity));

		// Session participants are checked first, so participant mode applies only when there are
		// no session participants.
		if (ContactListActivity.hasSessionParticipants(activity))
		{
			// Toggle: with cachedList empty, tapping URI u adds it to give [u], and tapping u
			// again removes it to give [].
			if (ContactListManager.cachedList.contains(contactURI))
			{
				ContactListManager.cachedList.remove(contactURI);
			}
			else
			{
				ContactListManager.cachedList.add(contactURI);
			}
			ContactListActivity.getContactAdapter(activity).notifyDataSetChanged();
			activity.updateSelectedGrid();
		}
		else if (ContactListActivity.hasParticipants(activity))
		{  //Check For duplicates
			// A URI already in the participant list returns before cachedList is touched, so
			// existing participants cannot be toggled.
			ArrayList participantList = ContactListActivity.getParticipantList(activity);
			for (int i = 0; i < participantList.size(); i++)
			{
				String participant = (String)participantList.get(i);
				if (participant.equals(contactURI))
				{
					return;
				}
			}
			if (ContactListManager.cachedList.contains(contactURI))
			{
				ContactListManager.cachedList.remove(contactURI);
			}
			else
			{
				ContactListManager.cachedList.add(contactURI);
			}
			ContactListActivity.getContactAdapter(activity).notifyDataSetChanged();
			activity.updateSelectedGrid();
		}
		else
		{
			// The action of the intent that started the activity decides between picking
			// (ACTION_PICK) and viewing (null or empty action).
			String intentAction = activity.getIntent().getAction();

			if (!TextUtils.isEmpty(intentAction)) {
				// if we are called to pick a contact,
				// tell the caller which contact was selected
				if (intentAction.equals(Intent.ACTION_PICK)) {
					if (!ContactListActivity.isBlackListMode(activity))
					{
						Intent forwardDataIntent = new Intent();
						// The caller reads the chosen URI from the "pickedContact" extra of the
						// result.
						forwardDataIntent.putExtra("pickedContact", contactURI);
						forwardDataIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.setResult(Activity.RESULT_OK, forwardDataIntent);
						ContactListManager.listMode = ContactListManager.unreadCount;
						activity.finish();
					}
					else
					{
						if (!activity.isFinishing()) {
							// store the selection in currentEntry before the dialog is shown
							activity.currentEntry = (Contact)contact;
							activity.showPickerDialog(34);

						}
					}
				}
			}
			else {
				// open a ViewContactActivity for the selected contact
				ContactMode contactMode = ContactMode.VIEW;
				// Contact view mode opens the contact in VIEW_RESTRICTED rather than VIEW.
				if (ContactListActivity.isInContactViewMode(activity)) {
					contactMode = ContactMode.VIEW_RESTRICTED;
				}
				Intent contactIntent = ViewContactActivity.contactIntent(activity, contactMode, contact.getName());
				activity.startActivity(contactIntent);
			}
		}
	}
}
