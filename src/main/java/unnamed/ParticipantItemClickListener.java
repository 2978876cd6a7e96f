/*
 * Opens the contact screen for a tapped participant. The item is an account string, and the part
 * before the first @ is looked up as a phone number. The lookup result picks a saved-contact view
 * by name or a non-contact view by address; the owner's own account opens nothing.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import tj.tcell.client.android.phone.common.ui.contacts.ViewContactActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMSettingsActivity;

public class ParticipantItemClickListener implements AdapterView.OnItemClickListener {
    final IMSettingsActivity activity;

    public ParticipantItemClickListener(IMSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final String data = (String) parent.getItemAtPosition(position);
        String address = "";

        if (data != null && !data.isEmpty()) {
            // For "12345@example" the address becomes "12345". Data with no @ is used whole, and
            // "@" splits to zero parts, which leaves the address empty.
            final String[] addressParts = data.split("@");
            if (addressParts.length > 0) {
                address = addressParts[0];
            }
        }

        final Contact contact = ContactManager2.findContactByNumber(address);


        // The owner check compares the full item string, not the stripped address, and comes
        // first, so the owner's own entry opens nothing even when it matches a saved contact.
        if (IMSettingsActivity.getOwnerAccountId(activity).equals(data)) {
            // own entry: nothing to open
        } else if (contact != null) {

            final Intent intent = ViewContactActivity.contactIntent(

                    IMSettingsActivity.getActivityContext(activity),
                    ContactMode.VIEW,
                    contact.getName()
            );

            activity.startActivity(intent);

        } else {

            final Intent intent = ViewContactActivity.nonContactIntent(
                    IMSettingsActivity.getActivityContext(activity),
                    address
            );

            activity.startActivity(intent);
        }

    }
}
