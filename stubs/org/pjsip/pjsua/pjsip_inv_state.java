package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjsip_inv_state}: INVITE session states.
 */
public enum pjsip_inv_state {
  PJSIP_INV_STATE_NULL(0),
  PJSIP_INV_STATE_CALLING(1),
  PJSIP_INV_STATE_INCOMING(2),
  PJSIP_INV_STATE_EARLY(3),
  PJSIP_INV_STATE_CONNECTING(4),
  PJSIP_INV_STATE_CONFIRMED(5),
  PJSIP_INV_STATE_DISCONNECTED(6);

  public final int swigValue() {
    return swigValue;
  }

  public static pjsip_inv_state swigToEnum(int swigValue) {
    for (pjsip_inv_state e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjsip_inv_state.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjsip_inv_state(int swigValue) {
    this.swigValue = swigValue;
  }
}
