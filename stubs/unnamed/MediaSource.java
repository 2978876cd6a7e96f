package unnamed;

import android.content.Context;

/**
 * Stand-in for the media composition library's source factory (part of the {@link Composer}
 * stand-in); it only holds the context that it was made for.
 */
public class MediaSource {

    final Context context;

    public MediaSource(Context context) {
        this.context = context;
    }
}
