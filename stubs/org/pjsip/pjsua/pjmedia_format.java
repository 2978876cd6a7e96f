package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjmedia_format}.
 */
public class pjmedia_format {
  final pjmedia_format_det det = new pjmedia_format_det();

  pjmedia_format() {
  }

  /** det (the format detail) */
  public pjmedia_format_det b() {
    return det;
  }
}
