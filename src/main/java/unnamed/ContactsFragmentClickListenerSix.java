/*
 * Passes a click on any view it is attached to into showDeleteAllDialog on the stored edit
 * fragment.
 */
package unnamed;

import android.view.View;

class ContactsFragmentClickListenerSix implements View.OnClickListener {


    final ContactEditFragment host;

    ContactsFragmentClickListenerSix(ContactEditFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.showDeleteAllDialog();
    }
}
