/*
 * Joins several adapters into one list, each headed by a name row. Position, item and view-type
 * lookups walk the sections in order, taking off each section's row count plus one for its header.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list of sections, each a header row with the section name followed by the rows of the
 * section's own adapter. Headers are not clickable.
 */
public class GroupedContactAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;

	private final LayoutInflater inflater;
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Adapter> sections = new ArrayList<Adapter>();

	public GroupedContactAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addSection(String name, Adapter adapter) {
		names.add(name);
		sections.add(adapter);
		// Notifying makes an attached list read the counts and view types again.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Each section adds its own rows plus its header; sections of 2 and 3 rows give 7.
		int count = 0;
		for (Adapter section : sections) {
			count += section.getCount() + 1;
		}
		return count;
	}

	/** The section name for a header row, else the row's item from its section adapter. */
	@Override
	public Object getItem(int position) {
		// With sections of 2 and 3 rows, position 4 passes the first section (size 3, leaving 1)
		// and returns the second section's item 0.
		for (int i = 0; i < sections.size(); i++) {
			Adapter section = sections.get(i);
			int size = section.getCount() + 1;
			if (position == 0) {
				return names.get(i);
			}
			if (position < size) {
				return section.getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One type for headers, then every type of every section, so no two sections share a
		// recycled view.
		int count = 1;
		for (Adapter section : sections) {
			count += section.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Section types are shifted past the header and the earlier sections; with two one-type
		// sections, the header is 0, the first section's rows 1 and the second's 2.
		int typeOffset = TYPE_HEADER + 1;
		for (Adapter section : sections) {
			int size = section.getCount() + 1;
			if (position == 0) {
				return TYPE_HEADER;
			}
			if (position < size) {
				return typeOffset + section.getItemViewType(position - 1);
			}
			position -= size;
			typeOffset += section.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter section = sections.get(i);
			int size = section.getCount() + 1;
			if (position == 0) {
				// ListView hands back only a view of the same type, so a recycled view here is
				// always a header.
				View header = convertView;
				if (header == null) {
					header = inflater.inflate(LayoutIds.searchHeaderItem, parent, false);
				}
				((TextView) header.findViewById(ViewIds.searchHeaderText)).setText(names.get(i));
				return header;
			}
			if (position < size) {
				return section.getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}
}
