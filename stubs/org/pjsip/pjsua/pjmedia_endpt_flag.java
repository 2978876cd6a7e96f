package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjmedia_endpt_flag}: media endpoint flags.
 */
public enum pjmedia_endpt_flag {
  PJMEDIA_ENDPT_HAS_FEC_EVENT_FLAG(1);

  public final int swigValue() {
    return swigValue;
  }

  public static pjmedia_endpt_flag swigToEnum(int swigValue) {
    for (pjmedia_endpt_flag e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjmedia_endpt_flag.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjmedia_endpt_flag(int swigValue) {
    this.swigValue = swigValue;
  }
}
