package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjcommon_options_config}: SIP OPTIONS keep-alive.
 */
public class pjcommon_options_config {
  int keep_alive_interval = 30;

  public pjcommon_options_config() {
  }

  /** keep-alive interval, in seconds */
  public void a(int value) {
    keep_alive_interval = value;
  }
}
