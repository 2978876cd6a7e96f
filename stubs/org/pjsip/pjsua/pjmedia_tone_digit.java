package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjmedia_tone_digit}: one DTMF digit to play.
 */
public class pjmedia_tone_digit {
  private char digit;
  private short on_msec;
  private short off_msec;
  private short volume;

  public pjmedia_tone_digit() {
  }

  public void setDigit(char value) {
    digit = value;
  }

  public char getDigit() {
    return digit;
  }

  public void setOn_msec(short value) {
    on_msec = value;
  }

  public void setOff_msec(short value) {
    off_msec = value;
  }

  public void setVolume(short value) {
    volume = value;
  }
}
