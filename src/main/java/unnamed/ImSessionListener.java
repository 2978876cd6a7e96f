/*
 * Callback contract for instant-messaging events: errors per account, incoming group, CPIM, file
 * and session messages with their headers, and delivery success or failure by message id.
 */
package unnamed;

import java.util.HashMap;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjrcs_messaging_session_common;

public interface ImSessionListener {
	void onError(String account, int error);

	void onGroupMessage(String from, String accept, String id,
			String ctype, int length, long immId);

	void onCpimMessage(HashMap header, String rejectReason,
			String from, String mthread_id, long expires, String txt);

	public void onFileMessage(HashMap header, String rejectReason,
			String from, String mthread_id, String title,
			String desc, long expires, boolean flag);

	void onSessionMessage(pjrcs_messaging_session_common imso, String from,
			String multipart_type, String boundary, String accept,
			pj_str_t q, HashMap header, String rejectReason,
			String from_display, String ret_code, String id, int length,
			long immId);

	void onDelivered(String messageId);

	/**
	 * Failure reports carry the conversation id, message id and timestamp, all as strings.
	 */
	void onDeliveryFailed(String cid, String messageId, String timestamp);
}
