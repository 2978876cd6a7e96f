package org.pjsip.pjsua;

/**
 * Stand-in for the native SIP stack's {@code pjsua_call_info}, filled by call_get_info.
 */
public class pjsua_call_info {
  int id = -1;
  pjsip_role_e role;
  int acc_id = -1;
  pj_str_t local_info = new pj_str_t();
  pj_str_t remote_info = new pj_str_t();
  pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
  int last_status;
  pj_str_t last_status_text = new pj_str_t();
  pjsua_call_media_status media_status = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
  int conf_slot = -1;
  pjsua_call_media_info[] media = new pjsua_call_media_info[0];

  public pjsua_call_info() {
  }

  /** remote_info */
  public pj_str_t b() {
    return remote_info;
  }

  /** state */
  public pjsip_inv_state c() {
    return state;
  }

  /** last_status; throws when there is no status yet, as the SWIG enum does for 0 */
  public pjsip_status_code d() {
    return pjsip_status_code.swigToEnum(last_status);
  }

  /** last_status_text */
  public pj_str_t e() {
    return last_status_text;
  }

  /** media_status */
  public pjsua_call_media_status f() {
    return media_status;
  }

  /** conf_slot */
  public int g() {
    return conf_slot;
  }

  public int getConf_slot() {
    return conf_slot;
  }
}
