/*
 * Passes a click on any view it is attached to into showPhotoOptions on the stored edit fragment.
 */
package unnamed;

import android.view.View;

class ContactsFragmentClickListenerFive implements View.OnClickListener {

    final ContactEditFragment host;

    ContactsFragmentClickListenerFive(ContactEditFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.showPhotoOptions();
    }
}
