package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_reg_info}, handed to on_reg_state2.
 */
public class pjsua_reg_info {
  pjsip_regc_cbparam cbparam;
  int renew;

  public pjsua_reg_info() {
  }

  /** cbparam */
  public pjsip_regc_cbparam b() {
    return cbparam;
  }
}
