/*
 * Receives group chat events from the native RCS stack by overriding RcsCallback. It turns native
 * session and message data into Java strings and maps, then forwards each result to the single
 * ImSessionListener given to setListener. Every forwarding handler returns early when the listener
 * or the session is null, so nothing is delivered before setListener runs. Three handlers walk the
 * native participant list into a map from normalized identity to a ParticipantState string. The
 * capability, one-to-one, file transfer, composing and progress overrides have empty bodies, so
 * those events are ignored here.
 */
package unnamed;

import java.util.HashMap;

import org.pjsip.pjsua.RcsCallback;
import org.pjsip.pjsua.SWIGTYPE_p_int;
import org.pjsip.pjsua.conference_status;
import org.pjsip.pjsua.cpim_message;
import org.pjsip.pjsua.disconnection_method;
import org.pjsip.pjsua.imdn_message;
import org.pjsip.pjsua.imdn_message_type;
import org.pjsip.pjsua.iscomposing_message;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjrcs_capdiscovery_contact;
import org.pjsip.pjsua.pjrcs_messaging_session_common;
import org.pjsip.pjsua.pjrcs_messaging_session_common_session_data;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.recipient_data;

public class RcsGroupChatCallback extends RcsCallback {

    /**
     * A conference id containing any of these characters makes the session-received handler return
     * without calling the listener; for example, an id with a slash is dropped.
     */
    private final static String[] SPECIAL_CHARS = { "/", "<", ">" };
    /**
     * Null until setListener runs; while it is null, each forwarding handler returns at once, and
     * a later setListener call replaces it.
     */
    private ImSessionListener listener = null;

    public void setListener(ImSessionListener listener) {
        this.listener = listener;
    }

    /**
     * The overrides from here through the HTTP file transfer failure have empty bodies, so these
     * events produce no listener call.
     */
    @Override
    public void on_rcs_capdiscovery_capability_update(pjrcs_capdiscovery_contact contactInfo,
                                                      int begin) {
    }

    @Override
    public void on_rcs_capdiscovery_new_contact_received(pjrcs_capdiscovery_contact contactInfos,
                                                         SWIGTYPE_p_int count) {
    }

    @Override
    public void on_rcs_messaging_one_to_one_chat_session_received(pjrcs_messaging_session_common session,
                                                                  cpim_message cpimMessage) {
    }

    @Override
    public void on_rcs_messaging_one_to_one_chat_cpim_message_response_received(pjrcs_messaging_session_common session,
                                                                                cpim_message cpimMessage,
                                                                                int responseCode) {
    }

    @Override
    public void on_rcs_messaging_one_to_one_chat_cpim_message_received(pjrcs_messaging_session_common session,
                                                                       cpim_message cpimMessage) {
    }

    @Override
    public void on_rcs_messaging_one_to_one_chat_imdn_notification_received(pjrcs_messaging_session_common session,
                                                                            imdn_message imdnMessage) {
    }

    @Override
    public void on_rcs_messaging_one_to_one_chat_is_composing_notification_received(pjrcs_messaging_session_common session,
                                                                                    iscomposing_message iscomposingMessage) {
    }

    @Override
    public void on_rcs_messaging_file_transfer_session_received(pjrcs_messaging_session_common session) {
    }

    @Override
    public void on_rcs_messaging_file_transfer_session_progress(pjrcs_messaging_session_common session) {
    }

    @Override
    public void on_rcs_messaging_file_transfer_session_cancelled(pjrcs_messaging_session_common session) {
    }

    @Override
    public void on_rcs_messaging_http_file_transfer_session_progress(pjrcs_messaging_session_common session) {
    }

    @Override
    public void on_rcs_messaging_http_file_transfer_session_upload_completed(pjrcs_messaging_session_common session) {
    }

    @Override
    public void on_rcs_messaging_http_file_transfer_session_download_completed(pjrcs_messaging_session_common session) {
    }

    @Override
    public void on_rcs_messaging_http_file_transfer_session_failed(pjrcs_messaging_session_common session) {
    }

