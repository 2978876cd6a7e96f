/*
 * Lookup tables that turn enum ordinals into small case numbers, one table for CfwMode and one for
 * CallForwardAction. A switch statement can branch on table[value.ordinal()], which keeps working
 * even if the enums are reordered.
 */
package unnamed;

public class SwitchMapHolder
{

    public SwitchMapHolder()
    {
    }

    /**
     * Sized to the number of CfwMode constants. Ordinals not set below stay 0, which no case uses.
     */
    public static final int[] $SwitchMap$unnamed$CfwMode = new int[CfwMode.values().length];
    public static final int[] $SwitchMap$unnamed$QueryMode;

    static
    {
        // Each entry has its own try so that a constant missing at run time raises
        // NoSuchFieldError, is caught, and leaves only that entry at 0 instead of stopping class
        // initialization.
        try
        {
            $SwitchMap$unnamed$CfwMode[CfwMode.ALWAYS.ordinal()] = 1;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$unnamed$CfwMode[CfwMode.DISABLED.ordinal()] = 2;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$unnamed$CfwMode[CfwMode.REGISTERED.ordinal()] = 3;
        }
        catch(NoSuchFieldError e)
        {
        }
        // The second table covers the six CallForwardAction values numbered 1 to 6 below, query,
        // activate and deactivate for registered and then for always.
        $SwitchMap$unnamed$QueryMode = new int[CallForwardAction.values().length];
        try
        {
            $SwitchMap$unnamed$QueryMode[CallForwardAction.QUERY_REGISTERED.ordinal()] = 1;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$unnamed$QueryMode[CallForwardAction.ACTIVATE_REGISTERED.ordinal()] = 2;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$unnamed$QueryMode[CallForwardAction.DEACTIVATE_REGISTERED.ordinal()] = 3;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$unnamed$QueryMode[CallForwardAction.QUERY_ALWAYS.ordinal()] = 4;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$unnamed$QueryMode[CallForwardAction.ACTIVATE_ALWAYS.ordinal()] = 5;
        }
        catch(NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$unnamed$QueryMode[CallForwardAction.DEACTIVATE_ALWAYS.ordinal()] = 6;
        }
        catch(NoSuchFieldError e)
        {
        }
    }
}
