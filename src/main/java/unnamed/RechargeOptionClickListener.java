/*
 * Button handler for one row. It remembers the row's position and passes it to the activity's
 * onActivateClicked, which works out which option was chosen.
 */
package unnamed;

import android.view.View;

class RechargeOptionClickListener implements View.OnClickListener
{
    final int position;
    final RechargeOptionsAdapter adapter;
    
    RechargeOptionClickListener(final RechargeOptionsAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }
    
    @Override
    public void onClick(final View view) {
        this.adapter.activity.onActivateClicked(this.position);
    }
}
