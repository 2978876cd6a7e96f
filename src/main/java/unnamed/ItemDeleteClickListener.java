/*
 * Shows a location message on a map when clicked. It loads the map title string and calls the
 * adapter's openMapLocation with the application context and the item. An exception at any step is
 * printed and otherwise ignored.
 */
package unnamed;

import android.content.Context;
import android.view.View;

class ItemDeleteClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final LocationMessage item;

    ItemDeleteClickListener(MessageListAdapter adapter, LocationMessage item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {

        try {

                String title = adapter.activity.getString(StringIds.locationMapTitle);
                // open map item
                Context context = adapter.activity.getApplicationContext();
                adapter.openMapLocation(context, item, title);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
