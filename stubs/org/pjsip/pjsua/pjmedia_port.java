package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's media port {@code pjmedia_port}. A tone generator port keeps
 * the digits queued on it.
 */
public class pjmedia_port {
  String name;
  int clockRate;
  final java.util.List<Character> queuedDigits = new java.util.ArrayList<Character>();

  public pjmedia_port() {
  }
}
