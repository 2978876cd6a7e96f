package org.pjsip.pjsua;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native SIP stack's JNI bridge {@code pjsuaJNI}: it serves the native calls of
 * the SWIG proxy classes (PresenceCallback). A native "pointer" is just a unique number; the base
 * implementations of the director handlers do nothing, as the native defaults do.
 */
public class pjsuaJNI {
  private static final AtomicLong pointers = new AtomicLong(0x1000);

  private pjsuaJNI() {
  }

  /** A new, unique non-zero handle for a proxy object. */
  static long newPointer() {
    return pointers.incrementAndGet();
  }

  public static long new_PresenceCallback() {
    return newPointer();
  }

  public static void PresenceCallback_change_ownership(PresenceCallback jarg1, long jarg2, boolean jarg3) {
    // the stand-in keeps no native object whose ownership could change
  }

  public static void PresenceCallback_director_connect(PresenceCallback jarg1, long jarg2, boolean jarg3, boolean jarg4) {
    // the stand-in calls the Java object directly once the app hands it to the stack
  }

  public static void PresenceCallback_on_all_avatars_received(long jarg1, PresenceCallback jarg2, int jarg3) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_all_avatars_receivedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, int jarg3) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_blacklist_updated(long jarg1, PresenceCallback jarg2, long jarg3, pj_str_t jarg4, int jarg5, int jarg6, int jarg7) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_blacklist_updatedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, long jarg3, pj_str_t jarg4, int jarg5, int jarg6, int jarg7) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_add_request_accepted(long jarg1, PresenceCallback jarg2, long jarg3, pj_str_t jarg4, int jarg5) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_add_request_acceptedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, long jarg3, pj_str_t jarg4, int jarg5) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_add_request_received(long jarg1, PresenceCallback jarg2, long jarg3, pj_str_t jarg4, long jarg5, pjcommon_user_profile jarg6, long jarg7, pj_str_t jarg8) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_add_request_receivedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, long jarg3, pj_str_t jarg4, long jarg5, pjcommon_user_profile jarg6, long jarg7, pj_str_t jarg8) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_add_request_rejected(long jarg1, PresenceCallback jarg2, long jarg3, pj_str_t jarg4, int jarg5) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_add_request_rejectedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, long jarg3, pj_str_t jarg4, int jarg5) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_list_changed(long jarg1, PresenceCallback jarg2, int jarg3, long jarg4, pjcommon_buddy jarg5, int jarg6) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_list_changedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, int jarg3, long jarg4, pjcommon_buddy jarg5, int jarg6) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_list_received(long jarg1, PresenceCallback jarg2, int jarg3) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_list_receivedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, int jarg3) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_profile_avatar_recevied(long jarg1, PresenceCallback jarg2, long jarg3, pj_str_t jarg4, long jarg5, pjcommon_user_profile jarg6, long jarg7, pj_str_t jarg8) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_profile_avatar_receviedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, long jarg3, pj_str_t jarg4, long jarg5, pjcommon_user_profile jarg6, long jarg7, pj_str_t jarg8) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_profile_avatar_updated(long jarg1, PresenceCallback jarg2, long jarg3, pjcommon_buddy jarg4) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_profile_avatar_updatedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, long jarg3, pjcommon_buddy jarg4) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_status_changed(long jarg1, PresenceCallback jarg2, long jarg3, pjcommon_buddy jarg4) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_buddy_status_changedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, long jarg3, pjcommon_buddy jarg4) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_group_list_changed(long jarg1, PresenceCallback jarg2, int jarg3, long jarg4, pj_str_t jarg5, int jarg6) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_group_list_changedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, int jarg3, long jarg4, pj_str_t jarg5, int jarg6) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_profile_received(long jarg1, PresenceCallback jarg2) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_profile_receivedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_publish_response_recevied(long jarg1, PresenceCallback jarg2, int jarg3) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_publish_response_receviedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, int jarg3) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_search_result_received(long jarg1, PresenceCallback jarg2, int jarg3) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_search_result_receivedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, int jarg3) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_user_avatar_updated(long jarg1, PresenceCallback jarg2, int jarg3) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_user_avatar_updatedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, int jarg3) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_user_profile_updated(long jarg1, PresenceCallback jarg2, int jarg3) {
    // the native base implementation of the handler: it does nothing
  }

  public static void PresenceCallback_on_user_profile_updatedSwigExplicitPresenceCallback(long jarg1, PresenceCallback jarg2, int jarg3) {
    // the native base implementation of the handler: it does nothing
  }

  public static void delete_PresenceCallback(long jarg1) {
    // nothing native to free
  }
}
