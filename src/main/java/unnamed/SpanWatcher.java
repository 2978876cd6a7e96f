package unnamed;

import tj.tcell.client.android.phone.common.ui.utils.SelectionObservingEditText;

/**
 * Told by a SelectionObservingEditText each time its selection changes.
 */
public interface SpanWatcher {

    void onSelectionChanged(SelectionObservingEditText editor, int selStart, int selEnd);
}
