/*
 * Handles the photo options list. The chosen text, not its position, selects the action, so the
 * option array must hold the same strings the owner compares against.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class PhotoOptionClickListener implements AdapterView.OnItemClickListener {
    final ContactEditFragment owner;
    final MessageDialog dialog;
    final String[] options;

    PhotoOptionClickListener(ContactEditFragment contactEditFragment, MessageDialog dialog, String[] options) {
        owner = contactEditFragment;
        this.dialog = dialog;
        this.options = options;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        dialog.dismiss();
        String s = options[i];
        if (s.equalsIgnoreCase(owner.getString(StringIds.fF))) {
            // Removal sets photoRemoved and drops any pending photo, so the next save deletes the
            // stored one; setPhoto shows the placeholder at once.
            owner.photoRemoved = true;
            owner.newPhoto = null;
            owner.setPhoto(null);
        } else if (s.equalsIgnoreCase(owner.getString(StringIds.bC))) {
            dialog.cancel();
            // The source menu opens only while the activity exists and is not finishing.
            if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {
                owner.showSourceMenu();
            }
        }
    }
}
