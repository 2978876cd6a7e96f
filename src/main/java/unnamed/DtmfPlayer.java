package unnamed;

import org.pjsip.pjsua.pj_pool_t;
import org.pjsip.pjsua.pjmedia_port;
import org.pjsip.pjsua.pjmedia_tone_digit;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_call_info;

public class DtmfPlayer {

    /**
     * pjsip variables
     */
    private pj_pool_t pool;
    private int[] slotIds;
    /**
     * Static, so each new DtmfPlayer replaces the port that playDtmfDigit plays on.
     */
    private static pjmedia_port tonePort;

    public DtmfPlayer(int callId) {
	pool = pjsua.pool_create("callPool", 512, 512);
	pjmedia_port port = new pjmedia_port();
	// 8000 Hz, mono, 160 samples per frame (160 / 8000 = 20 ms), 16-bit samples, no options.
	int status = pjsua.pjmedia_tonegen_create2(pool,
		pjsua.pj_str_copy("dtmfPool"), 8000, 1, 160, 16, 0, port);
	if (status == pjsuaConstants.PJ_SUCCESS) {
	    tonePort = port;
	    int[] slotId = new int[1];
	    pjsua.conf_add_port(pool, tonePort, slotId);
	    slotIds = slotId;

	    pjsua_call_info callInfo = new pjsua_call_info();
	    pjsua.call_get_info(callId, callInfo);
	    // Connect the tone port to the call
	    pjsua.conf_connect(slotIds[0], callInfo.getConf_slot());
	    // Connect the tone port to the sound device
	    pjsua.conf_connect(slotIds[0], 0);
	} else {
	    // On failure the pool is released and slotIds stays null.
	    pjsua.pj_pool_release(pool);
	}
    }

    /**
     * Connects the tone port to a later call, whose audio the port has not joined yet. Connecting
     * an already connected pair changes nothing.
     */
    public void connectToCall(int callId) {
	if (slotIds == null) {
	    return;
	}
	pjsua_call_info callInfo = new pjsua_call_info();
	pjsua.call_get_info(callId, callInfo);
	pjsua.conf_connect(slotIds[0], callInfo.getConf_slot());
    }

    public static void playDtmfDigit(char c) {
	if (tonePort == null) {
	    return;
	}
	// Stops any tone still sounding so the new digit starts at once.
	pjsua.pjmedia_tonegen_stop(tonePort);
	pjmedia_tone_digit digit = new pjmedia_tone_digit();
	digit.setDigit(c);
	digit.setOn_msec((short) 100);
	digit.setOff_msec((short) 100);
	// 16383 is about half of the 16-bit maximum 32767.
	digit.setVolume((short) 16383);
	pjsua.pjmedia_tonegen_play_digits(tonePort, 1, digit, 0);
    }
}
