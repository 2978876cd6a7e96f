package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsip_generic_string_hdr}: a header name and value.
 */
public class pjsip_generic_string_hdr extends pjsip_hdr {
  pj_str_t name = new pj_str_t();
  pj_str_t hvalue = new pj_str_t();

  public pjsip_generic_string_hdr() {
  }

  pjsip_generic_string_hdr(String name, String value) {
    this.name = new pj_str_t(name);
    this.hvalue = new pj_str_t(value);
  }

  /** hvalue */
  public pj_str_t b() {
    return hvalue;
  }
}