    /**
     * Gathers the participant map, self identity, requestor and sender for a newly received group
     * chat and hands them to listener.onFileMessage. Nothing is forwarded when the conference id
     * is null or contains a SPECIAL_CHARS character.
     */
    @Override
    public void on_rcs_messaging_group_chat_session_received(pjrcs_messaging_session_common session) {

        AppLog.i("Group", "STEP group @chatReceived");

        if (listener == null || session == null)
            return;

        // The number from session.b() is turned into a decimal string and forwarded as the session
        // id.
        String sessionID = String.valueOf(session.b());
        String conferenceID;
        String participantIdentity = "";
        String requestor;
        // Stays 0, because nothing in this handler assigns it before the listener call.
        long expiresInSeconds = 0;
        boolean areSMSParticipants;

        // The conference id is the string converted from session.c(); a null result skips the rest
        // of the handler.
        conferenceID = Utils.pjStrToString(session.c());

        if (conferenceID != null) {

            for (String ch : SPECIAL_CHARS) {
                if (conferenceID.contains(ch))
                    return;
            }

            pjrcs_messaging_session_common_session_data sessionData = session.d();

            requestor = Utils.pjStrToString(sessionData.b().d());

            sessionData.b().e().b();
            recipient_data participantList = sessionData.b().e().c();

            // True only when sessionData.b().f() equals pjsuaConstants.h.
            areSMSParticipants = sessionData.b().f() == pjsuaConstants.h;
        /* STEP retrieving participants identities */

            int participantsSize = pjsua.a(participantList);
            HashMap<String, String> participantState = new HashMap<>();
            recipient_data recipientData = null;
            // Walks the native list as a chain: the count comes from pjsua.a(list), index 0 takes
            // pjsua.b(list), and each later index passes the previous entry to pjsua.a. A null
            // entry adds nothing to the map but is still passed on as the previous entry.
            for (int idx = 0; idx < participantsSize; idx++) {
                if (idx == 0) {
                    recipientData = pjsua.b(participantList);
                } else {
                    recipientData = pjsua.a(participantList, recipientData);
                }
                if (recipientData != null) {
                    String participant = Utils.pjStrToString(recipientData.b());
                    AppLog.i("Group", "STEP group chat participant " + idx + " " + participant);
                    // Map keys are normalized identities, so two entries that normalize to the
                    // same key keep only the state of the later one.
                    String normalizedParticipant = Utils.normalizeIdentity(participant);

                    conference_status status = recipientData.c();

                    // Pending and connected map directly. Disconnected becomes LEFT when the
                    // disconnection method is departed and DISCONNECTED otherwise. Any other
                    // status also becomes DISCONNECTED here.
                    String state = status == conference_status.PJRCS_GROUP_CHAT_CS_PENDING ? String.valueOf(ParticipantState.PENDING) :
                            status == conference_status.PJRCS_GROUP_CHAT_CS_CONNECTED ? String.valueOf(ParticipantState.CONNECTED) :
                                    status == conference_status.PJRCS_GROUP_CHAT_CS_DISCONNECTED ?

                                            recipientData.d() == disconnection_method.PJRCS_GROUP_CHAT_DM_DEPARTED ?
                                                    String.valueOf(ParticipantState.LEFT) : String.valueOf(ParticipantState.DISCONNECTED)

                                            : String.valueOf(ParticipantState.DISCONNECTED); // for any other status

                    participantState.put(normalizedParticipant, state);
                }
            }
        /* STEP retrieving self identity */

            recipient_data host = sessionData.b().e().d();
            // If the host entry is null, participantIdentity stays the empty string and the
            // listener is still called.
            if (host != null) {
                String selfIdentity = Utils.pjStrToString(host.b());
                participantIdentity = Utils.normalizeIdentity(selfIdentity);
            }

            // This sender is read from the session data rather than from a message, and is
            // normalized like the participants.
            String sender = Utils.pjStrToString(sessionData.b().b());

            sender = Utils.normalizeIdentity(sender);

            listener.onFileMessage(participantState,
                    conferenceID, participantIdentity, sessionID, requestor,
                    sender, expiresInSeconds, areSMSParticipants);
        }
    }

    /**
     * Passes only the conference id to listener.onDelivered; the id is forwarded as converted,
     * even when it is null.
     */
    @Override
    public void on_rcs_messaging_group_chat_session_closed(pjrcs_messaging_session_common session) {
        if (listener == null || session == null)
            return;

        String conferenceID = Utils.pjStrToString(session.c());

        listener.onDelivered(conferenceID);
    }

