package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's global data of the RCS messaging module.
 */
public class pjrcs_messaging {
  final pj_pool_t pool = new pj_pool_t("rcs");

  pjrcs_messaging() {
  }

  /** pool (for building recipient lists) */
  public pj_pool_t b() {
    return pool;
  }
}
