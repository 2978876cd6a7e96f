package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's body union of {@code pjsip_event}.
 */
public class pjsip_event_body {
  final pjsip_event_body_rx_msg rx_msg = new pjsip_event_body_rx_msg();
  final pjsip_event_body_tsx_state tsx_state = new pjsip_event_body_tsx_state();

  pjsip_event_body() {
  }

  /** rx_msg */
  public pjsip_event_body_rx_msg b() {
    return rx_msg;
  }

  /** tsx_state */
  public pjsip_event_body_tsx_state c() {
    return tsx_state;
  }
}
