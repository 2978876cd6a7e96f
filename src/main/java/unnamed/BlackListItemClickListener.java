/*
 * Per-row click handler that records the row's number as the pending number on the blacklist
 * activity.
 */
package unnamed;

import android.view.View;

class BlackListItemClickListener
    implements android.view.View.OnClickListener
{

    BlackListItemClickListener(BlackListAdapter blackListAdapter, String s)
    {
        adapter = blackListAdapter;
        item = s;
    }

    public void onClick(View view)
    {
        // Without an activity the click is ignored and itemClicked stays unchanged.
        if(adapter.activity != null)
        {
            adapter.itemClicked = true;
            adapter.activity.setPendingNumber(item);
        }
    }

    final BlackListAdapter adapter;
    final String item;
}
