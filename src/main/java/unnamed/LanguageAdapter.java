/*
 * Draws language choices as rows that show a name and a check mark only on the current language,
 * reusing the views cached in each row's LanguageItemHolder.
 */
package unnamed;

import android.app.ListActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.userprofile.ChangeLanguageActivity;

public class LanguageAdapter extends ArrayAdapter
{

    public LanguageAdapter(ChangeLanguageActivity changelanguageactivity, ListActivity listactivity, ArrayList arraylist)
    {
        super(listactivity, LayoutIds.checked_list_item, arraylist);
        activity = changelanguageactivity;
        listActivity = listactivity;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        View rowView = view;
        LanguageItemHolder languageitemholder;
        ImageView imageview;
        // A new row gets its holder as the tag, and a recycled row is assumed to carry one because
        // only one row type is inflated here.
        if(rowView == null)
        {
            rowView = listActivity.getLayoutInflater().inflate(LayoutIds.checked_list_item, null);
            languageitemholder = new LanguageItemHolder(activity, rowView);
            rowView.setTag(languageitemholder);
        } else
        {
            languageitemholder = (LanguageItemHolder)rowView.getTag();
        }
        // getItem is called twice for the same position, once for the name and once for the check
        // state.
        languageitemholder.getTextView().setText(((LanguageItem)getItem(i)).getDisplayName());
        imageview = languageitemholder.getCheckView();
        // Visibility is set in both branches, because a recycled row may still show the check mark
        // of a different language.
        if(((LanguageItem)getItem(i)).isCurrent())
            imageview.setVisibility(0);
        else
            imageview.setVisibility(8);
        return rowView;
    }

    final ChangeLanguageActivity activity;
    ListActivity listActivity;
}
