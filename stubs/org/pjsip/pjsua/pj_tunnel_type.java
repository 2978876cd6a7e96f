package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pj_tunnel_type}: the kind of SIP/RTP tunnel.
 */
public enum pj_tunnel_type {
  ETUNNEL_TYPE_NONE(0),
  ETUNNEL_TYPE_HTTP(1),
  ETUNNEL_TYPE_HTTPS(2),
  ETUNNEL_TYPE_FORCE_HTTP(3),
  ETUNNEL_TYPE_FORCE_HTTPS(4),
  ETUNNEL_TYPE_SRTP_CONDITIONAL_HTTPS(5);

  public final int swigValue() {
    return swigValue;
  }

  public static pj_tunnel_type swigToEnum(int swigValue) {
    for (pj_tunnel_type e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pj_tunnel_type.class + " with value " + swigValue);
  }

  private final int swigValue;

  pj_tunnel_type(int swigValue) {
    this.swigValue = swigValue;
  }
}
