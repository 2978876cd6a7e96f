/*
 * Answers the positive button of a ConfirmationDialogFragment. When the dialog asked for a reply,
 * it reports OK to the target fragment, and it always closes the dialog afterwards.
 */
package unnamed;

import android.content.DialogInterface;

class ConfirmationClickListener implements DialogInterface.OnClickListener {
    final ConfirmationDialogFragment owner;

    ConfirmationClickListener(ConfirmationDialogFragment confirmationDialogFragment) {
        this.owner = confirmationDialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    	// The request code comes from the fields set in onCreateDialog. needsAccountStep gives
    	// 100003; otherwise choice decides, e.g. choice 1 gives 20017 and the unset -1 gives
    	// 20016. The result code -1 is RESULT_OK.
    	if (this.owner.needsConfirmation) {
    		if (this.owner.needsAccountStep) {
        		this.owner.getTargetFragment().onActivityResult(100003, -1,this.owner.resultIntent);
    		} else {
	    		if (this.owner.choice == 0) {
	    			this.owner.getTargetFragment().onActivityResult(20018, -1,this.owner.resultIntent);
	    		} else if (this.owner.choice == 1) {
	    			this.owner.getTargetFragment().onActivityResult(20017, -1,this.owner.resultIntent);
	    		} else {
	    			this.owner.getTargetFragment().onActivityResult(20016, -1,this.owner.resultIntent);
	    		}
        	}
        }
        this.owner.dismiss();
    }
}
