package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjmedia_srtp_use}: SRTP use modes.
 */
public enum pjmedia_srtp_use {
  PJMEDIA_SRTP_DISABLED(0),
  PJMEDIA_SRTP_OPTIONAL(1),
  PJMEDIA_SRTP_MANDATORY(2);

  public final int swigValue() {
    return swigValue;
  }

  /** The native value (obfuscated accessor name used by the app). */
  public final int a() {
    return swigValue;
  }

  public static pjmedia_srtp_use swigToEnum(int swigValue) {
    for (pjmedia_srtp_use e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjmedia_srtp_use.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjmedia_srtp_use(int swigValue) {
    this.swigValue = swigValue;
  }
}
