/*
 * Lookup tables that turn the ordinals of four enums into small case numbers: BuddyStatus, the
 * native presence status, and native group-list and buddy-list change events. Each array has one
 * slot per enum constant, indexed by ordinal; the constants named here get 1-based numbers in the
 * order listed, and any other keeps 0. Each assignment has its own NoSuchFieldError catch, so a
 * named constant that is absent at run time leaves its slot 0 without stopping class
 * initialisation. Both status tables number away, be-right-back, busy, free-for-chat, offline,
 * online and unknown as 1 to 7.
 */
package unnamed;

import org.pjsip.pjsua.pjcommon_presence_buddy_list_change_event_type;
import org.pjsip.pjsua.pjcommon_presence_group_list_change_event_type;
import org.pjsip.pjsua.pjcommon_presence_status;

class PresenceSwitchMap
{
    /**
     * With BuddyStatus declared OFFLINE, ONLINE, BE_RIGHT_BACK, BUSY, FREE_FOR_CHAT, AWAY,
     * UNKNOWN, this table becomes [5, 6, 2, 3, 4, 1, 7]; e.g. AWAY has ordinal 5 and maps to 1.
     */
    static final int $SwitchMap$unnamed$BuddyStatus[];
    /**
     * Same numbering as the BuddyStatus table, so a PJCOMMON_PS_ constant and the BuddyStatus
     * value of the same name share a case number.
     */
    static final int $SwitchMap$org$pjsip$pjsua$pjcommon_presence_status[];
    /**
     * Group-list events: added 1, deleted 2, deleted group only 3, renamed 4.
     */
    static final int $SwitchMap$org$pjsip$pjsua$pjcommon_presence_group_list_change_event_type[];
    /**
     * Buddy-list events: added 1, deleted 2, set block 3, set display name 4, move to group 5.
     */
    static final int $SwitchMap$org$pjsip$pjsua$pjcommon_presence_buddy_list_change_event_type[];

    /**
     * Runs once when the class is initialised; the array references are final, but this block
     * fills their contents.
     */
    static
    {
        // Sized from values().length, so every ordinal has a slot, including any constant not
        // named below.
        $SwitchMap$unnamed$BuddyStatus = new int[BuddyStatus.values().length];
        try
        {
            $SwitchMap$unnamed$BuddyStatus[BuddyStatus.AWAY.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$unnamed$BuddyStatus[BuddyStatus.BE_RIGHT_BACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$unnamed$BuddyStatus[BuddyStatus.BUSY.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$unnamed$BuddyStatus[BuddyStatus.FREE_FOR_CHAT.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$unnamed$BuddyStatus[BuddyStatus.OFFLINE.ordinal()] = 5;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$unnamed$BuddyStatus[BuddyStatus.ONLINE.ordinal()] = 6;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$unnamed$BuddyStatus[BuddyStatus.UNKNOWN.ordinal()] = 7;
        }
        catch (NoSuchFieldError ex) {}

        // Which slot gets a number depends on the constant's ordinal in the native enum, not on
        // the order listed here.
        $SwitchMap$org$pjsip$pjsua$pjcommon_presence_status = new int[pjcommon_presence_status.values().length];
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_status[pjcommon_presence_status.PJCOMMON_PS_AWAY.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_status[pjcommon_presence_status.PJCOMMON_PS_BE_RIGHT_BACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_status[pjcommon_presence_status.PJCOMMON_PS_BUSY.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_status[pjcommon_presence_status.PJCOMMON_PS_FREE_FOR_CHAT.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_status[pjcommon_presence_status.PJCOMMON_PS_OFFLINE.ordinal()] = 5;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_status[pjcommon_presence_status.PJCOMMON_PS_ONLINE.ordinal()] = 6;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_status[pjcommon_presence_status.PJCOMMON_PS_UNKNOWN.ordinal()] = 7;
        }
        catch (NoSuchFieldError ex) {}

        // Only the four constants named here are numbered; a constant not listed keeps 0.
        $SwitchMap$org$pjsip$pjsua$pjcommon_presence_group_list_change_event_type = new int[pjcommon_presence_group_list_change_event_type.values().length];
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_group_list_change_event_type[pjcommon_presence_group_list_change_event_type.GroupList_Event_Added.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_group_list_change_event_type[pjcommon_presence_group_list_change_event_type.GroupList_Event_Deleted.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_group_list_change_event_type[pjcommon_presence_group_list_change_event_type.GroupList_Event_DeletedGroupOnly.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_group_list_change_event_type[pjcommon_presence_group_list_change_event_type.GroupList_Event_Renamed.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex) {}

        // Only the five constants named here are numbered; a constant not listed keeps 0.
        $SwitchMap$org$pjsip$pjsua$pjcommon_presence_buddy_list_change_event_type = new int[pjcommon_presence_buddy_list_change_event_type.values().length];
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_buddy_list_change_event_type[pjcommon_presence_buddy_list_change_event_type.BuddyList_Event_Added.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_buddy_list_change_event_type[pjcommon_presence_buddy_list_change_event_type.BuddyList_Event_Deleted.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_buddy_list_change_event_type[pjcommon_presence_buddy_list_change_event_type.BuddyList_Event_SetBlock.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_buddy_list_change_event_type[pjcommon_presence_buddy_list_change_event_type.BuddyList_Event_SetDisplayName.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex) {}
        try
        {
            $SwitchMap$org$pjsip$pjsua$pjcommon_presence_buddy_list_change_event_type[pjcommon_presence_buddy_list_change_event_type.BuddyList_Event_MoveToGroup.ordinal()] = 5;
        }
        catch (NoSuchFieldError ex) {}
    }
}
