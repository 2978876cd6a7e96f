/*
 * Passes a click on any view it is attached to into confirmExit on the stored edit fragment.
 */
package unnamed;

import android.view.View;

class ContactsFragmentClickListenerTwo implements View.OnClickListener {


    final ContactEditFragment host;

    ContactsFragmentClickListenerTwo(ContactEditFragment host) {
        this.host = host;
    }


    @Override
    public void onClick(View view) {
        host.confirmExit();
    }
}
