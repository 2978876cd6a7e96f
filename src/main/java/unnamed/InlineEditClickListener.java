/*
 * Click handler that passes each click to the inline editable setting item's toggleEditing, so one
 * view can switch the item's editing state.
 */
package unnamed;

import android.view.View;

import tj.tcell.client.android.phone.common.ui.settings.view.InlineEditableSettingItem;

public class InlineEditClickListener implements View.OnClickListener
{
    final InlineEditableSettingItem item;
    
    public InlineEditClickListener(final InlineEditableSettingItem item) {
        this.item = item;
    }
    
    @Override
    public void onClick(final View view) {
        this.item.toggleEditing();
    }
}
