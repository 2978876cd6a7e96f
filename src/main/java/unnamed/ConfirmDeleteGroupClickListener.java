package unnamed;

import android.view.View;

/**
 * OK of the custom delete-group dialog (case 13): deletes the group, with its contacts when
 * delOption is 1, then closes the dialog. The result comes back as a group broadcast.
 */
class ConfirmDeleteGroupClickListener implements View.OnClickListener {
    final DialogHost owner;
    final int delOption;
    final String groupName;

    ConfirmDeleteGroupClickListener(DialogHost dialogHost, int delOption, String groupName) {
        owner = dialogHost;
        this.delOption = delOption;
        this.groupName = groupName;
    }

    @Override
    public void onClick(View view) {
        BuddyManager.deleteGroup(groupName, delOption == 1);
        owner.dismiss();
    }
}
