/*
 * Click handler that passes its ThumbnailImageMessage to the fragment's openMedia.
 */
package unnamed;

import android.view.View;

class OpenMediaClickListener implements View.OnClickListener{

	final MediaFragment2 fragment;
	final ThumbnailImageMessage item;
	
	OpenMediaClickListener(MediaFragment2 fragment, ThumbnailImageMessage item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		fragment.openMedia(item);
	}
}
