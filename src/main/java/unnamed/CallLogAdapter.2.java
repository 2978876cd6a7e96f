package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter for call log rows; the list is used as given and must not be null.
 */
class CallLogAdapter extends BaseAdapter {

    private List contacts = null;
    final ContactFragment2 screen;
    public CallLogAdapter(ContactFragment2 activity,List contacts) {
        super();
        this.screen = activity;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }
    
    public CallLogItem getContactAt(int i) {
        return (CallLogItem) contacts.get(i);
    }

    @Override
    public Object getItem(int position) {
        return getContactAt(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across list changes.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	CallLogItem contact = getContactAt(position);
    
    	CallRowHolder holder = null;

    	// A recycled row is reused only if its tag is a CallRowHolder; any other row is inflated
    	// fresh.
    	if(convertView != null 
    			&& convertView.getTag() != null
    			&& convertView.getTag() instanceof CallRowHolder) {
    		
    		holder = (CallRowHolder) convertView.getTag();
    		
    	}
    	else {
    		LayoutInflater inflater = LayoutInflater.from(screen.getActivity());

    		convertView = inflater.inflate(LayoutIds.ay, parent, false);
    		
    		holder = new CallRowHolder(screen,convertView);
    		// Storing the holder as the tag lets later getView calls reuse its looked-up views.
    		convertView.setTag(holder);
    	}
    	
    	holder.bind(contact);

        return holder.rowView;
    }

}
