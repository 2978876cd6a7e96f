package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's session data of an RCS messaging session.
 */
public class pjrcs_messaging_session_common_session_data {
  final pjrcs_group_chat_data group_chat = new pjrcs_group_chat_data();

  pjrcs_messaging_session_common_session_data() {
  }

  /** group chat data */
  public pjrcs_group_chat_data b() {
    return group_chat;
  }
}
