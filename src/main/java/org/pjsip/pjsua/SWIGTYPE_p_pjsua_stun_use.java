/*
 * Opaque type with a protected constructor and one private long, starting at zero.
 */
package org.pjsip.pjsua;

public class SWIGTYPE_p_pjsua_stun_use {
  private long swigCPtr = 0L;

  protected SWIGTYPE_p_pjsua_stun_use() {}
}