    /**
     * Re-reads the subject, requestor and participant states after a conference change and
     * forwards them through listener.onCpimMessage, with 0 as the fifth argument.
     */
    @Override
    public void on_rcs_messaging_group_chat_conference_info_updated(pjrcs_messaging_session_common session) {

        AppLog.i("Group", "STEP group @infoUpdated");


        if (listener == null || session == null)
            return;

        String.valueOf(session.b());

        String conferenceID = Utils.pjStrToString(session.c());

        String requestor = Utils.pjStrToString(session.d().b().d());

        AppLog.i("Group", "STEP group info updated: " + conferenceID);

        AppLog.i("Group", "STEP group info updated: " + requestor);

        /* STEP retrieving conference subject */
        pjrcs_messaging_session_common_session_data sessionData = session.d();
        String subject = Utils.pjStrToString(sessionData.b().c());

        //STEP retrieving participants
        recipient_data participantList = sessionData.b().e().c();
        int participantsSize = pjsua.a(participantList);
        HashMap<String, String> participantState = new HashMap<>();
        recipient_data recipientData = null;

        for (int idx = 0; idx < participantsSize; idx++) {

            if (idx == 0) {
                recipientData = pjsua.b(participantList);
            } else {
                recipientData = pjsua.a(participantList, recipientData);
            }

            if (recipientData != null) {
                String participant = Utils.pjStrToString(recipientData.b());
                String normalizedParticipant = Utils.normalizeIdentity(participant);

                conference_status status = recipientData.c();
                String state = null;
                // Same mapping as on session receipt, except that an unrecognized status leaves
                // state null; it is logged and stored as a null map value.
                if (status == conference_status.PJRCS_GROUP_CHAT_CS_PENDING) {
                    state = ParticipantState.PENDING.toString();
                } else if (status == conference_status.PJRCS_GROUP_CHAT_CS_CONNECTED) {
                    state = ParticipantState.CONNECTED.toString();
                } else if (status == conference_status.PJRCS_GROUP_CHAT_CS_DISCONNECTED) {
                    if (recipientData.d() == disconnection_method.PJRCS_GROUP_CHAT_DM_DEPARTED) {
                        state = ParticipantState.LEFT.toString();
                    } else {
                        state = ParticipantState.DISCONNECTED.toString();
                    }
                } else {
                    AppLog.d("Rcs State Receiver", "Status of " + normalizedParticipant + " is ?");
                }
                participantState.put(normalizedParticipant, state);
            }
        }

        // When the host entry is null, no listener call is made and the update is dropped.
        recipient_data host = sessionData.b().e().d();
        if (host != null) {
            String selfIdentity = Utils.pjStrToString(host.b());
            String participantIdentity = Utils.normalizeIdentity(selfIdentity);
            listener.onCpimMessage(participantState, conferenceID, participantIdentity,
                    subject, 0, requestor);
        }
    }

    /**
     * Forwards the normalized sender, conference id, message id, content type, native response
     * code and scaled timestamp of an outgoing group message to listener.onGroupMessage.
     */
    @Override
    public void on_rcs_messaging_group_chat_cpim_message_response_received(pjrcs_messaging_session_common session,
                                                                           cpim_message cpimMessage,
                                                                           int responseCode) {

        if (listener == null || session == null)
            return;

        String conferenceID = Utils.pjStrToString(session.c());

        session.d();

        // The long literal makes the multiplication use long arithmetic; a value of 5 becomes
        // 5000.
        long timestamp = cpimMessage.d().b() * 1000L;

        String sender = Utils.pjStrToString(cpimMessage.b());
        sender = Utils.normalizeIdentity(sender);

        String contentType = Utils.pjStrToString(cpimMessage.e());

        String messageId = Utils.pjStrToString(cpimMessage.c());

        listener.onGroupMessage(sender, conferenceID, messageId, contentType, responseCode, timestamp);
    }

    @Override
    public void on_rcs_messaging_group_chat_session_leave(pjrcs_messaging_session_common session,
                                                          int responseCode) {

        // The response code is logged before the null checks, so it appears even without a
        // listener; with one, the conference id and code go to listener.onError.
        AppLog.i("Group", "STEP group chat leave @callback: " + responseCode);

        if (listener == null || session == null)
            return;

        String conferenceID = Utils.pjStrToString(session.c());
        listener.onError(conferenceID, responseCode);
    }

