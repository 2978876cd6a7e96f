package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code msg_info} part of {@code pjsip_rx_data}.
 */
public class pjsip_rx_data_msg_info {
  pjsip_msg msg;
  pjsip_generic_string_hdr contact;

  pjsip_rx_data_msg_info() {
  }

  /** msg */
  public pjsip_msg b() {
    return msg;
  }

  /** the Contact header of the message, or null */
  public pjsip_generic_string_hdr c() {
    return contact;
  }
}
