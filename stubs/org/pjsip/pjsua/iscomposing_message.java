package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code iscomposing_message}: an is-composing notification of the RCS messaging module. The app reads none of its fields.
 */
public class iscomposing_message {
  public iscomposing_message() {
  }
}
