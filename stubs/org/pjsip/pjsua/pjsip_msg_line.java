package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's start line of a {@code pjsip_msg}.
 */
public class pjsip_msg_line {
  final pjsip_status_line status = new pjsip_status_line();
  String method;

  pjsip_msg_line() {
  }

  /** status (the status line of a response) */
  public pjsip_status_line b() {
    return status;
  }
}
