package tj.tcell.client.android.phone.common.ui.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Number field whose leading text, the prefix it is inflated with (android:text, e.g. a country
 * code), cannot be removed or typed before. Text set without the prefix gets it put in front; an
 * edit that would cut into the prefix is undone. Without a prefix it is a plain EditText.
 */
public class ConstantPrefixEditText extends EditText {

    private final String prefix;
    private boolean restoring = false;

    public ConstantPrefixEditText(Context context) {
        super(context);
        prefix = getText().toString();
        addTextChangedListener(new PrefixKeeper());
    }

    public ConstantPrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefix = getText().toString();
        addTextChangedListener(new PrefixKeeper());
    }

    public ConstantPrefixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prefix = getText().toString();
        addTextChangedListener(new PrefixKeeper());
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The field is read in the super constructor, before prefix is set.
        if (prefix != null && !prefix.isEmpty() && length() >= prefix.length()
                && (selStart < prefix.length() || selEnd < prefix.length())) {
            setSelection(Math.max(selStart, prefix.length()), Math.max(selEnd, prefix.length()));
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    private class PrefixKeeper implements TextWatcher {

        private String before = "";
        private boolean replacedAll = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = s.toString();
            replacedAll = start == 0 && count == s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (restoring || prefix.isEmpty() || s.toString().startsWith(prefix)) {
                return;
            }
            restoring = true;
            try {
                if (before.startsWith(prefix) && !replacedAll) {
                    // The edit cut into the prefix: undo it.
                    s.replace(0, s.length(), before);
                } else {
                    s.insert(0, prefix);
                }
            } finally {
                restoring = false;
            }
        }
    }
}
