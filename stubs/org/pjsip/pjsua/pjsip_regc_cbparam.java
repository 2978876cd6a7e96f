package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsip_regc_cbparam}: the registrar's answer.
 */
public class pjsip_regc_cbparam {
  int status;
  int code;
  pj_str_t reason = new pj_str_t();
  pjsip_rx_data rdata;
  int expiration;
  int contact_cnt;

  pjsip_regc_cbparam() {
  }

  /** reason */
  public pj_str_t b() {
    return reason;
  }

  /** rdata (the response) */
  public pjsip_rx_data c() {
    return rdata;
  }

  /** contact_cnt */
  public int d() {
    return contact_cnt;
  }
}
