/*
 * Wraps a ParcelCreator in ParcelCreatorAdapter2 so it can serve as a Parcelable.Creator.
 */
package unnamed;

import android.os.Parcelable;

class CreatorFactory {
	static Parcelable.Creator create(ParcelCreator creator) {
		return new ParcelCreatorAdapter2(creator);
	}
}
