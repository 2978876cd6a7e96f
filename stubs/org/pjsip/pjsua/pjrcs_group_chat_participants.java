package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's participant data of an RCS group chat.
 */
public class pjrcs_group_chat_participants {
  final recipient_data list = new recipient_data();
  recipient_data host;

  pjrcs_group_chat_participants() {
  }

  /** number of participants */
  public int b() {
    return list.entries.size();
  }

  /** participant list */
  public recipient_data c() {
    return list;
  }

  /** the user's own entry, or null */
  public recipient_data d() {
    return host;
  }
}
