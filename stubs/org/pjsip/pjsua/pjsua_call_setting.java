package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_call_setting}.
 */
public class pjsua_call_setting {
  long flag;
  long req_keyframe_method;
  long aud_cnt = 1;
  long vid_cnt = 1;

  public pjsua_call_setting() {
  }

  /** flag */
  public void a(long value) {
    flag = value;
  }

  /** req_keyframe_method */
  public void b(long value) {
    req_keyframe_method = value;
  }

  /** aud_cnt */
  public void c(long value) {
    aud_cnt = value;
  }

  /** vid_cnt */
  public void d(long value) {
    vid_cnt = value;
  }
}
