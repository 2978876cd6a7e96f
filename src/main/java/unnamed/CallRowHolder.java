/*
 * Binds one call-log record to a row's three labels: call type, duration and date, with strings
 * and formatting taken from ContactFragment2.
 */
package unnamed;

import android.graphics.Color;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;

class CallRowHolder {
    
    final ContactFragment2 screen;
    private TextView typeLabel;
    private TextView durationLabel;
    private TextView dateLabel;
    View rowView;
    
    public CallRowHolder(ContactFragment2 activity,View root) {
    	this.screen = activity;
        this.rowView = root;
        
        // The labels are found once here, so bind only has to refill them.
        this.typeLabel = (TextView) rowView.findViewById(ViewIds.dw);
        this.durationLabel = (TextView) rowView.findViewById(ViewIds.dn);
        this.dateLabel = (TextView) rowView.findViewById(ViewIds.dC);
    }

    public void bind(CallRecord value) {
    	String pn = null;
    	
    	// Incoming and outgoing calls show in black; every other type, such as
    	// CallLog.Calls.MISSED_TYPE, falls to default and shows in red.
    	switch(value.getType()) {
    	case CallLog.Calls.INCOMING_TYPE:
    		pn = screen.getString(StringIds.dx);
    		typeLabel.setTextColor(Color.BLACK);
    		break;
    	case CallLog.Calls.OUTGOING_TYPE:
    		pn = screen.getString(StringIds.fb);
    		typeLabel.setTextColor(Color.BLACK);
    		break;
    	default:
    		pn = screen.getString(StringIds.es);
    		typeLabel.setTextColor(Color.RED);
    		break;
    	}
    	
    	typeLabel.setText(pn);
    	
    	// A zero or negative duration shows a red "-"; each branch sets both text and colour, so a
    	// repeated bind keeps nothing from before.
    	if(value.getDuration() > 0) {
    		durationLabel.setTextColor(0xFF6C6C6C);
    		durationLabel.setText(screen.formatDuration(value.getDuration()));
    	}
    	else {
    		durationLabel.setTextColor(Color.RED);
    		durationLabel.setText("-");
    	}
    	
    	dateLabel.setText(screen.formatTime(value.getDate()));
    }
}
