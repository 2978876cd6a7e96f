package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code recipient_data}: a participant of an RCS group chat,
 * and a node of a participant list (a list head carries no participant).
 */
public class recipient_data {
  pj_str_t uri = new pj_str_t();
  conference_status status = conference_status.PJRCS_GROUP_CHAT_CS_PENDING;
  disconnection_method method;
  final java.util.List<recipient_data> entries = new java.util.ArrayList<recipient_data>();

  recipient_data() {
  }

  recipient_data(String uri, conference_status status) {
    this.uri = new pj_str_t(uri);
    this.status = status;
  }

  /** uri */
  public pj_str_t b() {
    return uri;
  }

  /** status */
  public conference_status c() {
    return status;
  }

  /** disconnection method */
  public disconnection_method d() {
    return method;
  }
}
