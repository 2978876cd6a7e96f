package unnamed;

import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.EditText;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.utils.SelectionObservingEditText;

/**
 * Keeps image spans whole while editing. Selections widen to cover them, and spans hit by a
 * deletion are collected for clearImageSpans to remove.
 */
public class ChatImageSpanWatcher implements SpanWatcher {

    private final ArrayList<ImageSpan> spans = new ArrayList<ImageSpan>();

    /**
     * Records the image spans that a text change has deleted.
     */
    public void onTextChanged(EditText editor, CharSequence s, int start, int before, int count) {
        try {
            recordRemovedImageSpans(editor, s, start, before, count);
        } catch (Throwable t) {
            // ignore
            t.printStackTrace();
        }
    }

    private void recordRemovedImageSpans(EditText editor,
                                         CharSequence s, int start, int before, int count) {
        // Only pure deletions count: some text removed and none inserted.
        if (before <= 0 || count != 0) {
            return;
        }

        int end = start + before;
        Editable buffer = editor.getEditableText();

        // Build a list of ImageSpans that overlap the removed text.
        ImageSpan[] spanList = buffer.getSpans(start, end, ImageSpan.class);
        for (ImageSpan span : spanList) {
            int spanStart = buffer.getSpanStart(span);
            int spanEnd = buffer.getSpanEnd(span);
            // Keeps only spans that strictly overlap the removed range, not those that merely
            // touch its edges.
            if (spanStart < end && spanEnd > start) {
                spans.add(span);
            }
        }
    }

    /**
     * Removes the recorded ImageSpans and the text they cover from the editor.
     * @param  editor    The TextBox object
     * @param buffer     Unused; the editor's own text is changed
     */
    public void clearImageSpans(EditText editor, Editable buffer) {
        try {
            removeSpansFromEditable(editor, buffer);
        } catch (Throwable t) {
            // ignore
        }
    }

    private void removeSpansFromEditable(EditText editor,
                                         Editable buffer) {
        // The parameter is replaced by the editor's own text.
        buffer = editor.getEditableText();
        for (ImageSpan span : spans) {
            int start = buffer.getSpanStart(span);
            int end = buffer.getSpanEnd(span);
            buffer.removeSpan(span);
            // Spans already collapsed to zero length are only detached; the others take their
            // covered text with them.
            if (start != end) {
                buffer.delete(start, end);
            }
        }
        // The list is emptied so that each span is removed only once.
        spans.clear();
    }

    /**
     * Widens a selection so that it covers whole image spans, which keeps image spans from being
     * removed only in part.
     */
    @Override
    public void onSelectionChanged(SelectionObservingEditText editor, int selStart, int selEnd) {
        try {
            adjustSelectionToSpans(editor, selStart, selEnd);
        } catch (Throwable t) {
            // ignore
        }
    }

    private void adjustSelectionToSpans(SelectionObservingEditText editor, int selStart, int selEnd) {
        // A bare cursor is never moved.
        if (selStart == selEnd) {
            // no adjustment needed
            return;
        }
        Editable buffer = editor.getEditableText();

        // Adjust the selection to encompass whole spans if an image span is encountered.
        int adjustedStart = selStart;
        // Starting at the current selection lets spans only widen the bounds.
        int adjustedEnd = selEnd;
        boolean adjusted = false;
        ImageSpan[] spanList = buffer.getSpans(selStart, selEnd, ImageSpan.class);
        for (ImageSpan span : spanList) {
            int spanStart = buffer.getSpanStart(span);
            int spanEnd = buffer.getSpanEnd(span);
            LogFactory.log("Intercepts span: " + span.getSource() + " " + spanStart + " - " + spanEnd);

            // The new selection is the union of the selection and the touched spans. Spans 2-4 and
            // 6-9 under selection 3-7 give 2-9, and selection 0-10 over a single span 2-4 stays 0-10.
            adjustedStart = spanStart < adjustedStart ? spanStart : adjustedStart;
            adjustedEnd = spanEnd > adjustedEnd ? spanEnd : adjustedEnd;
            adjusted = true;
        }

        // Selecting only when the bounds differ means a repeat call with the same selection
        // changes nothing.
        if (adjusted && (adjustedStart != selStart || adjustedEnd != selEnd)) {
            editor.setSelection(adjustedStart, adjustedEnd);

            LogFactory.log("New selection: " + adjustedStart + " " + adjustedEnd);
        }
    }
}
