/*
 * Parcelable creator that rebuilds MediaSessionCompat.Token objects from a parcel, with the
 * generic methods delegating to typed ones. readToken picks how to read the inner token by
 * platform version, so the parcel must have been written the same way.
 */
package unnamed;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.session.MediaSessionCompat;

public final class TokenCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel p) {
        return this.readToken(p);
    }

    @Override
    public Object[] newArray(int size) {
        return this.newTokenArray(size);
    }

    public MediaSessionCompat.Token readToken(Parcel in) {
        // API 21 and later parcel the token as a Parcelable, earlier versions as a binder.
        Object binder = Build.VERSION.SDK_INT >= 21 ? in.readParcelable(null) : in.readStrongBinder();
        return new MediaSessionCompat.Token(binder);
    }

    public MediaSessionCompat.Token[] newTokenArray(int size) {
        // The array slots start as null, as in any new object array.
        return new MediaSessionCompat.Token[size];
    }
}
