package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's memory pool {@code pj_pool_t}; it only carries its name and
 * whether it was released.
 */
public class pj_pool_t {
  final String name;
  boolean released;

  pj_pool_t(String name) {
    this.name = name;
  }
}
