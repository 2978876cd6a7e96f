package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjcommon_buddy}: a buddy of the presence list.
 */
public class pjcommon_buddy {
  private final long swigCPtr = pjsuaJNI.newPointer();
  int priority;
  String uri = "";
  String name = "";
  int subscribed;
  long last_activity;
  pjcommon_presence_status status = pjcommon_presence_status.PJCOMMON_PS_UNKNOWN;
  pjcommon_user_profile profile;
  String avatar = "";
  String group = "";
  boolean blocked;

  pjcommon_buddy() {
  }

  static long getCPtr(pjcommon_buddy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** priority */
  public int b() {
    return priority;
  }

  /** uri */
  public pj_str_t c() {
    return new pj_str_t(uri);
  }

  /** name */
  public pj_str_t d() {
    return new pj_str_t(name);
  }

  /** the buddy's group in the list (the app keeps it as the buddy's alias) */
  public pj_str_t e() {
    return new pj_str_t(group);
  }

  /** 1 when the presence subscription is active */
  public int f() {
    return subscribed;
  }

  /** time of the last activity */
  public pj_time_val g() {
    return pj_time_val.of(last_activity);
  }

  /** presence status */
  public pjcommon_presence_status h() {
    return status;
  }

  /** profile, or null */
  public pjcommon_user_profile i() {
    return profile;
  }

  /** avatar image, base64 */
  public pj_str_t j() {
    return new pj_str_t(avatar);
  }
}
