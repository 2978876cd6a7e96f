/*
 * Click handler for a media page's image: it shows ShowMediaActivity's bars when they are hidden
 * and hides them when they are visible.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

class ToggleControlsClickListener implements View.OnClickListener{

	final MediaFragment2 fragment;
	
	ToggleControlsClickListener(MediaFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (!((ShowMediaActivity)fragment.getActivity()).areBarsVisible())
			((ShowMediaActivity)fragment.getActivity()).showBars();
		else ((ShowMediaActivity)fragment.getActivity()).hideBars();
	}
}
