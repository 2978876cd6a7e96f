/*
 * Shows a message from the "message" argument with a resend button and a cancel button, and the
 * dialog is marked non-cancelable. Each button gets a listener that holds this fragment. Both
 * listeners report to the target fragment under request code 20015, differing only in the "Resend"
 * or "Cancel" string. Before reporting, both check the activity field that onCreate fills.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.support.v4.app.DialogFragment;

public class MaxTrialDialogFragment extends DialogFragment {

    TextView messageView;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Stored here so the button listeners can check that the fragment was created with an
        // activity before they deliver a result.
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated with no parent because the AlertDialog becomes its container
        // through setView below.
        View view = inflater.inflate(LayoutIds.maxTrialDialog, null);
        Button resendButton = (Button)view.findViewById(ViewIds.resendButton);
        Button cancelButton = (Button)view.findViewById(ViewIds.cancelButton);
        messageView = (TextView)view.findViewById(ViewIds.messageText);
        // Arguments must be set before the dialog is shown; with no arguments bundle,
        // getArguments() is null and this call throws.
        messageView.setText(getArguments().getString("message"));

        resendButton.setOnClickListener(new ResendClickListener(this));

        cancelButton.setOnClickListener(new MaxTrialCancelClickListener(this));

        builder.setCancelable(false);
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }
}
