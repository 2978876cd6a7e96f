package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_codec_info}, filled by enum_codecs.
 */
public class pjsua_codec_info {
  pj_str_t codec_id = new pj_str_t();
  short priority;

  public pjsua_codec_info() {
  }

  /** codec_id */
  public pj_str_t b() {
    return codec_id;
  }
}
