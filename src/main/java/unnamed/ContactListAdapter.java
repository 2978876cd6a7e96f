/*
 * Backs a list of ContactDetail rows: getView reuses or inflates a row and lets a
 * GroupItemRowHolder fill it from the item at that position.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

class ContactListAdapter extends BaseAdapter {
	
	private List items = null;

	final ContactFragment2 screen;

	
	
	public ContactListAdapter(ContactFragment2 activity,List items) {
		super();
		this.screen = activity;
		// A null list becomes an empty one; a given list is kept by reference, not copied, so
		// getCount and getView read its current contents.
		if (items == null) {
			this.items = new ArrayList();
		} else {
			this.items = items;
		}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	public ContactDetail getItemAt(int i) {
		return (ContactDetail) items.get(i);
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupItemRowHolder holder = null;
		// A recycled row is reused only if its tag is a GroupItemRowHolder; any other view is
		// replaced by a fresh inflation.
		if(convertView != null 
			    	&& convertView.getTag() != null
			    	&& convertView.getTag() instanceof GroupItemRowHolder
			    	){
			    		
			    		holder = (GroupItemRowHolder) convertView.getTag();
			    		
			    	}
			    	else {
			    		LayoutInflater inflater = LayoutInflater.from(screen.getActivity());

			    		// attachToRoot is false because the list adds the returned row to parent
			    		// itself.
			    		convertView = inflater.inflate(LayoutIds.aA, parent, false);
			    		
			    		// the holder attaches itself to the row as its tag
			    		holder = new GroupItemRowHolder(convertView);
			    		
			    	}
		holder.bind(getItemAt(position));
		return holder.rootView;
	}
	
}
