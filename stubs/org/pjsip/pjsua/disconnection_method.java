package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code disconnection_method}: how a participant left an RCS group chat.
 */
public enum disconnection_method {
  PJRCS_GROUP_CHAT_DM_DEPARTED(0);

  public final int swigValue() {
    return swigValue;
  }

  public static disconnection_method swigToEnum(int swigValue) {
    for (disconnection_method e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + disconnection_method.class + " with value " + swigValue);
  }

  private final int swigValue;

  disconnection_method(int swigValue) {
    this.swigValue = swigValue;
  }
}
