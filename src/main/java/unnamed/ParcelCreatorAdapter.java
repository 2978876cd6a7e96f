/*
 * Adapts a ParcelCreator to Android's Parcelable.Creator. createFromParcel forwards to
 * readFromParcel with a null second argument, and newArray forwards directly.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

class ParcelCreatorAdapter implements Parcelable.Creator {

	final ParcelCreator creator;
	
	public ParcelCreatorAdapter(ParcelCreator creator) {
		this.creator = creator;
	}
	
	@Override
	public Object createFromParcel(Parcel source) {
		return creator.readFromParcel(source, null);
	}

	@Override
	public Object[] newArray(int size) {
		return creator.newArray(size);
	}

	
}
