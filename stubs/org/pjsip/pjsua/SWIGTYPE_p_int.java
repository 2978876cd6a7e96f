package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's opaque SWIG type: an {@code int*} handed to callbacks.
 */
public class SWIGTYPE_p_int {
  protected SWIGTYPE_p_int() {
  }
}
