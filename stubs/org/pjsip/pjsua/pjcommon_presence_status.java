/*
 * Pairs each presence state with its stack int; other ints throw in swigToEnum.
 */
package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjcommon_presence_status}: presence states of a user.
 */
public enum pjcommon_presence_status {
  PJCOMMON_PS_UNKNOWN(0),
  PJCOMMON_PS_ONLINE(1),
  PJCOMMON_PS_OFFLINE(2),
  PJCOMMON_PS_AWAY(3),
  PJCOMMON_PS_BUSY(4),
  PJCOMMON_PS_BE_RIGHT_BACK(5),
  PJCOMMON_PS_FREE_FOR_CHAT(6);

  public final int swigValue() {
    return swigValue;
  }

  public static pjcommon_presence_status swigToEnum(int swigValue) {
    for (pjcommon_presence_status e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjcommon_presence_status.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjcommon_presence_status(int swigValue) {
    this.swigValue = swigValue;
  }
}
