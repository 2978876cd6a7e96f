package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjcommon_presence_config}: the presence, profile
 * and XCAP servers and the user's URIs.
 */
public class pjcommon_presence_config {
  String xcap_server = "";
  String profile_server = "";
  String instance_id = "";
  String user_uri = "";
  int flags;

  public pjcommon_presence_config() {
  }

  /** XCAP server URL */
  public void a(pj_str_t value) {
    xcap_server = pj_str_t.text(value);
  }

  /** HTTP profile manager URL */
  public void b(pj_str_t value) {
    profile_server = pj_str_t.text(value);
  }

  /** instance id of this client (the quoted account hash) */
  public void c(pj_str_t value) {
    instance_id = pj_str_t.text(value);
  }

  /** the user's SIP URI */
  public void d(pj_str_t value) {
    user_uri = pj_str_t.text(value);
  }

  /** option flags */
  public void a(int value) {
    flags = value;
  }
}
