/*
 * Draws call-forwarding choices as rows that show a label and a check icon only on the selected
 * choice, reusing the views cached in each row's CfwItemHolder.
 */
package unnamed;

import android.app.ListActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.userprofile.CfwActivity;

public class CfwItemAdapter extends ArrayAdapter
{

    public CfwItemAdapter(CfwActivity cfwactivity, ListActivity hostListActivity, ArrayList arraylist)
    {
        super(hostListActivity, LayoutIds.checked_list_item, arraylist);
        activity = cfwactivity;
        listActivity = hostListActivity;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        View rowView = view;
        CfwItemHolder cfwitemholder;
        CfwItem cfwitem;
        ImageView imageview;
        // A new row gets its holder stored as the tag; a recycled row is assumed to carry one,
        // since this adapter inflates only this row type.
        if(rowView == null)
        {
            // Inflated with a null parent, so the layout's own layout parameters are not applied
            // against the list.
            rowView = listActivity.getLayoutInflater().inflate(LayoutIds.checked_list_item, null);
            cfwitemholder = new CfwItemHolder(activity, rowView);
            rowView.setTag(cfwitemholder);
        } else
        {
            cfwitemholder = (CfwItemHolder)rowView.getTag();
        }
        cfwitem = (CfwItem)getItem(i);
        cfwitemholder.getTextView().setText(cfwitem.getLabel());
        imageview = cfwitemholder.getIconView();
        // Both branches set visibility, because a recycled row may still show the check icon of an
        // earlier choice.
        if(cfwitem.isSelected())
            imageview.setVisibility(0);
        else
            imageview.setVisibility(8);
        return rowView;
    }

    final CfwActivity activity;
    ListActivity listActivity;
}
