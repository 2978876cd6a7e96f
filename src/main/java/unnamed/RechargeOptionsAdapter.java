/*
 * List adapter that reads recharge options directly from the activity's balance item list on every
 * call, so the count and rows follow whatever list the activity holds. Each row shows the option's
 * title and price info. Its button gets a RechargeOptionClickListener that carries the row
 * position.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tj.tcell.client.android.phone.common.ui.userprofile.BalanceRechargeActivity;

public class RechargeOptionsAdapter extends BaseAdapter
{
    final BalanceRechargeActivity activity;
    
    private RechargeOptionsAdapter(final BalanceRechargeActivity activity) {
        this.activity = activity;
    }
    
    public RechargeOptionsAdapter(final BalanceRechargeActivity balanceRechargeActivity, final BalanceRechargeCallback balanceRechargeCallback) {
        this(balanceRechargeActivity);
    }
    
    public Object getItem(final int n) {
        return this.getRechargeItem(n);
    }
    
    public int getCount() {
        return BalanceRechargeActivity.getBalanceItems(this.activity).size();
    }
    
    public RechargeOption getRechargeItem(final int n) {
        // The index is positional, and the cast expects every stored item to be a RechargeOption.
        return (RechargeOption)BalanceRechargeActivity.getBalanceItems(this.activity).get(n);
    }
    
    /**
     * The row position also serves as the item id, so an item's id changes when items before it
     * are added or removed.
     */
    public long getItemId(final int n) {
        return n;
    }
    
    public View getView(final int n, final View view, final ViewGroup viewGroup) {
        // Each call inflates a new row, passing the parent with attachToRoot false so its layout
        // params apply without the row being added to the list.
        final View inflate = LayoutInflater.from(this.activity).inflate(LayoutIds.rechargeOptionItem, viewGroup, false);
        final TextView textView = (TextView)inflate.findViewById(ViewIds.rechargeOptionTitle);
        final TextView textView2 = (TextView)inflate.findViewById(ViewIds.rechargeOptionPrice);
        final RechargeOption rechargeItem = this.getRechargeItem(n);
        textView.setText(rechargeItem.getTitle());
        textView2.setText(rechargeItem.getPriceInfo());
        inflate.findViewById(ViewIds.rechargeOptionButton).setOnClickListener(new RechargeOptionClickListener(this, n));
        return inflate;
    }
}
