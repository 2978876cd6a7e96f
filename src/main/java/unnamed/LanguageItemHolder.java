/*
 * Caches the name and check views of one language row and finds each the first time it is asked
 * for.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tj.tcell.client.android.phone.common.ui.userprofile.ChangeLanguageActivity;

public class LanguageItemHolder
{

    LanguageItemHolder(ChangeLanguageActivity changelanguageactivity, View view)
    {
        activity = changelanguageactivity;
        textView = null;
        checkView = null;
        rowView = view;
    }

    /**
     * Looked up once per row; after that the cached view is returned for whatever language the row
     * shows.
     */
    ImageView getCheckView()
    {
        if(checkView == null)
            checkView = (ImageView)rowView.findViewById(ViewIds.check_image);
        return checkView;
    }

    TextView getTextView()
    {
        if(textView == null)
            textView = (TextView)rowView.findViewById(ViewIds.item_text);
        return textView;
    }

    final ChangeLanguageActivity activity;
    ImageView checkView;
    TextView textView;
    View rowView;
}
