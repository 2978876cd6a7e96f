package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjmedia_vid_dev_info}, filled by vid_dev_get_info.
 */
public class pjmedia_vid_dev_info {
  int id = -1;
  String name = "";

  public pjmedia_vid_dev_info() {
  }

  /** id */
  public int b() {
    return id;
  }

  /** name */
  public String c() {
    return name;
  }
}
