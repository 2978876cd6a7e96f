package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_acc_config}: what acc_add needs to create and
 * register an account. The accessors carry the obfuscated names that the app calls; the comments
 * name the fields.
 */
public class pjsua_acc_config {
  /** PJSUA_ACC_MAX_PROXIES */
  static final int MAX_PROXIES = 8;

  String id = "";
  String reg_uri = "";
  long reg_timeout = 300;
  int register_on_acc_add = 1;
  long proxy_cnt;
  pj_str_t[] proxy = new pj_str_t[MAX_PROXIES];
  long cred_count;
  final pjsip_cred_info cred_info = new pjsip_cred_info();
  final pjsip_hdr reg_hdr_list = new pjsip_hdr();
  int allow_contact_rewrite = 1;
  int publish_enabled;
  int mwi_enabled;
  int option_d;
  int option_e;

  public pjsua_acc_config() {
  }

  /** id (the account URI) */
  public void a(pj_str_t value) {
    id = pj_str_t.text(value);
  }

  /** reg_uri (the registrar) */
  public void b(pj_str_t value) {
    reg_uri = pj_str_t.text(value);
  }

  /** reg_timeout, in seconds */
  public void b(long value) {
    reg_timeout = value;
  }

  /** proxy_cnt */
  public void a(long value) {
    proxy_cnt = value;
  }

  /** proxy (a copy of the array) */
  public pj_str_t[] c() {
    return proxy.clone();
  }

  /** proxy */
  public void a(pj_str_t[] value) {
    proxy = new pj_str_t[MAX_PROXIES];
    System.arraycopy(value, 0, proxy, 0, Math.min(value.length, MAX_PROXIES));
  }

  /** cred_count */
  public void c(long value) {
    cred_count = value;
  }

  /** cred_info[0] */
  public pjsip_cred_info d() {
    return cred_info;
  }

  /** reg_hdr_list, the head of the headers added to each REGISTER */
  public pjsip_hdr b() {
    return reg_hdr_list;
  }

  /** allow_contact_rewrite */
  public void c(int value) {
    allow_contact_rewrite = value;
  }

  /** publish_enabled */
  public void a(int value) {
    publish_enabled = value;
  }

  /** mwi_enabled */
  public void b(int value) {
    mwi_enabled = value;
  }

  /** an option flag the app sets to 1; kept only */
  public void d(int value) {
    option_d = value;
  }

  /** an option flag the app sets to 1; kept only */
  public void e(int value) {
    option_e = value;
  }
}
