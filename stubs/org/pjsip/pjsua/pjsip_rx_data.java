package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsip_rx_data}: a received message.
 */
public class pjsip_rx_data {
  final pjsip_rx_data_msg_info msg_info = new pjsip_rx_data_msg_info();

  pjsip_rx_data(pjsip_msg msg) {
    msg_info.msg = msg;
    msg_info.contact = (pjsip_generic_string_hdr) msg.findHdr("Contact", null);
  }

  /** msg_info */
  public pjsip_rx_data_msg_info b() {
    return msg_info;
  }
}
