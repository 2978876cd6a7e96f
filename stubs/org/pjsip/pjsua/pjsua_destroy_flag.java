package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjsua_destroy_flag}: flags of pjsua_destroy2.
 */
public enum pjsua_destroy_flag {
  PJSUA_DESTROY_NO_RX_MSG(1);

  public final int swigValue() {
    return swigValue;
  }

  /** The native value (obfuscated accessor name used by the app). */
  public final int a() {
    return swigValue;
  }

  public static pjsua_destroy_flag swigToEnum(int swigValue) {
    for (pjsua_destroy_flag e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjsua_destroy_flag.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjsua_destroy_flag(int swigValue) {
    this.swigValue = swigValue;
  }
}
