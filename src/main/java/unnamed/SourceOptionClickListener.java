/*
 * Handles the photo source list: with no external storage mounted it only shows a message,
 * otherwise the chosen text starts the camera or the gallery picker.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class SourceOptionClickListener implements AdapterView.OnItemClickListener {
    final ContactEditFragment owner;
    final MessageDialog dialog;
    final String[] options;

    SourceOptionClickListener(ContactEditFragment contactEditFragment, MessageDialog dialog, String[] options) {
        owner = contactEditFragment;
        this.dialog = dialog;
        this.options = options;
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        String s;
        dialog.dismiss();
        s = options[i];
        // The storage check runs first, so neither source starts without it; a label that matches
        // neither string does nothing.
        if (!Utils.isExternalStorageMounted())
            owner.showMessage(owner.getString(StringIds.eP));
        else if (s.equalsIgnoreCase(owner.getString(StringIds.gy)))
            owner.launchCamera();
        else if (s.equalsIgnoreCase(owner.getString(StringIds.fT)))
            owner.launchGalleryPicker();
    }
}
