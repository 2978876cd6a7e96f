package unnamed;

import android.view.View;
import android.widget.TextView;

import tj.tcell.client.android.phone.chigap.R;
import tj.tcell.client.android.phone.common.ui.userprofile.UsageStatisticsActivity;

/**
 * Caches the name and value views of one usage statistics row; each is looked up on first use.
 */
public class UsageItemHolder {
	final UsageStatisticsActivity activity;
	final View rowView;
	TextView keyView;
	TextView valueView;

	public UsageItemHolder(UsageStatisticsActivity activity, View rowView) {
		this.activity = activity;
		this.rowView = rowView;
	}

	public TextView getKeyView() {
		if (keyView == null) {
			keyView = (TextView) rowView.findViewById(R.id.usage_item_key);
		}
		return keyView;
	}

	public TextView getValueView() {
		if (valueView == null) {
			valueView = (TextView) rowView.findViewById(R.id.usage_item_value);
		}
		return valueView;
	}
}
