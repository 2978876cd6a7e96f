package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_vid_preview_param}.
 */
public class pjsua_vid_preview_param {
  pjmedia_vid_dev_hwnd wnd;
  int show = 1;

  public pjsua_vid_preview_param() {
  }

  /** wnd */
  public void a(pjmedia_vid_dev_hwnd value) {
    wnd = value;
  }
}
