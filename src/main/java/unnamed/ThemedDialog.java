package unnamed;

import android.content.Context;
import android.text.Spanned;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The app's own message dialog (see MessageDialog) as the buddy, contact and profile screens use
 * it. Besides MessageDialog's members it can show a list filled by a caller's adapter.
 */
public class ThemedDialog extends MessageDialog {

    public ThemedDialog(Context context, String title, String message) {
        super(context, title, message);
    }

    public ThemedDialog(Context context, String title, Spanned message) {
        super(context, title, message);
    }

    /**
     * Shows the app title, the message and one button that closes the dialog.
     */
    public ThemedDialog(Context context, String message) {
        super(context, message);
    }

    /**
     * Like addList, but the rows come from the given adapter. The message text is hidden.
     */
    public ListView setListAdapter(ListAdapter adapter) {
        ListView listView = addList(new CharSequence[0]);
        listView.setAdapter(adapter);
        return listView;
    }
}
