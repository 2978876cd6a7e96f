package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pj_qos_type}: pjlib QoS traffic types.
 */
public enum pj_qos_type {
  PJ_QOS_TYPE_VOICE(3);

  public final int swigValue() {
    return swigValue;
  }

  public static pj_qos_type swigToEnum(int swigValue) {
    for (pj_qos_type e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pj_qos_type.class + " with value " + swigValue);
  }

  private final int swigValue;

  pj_qos_type(int swigValue) {
    this.swigValue = swigValue;
  }
}
