package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjmedia_codec_priority}: pjmedia codec priorities.
 */
public enum pjmedia_codec_priority {
  PJMEDIA_CODEC_PRIO_DISABLED(0),
  PJMEDIA_CODEC_PRIO_NORMAL(128);

  public final int swigValue() {
    return swigValue;
  }

  /** The native value (obfuscated accessor name used by the app). */
  public final int a() {
    return swigValue;
  }

  public static pjmedia_codec_priority swigToEnum(int swigValue) {
    for (pjmedia_codec_priority e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjmedia_codec_priority.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjmedia_codec_priority(int swigValue) {
    this.swigValue = swigValue;
  }
}
