package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_tunnel_config}: the SIP and RTP HTTP tunnels.
 */
public class pjsua_tunnel_config {
  int flags;
  String rtp_test_server = "";
  short rtp_test_port_cnt;
  int[] rtp_test_ports = new int[0];
  pj_tunnel_transport_type transport;
  pj_tunnel_type sip_tunnel_type = pj_tunnel_type.ETUNNEL_TYPE_NONE;
  String sip_tunnel_host = "";
  int sip_tunnel_port;
  pj_tunnel_type rtp_tunnel_type = pj_tunnel_type.ETUNNEL_TYPE_NONE;
  String rtp_tunnel_host = "";
  int rtp_tunnel_port;
  String public_ip = "";

  public pjsua_tunnel_config() {
  }

  /** option flags */
  public void a(int value) {
    flags = value;
  }

  /** RTP test server host */
  public void a(pj_str_t value) {
    rtp_test_server = pj_str_t.text(value);
  }

  /** number of RTP test ports */
  public void a(short value) {
    rtp_test_port_cnt = value;
  }

  /** RTP test ports */
  public void a(int[] value) {
    rtp_test_ports = value.clone();
  }

  /** transport under the tunnels */
  public void a(pj_tunnel_transport_type value) {
    transport = value;
  }

  /** SIP tunnel type */
  public void a(pj_tunnel_type value) {
    sip_tunnel_type = value;
  }

  /** SIP tunnel host */
  public void b(pj_str_t value) {
    sip_tunnel_host = pj_str_t.text(value);
  }

  /** SIP tunnel port */
  public void b(int value) {
    sip_tunnel_port = value;
  }

  /** RTP tunnel type */
  public void b(pj_tunnel_type value) {
    rtp_tunnel_type = value;
  }

  /** RTP tunnel host */
  public void c(pj_str_t value) {
    rtp_tunnel_host = pj_str_t.text(value);
  }

  /** RTP tunnel port */
  public void c(int value) {
    rtp_tunnel_port = value;
  }

  /** the client's public IP address */
  public void d(pj_str_t value) {
    public_ip = pj_str_t.text(value);
  }
}
