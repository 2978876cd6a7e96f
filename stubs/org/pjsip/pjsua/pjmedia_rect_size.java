package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjmedia_rect_size}.
 */
public class pjmedia_rect_size {
  long w = 352;
  long h = 288;

  pjmedia_rect_size() {
  }

  /** w */
  public void a(long value) {
    w = value;
  }

  /** h */
  public void b(long value) {
    h = value;
  }

  /** w */
  public long b() {
    return w;
  }

  /** h */
  public long c() {
    return h;
  }
}
