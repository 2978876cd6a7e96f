package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjrcs_capdiscovery_contact}: a contact of the RCS capability discovery module. The app reads none of its fields.
 */
public class pjrcs_capdiscovery_contact {
  public pjrcs_capdiscovery_contact() {
  }
}
