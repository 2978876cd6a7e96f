/*
 * Wraps a native presence-callback object, held as an address in a long plus a flag saying whether
 * this Java object is responsible for deleting it. The public constructor creates the native
 * object, takes ownership and then calls director_connect with this wrapper. Each on_ handler
 * forwards its arguments and the stored address to pjsuaJNI, picking one entry point for an object
 * whose class is exactly PresenceCallback and a SwigExplicit entry point for a subclass instance.
 * The delete, finalize, ownership and disconnect methods all share the two fields, and the address
 * is zeroed once it is released.
 */
package org.pjsip.pjsua;

public class PresenceCallback {
  /**
   * True when delete should pass the address to pjsuaJNI.delete_PresenceCallback; the ownership
   * methods and swigDirectorDisconnect change it.
   */
  protected  boolean swigCMemOwn;
  /**
   * Zero means no native peer or an already released one; the handlers pass it unchanged, so after
   * delete they send 0.
   */
  private long swigCPtr;


  /**
   * Stores both values without calling director_connect; the public constructor calls this first
   * and connects afterwards.
   */
  protected PresenceCallback(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper maps to address 0, so callers can pass null without a check here.
   */
  protected static long getCPtr(PresenceCallback obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Because delete zeroes the address, collecting an object that was already deleted makes no
   * native call.
   */
  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so a delete and a finalize cannot both pass the nonzero check. The flag is
   * cleared before the native call, and the address is zeroed even when not owned, so a borrowed
   * peer is detached but never passed to the native delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pjsuaJNI.delete_PresenceCallback(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first means the following delete only zeroes the address and skips the
    // native delete.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // Updates both sides: the Java flag stops delete from freeing the peer, and the native call is
    // told false for the same address.
    pjsuaJNI.PresenceCallback_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    pjsuaJNI.PresenceCallback_change_ownership(this, swigCPtr, true);
  }

  /**
   * The test is on the exact runtime class, so an instance of any subclass uses the SwigExplicit
   * entry even if it overrides nothing.
   */
  public void on_profile_received() {
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_profile_received(swigCPtr, this); else pjsuaJNI.PresenceCallback_on_profile_receivedSwigExplicitPresenceCallback(swigCPtr, this);
  }

  public void on_buddy_list_received(int count) {
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_buddy_list_received(swigCPtr, this, count); else pjsuaJNI.PresenceCallback_on_buddy_list_receivedSwigExplicitPresenceCallback(swigCPtr, this, count);
  }

  public void on_all_avatars_received(int count) {
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_all_avatars_received(swigCPtr, this, count); else pjsuaJNI.PresenceCallback_on_all_avatars_receivedSwigExplicitPresenceCallback(swigCPtr, this, count);
  }

  public void on_buddy_status_changed(pjcommon_buddy buddy) {
    // The buddy goes over as its address and as the wrapper itself; a null buddy sends address 0.
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_buddy_status_changed(swigCPtr, this, pjcommon_buddy.getCPtr(buddy), buddy); else pjsuaJNI.PresenceCallback_on_buddy_status_changedSwigExplicitPresenceCallback(swigCPtr, this, pjcommon_buddy.getCPtr(buddy), buddy);
  }

  public void on_buddy_list_changed(pjcommon_presence_buddy_list_change_event_type event, pjcommon_buddy buddy, int group_id) {
    // event is dereferenced for swigValue, so a null event throws NullPointerException before
    // either native call runs.
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_buddy_list_changed(swigCPtr, this, event.swigValue(), pjcommon_buddy.getCPtr(buddy), buddy, group_id); else pjsuaJNI.PresenceCallback_on_buddy_list_changedSwigExplicitPresenceCallback(swigCPtr, this, event.swigValue(), pjcommon_buddy.getCPtr(buddy), buddy, group_id);
  }

  public void on_buddy_add_request_received(pj_str_t uri, pjcommon_user_profile profile, pj_str_t add_message) {
    // Each pj_str_t and the profile travel as an address plus the wrapper, in argument order.
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_buddy_add_request_received(swigCPtr, this, pj_str_t.getCPtr(uri), uri, pjcommon_user_profile.getCPtr(profile), profile, pj_str_t.getCPtr(add_message), add_message); else pjsuaJNI.PresenceCallback_on_buddy_add_request_receivedSwigExplicitPresenceCallback(swigCPtr, this, pj_str_t.getCPtr(uri), uri, pjcommon_user_profile.getCPtr(profile), profile, pj_str_t.getCPtr(add_message), add_message);
  }

  public void on_buddy_add_request_accepted(pj_str_t uri, int request_id) {
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_buddy_add_request_accepted(swigCPtr, this, pj_str_t.getCPtr(uri), uri, request_id); else pjsuaJNI.PresenceCallback_on_buddy_add_request_acceptedSwigExplicitPresenceCallback(swigCPtr, this, pj_str_t.getCPtr(uri), uri, request_id);
  }

  public void on_buddy_add_request_rejected(pj_str_t uri, int request_id) {
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_buddy_add_request_rejected(swigCPtr, this, pj_str_t.getCPtr(uri), uri, request_id); else pjsuaJNI.PresenceCallback_on_buddy_add_request_rejectedSwigExplicitPresenceCallback(swigCPtr, this, pj_str_t.getCPtr(uri), uri, request_id);
  }

  public void on_group_list_changed(pjcommon_presence_group_list_change_event_type event, pj_str_t group, int group_id) {
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_group_list_changed(swigCPtr, this, event.swigValue(), pj_str_t.getCPtr(group), group, group_id); else pjsuaJNI.PresenceCallback_on_group_list_changedSwigExplicitPresenceCallback(swigCPtr, this, event.swigValue(), pj_str_t.getCPtr(group), group, group_id);
  }

  public void on_search_result_received(int search_id) {
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_search_result_received(swigCPtr, this, search_id); else pjsuaJNI.PresenceCallback_on_search_result_receivedSwigExplicitPresenceCallback(swigCPtr, this, search_id);
  }

  public void on_user_profile_updated(int account_id) {
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_user_profile_updated(swigCPtr, this, account_id); else pjsuaJNI.PresenceCallback_on_user_profile_updatedSwigExplicitPresenceCallback(swigCPtr, this, account_id);
  }

  public void on_user_avatar_updated(int account_id) {
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_user_avatar_updated(swigCPtr, this, account_id); else pjsuaJNI.PresenceCallback_on_user_avatar_updatedSwigExplicitPresenceCallback(swigCPtr, this, account_id);
  }

  public void on_buddy_profile_avatar_updated(pjcommon_buddy buddy) {
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_buddy_profile_avatar_updated(swigCPtr, this, pjcommon_buddy.getCPtr(buddy), buddy); else pjsuaJNI.PresenceCallback_on_buddy_profile_avatar_updatedSwigExplicitPresenceCallback(swigCPtr, this, pjcommon_buddy.getCPtr(buddy), buddy);
  }

  public void on_buddy_profile_avatar_recevied(pj_str_t uri, pjcommon_user_profile profile, pj_str_t filepath) {
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_buddy_profile_avatar_recevied(swigCPtr, this, pj_str_t.getCPtr(uri), uri, pjcommon_user_profile.getCPtr(profile), profile, pj_str_t.getCPtr(filepath), filepath); else pjsuaJNI.PresenceCallback_on_buddy_profile_avatar_receviedSwigExplicitPresenceCallback(swigCPtr, this, pj_str_t.getCPtr(uri), uri, pjcommon_user_profile.getCPtr(profile), profile, pj_str_t.getCPtr(filepath), filepath);
  }

  public void on_publish_response_recevied(int paccount_id) {
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_publish_response_recevied(swigCPtr, this, paccount_id); else pjsuaJNI.PresenceCallback_on_publish_response_receviedSwigExplicitPresenceCallback(swigCPtr, this, paccount_id);
  }

  public void on_blacklist_updated(pj_str_t uri, int group_id, int count, int incoming) {
    // The four values pass through unchanged after the address and wrapper; incoming is an int,
    // not a boolean.
    if (getClass() == PresenceCallback.class) pjsuaJNI.PresenceCallback_on_blacklist_updated(swigCPtr, this, pj_str_t.getCPtr(uri), uri, group_id, count, incoming); else pjsuaJNI.PresenceCallback_on_blacklist_updatedSwigExplicitPresenceCallback(swigCPtr, this, pj_str_t.getCPtr(uri), uri, group_id, count, incoming);
  }

  public PresenceCallback() {
    // The call to the protected constructor sets swigCPtr and makes swigCMemOwn true before
    // director_connect reads them.
    this(pjsuaJNI.new_PresenceCallback(), true);
    pjsuaJNI.PresenceCallback_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
