package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Grid adapter for the chat's attachment choices: one centred label per choice, in the order of
 * the given array (the click listener maps positions to actions).
 */
public class IconTextAdapter extends BaseAdapter {

	private final Context context;
	private final String[] labels;

	public IconTextAdapter(Context context, String[] labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView label;
		if (convertView instanceof TextView) {
			label = (TextView) convertView;
		} else {
			label = new TextView(context);
			label.setGravity(Gravity.CENTER);
		}
		label.setText(labels[position]);
		return label;
	}
}
