package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code imdn_message}: a delivery/display notification.
 */
public class imdn_message {
  pj_str_t message_id = new pj_str_t();
  imdn_message_type type = imdn_message_type.PJRCS_IMDN_UNKNOWN;

  imdn_message() {
  }

  /** message id */
  public pj_str_t b() {
    return message_id;
  }

  /** type */
  public imdn_message_type c() {
    return type;
  }
}
