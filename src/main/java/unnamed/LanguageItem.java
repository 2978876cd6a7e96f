/*
 * One language choice: a code, the name shown in the list and whether it is the current language.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.userprofile.ChangeLanguageActivity;

public class LanguageItem
{

    /**
     * Only the display name and the current flag are read by the code shown; the code is stored
     * but has no getter here.
     */
    public LanguageItem(ChangeLanguageActivity changelanguageactivity, String s, String name, boolean flag)
    {
        activity = changelanguageactivity;
        code = s;
        displayName = name;
        current = flag;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public boolean isCurrent()
    {
        return current;
    }

    final ChangeLanguageActivity activity;
    private String code;
    private boolean current;
    private String displayName;
}
