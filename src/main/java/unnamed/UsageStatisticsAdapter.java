/*
 * Binds usage statistic name-value pairs to list rows and reuses recycled row views through a
 * UsageItemHolder stored as the view tag. Each call fetches the item for position from
 * UsageStatisticsActivity.getStatisticItem, not from the list given to the constructor. It then
 * writes the item's key and value into the holder's two text views.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import tj.tcell.client.android.phone.common.ui.userprofile.UsageStatisticsActivity;

public class UsageStatisticsAdapter extends ArrayAdapter<NameValuePair> {
	final UsageStatisticsActivity activity;
    Activity context;

    public UsageStatisticsAdapter(UsageStatisticsActivity activity, Activity context, ArrayList<NameValuePair> items) {
        super(context, LayoutIds.usageStatisticsItem, items);
        this.activity = activity;
        this.context = context;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        
        final NameValuePair item = UsageStatisticsActivity.getStatisticItem(activity, position);
        UsageItemHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflated with a null parent, so the layout parameters on the item layout's root are
            // not applied against the list.
            rowView = inflater.inflate(LayoutIds.usageStatisticsItem, null);
            
            holder = new UsageItemHolder(activity, rowView);
            // The tag is set once for each new row, and the else branch's cast relies on every
            // recycled view having been created here.
            rowView.setTag(holder);
        }
        else {
            holder = (UsageItemHolder)rowView.getTag();
        }
        
        holder.getKeyView().setText(item.getKey());
        holder.getValueView().setText(item.getValue());

        return rowView;
    }
}
