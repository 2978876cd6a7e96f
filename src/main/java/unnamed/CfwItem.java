/*
 * One selectable call-forwarding choice: a mode, the label shown for it and whether it is
 * currently selected.
 */
package unnamed;

import tj.tcell.client.android.phone.common.ui.userprofile.CfwActivity;

public class CfwItem
{

    public CfwItem(CfwActivity cfwactivity, CfwMode cfwmode, String s, boolean flag)
    {
        activity = cfwactivity;
        mode = cfwmode;
        label = s;
        selected = flag;
    }

    public String getLabel()
    {
        return label;
    }

    public CfwMode getMode()
    {
        return mode;
    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * The change is shown only once the adapter redraws the row.
     */
    public void setSelected(boolean flag)
    {
        selected = flag;
    }

    final CfwActivity activity;
    private String label;
    private CfwMode mode;
    private boolean selected;
}
