package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjsip_role_e}: transaction roles.
 */
public enum pjsip_role_e {
  PJSIP_ROLE_UAC(0),
  PJSIP_ROLE_UAS(1);

  public final int swigValue() {
    return swigValue;
  }

  public static pjsip_role_e swigToEnum(int swigValue) {
    for (pjsip_role_e e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjsip_role_e.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjsip_role_e(int swigValue) {
    this.swigValue = swigValue;
  }
}
