package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjmedia_sdp_session}: an SDP session description handed to on_call_rx_offer. The app reads none of its fields.
 */
public class pjmedia_sdp_session {
  public pjmedia_sdp_session() {
  }
}
