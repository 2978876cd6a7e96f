package tj.tcell.client.android.phone.common.ui.mediastream.video.display;

import android.view.Display;

/**
 * Stand-in for the media streamer's display compatibility helper, which reads the display's
 * rotation the way each Android version allows; on the supported versions that is
 * {@link Display#getRotation()}.
 */
public class Compatibility {

	/** One of Surface.ROTATION_0, _90, _180, _270. */
	public static int getRotation(Display display) {
		return display.getRotation();
	}
}
