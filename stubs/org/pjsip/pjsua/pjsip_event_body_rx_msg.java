package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code rx_msg} part of a {@code pjsip_event} body.
 */
public class pjsip_event_body_rx_msg {
  pjsip_rx_data rdata;

  pjsip_event_body_rx_msg() {
  }

  /** rdata */
  public pjsip_rx_data b() {
    return rdata;
  }
}