    /**
     * Collects message fields, session fields and participant states for an incoming group message
     * and passes them to listener.onSessionMessage, but only when the host entry is non-null.
     */
    @Override
    public void on_rcs_messaging_group_chat_cpim_message_received(pjrcs_messaging_session_common session,
                                                                  cpim_message message) {
        if (listener == null || session == null)
            return;

        String.valueOf(session.b());

        String conferenceID = Utils.pjStrToString(session.c());

        //STEP in session data, requestor(remote) contact is filled
        pjrcs_messaging_session_common_session_data sessionData = session.d();
        String requestor = Utils.pjStrToString(sessionData.b().d());

        // senderStr comes from the message itself, while sender2Normalized below comes from the
        // session data; both are normalized and passed as separate arguments.
        String senderStr = Utils.pjStrToString(message.b());
        senderStr = Utils.normalizeIdentity(senderStr);

        String contentType = Utils.pjStrToString(message.e());

        long timestamp = message.d().b() * 1000L;

        String messageId = Utils.pjStrToString(message.c());

        // The body stays a native pj_str_t and is not converted; the length read from
        // message.f().c() is passed alongside it.
        pj_str_t body = message.f();
        int bodyLength = message.f().c();

        sessionData.b().e().b();

        /* STEP participants of the conference */
        String subject = Utils.pjStrToString(sessionData.b().c());

        recipient_data participantList = sessionData.b().e().c();
        int participantsSize = pjsua.a(participantList);
        HashMap<String, String> participantState = new HashMap<>();
        recipient_data recipientData = null;
        for (int idx = 0; idx < participantsSize; idx++) {
            if (idx == 0) {
                recipientData = pjsua.b(participantList);
            } else {
                recipientData = pjsua.a(participantList, recipientData);
            }
            if (recipientData != null) {
                String participant = Utils.pjStrToString(recipientData.b());
                String normalizedParticipant = Utils.normalizeIdentity(participant);
                conference_status status = recipientData.c();
                String state = null;
                // Same status mapping as the conference-info handler, including a null state for
                // an unrecognized status.
                if (status == conference_status.PJRCS_GROUP_CHAT_CS_PENDING) {
                    state = String.valueOf(ParticipantState.PENDING);

                } else if (status == conference_status.PJRCS_GROUP_CHAT_CS_CONNECTED) {
                    state = String.valueOf(ParticipantState.CONNECTED);

                } else if (status == conference_status.PJRCS_GROUP_CHAT_CS_DISCONNECTED) {
                    if (recipientData.d() == disconnection_method.PJRCS_GROUP_CHAT_DM_DEPARTED) {
                        state = String.valueOf(ParticipantState.LEFT);

                    } else {
                        state = String.valueOf(ParticipantState.DISCONNECTED);
                    }

                } else {
                    AppLog.d("Operator state Receiver", "Status of " + normalizedParticipant + " is ?");
                }

                participantState.put(normalizedParticipant, state);
            }
        }

        recipient_data host = sessionData.b().e().d();

        String sender2Normalized = Utils.pjStrToString(sessionData.b().b());
        sender2Normalized = Utils.normalizeIdentity(sender2Normalized);
        AppLog.i("Group", "STEP group chat sender: " + sender2Normalized);

        // Without a host entry the whole message is dropped, although the session sender was
        // already logged.
        if (host != null) {
            String selfIdentity = Utils.pjStrToString(host.b());
            String participantIdentity = Utils.normalizeIdentity(selfIdentity);

            listener.onSessionMessage(session, senderStr, conferenceID,
                    messageId, contentType, body,
                    participantState, participantIdentity, subject, requestor,
                    sender2Normalized, bodyLength, timestamp);
        }
    }

    @Override
    public void on_rcs_messaging_group_chat_imdn_notification_received(pjrcs_messaging_session_common session,
                                                                       imdn_message imdnMessage) {

        if (listener == null || session == null)
            return;

        String messageID = Utils.pjStrToString(imdnMessage.b());
        String status;
        String conferenceID = Utils.pjStrToString(session.c());

        // Delivered maps to "delivered", displayed to "displayed", unknown to "failed" and any
        // other type to "error"; every case goes to listener.onDeliveryFailed with the conference
        // and message ids.
        if (imdnMessage.c() == imdn_message_type.PJRCS_IMDN_DELIVERED) {
            status = "delivered";
        } else if (imdnMessage.c() == imdn_message_type.PJRCS_IMDN_DISPLAYED) {
            status = "displayed";
        } else if (imdnMessage.c() == imdn_message_type.PJRCS_IMDN_UNKNOWN) {
            status = "failed";
        } else {
            status = "error";
        }
        listener.onDeliveryFailed(conferenceID, messageID, status);
    }

    /**
     * Composing notifications and group message progress are ignored; both overrides are empty.
     */
    @Override
    public void on_rcs_messaging_group_chat_is_composing_notification_received(pjrcs_messaging_session_common session,
                                                                               iscomposing_message iscomposingMessage) {
    }

    @Override
    public void on_rcs_messaging_group_chat_cpim_message_progress(pjrcs_messaging_session_common session,
                                                                  cpim_message cpimMessage, int state) {
    }
}
