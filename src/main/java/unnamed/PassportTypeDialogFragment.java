/*
 * Lets the user pick a passport type from the passportTypes string array and reports the chosen
 * index to the target fragment as "selectedType" under request code 100006. The custom branch
 * builds a MessageDialog with a cancel button and a choice list, and preselects the entry equal to
 * the passed-in type. The standard branch builds an AlertDialog with single-choice items and a
 * negative button. In both branches, cancel only dismisses and sends nothing back.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.support.v4.app.DialogFragment;

/**
 * Passport type picker. AppConfig.useCustomDialog chooses between ChoiceDialog and a standard
 * AlertDialog.
 */
public class PassportTypeDialogFragment extends DialogFragment {

    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        Dialog dialog;

        // Stays empty when no arguments bundle is supplied; an empty value leaves the first entry
        // preselected in the custom branch.
        String input = "";

        if(getArguments() != null){
            input = getArguments().getString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentPassportTypeKey");
        }

        String title = getString(StringIds.passportTypeTitle);
        String[] passportTypes = getResources().getStringArray(ArrayIds.passportTypes);

        // In the custom branch, taps on list items go to PassportTypeItemClickListener, which
        // reports the clicked position.
        if (AppConfig.useCustomDialog) {
            dialog = new MessageDialog(getActivity(), title, "");

            // add cancel button
            Button cancelButton;
            // The cancel button closes the picker through PassportTypeDismissListener without
            // delivering any selection.
            cancelButton = ((MessageDialog) dialog).addButton(getString(StringIds.cancel));
            cancelButton.setOnClickListener(new PassportTypeDismissListener(this));

            // populate list dynamically
            ListView passportTypeList = ((MessageDialog) dialog).addChoiceList(passportTypes);

            // set default
            passportTypeList.setItemChecked(0, true);

            // Preselection: if input equals passportTypes[2], item 2 is checked. The comparison is
            // exact and stops at the first match. If no entry matches, only the earlier call on
            // item 0 applies.
            if(!input.isEmpty())
            {
                for (int i = 0; i < passportTypes.length; i++) {
                    if (passportTypes[i].equals(input)) {
                        passportTypeList.setItemChecked(i, true);
                        break;
                    }
                }
            }
            else
            {
                passportTypeList.setItemChecked(0, true);
            }

            passportTypeList.setOnItemClickListener(new PassportTypeItemClickListener(this));

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // The standard branch always preselects index 0 and does not use the passed-in type.
            // StringIds.cancel is passed as a resource id for the button label.
            builder.setTitle(title)
                    .setNegativeButton(StringIds.cancel,
                            new PassportTypeNegativeListener(this))
                    .setSingleChoiceItems(passportTypes, 0,
                            new PassportTypeChoiceListener(this));

            dialog = builder.create();
        }

        return dialog;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

    }
}
