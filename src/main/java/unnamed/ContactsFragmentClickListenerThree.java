/*
 * Passes a click on any view it is attached to into toggleEditMode on the stored edit fragment.
 */
package unnamed;

import android.view.View;

class ContactsFragmentClickListenerThree implements View.OnClickListener {


    final ContactEditFragment host;

    ContactsFragmentClickListenerThree(ContactEditFragment host) {
        this.host = host;
    }


    @Override
    public void onClick(View view) {
        host.toggleEditMode();
    }
}
