package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SIP endpoint handle.
 */
public class pjsip_endpoint {
  pjsip_endpoint() {
  }
}
