/*
 * Builds two tables that turn an enum constant's ordinal into a small case number, so that a
 * switch can branch on an int. Each table is sized to the enum's constant count at run time. Each
 * entry is filled in its own try block: a constant missing at run time throws NoSuchFieldError,
 * which is swallowed, leaving that slot 0 while the other slots still fill.
 */
package unnamed;

// Ordinal lookup tables for switches over MessageStatus and Direction
class EnumSwitchMaps {

    static final int $SwitchMap$unnamed$MessageStatus[];
    static final int $SwitchMap$unnamed$Direction[];

    static  {
        // Statuses not listed here, such as DISPLAYED_BY_ME or COMPLETED, keep the default 0,
        // which matches no case label.
        $SwitchMap$unnamed$MessageStatus = new int[MessageStatus.values().length];
        try {
            $SwitchMap$unnamed$MessageStatus[MessageStatus.PENDING.ordinal()] = 1;
        } catch(NoSuchFieldError _ex) { }
        try {
            $SwitchMap$unnamed$MessageStatus[MessageStatus.FAIL.ordinal()] = 2;
        } catch(NoSuchFieldError _ex) { }
        try {
            $SwitchMap$unnamed$MessageStatus[MessageStatus.DELIVERED_TO_SERVER.ordinal()] = 3;
        } catch(NoSuchFieldError _ex) { }
        try {
            $SwitchMap$unnamed$MessageStatus[MessageStatus.RECEIVED_BY_ME.ordinal()] = 4;
        } catch(NoSuchFieldError _ex) { }
        try {
            $SwitchMap$unnamed$MessageStatus[MessageStatus.DISPLAYED_ON_DEVICE.ordinal()] = 5;
        } catch(NoSuchFieldError _ex) { }
        try {
            $SwitchMap$unnamed$MessageStatus[MessageStatus.RECEIVED_BY_DEVICE.ordinal()] = 6;
        } catch(NoSuchFieldError _ex) { }
        $SwitchMap$unnamed$Direction = new int[Direction.values().length];
        try {
            $SwitchMap$unnamed$Direction[Direction.INCOMING.ordinal()] = 1;
        } catch(NoSuchFieldError _ex) { }
        try {
            $SwitchMap$unnamed$Direction[Direction.OUTGOING.ordinal()] = 2;
        } catch(NoSuchFieldError _ex) { }
        try {
            $SwitchMap$unnamed$Direction[Direction.NONE.ordinal()] = 3;
        } catch(NoSuchFieldError _ex) { }
    }
}
