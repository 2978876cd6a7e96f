/*
 * Holds a list row's two TextViews and fills them from a ContactDetail: the number-type label and
 * the number.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

class GroupItemRowHolder {
	public final View rootView;
	private final  TextView nameView;
	private final TextView numberView;
	
	public GroupItemRowHolder(View root){
		this.rootView = root;
		
		nameView = (TextView) rootView.findViewById(ViewIds.dw);
		numberView = (TextView) rootView.findViewById(ViewIds.dC);
		// Storing the holder as the row's tag lets ContactListAdapter reuse the row together with
		// its holder.
		rootView.setTag(this);
		
	}
	
	public void bind(ContactDetail value) {
    	
    	String number = value.getNumber();
    	String numberType = value.getNumberTypeLabel();
    	
    	//Set number type
    	numberType = ContactManager2.getLabelForType(value.getNumberTypeId(), numberType);
    	nameView.setText(numberType == null ? "" : numberType + ":");
    	
    	//Set number attributes
    	if(number != null) {
    		numberView.setText(ContactFragment2.highlightCountryCode(numberView.getContext(), number));
    	}
    	else {
    		// Empty text is set explicitly, so a reused row keeps no earlier number.
    		numberView.setText("");
    	}
    }

}
