package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's group chat data of an RCS session.
 */
public class pjrcs_group_chat_data {
  pj_str_t sender = new pj_str_t();
  pj_str_t subject = new pj_str_t();
  pj_str_t requestor = new pj_str_t();
  final pjrcs_group_chat_participants participants = new pjrcs_group_chat_participants();
  int sms_participants;

  pjrcs_group_chat_data() {
  }

  /** sender */
  public pj_str_t b() {
    return sender;
  }

  /** subject */
  public pj_str_t c() {
    return subject;
  }

  /** requestor */
  public pj_str_t d() {
    return requestor;
  }

  /** participants */
  public pjrcs_group_chat_participants e() {
    return participants;
  }

  /** PJ_TRUE when the participants are SMS users */
  public int f() {
    return sms_participants;
  }
}
