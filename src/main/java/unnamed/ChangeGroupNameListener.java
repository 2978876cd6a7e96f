/*
 * Deletes the named group through BuddyManager when OK is pressed. delOption 1 passes true, so the
 * group's contacts go too; delOption 0 or any other value passes false and keeps them.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * OK of the AlertDialog form of the delete-group dialog (case 13); see
 * ConfirmDeleteGroupClickListener.
 */
class ChangeGroupNameListener implements DialogInterface.OnClickListener {
    final DialogHost owner;
    final int delOption;
    final String groupName;

    ChangeGroupNameListener(DialogHost dialogHost, int delOption, String groupName) {
        owner = dialogHost;
        this.delOption = delOption;
        this.groupName = groupName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // There is no dismiss here because AlertDialog buttons close the dialog themselves, unlike
        // the custom form, which calls owner.dismiss().
        BuddyManager.deleteGroup(groupName, delOption == 1);
    }
}
