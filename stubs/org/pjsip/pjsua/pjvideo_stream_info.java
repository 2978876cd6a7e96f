package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's video stream description of a call, which the media
 * streamer screen passes on as command line arguments.
 */
public class pjvideo_stream_info {
  int local_port;
  int remote_port;
  int payload_type;
  String remote_addr = "";
  int fec;
  int srtp;
  String srtp_crypto = "";
  String srtp_key = "";

  public pjvideo_stream_info() {
  }

  /** local RTP port */
  public int b() {
    return local_port;
  }

  /** remote RTP port */
  public int c() {
    return remote_port;
  }

  /** payload type */
  public int d() {
    return payload_type;
  }

  /** remote address */
  public String e() {
    return remote_addr;
  }

  /** 1 when FEC is used */
  public int f() {
    return fec;
  }

  /** 1 when SRTP is used */
  public int g() {
    return srtp;
  }

  /** SRTP crypto suite */
  public String h() {
    return srtp_crypto;
  }

  /** SRTP key */
  public String i() {
    return srtp_key;
  }
}
