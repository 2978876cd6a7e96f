package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsip_tx_data}: a message to send, filled by
 * pjsip_endpt_create_response.
 */
public class pjsip_tx_data {
  pjsip_msg msg;

  public pjsip_tx_data() {
  }
}
