package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjrcs_capdiscovery_config}: the settings of the RCS capability discovery module. The app reads none of its fields.
 */
public class pjrcs_capdiscovery_config {
  public pjrcs_capdiscovery_config() {
  }
}
