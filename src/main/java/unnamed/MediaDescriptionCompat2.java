/*
 * Static helpers that take an untyped Object, cast it to android.media.MediaDescription and
 * forward one getter or parcel call to it. Callers can hold the description as a plain Object and
 * reach its fields only through these methods. An argument of any other class makes the cast throw
 * ClassCastException.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

public class MediaDescriptionCompat2 {

    public static String getMediaId2(Object mediaDescription) {
	return ((MediaDescription) mediaDescription).getMediaId();
    }

    public static CharSequence getTitle2(Object mediaDescription) {
	return ((MediaDescription) mediaDescription).getTitle();
    }

    public static CharSequence getSubtitle2(Object mediaDescription) {
	return ((MediaDescription) mediaDescription).getSubtitle();
    }

    public static CharSequence getDescription2(Object mediaDescription) {
	return ((MediaDescription) mediaDescription).getDescription();
    }

    public static Bitmap getIconBitmap2(Object mediaDescription) {
	return ((MediaDescription) mediaDescription).getIconBitmap();
    }

    public static Uri getIconUri2(Object mediaDescription) {
	return ((MediaDescription) mediaDescription).getIconUri();
    }

    public static Bundle getExtras2(Object mediaDescription) {
	return ((MediaDescription) mediaDescription).getExtras();
    }

    public static void writeToParcel2(Object mediaDescription, Parcel dest,
	    int flags) {
	((MediaDescription) mediaDescription).writeToParcel(dest, flags);
    }

    /**
     * Rebuilds a description from the parcel through the platform CREATOR and returns it untyped,
     * ready to pass back into the getters above.
     */
    public static Object createFromParcel(Parcel in) {
	return MediaDescription.CREATOR.createFromParcel(in);
    }
}
