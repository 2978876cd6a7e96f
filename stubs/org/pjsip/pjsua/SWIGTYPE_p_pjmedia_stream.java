package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's opaque SWIG type: a media stream handle handed to on_stream_destroyed.
 */
public class SWIGTYPE_p_pjmedia_stream {
  protected SWIGTYPE_p_pjmedia_stream() {
  }
}
