/*
 * Passes a click on any view it is attached to into addNewRow on the stored edit fragment.
 */
package unnamed;

import android.view.View;

class ContactsFragmentClickListenerOne implements View.OnClickListener {


    final ContactEditFragment host;

    ContactsFragmentClickListenerOne(ContactEditFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.addNewRow();
    }
}
