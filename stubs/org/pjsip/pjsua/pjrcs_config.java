package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjrcs_config}: settings of the RCS module.
 */
public class pjrcs_config {
  int flags;

  public pjrcs_config() {
  }

  /** option flags */
  public void a(int value) {
    flags = value;
  }
}
