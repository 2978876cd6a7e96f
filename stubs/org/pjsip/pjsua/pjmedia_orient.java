/*
 * Lacks pjmedia's PJMEDIA_ORIENT_UNKNOWN(0), so swigToEnum(0) throws here.
 */
package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjmedia_orient}: video device orientations.
 */
public enum pjmedia_orient {
  PJMEDIA_ORIENT_NATURAL(1),
  PJMEDIA_ORIENT_ROTATE_90DEG(2),
  PJMEDIA_ORIENT_ROTATE_180DEG(3),
  PJMEDIA_ORIENT_ROTATE_270DEG(4);

  public final int swigValue() {
    return swigValue;
  }

  public static pjmedia_orient swigToEnum(int swigValue) {
    for (pjmedia_orient e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjmedia_orient.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjmedia_orient(int swigValue) {
    this.swigValue = swigValue;
  }
}
