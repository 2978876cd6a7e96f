package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsip_media_type}; it keeps the whole media type
 * ("application/sdp") as one string.
 */
public class pjsip_media_type {
  final pj_str_t type;

  pjsip_media_type(String type) {
    this.type = new pj_str_t(type);
  }

  /** the media type */
  public pj_str_t b() {
    return type;
  }
}
