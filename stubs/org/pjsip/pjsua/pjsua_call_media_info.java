package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_call_media_info}: one media line of a call.
 */
public class pjsua_call_media_info {
  final boolean video;
  pjsua_call_media_status status;

  pjsua_call_media_info(boolean video, pjsua_call_media_status status) {
    this.video = video;
    this.status = status;
  }

  /** status */
  public pjsua_call_media_status b() {
    return status;
  }
}
