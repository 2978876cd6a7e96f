/*
 * Caches the text and check-icon views of one call-forwarding row, looking each up the first time
 * it is asked for.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tj.tcell.client.android.phone.common.ui.userprofile.CfwActivity;

public class CfwItemHolder
{

    CfwItemHolder(CfwActivity cfwactivity, View view)
    {
        activity = cfwactivity;
        textView = null;
        iconView = null;
        rowView = view;
    }

    /**
     * The lookup runs once per row; afterwards the cached view is returned even when the row shows
     * a different item.
     */
    ImageView getIconView()
    {
        if(iconView == null)
            iconView = (ImageView)rowView.findViewById(ViewIds.check_image);
        return iconView;
    }

    TextView getTextView()
    {
        if(textView == null)
            textView = (TextView)rowView.findViewById(ViewIds.item_text);
        return textView;
    }

    final CfwActivity activity;
    ImageView iconView;
    TextView textView;
    View rowView;
}
