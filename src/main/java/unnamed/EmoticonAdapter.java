/*
 * Feeds an EmoticonPopup's grid with one ImageView per EmoticonType, in enum declaration order
 * from EmoticonType.getAll. Each view carries its EmoticonType as its tag, plus the popup's shared
 * itemClickListener, which reads that tag back to report the selection.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

class EmoticonAdapter extends BaseAdapter {
    final EmoticonPopup self;

    EmoticonAdapter(final EmoticonPopup inner_self) {
        this.self = inner_self;
        // The shared unmodifiable list, so the count is fixed at the number of enum constants.
        this.emoticons = EmoticonType.getAll();
    }
    private List emoticons;

    @Override
    public Object getItem(int position) {
        return getEmoticon(position);
    }

    public int getCount() {
        return emoticons.size();
    }

    public EmoticonType getEmoticon(int position) {
        return (EmoticonType) emoticons.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, since the list never changes.
        return position;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        EmoticonType emoticon = getEmoticon(position);

        ImageView imageView;
        // Only an ImageView is reused. Any other recycled view is replaced by a new one.
        if (convertView != null && convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(self.context);
            // The background is set only on creation, because a recycled ImageView already has it.
            imageView.setBackgroundResource(DrawableRes.emoticonBackground);
        }

        // Tag and image are reset on every bind, because a recycled view may still hold another
        // emoticon.
        imageView.setTag(emoticon);
        imageView.setImageResource(emoticon.imageRes);
        imageView.setOnClickListener(self.itemClickListener);
        return imageView;
    }
}
