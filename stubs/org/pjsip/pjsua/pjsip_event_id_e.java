package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjsip_event_id_e}: pjsip event types.
 */
public enum pjsip_event_id_e {
  PJSIP_EVENT_UNKNOWN(0),
  PJSIP_EVENT_TIMER(1),
  PJSIP_EVENT_TX_MSG(2),
  PJSIP_EVENT_RX_MSG(3),
  PJSIP_EVENT_TRANSPORT_ERROR(4),
  PJSIP_EVENT_TSX_STATE(5),
  PJSIP_EVENT_USER(6);

  public final int swigValue() {
    return swigValue;
  }

  public static pjsip_event_id_e swigToEnum(int swigValue) {
    for (pjsip_event_id_e e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjsip_event_id_e.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjsip_event_id_e(int swigValue) {
    this.swigValue = swigValue;
  }
}
