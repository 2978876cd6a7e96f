/*
 * Maps raw orientation readings to the nearest quarter turn and, only when that angle changes,
 * stores it on the activity and sends the opposite rotation to the native stream through the
 * activity's handle. Readings from 45 to 315 become 90, 180 or 270, and all others become 0.
 */
package tj.tcell.client.android.phone.common.ui.mediastream;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Tracks the phone orientation and passes the matching device rotation to
 * the native media stream of the activity.
 */
class LocalOrientationEventListener extends OrientationEventListener {
	final MediastreamerActivity activity;
	public LocalOrientationEventListener(MediastreamerActivity activity, Context context) {
		super(context);
		this.activity =activity;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) {
			return;
		}

		int newOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
		if (orientation >= 45 && orientation <= 315) {
			if (orientation < 135) { // Landscape right
				newOrientation = 90;
			} else if (orientation < 225) { // Portrait upside down
				newOrientation = 180;
			} else if (orientation <= 315) { // Landscape left
				newOrientation = 270;
			}
		} else {
			newOrientation = 0;
		}

		if (this.activity.mAlwaysChangingPhoneAngle == newOrientation) {
			return;
		}
		this.activity.mAlwaysChangingPhoneAngle = newOrientation;

		MediastreamerActivity.log("onOrientationChanged", "Phone orientation changed to " + newOrientation);
		// The stored angle is inverted within 0 to 359: a phone at 90 gives (360 - 90) % 360 =
		// 270, while 0 gives 360 % 360 = 0 rather than 360.
		int rotation = (360 - this.activity.mAlwaysChangingPhoneAngle) % 360;
		if (this.activity.nativeHandle != 0) {
			this.activity.setDeviceRotation(rotation, this.activity.nativeHandle);
		}
	}

}
