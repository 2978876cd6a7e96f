package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_call_vid_strm_op_param}.
 */
public class pjsua_call_vid_strm_op_param {
  int med_idx = -1;
  int cap_dev = -1;

  public pjsua_call_vid_strm_op_param() {
  }

  /** cap_dev */
  public void a(int value) {
    cap_dev = value;
  }
}
