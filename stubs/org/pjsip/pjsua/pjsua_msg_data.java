package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_msg_data}: extra headers for an outgoing
 * request, reset by msg_data_init.
 */
public class pjsua_msg_data {
  pjsip_hdr hdr_list = new pjsip_hdr();

  public pjsua_msg_data() {
  }

  /** hdr_list, the head of the headers to add */
  public pjsip_hdr getHdr_list() {
    return hdr_list;
  }
}
