package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjrcs_messaging_config}: settings of RCS messaging.
 */
public class pjrcs_messaging_config {
  String conference_factory = "";

  public pjrcs_messaging_config() {
  }

  /** conference factory URI (where group chats are created) */
  public void a(pj_str_t value) {
    conference_factory = pj_str_t.text(value);
  }
}
