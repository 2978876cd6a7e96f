package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjrcs_messaging_session_common}: an RCS messaging
 * session (here: a group chat).
 */
public class pjrcs_messaging_session_common {
  final int id;
  final pj_str_t conference_id;
  final pjrcs_messaging_session_common_session_data session_data =
      new pjrcs_messaging_session_common_session_data();
  boolean connected;

  pjrcs_messaging_session_common(int id, String conferenceId) {
    this.id = id;
    this.conference_id = new pj_str_t(conferenceId);
  }

  /** session id */
  public int b() {
    return id;
  }

  /** conference id */
  public pj_str_t c() {
    return conference_id;
  }

  /** session data */
  public pjrcs_messaging_session_common_session_data d() {
    return session_data;
  }
}
