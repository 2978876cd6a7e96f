package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjcommon_user_profile}: the profile that the
 * profile server keeps for a user. Getters and setters carry the obfuscated names that the app
 * calls (a setter and the getter of the same field have different letters); the comments name
 * the fields after the app's ProfileSettings.
 */
public class pjcommon_user_profile {
  private final long swigCPtr = pjsuaJNI.newPointer();
  String user_agent = "";
  String voicemail_uri = "";
  String auth_password = "";
  String realm_name = "";
  String realm = "";
  String turn_server = "";
  String stun_server = "";
  String codec_list = "";
  String auth_username = "";
  String email = "";
  String transport = "";
  String sip_domain = "";
  String registrar_uri = "";
  String outbound_proxy = "";
  String dns_server = "";
  String avatar_time = "";
  int media_quality;
  int enabled;
  int tls_enabled;
  int verify_server;
  int max_calls;
  int keep_alive_interval;
  int session_timeout;
  int transport_type;
  int rtp_port_end;
  int rtp_port_start;

  public pjcommon_user_profile() {
  }

  static long getCPtr(pjcommon_user_profile obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  pjcommon_user_profile copy() {
    pjcommon_user_profile p = new pjcommon_user_profile();
    for (java.lang.reflect.Field f : pjcommon_user_profile.class.getDeclaredFields()) {
      if (!java.lang.reflect.Modifier.isFinal(f.getModifiers())
          && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
        try {
          f.set(p, f.get(this));
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return p;
  }

  private static pj_str_t str(String s) {
    return new pj_str_t(s);
  }

  // getters

  /** user agent (for a blocked contact: its URI) */
  public pj_str_t b() {
    return str(user_agent);
  }

  /** voicemail URI (for a blocked contact: its display name) */
  public pj_str_t c() {
    return str(voicemail_uri);
  }

  /** auth password */
  public pj_str_t d() {
    return str(auth_password);
  }

  /** realm name */
  public pj_str_t e() {
    return str(realm_name);
  }

  /** realm */
  public pj_str_t f() {
    return str(realm);
  }

  /** TURN server */
  public pj_str_t g() {
    return str(turn_server);
  }

  /** STUN server */
  public pj_str_t h() {
    return str(stun_server);
  }

  /** media quality */
  public int i() {
    return media_quality;
  }

  /** registrar URI */
  public pj_str_t j() {
    return str(registrar_uri);
  }

  /** outbound proxy */
  public pj_str_t k() {
    return str(outbound_proxy);
  }

  /** enabled flag */
  public int l() {
    return enabled;
  }

  /** DNS server */
  public pj_str_t m() {
    return str(dns_server);
  }

  /** avatar update time (read by the app as proxy host) */
  public pj_str_t n() {
    return str(avatar_time);
  }

  /** TLS enabled */
  public int o() {
    return tls_enabled;
  }

  /** verify server */
  public int p() {
    return verify_server;
  }

  // string setters

  /** user agent */
  public void a(pj_str_t v) {
    user_agent = pj_str_t.text(v);
  }

  /** voicemail URI */
  public void b(pj_str_t v) {
    voicemail_uri = pj_str_t.text(v);
  }

  /** auth password */
  public void c(pj_str_t v) {
    auth_password = pj_str_t.text(v);
  }

  /** realm name */
  public void d(pj_str_t v) {
    realm_name = pj_str_t.text(v);
  }

  /** realm */
  public void e(pj_str_t v) {
    realm = pj_str_t.text(v);
  }

  /** TURN server */
  public void f(pj_str_t v) {
    turn_server = pj_str_t.text(v);
  }

  /** STUN server */
  public void g(pj_str_t v) {
    stun_server = pj_str_t.text(v);
  }

  /** codec list */
  public void h(pj_str_t v) {
    codec_list = pj_str_t.text(v);
  }

  /** auth username */
  public void i(pj_str_t v) {
    auth_username = pj_str_t.text(v);
  }

  /** e-mail */
  public void j(pj_str_t v) {
    email = pj_str_t.text(v);
  }

  /** transport */
  public void k(pj_str_t v) {
    transport = pj_str_t.text(v);
  }

  /** SIP domain */
  public void l(pj_str_t v) {
    sip_domain = pj_str_t.text(v);
  }

  /** registrar URI */
  public void m(pj_str_t v) {
    registrar_uri = pj_str_t.text(v);
  }

  /** outbound proxy */
  public void n(pj_str_t v) {
    outbound_proxy = pj_str_t.text(v);
  }

  // int setters

  /** RTP port range end */
  public void a(int v) {
    rtp_port_end = v;
  }

  /** RTP port range start */
  public void b(int v) {
    rtp_port_start = v;
  }

  /** keep-alive interval */
  public void c(int v) {
    keep_alive_interval = v;
  }

  /** maximum calls */
  public void d(int v) {
    max_calls = v;
  }

  /** transport type */
  public void e(int v) {
    transport_type = v;
  }

  /** session timeout */
  public void f(int v) {
    session_timeout = v;
  }

  /** enabled flag */
  public void g(int v) {
    enabled = v;
  }

  /** TLS enabled */
  public void h(int v) {
    tls_enabled = v;
  }

  /** verify server */
  public void i(int v) {
    verify_server = v;
  }
}
