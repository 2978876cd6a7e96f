/*
 * Collects media description fields through chained setters, each of which returns this, and turns
 * them into a MediaDescriptionCompat in build. Fields never set stay null. The builder keeps its
 * values after build, so it can be reused.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;

public final class MediaDescriptionBuilder {
	private String mediaId;
	private CharSequence title;
	private CharSequence subtitle;
	private CharSequence description;
	private Bitmap iconBitmap;
	private Uri iconUri;
	private Bundle extras;

	public MediaDescriptionBuilder setMediaId(String mediaId) {
		this.mediaId = mediaId;
		return this;
	}

	public MediaDescriptionBuilder setTitle(CharSequence title) {
		this.title = title;
		return this;
	}

	public MediaDescriptionBuilder setSubtitle(CharSequence subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public MediaDescriptionBuilder setDescription(CharSequence description) {
		this.description = description;
		return this;
	}

	public MediaDescriptionBuilder setIconBitmap(Bitmap icon) {
		this.iconBitmap = icon;
		return this;
	}

	public MediaDescriptionBuilder setIconUri(Uri iconUri) {
		this.iconUri = iconUri;
		return this;
	}

	public MediaDescriptionBuilder setExtras(Bundle extras) {
		this.extras = extras;
		return this;
	}

	/**
	 * Each call creates a new description from the current field values; the last constructor
	 * argument is always null.
	 */
	public MediaDescriptionCompat build() {
		return new MediaDescriptionCompat(mediaId, title, subtitle, description, iconBitmap, iconUri, extras, null);
	}
}
