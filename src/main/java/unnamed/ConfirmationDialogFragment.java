/*
 * Builds one-button notice and confirmation dialogs from a numeric dialog type passed in the
 * fragment arguments. onCreateDialog maps each type to a message, which is either a
 * caller-supplied text or a string resource. For some types it also sets needsConfirmation,
 * needsAccountStep or choice and packs a marker string into resultIntent.
 * ConfirmationClickListener reads those fields when the button is pressed and forwards
 * resultIntent to the target fragment. A caller that wants a reply must therefore call
 * setTargetFragment before showing the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.DialogFragment;

public class ConfirmationDialogFragment
        extends DialogFragment {
    /**
     * Cached in onCreate and used as the context for the AlertDialog builder.
     */
    Activity activity;
    /**
     * Set by types that must report back; while false, the button only dismisses the dialog.
     */
    boolean needsConfirmation;
    /**
     * Set only by types 10011 and 10012. The listener checks it before choice when it picks the
     * request code.
     */
    boolean needsAccountStep;
    /**
     * -1 means no choice. Type 20010 sets 0 and type 20011 sets 1, which lead to request codes
     * 20018 and 20017.
     */
    int choice;
    /**
     * Carries the marker bundle filled in onCreateDialog to the target fragment. It is created in
     * the constructor, so the listener never sees null.
     */
    Intent resultIntent;

    /**
     * These defaults describe a plain notice with no reply, no account step and no choice.
     * onCreateDialog only ever sets these fields and never clears them, so each new instance
     * starts from this state.
     */
    public ConfirmationDialogFragment() {
        needsConfirmation = false;
        needsAccountStep = false;
        choice = -1;
        resultIntent = new Intent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this.getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments, dialogType stays -1, matches no case and shows the default message.
        // message stays null, so cases that prefer caller text fall back to their resource.
        int dialogType = -1;
        String message = null;
        String pstnno = "";
        Bundle intentBundle = new Bundle();
    
        if (this.getArguments() != null) {
            // Only type 10003 uses this value, as the format argument of its resource string.
            pstnno = this.getArguments().getString("tr.com.argela.client.android.phone.common.ui.fragmentOneToConfirmationPSTNNOKey");
            dialogType = this.getArguments().getInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey");
            // The message key is optional, and TextUtils.isEmpty later treats a missing message
            // and an empty one alike.
            if (this.getArguments().getString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey") != null) {
                message = this.getArguments().getString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey");
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // Most cases follow one pattern: show the caller's message if it is non-empty, otherwise a
        // fixed resource. Cases that also set needsConfirmation produce a reply on OK; the rest
        // only inform.
        switch (dialogType) {
            case 10001:
            	builder.setMessage(this.getResources().getString(StringIds.message10001));
                break;
            case 10006:
            	// For example, type 10006 with message "x" shows "x", and with no message it shows
            	// the 10006 resource text.
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message10006));
            	}
                break;
            case 10007:
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message10007));
            	}
            	
                break;
            case 10005:
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message10005));
            	}
                break;
            case 10034:
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message10034));
            	}
                break;
            case 10043:
            	if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(message);
                } else {
                    builder.setMessage(this.getResources().getString(StringIds.message10043));
                }
                break;
            case 10044:
            	if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(message);
                } else {
                    builder.setMessage(this.getResources().getString(StringIds.message10044));
                }
                break;
            case 10012:
            	// With both flags set, the listener answers with request code 100003 whatever
            	// choice holds, and marker "4" travels in resultIntent.
            	needsConfirmation = true;
            	needsAccountStep = true;
                intentBundle.putString("tj.tcell.client.android.phone.common.ui.fragmentTwoConfirmationDialog", "4");
                if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(message);
                } else {
                    builder.setMessage(this.getResources().getString(StringIds.message10012));
                }
                break;
            case 10011:
            	// Takes the same reply path as 10012 but with marker "3". It always shows the
            	// fixed resource text and ignores any caller message.
            	needsConfirmation = true;
            	needsAccountStep = true;
                intentBundle.putString("tj.tcell.client.android.phone.common.ui.fragmentTwoConfirmationDialog", "3");
                builder.setMessage(this.getResources().getString(StringIds.message10011));
                break;
            case 10010:
            	// Passes the resource id itself, which AlertDialog.Builder resolves.
            	// SubscriberQueryTask uses this type when a 200 reply cannot be parsed into four
            	// values.
            	builder.setMessage(StringIds.defaultMessage);
                break;
            case 10009:
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(this.getResources().getString(StringIds.message10009));
            	} else {
            		builder.setMessage(StringIds.defaultMessage);
            	}
                break;
            case 10008:
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message10008));
            	}
                break;
            case 10028:
            	// A reply with no account step and no choice, so the listener sends request code
            	// 20016 with marker "1".
            	needsConfirmation = true;
                intentBundle.putString("tj.tcell.client.android.phone.common.ui.fragmentTwoConfirmationDialog", "1");
                builder.setMessage(this.getResources().getString(StringIds.message10028));
                break;
            case 10029:
            	builder.setMessage(this.getResources().getString(StringIds.message10029));
                break;
            case 10042:
            	builder.setMessage(this.getResources().getString(StringIds.message10042));
                break;
            case 10031:
            	builder.setMessage(this.getResources().getString(StringIds.message10031));
                break;
            case 10032:
            	builder.setMessage(this.getResources().getString(StringIds.message10032));
                break;
            case 30009:
            	// Shares the text and the reply of type 20009: marker "1" with request code 20016.
            	needsConfirmation = true;
                intentBundle.putString("tj.tcell.client.android.phone.common.ui.fragmentTwoConfirmationDialog", "1");
                builder.setMessage(this.getResources().getString(StringIds.message20009));
                break;
            case 10024:
            	builder.setMessage(this.getResources().getString(StringIds.message10024));
                break;
            case 10013:
            	builder.setMessage(this.getResources().getString(StringIds.message10013));
                break;
            case 10014:
            	builder.setMessage(this.getResources().getString(StringIds.message10014));
                break;
            case 10015:
            	builder.setMessage(this.getResources().getString(StringIds.message10015));
                break;
            case 10016:
            	builder.setMessage(this.getResources().getString(StringIds.message10016));
                break;
            case 10017:
            	builder.setMessage(this.getResources().getString(StringIds.message10017));
                break;
            case 10018:
            	builder.setMessage(this.getResources().getString(StringIds.message10018));
                break;
            case 10019:
            	builder.setMessage(this.getResources().getString(StringIds.message10019));
                break;
            case 10025:
            	builder.setMessage(this.getResources().getString(StringIds.message10025));
                break;
            case 10035:
            	builder.setMessage(this.getResources().getString(StringIds.message10035));
                break;
            case 10036:
            	builder.setMessage(this.getResources().getString(StringIds.message10036));
                break;
            case 10037:
            	builder.setMessage(this.getResources().getString(StringIds.message10037));
                break;
            case 10038:
            	builder.setMessage(this.getResources().getString(StringIds.message10038));
                break;
            case 10039:
            	builder.setMessage(this.getResources().getString(StringIds.message10039));
                break;
            case 10026:
            	builder.setMessage(this.getResources().getString(StringIds.message10026));
                break;
            case 10003:
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		// The 10003 resource is formatted with the value read under the first argument
            		// key; a caller message replaces it entirely.
            		builder.setMessage(this.getResources().getString(StringIds.message10003, pstnno));
            	}
            	
                break;
            case 10004:
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message10004));
            	}
                break;
            case 10020:
            	builder.setMessage(this.getResources().getString(StringIds.message10020));
                break;
            case 10002:
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message10002));
            	}
                break;
            case 10040:
                builder.setMessage(this.getResources().getString(StringIds.message10040));
                break;
            case 10041:
                builder.setMessage(this.getResources().getString(StringIds.message10041));
                break;
            case 10022:
            	builder.setMessage(this.getResources().getString(StringIds.message10022));
                break;
            case 10033:
            	builder.setMessage(this.getResources().getString(StringIds.message10033));
                break;
            case 10023:
            	builder.setMessage(this.getResources().getString(StringIds.message10023));
                break;
            case 20010:
            	// choice 0 makes the listener reply with request code 20018 and marker "2", while
            	// the text is the 10011 resource.
            	needsConfirmation = true;
            	choice = 0;
                intentBundle.putString("tj.tcell.client.android.phone.common.ui.fragmentTwoConfirmationDialog", "2");
                builder.setMessage(this.getResources().getString(StringIds.message10011));
                break;
            case 20004:
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message20001));
            	}
                break;
            case 20007:
                // Replies with request code 20016 but puts no marker into intentBundle, so
                // resultIntent gains no extras.
                needsConfirmation = true;
                if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(message);
                } else {
                    builder.setMessage(this.getResources().getString(StringIds.message20007));
                }
                break;
            case 20011:
                // choice 1 leads to request code 20017 with marker "1".
                needsConfirmation = true;
                choice = 1;
                intentBundle.putString("tj.tcell.client.android.phone.common.ui.fragmentTwoConfirmationDialog", "1");
                if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(message);
                } else {
                    builder.setMessage(this.getResources().getString(StringIds.message20011));
                }
                break;
            case 20009:
                needsConfirmation = true;
                intentBundle.putString("tj.tcell.client.android.phone.common.ui.fragmentTwoConfirmationDialog", "1");
                builder.setMessage(this.getResources().getString(StringIds.message20009));
                break;
            case 20020:
                // Replies with request code 20016 and marker "1", always showing fixed resource
                // text.
                needsConfirmation = true;
                intentBundle.putString("tj.tcell.client.android.phone.common.ui.fragmentTwoConfirmationDialog", "1");
                builder.setMessage(this.getResources().getString(StringIds.message20020));
                break;
            case 20008:
            	// Like 20007, it replies with code 20016 and adds no marker.
            	needsConfirmation = true;
                if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(message);
                } else {
                    builder.setMessage(this.getResources().getString(StringIds.message20008));
                }
                break;
            case 20001:
            	builder.setMessage(this.getResources().getString(StringIds.message20001));
                break;
            case 20013:
            	// Reuses the 20008 fallback text but adds marker "3"; the reply code is 20016.
            	intentBundle.putString("tj.tcell.client.android.phone.common.ui.fragmentTwoConfirmationDialog", "3");
                needsConfirmation = true;
                if (!TextUtils.isEmpty(message)) {
                    builder.setMessage(message);
                } else {
                    builder.setMessage(this.getResources().getString(StringIds.message20008));
                }
                break;
            case 20005:
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message20005));
            	}
                break;
            case 20012:
            	// Shares its fallback text with type 20005.
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message20005));
            	}
                break;
            case 20002:
            	// Types 20002, 20003 and 20006 reuse the fallback texts of 10006, 10007 and 10008.
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message10006));
            	}
                break;
            case 20003:
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message10007));
            	}
            	
                break;
            case 20006:
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message10008));
            	}
                break;
            case 20021:
            	if (!TextUtils.isEmpty(message)) {
            		builder.setMessage(message);
            	} else {
            		builder.setMessage(this.getResources().getString(StringIds.message20021));
            	}
                break;
            default:
                // Covers -1 from missing arguments as well as any type without a case.
                builder.setMessage(this.getResources().getString(StringIds.defaultMessage));
        }
        // Title, icon and the non-cancelable setting are the same for every type.
        builder.setTitle(this.getResources().getString(StringIds.dialogTitle));
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setCancelable(false);
        // Must run after the switch, because that is where intentBundle gets its marker. An empty
        // bundle adds nothing.
        resultIntent.putExtras(intentBundle);
        // The only button; its listener reads the fields set above when it is clicked.
        builder.setPositiveButton(this.getResources().getString(StringIds.positiveButton), new ConfirmationClickListener(this));
        return builder.create();
    }
    
    @Override
    public void onAttach(Activity activity) {
        // Adds nothing to the superclass, since the activity is taken in onCreate instead.
        super.onAttach(activity);
    }

}
