package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's SWIG director class {@code Callback}: the stack's events to
 * the app. The app subclasses it and hands an instance to {@link pjsua#setCallbackObject}; the
 * stand-in then calls these methods on its stack thread. By default each handler does nothing.
 */
public class Callback {
  private boolean swigCMemOwn = true;

  public Callback() {
  }

  /** After this the native side, not the Java proxy, owns the callback object. */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
  }

  public void on_reg_state(int acc_id) {
  }

  public void on_reg_state2(int acc_id, pjsua_reg_info info) {
  }

  public void on_call_state(int call_id, pjsip_event e) {
  }

  public void on_call_media_state(int call_id) {
  }

  public void on_incoming_call(int acc_id, int call_id, pjsip_rx_data rdata) {
  }

  public void on_call_tsx_state(int call_id, pjsip_transaction tsx, pjsip_event e) {
  }

  public void on_call_rx_offer(int call_id, pjmedia_sdp_session offer, int reserved,
      pjsip_status_code code, pjsua_call_setting opt) {
  }

  public void on_pager2(int call_id, pj_str_t from, pj_str_t to, pj_str_t contact,
      pj_str_t mime_type, pj_str_t body, pjsip_rx_data rdata, int acc_id) {
  }

  public void on_pager_status2(int call_id, pj_str_t to, pj_str_t body, int user_data,
      pjsip_status_code status, pj_str_t reason, pjsip_tx_data tdata, pjsip_rx_data rdata,
      int acc_id) {
  }

  public void on_call_media_event(int call_id, long med_idx, pjmedia_event event) {
  }

  public void on_publish_response(int acc_id, int status, int expires, pj_str_t reason,
      pjsip_rx_data rdata) {
  }

  public void on_log_received(int level, String data, int len) {
  }

  public void on_stream_destroyed(int call_id, SWIGTYPE_p_pjmedia_stream strm, long stream_idx) {
  }

  public void on_sip_tunnel_transport_error(int error_code) {
  }
}
