package unnamed;

import android.view.View;

/**
 * Cancel button of the contact-list dialogs whose custom form holds no dialog reference: it closes
 * the dialog fragment.
 */
class DismissHostClickListener implements View.OnClickListener {
    final DialogHost owner;

    DismissHostClickListener(DialogHost dialogHost) {
        owner = dialogHost;
    }

    @Override
    public void onClick(View view) {
        owner.dismiss();
    }
}
