package unnamed;

import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

/** Page change effect of the media viewer, the same as the forwarding screen's. */
public class MediaPageTransformer extends ForwardPageTransformer {

    public MediaPageTransformer(ShowMediaActivity activity) {
        super(activity);
    }
}
