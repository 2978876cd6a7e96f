package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsip_msg}: start line, headers and body.
 */
public class pjsip_msg {
  final pjsip_msg_line line = new pjsip_msg_line();
  final pjsip_hdr hdr = new pjsip_hdr();
  pjsip_msg_body body;

  pjsip_msg() {
  }

  /** A response with the given status. */
  static pjsip_msg response(int code, String reason) {
    pjsip_msg msg = new pjsip_msg();
    msg.line.status.code = code;
    msg.line.status.reason = new pj_str_t(reason);
    return msg;
  }

  /** A request with the given method name and body. */
  static pjsip_msg request(String method, String contentType, String text) {
    pjsip_msg msg = new pjsip_msg();
    msg.line.method = method;
    if (contentType != null) {
      msg.body = new pjsip_msg_body(contentType, text);
    }
    return msg;
  }

  pjsip_msg addHdr(String name, String value) {
    hdr.pushBack(new pjsip_generic_string_hdr(name, value));
    return this;
  }

  /** The first string header named name (ignoring case) after start, or null. */
  pjsip_hdr findHdr(String name, pjsip_hdr start) {
    boolean after = (start == null);
    for (pjsip_hdr h : hdr.nodes()) {
      if (!after) {
        after = (h == start);
        continue;
      }
      if (h instanceof pjsip_generic_string_hdr
          && pj_str_t.text(((pjsip_generic_string_hdr) h).name).equalsIgnoreCase(name)) {
        return h;
      }
    }
    return null;
  }

  /** body */
  public pjsip_msg_body b() {
    return body;
  }

  /** line (the start line) */
  public pjsip_msg_line c() {
    return line;
  }
}
