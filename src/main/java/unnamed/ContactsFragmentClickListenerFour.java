/*
 * Passes a click on any view it is attached to into showSourceMenu on the stored edit fragment.
 */
package unnamed;

import android.view.View;

class ContactsFragmentClickListenerFour implements View.OnClickListener {


    final ContactEditFragment host;

    ContactsFragmentClickListenerFour(ContactEditFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.showSourceMenu();
    }
}
