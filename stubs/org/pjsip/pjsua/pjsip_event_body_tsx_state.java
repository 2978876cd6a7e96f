package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code tsx_state} part of a {@code pjsip_event} body.
 */
public class pjsip_event_body_tsx_state {
  pjsip_event_id_e type = pjsip_event_id_e.PJSIP_EVENT_UNKNOWN;
  final pjsip_event_body_tsx_state_src src = new pjsip_event_body_tsx_state_src();

  pjsip_event_body_tsx_state() {
  }

  /** type (what caused the state change) */
  public pjsip_event_id_e b() {
    return type;
  }

  /** src */
  public pjsip_event_body_tsx_state_src c() {
    return src;
  }
}
