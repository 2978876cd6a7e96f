/*
 * Receives pjsua library callbacks and forwards each one to a static handler. Registration events
 * go to RegistrationManager. Call state, media, incoming calls, transactions and stream teardown
 * go to CallManager. Pager messages and their responses go to SipMessageReceiver, and native log
 * lines go to AppLog. Several callbacks are empty overrides, and the class keeps no state of its
 * own.
 */
package unnamed;

import org.pjsip.pjsua.Callback;
import org.pjsip.pjsua.SWIGTYPE_p_pjmedia_stream;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjmedia_event;
import org.pjsip.pjsua.pjmedia_sdp_session;
import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_rx_data;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsip_transaction;
import org.pjsip.pjsua.pjsip_tx_data;
import org.pjsip.pjsua.pjsua_call_setting;
import org.pjsip.pjsua.pjsua_reg_info;

public class SipCallback extends Callback {

    /**
     * Left empty because registration changes are handled in on_reg_state2, which also carries
     * pjsua_reg_info.
     */
    @Override
    public void on_reg_state(int accId) {
    }

    @Override
    public void on_reg_state2(int accId, pjsua_reg_info info) {
        RegistrationManager.onRegStateChanged(accId, info);
    }

    @Override
    public void on_call_state(int callId, pjsip_event event) {
        CallManager.onCallStateChange(callId, event);
    }

    @Override
    public void on_call_media_state(int callId) {
        CallManager.onCallMediaStateChange(callId);
    }

    @Override
    public void on_incoming_call(int accId, int callId, pjsip_rx_data rdata) {
        CallManager.onIncomingCall(accId, callId, rdata);
    }

    @Override
    public void on_call_tsx_state(int callId, pjsip_transaction transaction, pjsip_event event) {
        // Each transaction state change on a call is passed to handleInfoRequest with its
        // transaction and event.
        CallManager.handleInfoRequest(callId, transaction, event);
    }

    @Override
    public void on_call_rx_offer(int callId, pjmedia_sdp_session offer, int reserved, pjsip_status_code code, pjsua_call_setting setting) {
        LogFactory.log("@@@@On Media RX");
        // The offer itself is not inspected. pjsua answers using the call setting object, so
        // changes disableVideoSetting makes to it apply to the answer.
        CallManager.disableVideoSetting(setting);
    }

    @Override
    public void on_pager2(int callId, pj_str_t from, pj_str_t to, pj_str_t contact, pj_str_t mimeType, pj_str_t body, pjsip_rx_data rdata, int accId) {
        SipMessageReceiver.onPager(callId, from, to, contact, mimeType, body, rdata, accId);
    }

    @Override
    public void on_pager_status2(int callId, pj_str_t to, pj_str_t body, int userData, pjsip_status_code status, pj_str_t reason, pjsip_tx_data tdata, pjsip_rx_data rdata, int accId) {
        // The outgoing tdata is not forwarded; only the received rdata is passed on.
        SipMessageReceiver.onPagerResponse(callId, to, body, userData, status, reason, rdata, accId);
    }

    @Override
    public void on_call_media_event(int callId, long mediaIndex, pjmedia_event event) {
    }

    @Override
    public void on_publish_response(int accId, int status, int expires, pj_str_t reason, pjsip_rx_data rdata) {
    }

    @Override
    public void on_log_received(int level, String message, int length) {
        // The level and length are dropped, so every native log line is written at info level
        // under the tag "PJSIPLibrary".
        AppLog.i("PJSIPLibrary", message);
    }

    @Override
    public void on_stream_destroyed(int callId, SWIGTYPE_p_pjmedia_stream stream, long streamIndex) {
        CallManager.onStreamDestroyed(callId, stream, streamIndex);
    }

    @Override
    public void on_sip_tunnel_transport_error(int errorCode) {
        // A tunnel transport error triggers a forced unregister through RegistrationManager.
        RegistrationManager.forceUnregisterAndWait();
    }
}
