package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjcommon_config}: settings of the stack's common
 * (presence/options/RTCP) module.
 */
public class pjcommon_config {
  float rtcp_video_max_pkt_loss_ratio;
  boolean freed;

  public pjcommon_config() {
  }

  /** RTCP video maximum packet loss ratio */
  public void a(float value) {
    rtcp_video_max_pkt_loss_ratio = value;
  }

  /** Releases the config (delete). */
  public void a() {
    freed = true;
  }
}
