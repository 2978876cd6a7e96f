/*
 * Maps the native call media state numbers to constants; swigToEnum throws for unknown numbers.
 */
package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG enum {@code pjsua_call_media_status}: call media states.
 */
public enum pjsua_call_media_status {
  PJSUA_CALL_MEDIA_NONE(0),
  PJSUA_CALL_MEDIA_ACTIVE(1),
  PJSUA_CALL_MEDIA_LOCAL_HOLD(2),
  PJSUA_CALL_MEDIA_REMOTE_HOLD(3),
  PJSUA_CALL_MEDIA_ERROR(4);

  public final int swigValue() {
    return swigValue;
  }

  public static pjsua_call_media_status swigToEnum(int swigValue) {
    for (pjsua_call_media_status e : values()) {
      if (e.swigValue == swigValue) {
        return e;
      }
    }
    throw new IllegalArgumentException("No enum " + pjsua_call_media_status.class + " with value " + swigValue);
  }

  private final int swigValue;

  pjsua_call_media_status(int swigValue) {
    this.swigValue = swigValue;
  }
}
