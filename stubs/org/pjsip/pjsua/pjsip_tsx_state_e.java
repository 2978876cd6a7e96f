/*
 * Transaction states map to codes 0 through 7 and back; unknown codes throw.
 */
package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjsip_tsx_state_e}: SIP transaction states.
 */
public enum pjsip_tsx_state_e {
  PJSIP_TSX_STATE_NULL(0),
  PJSIP_TSX_STATE_CALLING(1),
  PJSIP_TSX_STATE_TRYING(2),
  PJSIP_TSX_STATE_PROCEEDING(3),
  PJSIP_TSX_STATE_COMPLETED(4),
  PJSIP_TSX_STATE_CONFIRMED(5),
  PJSIP_TSX_STATE_TERMINATED(6),
  PJSIP_TSX_STATE_DESTROYED(7);

  public final int swigValue() {
    return swigValue;
  }

  public static pjsip_tsx_state_e swigToEnum(int swigValue) {
    for (pjsip_tsx_state_e e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjsip_tsx_state_e.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjsip_tsx_state_e(int swigValue) {
    this.swigValue = swigValue;
  }
}
