package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code conference_status}: the state of a participant in an RCS group chat (conference-info).
 */
public enum conference_status {
  PJRCS_GROUP_CHAT_CS_PENDING(0),
  PJRCS_GROUP_CHAT_CS_CONNECTED(1),
  PJRCS_GROUP_CHAT_CS_DISCONNECTED(2);

  public final int swigValue() {
    return swigValue;
  }

  public static conference_status swigToEnum(int swigValue) {
    for (conference_status e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + conference_status.class + " with value " + swigValue);
  }

  private final int swigValue;

  conference_status(int swigValue) {
    this.swigValue = swigValue;
  }
}
