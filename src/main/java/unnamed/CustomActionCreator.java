/*
 * Parcelable creator for PlaybackStateCompat.CustomAction: the untyped overrides delegate to typed
 * methods that rebuild one action from the parcel or allocate an array of the requested size whose
 * slots start null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.PlaybackStateCompat;

public final class CustomActionCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return newCustomAction(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newCustomActionArray(size);
    }

    public PlaybackStateCompat.CustomAction newCustomAction(Parcel parcel) {
        return new PlaybackStateCompat.CustomAction(parcel);
    }

    public PlaybackStateCompat.CustomAction[] newCustomActionArray(int size) {
        return new PlaybackStateCompat.CustomAction[size];
    }
}
