/*
 * Callback that reports an inline editable setting item together with the EditResult of its edit.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.settings.view.InlineEditableSettingItem;

public interface EditListener
{
    void onEditFinished(final InlineEditableSettingItem p0, final EditResult p1);
}
