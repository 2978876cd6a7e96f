package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsip_event}, handed to the call callbacks.
 */
public class pjsip_event {
  final pjsip_event_body body = new pjsip_event_body();
  pjsip_event_id_e type = pjsip_event_id_e.PJSIP_EVENT_UNKNOWN;

  pjsip_event() {
  }

  /** An event caused by a received message (rdata may be null for a local event). */
  static pjsip_event of(pjsip_event_id_e type, pjsip_rx_data rdata) {
    pjsip_event e = new pjsip_event();
    e.type = type;
    e.body.rx_msg.rdata = rdata;
    e.body.tsx_state.type = type;
    e.body.tsx_state.src.rdata = rdata;
    return e;
  }

  /** body */
  public pjsip_event_body b() {
    return body;
  }
}
