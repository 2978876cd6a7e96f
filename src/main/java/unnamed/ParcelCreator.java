/*
 * Contract for reading an object back from a Parcel with a class loader, and for allocating an
 * array of a given size.
 */
package unnamed;

import android.os.Parcel;

public interface ParcelCreator {
    Object readFromParcel(Parcel parcel, ClassLoader loader);

    Object[] newArray(int size);
}
