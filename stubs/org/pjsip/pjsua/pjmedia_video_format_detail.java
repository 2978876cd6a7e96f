package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjmedia_video_format_detail}: size and bit rates.
 */
public class pjmedia_video_format_detail {
  final pjmedia_rect_size size = new pjmedia_rect_size();
  long avg_bps = 256000;
  long max_bps = 256000;

  pjmedia_video_format_detail() {
  }

  void copyFrom(pjmedia_video_format_detail other) {
    size.w = other.size.w;
    size.h = other.size.h;
    avg_bps = other.avg_bps;
    max_bps = other.max_bps;
  }

  /** size */
  public pjmedia_rect_size b() {
    return size;
  }

  /** max_bps */
  public void a(long value) {
    max_bps = value;
  }

  /** avg_bps */
  public void b(long value) {
    avg_bps = value;
  }

  /** avg_bps */
  public long c() {
    return avg_bps;
  }
}
