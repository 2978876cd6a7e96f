package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjsip_cred_data_type}: credential data types.
 */
public enum pjsip_cred_data_type {
  PJSIP_CRED_DATA_PLAIN_PASSWD(0);

  public final int swigValue() {
    return swigValue;
  }

  /** The native value (obfuscated accessor name used by the app). */
  public final int a() {
    return swigValue;
  }

  public static pjsip_cred_data_type swigToEnum(int swigValue) {
    for (pjsip_cred_data_type e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjsip_cred_data_type.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjsip_cred_data_type(int swigValue) {
    this.swigValue = swigValue;
  }
}
