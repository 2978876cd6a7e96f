/*
 * Handles taps on a single grid cell. It reads the EmoticonType that EmoticonAdapter stored as the
 * view's tag and passes its text to the popup's select listener, if one is set.
 */
package unnamed;

import android.view.View;

class EmoticonClickListener implements View.OnClickListener {
    final EmoticonPopup self;

    EmoticonClickListener(final EmoticonPopup inner_self) {
        this.self = inner_self;
    }

    @Override
    public void onClick(View v) {
        EmoticonType emoticon = (EmoticonType) v.getTag();
        if (self.emoticonListener != null) {
            self.emoticonListener.onEmoticonSelected(emoticon.text);
        }
    }
}
