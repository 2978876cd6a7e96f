/*
 * Keeps media settings in plain Java fields; each setter only stores its value.
 */
package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_media_config}.
 */
public class pjsua_media_config {
  long clock_rate = 16000;
  long channel_count = 1;
  long audio_frame_ptime = 20;
  int quality = 8;
  int no_vad;
  int enable_ice;
  long ec_tail_len = 200;
  long ec_options;

  public pjsua_media_config() {
  }

  /** audio_frame_ptime */
  public void c(long value) {
    audio_frame_ptime = value;
  }

  /** no_vad */
  public void b(int value) {
    no_vad = value;
  }

  /** enable_ice */
  public void a(int value) {
    enable_ice = value;
  }

  /** channel_count */
  public void b(long value) {
    channel_count = value;
  }

  /** quality */
  public void c(int value) {
    quality = value;
  }

  /** clock_rate */
  public void a(long value) {
    clock_rate = value;
  }

  /** ec_tail_len */
  public void e(long value) {
    ec_tail_len = value;
  }

  /** ec_options */
  public void d(long value) {
    ec_options = value;
  }
}
