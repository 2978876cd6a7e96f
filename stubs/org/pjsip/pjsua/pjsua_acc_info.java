package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_acc_info}, filled by acc_get_info.
 */
public class pjsua_acc_info {
  int id = -1;
  int is_default;
  pj_str_t acc_uri = new pj_str_t();
  int has_registration;
  int expires;
  int status;
  pj_str_t status_text = new pj_str_t();
  int reg_last_err;

  public pjsua_acc_info() {
  }

  /** id */
  public int b() {
    return id;
  }

  /** acc_uri */
  public pj_str_t c() {
    return acc_uri;
  }

  /** status; throws for a value that is not a status code (0 before any registration) */
  public pjsip_status_code d() {
    return pjsip_status_code.swigToEnum(status);
  }

  /** reg_last_err */
  public int e() {
    return reg_last_err;
  }
}
