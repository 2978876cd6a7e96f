package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjsua_call_vid_strm_op}: video stream operations on a call.
 */
public enum pjsua_call_vid_strm_op {
  PJSUA_CALL_VID_STRM_NO_OP(0),
  PJSUA_CALL_VID_STRM_ADD(1),
  PJSUA_CALL_VID_STRM_REMOVE(2),
  PJSUA_CALL_VID_STRM_CHANGE_DIR(3),
  PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV(4);

  public final int swigValue() {
    return swigValue;
  }

  public static pjsua_call_vid_strm_op swigToEnum(int swigValue) {
    for (pjsua_call_vid_strm_op e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjsua_call_vid_strm_op.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjsua_call_vid_strm_op(int swigValue) {
    this.swigValue = swigValue;
  }
}
