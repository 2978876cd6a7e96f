package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsip_hdr}: a header, which is also a node of a
 * circular header list (a lone header is an empty list head).
 */
public class pjsip_hdr {
  pjsip_hdr prev = this;
  pjsip_hdr next = this;

  public pjsip_hdr() {
  }

  /** Inserts node before this list head, that is at the end of the list. */
  void pushBack(pjsip_hdr node) {
    node.prev = prev;
    node.next = this;
    prev.next = node;
    prev = node;
  }

  /** The headers of the list that this node heads, in order. */
  java.util.List<pjsip_hdr> nodes() {
    java.util.List<pjsip_hdr> list = new java.util.ArrayList<pjsip_hdr>();
    for (pjsip_hdr h = next; h != this; h = h.next) {
      list.add(h);
    }
    return list;
  }
}
