/*
 * Maps transport types to integer codes and back; unknown codes throw.
 */
package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjsip_transport_type_e}: SIP transport types.
 */
public enum pjsip_transport_type_e {
  PJSIP_TRANSPORT_UNSPECIFIED(0),
  PJSIP_TRANSPORT_UDP(1),
  PJSIP_TRANSPORT_TCP(2),
  PJSIP_TRANSPORT_TLS(3);

  public final int swigValue() {
    return swigValue;
  }

  public static pjsip_transport_type_e swigToEnum(int swigValue) {
    for (pjsip_transport_type_e e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjsip_transport_type_e.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjsip_transport_type_e(int swigValue) {
    this.swigValue = swigValue;
  }
}
