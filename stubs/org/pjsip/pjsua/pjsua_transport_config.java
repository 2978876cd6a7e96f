package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_transport_config}.
 */
public class pjsua_transport_config {
  long port = 5060;
  pj_qos_type qos_type;

  public pjsua_transport_config() {
  }

  /** port */
  public void a(long value) {
    port = value;
  }

  /** port, given as an int */
  public void a(int value) {
    port = value;
  }

  /** port */
  public long b() {
    return port;
  }

  /** qos_type */
  public void a(pj_qos_type value) {
    qos_type = value;
  }
}
