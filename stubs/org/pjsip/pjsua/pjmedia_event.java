package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjmedia_event}: a media event handed to on_call_media_event. The app reads none of its fields.
 */
public class pjmedia_event {
  public pjmedia_event() {
  }
}
