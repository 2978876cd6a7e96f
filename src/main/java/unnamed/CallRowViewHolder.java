/*
 * Wraps a list row view and looks up its title, icon, subtitle and detail children by id; nothing
 * is cached, so each getter repeats the findViewById search.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class CallRowViewHolder {

    public CallRowViewHolder(View rootView) {
        this.rootView = rootView;
    }

    View rootView;

    public TextView getTitleView() {
        return rootView.findViewById(ViewIds.eM);
    }

    public ImageView getIconView() {
        return rootView.findViewById(ViewIds.ew);
    }

    public TextView getSubtitleView() {
        return rootView.findViewById(ViewIds.eL);
    }

    public TextView getDetailView() {
        return rootView.findViewById(ViewIds.aq);
    }
}
