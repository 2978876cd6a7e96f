package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_config}: user agent settings given to init.
 * The setters carry the obfuscated names that the app calls; the comments name the fields.
 */
public class pjsua_config {
  long max_calls = 4;
  int require_100rel;
  String user_agent = "pjsua";
  int nat_type_in_sdp = 1;
  pjmedia_srtp_use use_srtp = pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED;
  long sub_expires = 600;

  public pjsua_config() {
  }

  /** max_calls */
  public void a(long value) {
    max_calls = value;
  }

  /** require_100rel */
  public void a(int value) {
    require_100rel = value;
  }

  /** user_agent */
  public void a(pj_str_t value) {
    user_agent = pj_str_t.text(value);
  }

  /** nat_type_in_sdp */
  public void b(int value) {
    nat_type_in_sdp = value;
  }

  /** use_srtp */
  public void a(pjmedia_srtp_use value) {
    use_srtp = value;
  }

  /** expiry of presence subscriptions, in seconds */
  public void b(long value) {
    sub_expires = value;
  }
}
