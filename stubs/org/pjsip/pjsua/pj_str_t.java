package org.pjsip.pjsua;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native SIP stack's {@code pj_str_t}: a string and its length in bytes.
 */
public class pj_str_t {
  private final long swigCPtr = pjsuaJNI.newPointer();
  private String ptr;
  private int slen;

  public pj_str_t() {
  }

  pj_str_t(String value) {
    set(value);
  }

  static long getCPtr(pj_str_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  void set(String value) {
    ptr = value;
    slen = (value == null) ? 0 : value.getBytes(StandardCharsets.UTF_8).length;
  }

  /** The characters (ptr). */
  public String b() {
    return ptr;
  }

  /** The length in bytes (slen). */
  public int c() {
    return slen;
  }

  /** The value, or "" for a string never set. */
  static String text(pj_str_t s) {
    return (s == null || s.ptr == null) ? "" : s.ptr;
  }

  @Override
  public String toString() {
    return ptr;
  }
}
