package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's detail union of a {@code pjmedia_format}.
 */
public class pjmedia_format_det {
  final pjmedia_video_format_detail vid = new pjmedia_video_format_detail();

  pjmedia_format_det() {
  }

  /** vid */
  public pjmedia_video_format_detail b() {
    return vid;
  }
}
