package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pj_tunnel_transport_type}: the transport below the SIP/RTP tunnel.
 */
public enum pj_tunnel_transport_type {
  ETUNNEL_TRANSPORT_TYPE_UDP(0),
  ETUNNEL_TRANSPORT_TYPE_TCP(1),
  ETUNNEL_TRANSPORT_TYPE_TLS(2);

  public final int swigValue() {
    return swigValue;
  }

  public static pj_tunnel_transport_type swigToEnum(int swigValue) {
    for (pj_tunnel_transport_type e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pj_tunnel_transport_type.class + " with value " + swigValue);
  }

  private final int swigValue;

  pj_tunnel_transport_type(int swigValue) {
    this.swigValue = swigValue;
  }
}
