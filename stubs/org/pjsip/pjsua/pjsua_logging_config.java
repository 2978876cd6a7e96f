package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_logging_config}.
 */
public class pjsua_logging_config {
  int level = 5;
  long console_level = 4;
  long decor;
  int msg_logging = 1;

  public pjsua_logging_config() {
  }

  /** level */
  public void b(int value) {
    level = value;
  }

  /** console_level */
  public void a(long value) {
    console_level = value;
  }

  /** decor */
  public void c(long value) {
    decor = value;
  }

  /** msg_logging */
  public void a(int value) {
    msg_logging = value;
  }
}
