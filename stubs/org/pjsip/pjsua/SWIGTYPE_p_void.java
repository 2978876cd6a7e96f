package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's opaque SWIG type: a {@code void*} user data pointer.
 */
public class SWIGTYPE_p_void {
  protected SWIGTYPE_p_void() {
  }
}
