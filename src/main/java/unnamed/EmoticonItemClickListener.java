/*
 * Grid item-click path for selection. It asks the AdapterView for the EmoticonType at the tapped
 * position, which EmoticonAdapter.getItem supplies, and reports that constant's text to the
 * popup's select listener when one is set.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class EmoticonItemClickListener implements AdapterView.OnItemClickListener {
    final EmoticonPopup self;

    EmoticonItemClickListener(final EmoticonPopup inner_self) {
        this.self = inner_self;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        EmoticonType emoticon = (EmoticonType) parent.getItemAtPosition(pos);
        if (self.emoticonListener != null) {
            self.emoticonListener.onEmoticonSelected(emoticon.text);
        }

    }
}
