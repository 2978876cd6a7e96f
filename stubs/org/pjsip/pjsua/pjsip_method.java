package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsip_method}: method id and name.
 */
public class pjsip_method {
  pjsip_method_e id = pjsip_method_e.PJSIP_OTHER_METHOD;
  String name = "";

  public pjsip_method() {
  }

  static pjsip_method_e idOf(String name) {
    for (pjsip_method_e e : pjsip_method_e.values()) {
      if (e != pjsip_method_e.PJSIP_OTHER_METHOD
          && e.name().equals("PJSIP_" + name.toUpperCase(java.util.Locale.ROOT) + "_METHOD")) {
        return e;
      }
    }
    return pjsip_method_e.PJSIP_OTHER_METHOD;
  }

  /** id */
  public void a(pjsip_method_e value) {
    id = value;
  }

  /** name */
  public void a(pj_str_t value) {
    name = pj_str_t.text(value);
  }
}
