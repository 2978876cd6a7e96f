/*
 * Edit listener that forwards a finished inline setting edit to the settings activity.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.settings.view.InlineEditableSettingItem;
import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;

public class SettingsItemEditListener
    implements EditListener
{

    public SettingsItemEditListener(SettingsActivity settingsactivity)
    {
        activity = settingsactivity;
    }

    @Override
    public void onEditFinished(InlineEditableSettingItem inlineeditablesettingitem, EditResult settingsvalue)
    {
        // The item and its result are passed on unchanged; all handling happens in
        // SettingsActivity.onEditFinished.
        activity.onEditFinished(inlineeditablesettingitem, settingsvalue);
    }

    final SettingsActivity activity;
}
