package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjmedia_vid_dev_hwnd}: the native window (an Android
 * surface) that video is drawn into.
 */
public class pjmedia_vid_dev_hwnd {
  Object window;

  public pjmedia_vid_dev_hwnd() {
  }
}
