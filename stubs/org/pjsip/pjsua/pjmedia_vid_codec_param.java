package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjmedia_vid_codec_param}: encoding and decoding
 * formats of a video codec.
 */
public class pjmedia_vid_codec_param {
  pjmedia_format enc_fmt = new pjmedia_format();
  pjmedia_format dec_fmt = new pjmedia_format();

  public pjmedia_vid_codec_param() {
  }

  /** enc_fmt */
  public pjmedia_format b() {
    return enc_fmt;
  }

  /** dec_fmt */
  public pjmedia_format c() {
    return dec_fmt;
  }

  void copyFrom(pjmedia_vid_codec_param other) {
    enc_fmt.det.vid.copyFrom(other.enc_fmt.det.vid);
    dec_fmt.det.vid.copyFrom(other.dec_fmt.det.vid);
  }
}
