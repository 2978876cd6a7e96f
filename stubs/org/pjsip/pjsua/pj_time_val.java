package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pj_time_val}: seconds and milliseconds.
 */
public class pj_time_val {
  private long sec;
  private int msec;

  public pj_time_val() {
  }

  static pj_time_val of(long millis) {
    pj_time_val t = new pj_time_val();
    t.sec = millis / 1000;
    t.msec = (int) (millis % 1000);
    return t;
  }

  /** sec */
  public long b() {
    return sec;
  }

  /** msec */
  public int c() {
    return msec;
  }
}
