/*
 * Passes each cursor or selection change to at most one listener, then runs the normal EditText
 * handling. Setting a listener replaces the previous one, and null stops the forwarding.
 */
package tj.tcell.client.android.phone.common.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import unnamed.SpanWatcher;

public class SelectionObservingEditText extends EditText {

    private SpanWatcher selectionListener;

    public SelectionObservingEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SelectionObservingEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelectionObservingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionObservingEditText(Context context) {
        super(context);
    }

    public void setSelectionChangedListener(SpanWatcher listener) {
        selectionListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The check is needed because the selection can change while EditText is still being
        // built, before any listener could be set.
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(this, selStart, selEnd);
        }

        // The listener sees the new positions before the superclass handles them.
        super.onSelectionChanged(selStart, selEnd);
    }
}
