package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsip_msg_body}: content type and text.
 */
public class pjsip_msg_body {
  final pjsip_media_type content_type;
  final String text;

  pjsip_msg_body(String contentType, String text) {
    this.content_type = new pjsip_media_type(contentType);
    this.text = text;
  }

  /** content_type */
  public pjsip_media_type b() {
    return content_type;
  }
}
