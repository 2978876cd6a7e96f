package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code cpim_message}: a CPIM message of an RCS session.
 */
public class cpim_message {
  pj_str_t from = new pj_str_t();
  pj_str_t message_id = new pj_str_t();
  pj_time_val datetime = new pj_time_val();
  pj_str_t content_type = new pj_str_t();
  pj_str_t body = new pj_str_t();

  cpim_message() {
  }

  /** from */
  public pj_str_t b() {
    return from;
  }

  /** message id */
  public pj_str_t c() {
    return message_id;
  }

  /** datetime */
  public pj_time_val d() {
    return datetime;
  }

  /** content type */
  public pj_str_t e() {
    return content_type;
  }

  /** body */
  public pj_str_t f() {
    return body;
  }
}
