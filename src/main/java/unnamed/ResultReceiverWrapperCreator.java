/*
 * Parcelable.Creator that rebuilds MediaSessionCompat.ResultReceiverWrapper objects from a Parcel.
 * The Object-typed createFromParcel and newArray delegate to the typed fromParcel and
 * newWrapperArray. newArray gives an array of the requested size filled with nulls.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.MediaSessionCompat;

public final class ResultReceiverWrapperCreator implements Parcelable.Creator {

    public MediaSessionCompat.ResultReceiverWrapper fromParcel(Parcel parcel) {
        return new MediaSessionCompat.ResultReceiverWrapper(parcel);
    }

    public MediaSessionCompat.ResultReceiverWrapper[] newWrapperArray(int size) {
        return new MediaSessionCompat.ResultReceiverWrapper[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.fromParcel(parcel);
    }

    @Override
    public Object[] newArray(int n) {
        return this.newWrapperArray(n);
    }
}
