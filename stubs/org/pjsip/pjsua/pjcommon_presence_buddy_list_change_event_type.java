/*
 * Pairs each buddy-list change kind with its stack int; swigToEnum throws IllegalArgumentException
 * on others.
 */
package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjcommon_presence_buddy_list_change_event_type}: what changed in the buddy list.
 */
public enum pjcommon_presence_buddy_list_change_event_type {
  BuddyList_Event_Added(0),
  BuddyList_Event_Deleted(1),
  BuddyList_Event_SetBlock(2),
  BuddyList_Event_SetDisplayName(3),
  BuddyList_Event_MoveToGroup(4);

  public final int swigValue() {
    return swigValue;
  }

  public static pjcommon_presence_buddy_list_change_event_type swigToEnum(int swigValue) {
    for (pjcommon_presence_buddy_list_change_event_type e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjcommon_presence_buddy_list_change_event_type.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjcommon_presence_buddy_list_change_event_type(int swigValue) {
    this.swigValue = swigValue;
  }
}
