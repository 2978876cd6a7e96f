/*
 * Holds only an ownership flag beside the empty handlers, with no native object behind an
 * instance.
 */
package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG director class {@code RcsCallback}: events of the RCS
 * module (capability discovery, one-to-one and group chat, file transfer). The app subclasses it
 * and hands an instance to the stack; the stand-in calls these methods on its stack thread. By
 * default each handler does nothing.
 */
public class RcsCallback {
  private boolean swigCMemOwn = true;

  /**
   * SWIG's constructor creates the native director object over JNI; this one creates nothing.
   */
  public RcsCallback() {
  }

  /**
   * SWIG's version also hands ownership to the native side over JNI; here only the flag changes.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
  }

  public void on_rcs_capdiscovery_capability_update(pjrcs_capdiscovery_contact contact,
      int begin) {
  }

  public void on_rcs_capdiscovery_new_contact_received(pjrcs_capdiscovery_contact contacts,
      SWIGTYPE_p_int count) {
  }

  public void on_rcs_messaging_one_to_one_chat_session_received(
      pjrcs_messaging_session_common session, cpim_message message) {
  }

  public void on_rcs_messaging_one_to_one_chat_cpim_message_response_received(
      pjrcs_messaging_session_common session, cpim_message message, int response_code) {
  }

  public void on_rcs_messaging_one_to_one_chat_cpim_message_received(
      pjrcs_messaging_session_common session, cpim_message message) {
  }

  public void on_rcs_messaging_one_to_one_chat_imdn_notification_received(
      pjrcs_messaging_session_common session, imdn_message imdn) {
  }

  public void on_rcs_messaging_one_to_one_chat_is_composing_notification_received(
      pjrcs_messaging_session_common session, iscomposing_message message) {
  }

  public void on_rcs_messaging_file_transfer_session_received(
      pjrcs_messaging_session_common session) {
  }

  public void on_rcs_messaging_file_transfer_session_progress(
      pjrcs_messaging_session_common session) {
  }

  public void on_rcs_messaging_file_transfer_session_cancelled(
      pjrcs_messaging_session_common session) {
  }

  public void on_rcs_messaging_http_file_transfer_session_progress(
      pjrcs_messaging_session_common session) {
  }

  public void on_rcs_messaging_http_file_transfer_session_upload_completed(
      pjrcs_messaging_session_common session) {
  }

  public void on_rcs_messaging_http_file_transfer_session_download_completed(
      pjrcs_messaging_session_common session) {
  }

  public void on_rcs_messaging_http_file_transfer_session_failed(
      pjrcs_messaging_session_common session) {
  }

  public void on_rcs_messaging_group_chat_session_received(
      pjrcs_messaging_session_common session) {
  }

  public void on_rcs_messaging_group_chat_session_closed(pjrcs_messaging_session_common session) {
  }

  public void on_rcs_messaging_group_chat_conference_info_updated(
      pjrcs_messaging_session_common session) {
  }

  public void on_rcs_messaging_group_chat_cpim_message_response_received(
      pjrcs_messaging_session_common session, cpim_message message, int response_code) {
  }

  public void on_rcs_messaging_group_chat_session_leave(pjrcs_messaging_session_common session,
      int response_code) {
  }

  public void on_rcs_messaging_group_chat_cpim_message_received(
      pjrcs_messaging_session_common session, cpim_message message) {
  }

  public void on_rcs_messaging_group_chat_imdn_notification_received(
      pjrcs_messaging_session_common session, imdn_message imdn) {
  }

  public void on_rcs_messaging_group_chat_is_composing_notification_received(
      pjrcs_messaging_session_common session, iscomposing_message message) {
  }

  public void on_rcs_messaging_group_chat_cpim_message_progress(
      pjrcs_messaging_session_common session, cpim_message message, int state) {
  }
}
