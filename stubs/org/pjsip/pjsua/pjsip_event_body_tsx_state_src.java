package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code src} union of a transaction state event.
 */
public class pjsip_event_body_tsx_state_src {
  pjsip_rx_data rdata;

  pjsip_event_body_tsx_state_src() {
  }

  /** rdata */
  public pjsip_rx_data b() {
    return rdata;
  }
}
