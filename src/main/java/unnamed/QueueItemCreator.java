/*
 * Parcelable creator that rebuilds MediaSessionCompat.QueueItem objects from a Parcel and
 * allocates typed arrays of the requested size when lists of them are unparcelled.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.MediaSessionCompat;

public final class QueueItemCreator
        implements Parcelable.Creator<MediaSessionCompat.QueueItem> {
    @Override
    public MediaSessionCompat.QueueItem createFromParcel(Parcel p) {
        return new MediaSessionCompat.QueueItem(p);
    }

    @Override
    public MediaSessionCompat.QueueItem[] newArray(int size) {
        return new MediaSessionCompat.QueueItem[size];
    }
}
