/*
 * Wraps android.media.MediaDescription.Builder behind Object-typed static calls, so callers can
 * hold a builder without naming that class. Call createBuilder first, then any setters, then
 * build2 to get the finished description. Each method casts its argument, so passing any other
 * object throws ClassCastException.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class MediaDescriptionCompat3 {

    /**
     * The returned builder is the state that every later call mutates, so the same object must be
     * passed on through build2.
     */
    public static Object createBuilder() {
        return (new android.media.MediaDescription.Builder());
    }

    /**
     * Each setter overwrites any earlier value for its field, so the last call before build2
     * decides what is built.
     */
    public static void setMediaId2(Object builderObj, String mediaId) {
        android.media.MediaDescription.Builder builder =
                (android.media.MediaDescription.Builder)builderObj;
        builder.setMediaId(mediaId);
    }

    public static void setTitle2(Object builderObj, CharSequence title) {
        android.media.MediaDescription.Builder builder =
                (android.media.MediaDescription.Builder)builderObj;
        builder.setTitle(title);
    }

    public static void setSubtitle2(Object builderObj, CharSequence subtitle) {
        android.media.MediaDescription.Builder builder =
                (android.media.MediaDescription.Builder)builderObj;
        builder.setSubtitle(subtitle);
    }

    public static void setDescription2(Object builderObj, CharSequence description) {
        android.media.MediaDescription.Builder builder =
                (android.media.MediaDescription.Builder)builderObj;
        builder.setDescription(description);
    }

    public static void setIconBitmap2(Object builderObj, Bitmap iconBitmap) {
        android.media.MediaDescription.Builder builder =
                (android.media.MediaDescription.Builder)builderObj;
        builder.setIconBitmap(iconBitmap);
    }

    public static void setIconUri2(Object builderObj, Uri iconUri) {
        android.media.MediaDescription.Builder builder =
                (android.media.MediaDescription.Builder)builderObj;
        builder.setIconUri(iconUri);
    }

    public static void setExtras2(Object builderObj, Bundle extras) {
        android.media.MediaDescription.Builder builder =
                (android.media.MediaDescription.Builder)builderObj;
        builder.setExtras(extras);
    }

    /**
     * Returns the resulting android.media.MediaDescription typed as Object; fields whose setters
     * were never called stay unset in it.
     */
    public static Object build2(Object builderObj) {
        android.media.MediaDescription.Builder builder =
                (android.media.MediaDescription.Builder)builderObj;
        return builder.build();
    }

}
