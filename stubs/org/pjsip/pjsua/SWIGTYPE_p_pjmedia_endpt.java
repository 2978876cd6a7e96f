package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's opaque SWIG type: the media endpoint handle that get_pjmedia_endpt returns.
 */
public class SWIGTYPE_p_pjmedia_endpt {
  SWIGTYPE_p_pjmedia_endpt() {
  }
}
