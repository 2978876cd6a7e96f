package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Platform dialogs for the screens that do not use the app's own dialogs
 * (AppConfig.useCustomDialog / useCustomProgressDialog off). Every dialog made here is remembered
 * until resetDialogs.
 */
public final class DialogFactory {

    private static final List<WeakReference<Dialog>> dialogs = new ArrayList<WeakReference<Dialog>>();

    private DialogFactory() {
    }

    /**
     * A non-cancellable AlertDialog with the app title, the message and an OK button that closes it.
     */
    public static Dialog createMessageDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(AppConfig.appTitle)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null);
        return remember(builder.create());
    }

    /**
     * Same dialog as createMessageDialog.
     */
    public static Dialog createDialog(Context context, String message) {
        return createMessageDialog(context, message);
    }

    /**
     * An indeterminate, non-cancellable ProgressDialog showing the message.
     */
    public static Dialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return remember(dialog);
    }

    /**
     * Closes the dialogs made here that are still showing and forgets all of them.
     */
    public static synchronized void resetDialogs() {
        for (WeakReference<Dialog> ref : dialogs) {
            Dialog dialog = ref.get();
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The window of a finished activity is already gone.
                    e.printStackTrace();
                }
            }
        }
        dialogs.clear();
    }

    private static synchronized Dialog remember(Dialog dialog) {
        dialogs.add(new WeakReference<Dialog>(dialog));
        return dialog;
    }
}
