/*
 * Click listener that works both on a plain view and on a platform dialog button, closing a dialog
 * in either case.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import tj.tcell.client.android.phone.common.ui.call.Client;

public class  DismissDialogListener implements View.OnClickListener, android.content.DialogInterface.OnClickListener {
    final android.app.Activity client;
    final Dialog dialog;

    public DismissDialogListener(android.app.Activity client, Dialog dialog) {
        this.client = client;
        this.dialog = dialog;
    }

    /**
     * Closes the dialog given at construction, so use on a view needs the two-argument constructor
     * with a dialog.
     */
    @Override
    public void onClick(View view) {
    	dialog.dismiss();
    }

    /** For a platform dialog button, which closes its own dialog. */
    public DismissDialogListener(android.app.Activity client) {
        this(client, null);
    }

    /**
     * Closes the dialog that raised the click; the stored dialog plays no part here.
     */
    @Override
    public void onClick(android.content.DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
