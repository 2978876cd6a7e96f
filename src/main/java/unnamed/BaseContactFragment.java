/*
 * Gives contact fragments their host as a ViewContactActivity, returning null while detached; any
 * other host type makes the cast throw ClassCastException.
 */
package unnamed;

import android.support.v4.app.Fragment;

import tj.tcell.client.android.phone.common.ui.contacts.ViewContactActivity;

public class BaseContactFragment extends Fragment {

    protected ViewContactActivity getContactActivity() {
        if (getActivity() != null) {
            return (ViewContactActivity) getActivity();

        } else {
            return null;
        }
    }
}
