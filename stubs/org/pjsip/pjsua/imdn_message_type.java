package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code imdn_message_type}: the kind of an IMDN (message disposition) notification.
 */
public enum imdn_message_type {
  PJRCS_IMDN_UNKNOWN(0),
  PJRCS_IMDN_DELIVERED(1),
  PJRCS_IMDN_DISPLAYED(2);

  public final int swigValue() {
    return swigValue;
  }

  public static imdn_message_type swigToEnum(int swigValue) {
    for (imdn_message_type e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + imdn_message_type.class + " with value " + swigValue);
  }

  private final int swigValue;

  imdn_message_type(int swigValue) {
    this.swigValue = swigValue;
  }
}
