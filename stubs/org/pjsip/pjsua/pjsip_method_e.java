package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjsip_method_e}: SIP method ids.
 */
public enum pjsip_method_e {
  PJSIP_INVITE_METHOD(0),
  PJSIP_CANCEL_METHOD(1),
  PJSIP_ACK_METHOD(2),
  PJSIP_BYE_METHOD(3),
  PJSIP_REGISTER_METHOD(4),
  PJSIP_OPTIONS_METHOD(5),
  PJSIP_OTHER_METHOD(6);

  public final int swigValue() {
    return swigValue;
  }

  public static pjsip_method_e swigToEnum(int swigValue) {
    for (pjsip_method_e e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjsip_method_e.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjsip_method_e(int swigValue) {
    this.swigValue = swigValue;
  }
}
