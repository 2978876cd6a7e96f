/*
 * A non-cancelable dialog built from an inflated layout with a title, a message, a content
 * container and a table row of buttons. The constructors fill the title, falling back to
 * AppConfig.appTitle, and the message. Afterwards addButton, addList, addChoiceList and
 * addEditText append to the same contentLayout, and the last three hide the message text. The
 * two-argument constructor also adds a button labelled with the dismiss string, and removeButton
 * removes buttons by that label.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class MessageDialog extends Dialog {
    private Context context;
    /**
     * Root of the inflated layout, set in every constructor. All add and remove methods look up
     * their target views inside it.
     */
    private LinearLayout contentLayout;

    public MessageDialog(Context context, String title, String message) {
        // getLayoutInflater is usable only after this super call, so inflation follows it.
        super(context, ResIdsLayout.primaryId);
        this.context = context;
        contentLayout = (LinearLayout) getLayoutInflater().inflate(LayoutIds.messageDialog, null);

        TextView titleTextView = (TextView) contentLayout.findViewById(ViewIds.title);
        if (title != null) {
            titleTextView.setText(title);
        } else {
            titleTextView.setText(AppConfig.appTitle);
        }

        TextView messageTextView = (TextView) contentLayout.findViewById(ViewIds.message);
        // Appends a newline, which gives one extra line below the message. The Spanned constructor
        // does not.
        messageTextView.setText(message + "\n");
        messageTextView.setTextColor(this.context.getResources().getColor(ColorRes.dialogText));

        this.setContentView(contentLayout);
        // The back key won't close the dialog, so callers need a button that dismisses it.
        this.setCancelable(false);
    }

    /**
     * Same as the String constructor, but it keeps the Spanned styling and adds no trailing
     * newline.
     */
    public MessageDialog(Context context, String title, Spanned message) {
        super(context, ResIdsLayout.primaryId);
        this.context = context;
        contentLayout = (LinearLayout) getLayoutInflater().inflate(LayoutIds.messageDialog, null);

        TextView titleTextView = (TextView) contentLayout.findViewById(ViewIds.title);
        if (title != null) {
            titleTextView.setText(title);
        } else {
            titleTextView.setText(AppConfig.appTitle);
        }

        TextView messageTextView = (TextView) contentLayout.findViewById(ViewIds.message);
        messageTextView.setText(message);
        messageTextView.setTextColor(this.context.getResources().getColor(ColorRes.dialogText));

        this.setContentView(contentLayout);
        this.setCancelable(false);
    }

    /**
     * Returns the button with no click behaviour, so the caller attaches a listener.
     */
    public Button addButton(String text) {
        Button button = (Button) getLayoutInflater().inflate(LayoutIds.dialogButton, null);

        button.setText(text);
        TableLayout tableLayout = (TableLayout) contentLayout.findViewById(ViewIds.buttonTable);
        // Shrinking all columns lets several buttons share the row width.
        tableLayout.setShrinkAllColumns(true);
        TableRow buttonRow = (TableRow) tableLayout.findViewById(ViewIds.buttonRow);
        // Buttons are added to the row in call order.
        buttonRow.addView(button);
        return button;
    }

    public void removeButton(String text) {
        if (context != null) {
            Button button = (Button) getLayoutInflater().inflate(LayoutIds.dialogButton, null);

            button.setText(text);
            TableLayout tableLayout = (TableLayout) contentLayout.findViewById(ViewIds.buttonTable);
            tableLayout.setShrinkAllColumns(true);
            TableRow buttonRow = (TableRow) tableLayout.findViewById(ViewIds.buttonRow);
            // Checks every child of the button row and skips those that are not Buttons.
            for (int i = 0; i < buttonRow.getChildCount(); i++) {
                View view = buttonRow.getChildAt(i);
                if (view instanceof Button) {
                    // Matches on the text of the dismiss string resource.
                    if (((Button) view).getText().toString().equals(context.getString(StringIds.dismissText))) {
                        buttonRow.removeView(((Button) view));
                    }
                }
            }
        }
    }

    public ListView addList(CharSequence[] items) {
        // Each item is shown with the dialogListItem layout.
        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(context, LayoutIds.dialogListItem, items);
        ListView listView = (ListView) getLayoutInflater().inflate(LayoutIds.dialogList, null);
        listView.setAdapter(arrayAdapter);
        // 20 dp left and 15 dp top padding, converted to pixels by Utils.dpToPixels.
        listView.setPadding(Utils.dpToPixels(20), Utils.dpToPixels(15), 0, 0);
        LinearLayout mainLayout = (LinearLayout) contentLayout.findViewById(ViewIds.contentContainer);
        TextView messageTextView = (TextView) contentLayout.findViewById(ViewIds.message);
        // GONE rather than hidden, so the message takes no space above the list.
        messageTextView.setVisibility(View.GONE);
        mainLayout.addView(listView);
        return listView;
    }

    public ListView addChoiceList(CharSequence[] items) {
        ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(context, LayoutIds.dialogChoiceItem, items);
        ListView listView = (ListView) getLayoutInflater().inflate(LayoutIds.dialogList, null);
        listView.setAdapter(arrayAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Starts with the first item checked. Callers read the selection from the returned
        // ListView.
        listView.setItemChecked(0, true);
        listView.setPadding(Utils.dpToPixels(20), Utils.dpToPixels(15), 0, 0);
        LinearLayout mainLayout = (LinearLayout) contentLayout.findViewById(ViewIds.contentContainer);
        TextView messageTextView = (TextView) contentLayout.findViewById(ViewIds.message);
        messageTextView.setVisibility(View.GONE);
        mainLayout.addView(listView);
        return listView;
    }

    public EditText addEditText(EditText editText) {
        LinearLayout mainLayout = (LinearLayout) contentLayout.findViewById(ViewIds.contentContainer);
        TextView messageTextView = (TextView) contentLayout.findViewById(ViewIds.message);
        messageTextView.setVisibility(View.GONE);
        // The colour is resolved through AppConfig.context, not this dialog's context.
        editText.setTextColor(AppConfig.context.getResources().getColor(ColorRes.dialogText));
        mainLayout.addView(editText);
        return editText;
    }

    public MessageDialog(Context context, String message) {
        super(context, ResIdsLayout.primaryId);
        this.context = context;
        contentLayout = (LinearLayout) getLayoutInflater().inflate(LayoutIds.messageDialog, null);

        TextView titleTextView = (TextView) contentLayout.findViewById(ViewIds.title);
        // This constructor always shows the app title.
        titleTextView.setText(AppConfig.appTitle);

        TextView messageTextView = (TextView) contentLayout.findViewById(ViewIds.message);
        messageTextView.setText(message + "\n");
        messageTextView.setTextColor(this.context.getResources().getColor(ColorRes.dialogText));

        this.setContentView(contentLayout);
        this.setCancelable(false);

        // Must follow building contentLayout, because addButton looks up the button row inside it.
        Button dismissButton = addButton(context.getString(StringIds.dismissText));

        dismissButton.setOnClickListener(new DismissClickListener4(this));
    }

    /**
     * Adds a button with the given label that closes this dialog when clicked.
     */
    public void addDismissButton(String text) {
        Button dismissButton = addButton(text);
        dismissButton.setOnClickListener(new DismissButtonListener(this));
    }
}
