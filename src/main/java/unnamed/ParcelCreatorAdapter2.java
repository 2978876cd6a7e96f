/*
 * Adapts a ParcelCreator to Android's Parcelable.ClassLoaderCreator, so both createFromParcel
 * forms and newArray delegate to the wrapped creator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

class ParcelCreatorAdapter2 implements Parcelable.ClassLoaderCreator<Object> {
    private final ParcelCreator creator;

    public ParcelCreatorAdapter2(ParcelCreator creator) {
        this.creator = creator;
    }

    @Override
    public Object createFromParcel(Parcel source, ClassLoader loader) {
        return this.creator.readFromParcel(source, loader);
    }

    @Override
    public Object createFromParcel(Parcel source) {
        // The form without a loader passes null as the class loader.
        return this.creator.readFromParcel(source, null);
    }

    @Override
    public Object[] newArray(int size) {
        return this.creator.newArray(size);
    }
}
