package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsip_cred_info}: one digest credential.
 */
public class pjsip_cred_info {
  String realm = "";
  String scheme = "";
  String username = "";
  int data_type;
  String data = "";

  public pjsip_cred_info() {
  }

  /** realm */
  public void a(pj_str_t value) {
    realm = pj_str_t.text(value);
  }

  /** scheme */
  public void b(pj_str_t value) {
    scheme = pj_str_t.text(value);
  }

  /** username */
  public void c(pj_str_t value) {
    username = pj_str_t.text(value);
  }

  /** data_type */
  public void a(int value) {
    data_type = value;
  }

  /** data (the password for PJSIP_CRED_DATA_PLAIN_PASSWD) */
  public void d(pj_str_t value) {
    data = pj_str_t.text(value);
  }
}
