/*
 * Runnable that sends one location message. When storeLocally is false, the location goes as an
 * XML push-location body over pjsua instant messaging between the given URIs; when it is true, it
 * goes through GroupInfoActions.
 */
package unnamed;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;

final class LocationSendTask implements Runnable {
	final boolean storeLocally;
	final LocationMessage location;
	final ChatMessage message;
	final pj_str_t fromUri;
	final pj_str_t toUri;

	LocationSendTask(boolean storeLocally, LocationMessage location, ChatMessage message, pj_str_t fromUri, pj_str_t toUri) {
		this.storeLocally = storeLocally;
		this.location = location;
		this.message = message;
		this.fromUri = fromUri;
		this.toUri = toUri;
	}

	@Override
	public void run() {
		
		if (!storeLocally) {
			String strXml = location.toXml();

			// The XML goes into an IMDN-wrapped body with anonymous from and to addresses and the
			// push-location content type, copied into a native pj_str_t.
			pj_str_t imdm_body = pjsua.pj_str_copy(
					ImManager.buildImdnLocationMessage(ChatEventType.LOCATION, "<sip:anonymous@anonymous.invalid>",
							"<sip:anonymous@anonymous.invalid>", message.getConversationId(), strXml,
							"application/vnd.gsma.rcspushlocation+xml"));

			// The conversation id is parsed as an int, so a non-numeric id throws
			// NumberFormatException before anything is sent.
			int progress_status = pjsua.im_send2(AccountManager.getCurrentAccount().getAccountId(),
					fromUri, 
					toUri, 
					imdm_body, null, Integer.valueOf(message.getConversationId()).intValue());

			// Any result other than pjsuaConstants.g is logged with its code; nothing is retried.
			if (progress_status != pjsuaConstants.g) {
				ImManager.logError(ImManager.logTag, "Error in pjsua.im_send2() with error code: " + progress_status);
			}
		} else {
			GroupInfoActions.getInstance().sendLocation(location);
		}

	
	}

	

}
