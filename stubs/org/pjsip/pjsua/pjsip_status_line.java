package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsip_status_line}.
 */
public class pjsip_status_line {
  int code;
  pj_str_t reason = new pj_str_t();

  pjsip_status_line() {
  }

  /** reason */
  public pj_str_t b() {
    return reason;
  }
}
