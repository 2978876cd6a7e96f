/*
 * Handles incoming pager messages and the responses to sent ones. onPager strips angle brackets
 * from sender and recipient, then runs the first branch that matches, in order: messages from the
 * own address (sign-out notes), delivery reports, call-forwarding notices marked by
 * Content-Disposition, and SIP messages dispatched by MIME type to missed-call logging or the
 * instant-messaging manager. onPagerResponse routes send results by the recipient URI scheme,
 * sending sms failures to SmsManager and sip results to ImManager. Results leave the class as
 * direct manager calls or as broadcasts on the action strings declared here.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.List;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_generic_string_hdr;
import org.pjsip.pjsua.pjsip_msg;
import org.pjsip.pjsua.pjsip_rx_data;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;
import org.xml.sax.InputSource;

public class SipMessageReceiver {

    private static final String TAG = AppConfig.appName;
    /**
     * Each action is prefixed with the app title, so receivers must register for these exact
     * strings to get the broadcasts.
     */
    public static final String LOGOUT_ACTION = AppConfig.appTitle + "_LOGOUT_ACTION";
    public static final String SHOW_BADGE_ACTION = AppConfig.appTitle + "_SHOW_BADGE_ACTION";
    public static final String CFW_REGISTERED_RESPONSE_ACTION = AppConfig.appTitle + "_CFW_REGISTERED_RESPONSE_ACTION";
    public static final String CFW_ALWAYS_RESPONSE_ACTION = AppConfig.appTitle + "_CFW_ALWAYS_RESPONSE_ACTION";

    public static void onPager(int call_id, pj_str_t from, pj_str_t to, pj_str_t contact,
                               pj_str_t mime_type, pj_str_t text, pjsip_rx_data rdata, int acc_id) {

        // Dropping the brackets turns "<sip:ann@host>" into "sip:ann@host", the form the substring
        // and split checks below rely on.
        String f1 = Utils.pjStrToString(from);
        f1 = f1.replace("<", "");
        f1 = f1.replace(">", "");


        String t1 = Utils.pjStrToString(to);
        t1 = t1.replace("<", "");
        t1 = t1.replace(">", "");

        String textMessage = Utils.pjStrToUtf8String(text);

        pjsip_msg txdata = null;
        pjsip_generic_string_hdr h = null;
        pj_str_t headerPjStr_From = pjsua.pj_str_copy("Content-Disposition");
        txdata = rdata.b().b();

        // contentDisposition stays null when the header is absent, and the forwarding branch then
        // does not match.
        pjsip_generic_string_hdr dispositionHeader = pjsua.pjsip_msg_find_hdr_by_name(txdata, headerPjStr_From, null);
        String contentDisposition = null;
        if (dispositionHeader != null) {
            contentDisposition = Utils.pjStrToUtf8String(dispositionHeader.b());
        }

        // Only the first matching branch runs, so a message whose sender contains the recipient
        // address is never treated as a delivery report or forwarding notice.
        if (f1.contains(t1)) {

            // message sent from the own address
            if (textMessage.contains("<note>LogOut</note>")) {
                // Sign-out is reported only while an account is registered, so a note arriving
                // with no registered account is ignored.
                if (AccountManager.registeredAccount != null) {
                    RegistrationManager.notifyRegistrationError(RegistrationErrorCode.USER_SIGNED_IN_ELSEWHERE, null);
                }
            }

        } else if (textMessage.startsWith("argela_sr_Delivery")) {
            pj_str_t headerPjStr_2 = pjsua.pj_str_copy("X-Message-ID");
            h = pjsua.pjsip_msg_find_hdr_by_name(txdata, headerPjStr_2, null);

            if (h != null) {
                Utils.pjStrToUtf8String(h.b());
            }

            // Takes the user part of the sender URI, so "sip:555@host" gives "555". It expects a
            // ":" in the sender and cuts the text after it at "@".
            String receiver = f1.split(":")[1].split("@")[0];

            boolean success = false;
            String msg = "";

            // A report counts as delivered only when the text splits into exactly four
            // comma-separated fields and the fourth, trimmed, has DELIVERED after its "=". For
            // example, "a,b,c,status=DELIVERED" gives success, while another field count or value
            // gives false.
            String temp[] = textMessage.split(",");

            if (temp.length == 4) {
                msg = temp[3];

                String temp1[] = msg.trim().split("=");

                msg = temp1[1];

                if (msg.equals("DELIVERED")) {
                    success = true;
                }
            }


            // The ringtone plays and the report is passed on whether or not delivery succeeded.
            CallAudioManager.playRingtone();

            SmsManager.onDeliveryReport(receiver, success);

        } else if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.equalsIgnoreCase("class5-request-notification")) {

            // Keywords are matched on lowercased text, so their case does not matter. "when
            // registered" is tested before "always"; within each, "success" is tested before
            // "failed" and "disabled" before "enabled", so a text holding both words counts as
            // disabled.
            if (textMessage.toLowerCase().contains("when registered")) {

                if (textMessage.toLowerCase().contains("success")) {
                    // The query timer is started only when the pending forwarding action is
                    // QUERY_REGISTERED.
                    if (CallManager.callListener == CallForwardAction.QUERY_REGISTERED) {
                        CallManager.startCfwQueryTimer();
                    }

                    if (textMessage.toLowerCase().contains("disabled")) {
                        log("onPager", "Forwarding Disabled For Registered State");

                        Intent intent = new Intent(CFW_REGISTERED_RESPONSE_ACTION);
                        intent.putExtra("cfwRegisteredEnabled", false);
                        // Registered-forwarding state lives in ringingFlag: disabled clears it,
                        // and enabled sets it and also clears mediaFlag.
                        CallManager.ringingFlag = false;
                        AppConfig.context.sendBroadcast(intent);

                    } else if (textMessage.toLowerCase().contains("enabled")) {
                        log("onPager", "Forwarding Enabled For Registered State");

                        Intent intent = new Intent(CFW_REGISTERED_RESPONSE_ACTION);
                        intent.putExtra("cfwRegisteredEnabled", true);
                        CallManager.ringingFlag = true;
                        CallManager.mediaFlag = false;
                        AppConfig.context.sendBroadcast(intent);
                    }
                } else if (textMessage.toLowerCase().contains("failed")) {

                    // hangup the call
                    CallManager.hangupCall(call_id, null);

                    // Sent after the call that carried the request is hung up; the broadcast has
                    // no extras, unlike the success cases.
                    Intent intent = new Intent(CallManager.cfwInviteErrorAction);
                    AppConfig.context.sendBroadcast(intent);
                }

            } else if (textMessage.toLowerCase().contains("always")) {

                if (textMessage.toLowerCase().contains("success")) {

                    if (textMessage.toLowerCase().contains("disabled")) {
                        log("onPager", "Forwarding Disabled For Always State");

                        Intent intent = new Intent(CFW_ALWAYS_RESPONSE_ACTION);
                        intent.putExtra("cfwAlwaysEnabled", false);
                        // Always-forwarding state lives in mediaFlag, and enabling it also clears
                        // ringingFlag. So an enable notice of either kind leaves exactly one of
                        // the two flags set.
                        CallManager.mediaFlag = false;
                        AppConfig.context.sendBroadcast(intent);
                    } else if (textMessage.toLowerCase().contains("enabled")) {
                        log("onPager", "Forwarding Enabled For Always State");
                        Intent intent = new Intent(CFW_ALWAYS_RESPONSE_ACTION);
                        intent.putExtra("cfwAlwaysEnabled", true);
                        CallManager.mediaFlag = true;
                        CallManager.ringingFlag = false;
                        AppConfig.context.sendBroadcast(intent);
                    }
                } else if (textMessage.toLowerCase().contains("failed")) {

                    // hangup the call
                    CallManager.hangupCall(call_id, null);
                    Intent intent = new Intent(CallManager.cfwInviteErrorAction);
                    AppConfig.context.sendBroadcast(intent);
                }
            }

        } else if (f1.startsWith("sms")) {

            String sender = f1.split(":")[1].split("@")[0];
        } else if (f1.contains("sip:")) {

            // Only SIP senders with a MIME type are dispatched; a null type is logged and the
            // message dropped.
            if (mime_type != null) {

                String mimeType = Utils.pjStrToUtf8String(mime_type);

                AppLog.i("Ranme", "STEP content type: " + mimeType);

                if (mimeType.contains("application/missed-call-notification+xml")) {

                    MissedCallParser missedCallParser = new MissedCallParser();

                    // These replacements unwrap a bracketed URI inside the from element. For
                    // example, "<from><sip:1@h></from>" becomes "<from>sip:1@h</from>", so the
                    // parser sees text rather than a stray element.
                    textMessage = textMessage.replace("<from><", "<from>");
                    textMessage = textMessage.replace("></from>", "</from>");
                    // A parse failure is printed and the notification skipped, so no call-log
                    // entries or badge change happen.
                    try {
                        List<CallLogEntry> entries = missedCallParser.parse(new ByteArrayInputStream(textMessage.getBytes("UTF-8")));
                        // update the missed calls
                        addCallLogs(entries);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (mimeType.contains("message/cpim")) {

                    try {
                        CpimParser cpimParser = new CpimParser(textMessage);
                        CpimMessage cpimMessage = cpimParser.getMessage();

                        log("onPager", "cpimMessage content: " + cpimMessage.getBody());
                        // The content-type tests below are case-sensitive substring checks. For
                        // example, "text/plain; charset=UTF-8" matches none of them, and the
                        // message is not dispatched.
                        String contentType = cpimMessage.getBodyHeader("Content-type");

                        // text, media or location message
                        if (contentType.contains("text/plain; charset=utf-8")) {
                            AppLog.i("IM", "STEP im text @onPager");

                            ImManager.onIncomingText(f1, cpimMessage);
                        } else if (contentType.contains("application/vnd.gsma.rcs-ft-http+xml")) {
                            AppLog.i("Audio", "STEP audio @onPager 2");

                            ImManager.onIncomingMedia(f1, cpimMessage);
                        } else if (contentType.contains("application/vnd.gsma.rcspushlocation+xml")) {
                            AppLog.i("Audio", "STEP location @onPager");

                            ImManager.onIncomingLocation(f1, cpimMessage);
                        }

                        // delivery (/read) notification
                        else if (contentType.contains("message/imdn+xml")) {
                            // The IMDN document is parsed from the CPIM body. The sender URI is
                            // turned back into a pj_str_t because BuddyManager.toContactId takes
                            // one.
                            InputSource deliveryIs = new InputSource(new StringReader(cpimMessage.getBody()));
                            ImdnXml imdn = new ImdnParser(deliveryIs).parse();

                            log("onPager", "imdn msgId/status: " + imdn.getMessageId() + "/" + imdn.getStatus());
                            pj_str_t fromPjStr = pjsua.pj_str_copy(f1);

                            // contact deliver or read the message
                            String contactId = BuddyManager.toContactId(fromPjStr);


                            // A "delivered" status goes to onItemReceived and "displayed" to
                            // onItemDelivered; other statuses are ignored.
                            if (imdn.getStatus().equalsIgnoreCase("delivered")) {
                                ImManager.onItemReceived(contactId, imdn.getMessageId());
                            } else if (imdn.getStatus().equalsIgnoreCase("displayed")) {
                                ImManager.onItemDelivered(contactId, imdn.getMessageId());
                            }

                        }
                    } catch (Exception e)
                    {
                        // Any exception from CPIM or IMDN parsing or dispatch is printed and the
                        // message dropped.
                        e.printStackTrace();
                    }
                }
            } else {
                log("onPager", "mimeType null");
            }
        }
    }

    /**
     * The recipient URI's scheme chooses the route; for example, "sms:555@host" splits on ":" to
     * "sms". Only sms and sip are handled, compared case-insensitively, and other schemes do
     * nothing.
     */
    public static void onPagerResponse(int acc_id, pj_str_t to, pj_str_t body, int code, pjsip_status_code status_code
            , pj_str_t reason, pjsip_rx_data res, int status) {
        Utils.pjStrToUtf8String(body);
        String Userprotocal = Utils.pjStrToString(to);
        String[] arrSplit = Userprotocal.split(":");
        String protocol = arrSplit[0];

        int statusCode = status_code.a();
        String from = BuddyManager.toContactId(to);

        // For sms, a 200 only reads the X-Message-ID header. Any other status plays the ringtone
        // and reports a failure whose text is the reason phrase, or the localized string for the
        // code when the reason is blank.
        if (protocol.equalsIgnoreCase("sms")) {
            String message = Utils.pjStrToString(reason);
            switch (statusCode) {
                case 200:
                    pj_str_t headerPjStr_2 = pjsua.pj_str_copy("X-Message-ID");
                    pjsip_generic_string_hdr pidHeaderGeneric = pjsua.pjsip_msg_find_hdr_by_name(res.b().b(), headerPjStr_2, null);

                    if (pidHeaderGeneric != null) {
                        Utils.pjStrToUtf8String(pidHeaderGeneric.b());
                    }
                    break;

                default:
                    CallAudioManager.playRingtone();
                    String errorMessage = CallErrorMessages.getErrorMessage(message, statusCode);
                    SmsManager.onSendFailed(errorMessage);


                    break;
            }

        } else if (protocol.equalsIgnoreCase("sip")) {

            // Both the code argument and the code read from status_code are passed on.
            ImManager.onSendStatusChanged(from, code, statusCode);
        }
    }


    /**
     * Each entry updates its missed call; then the badge count grows by the list size and the
     * badge broadcast is sent. An empty list still sends the broadcast and adds 0. The raw list is
     * cast to CallLogEntry elements, so a list of another type fails during iteration.
     */
    public static void addCallLogs(List entries) {
        for (CallLogEntry logEntry : (List<CallLogEntry>) entries) {
            CallHistoryManager.updateMissedCallFromXml(logEntry);
        }

        // update missed call badge count
        CallHistoryManager.missedCallCount += entries.size();
        {
            Intent intent = new Intent(SipMessageReceiver.SHOW_BADGE_ACTION);
            intent.putExtra("badgeType", "call_log");
            AppConfig.context.sendBroadcast(intent);
        }
    }
    private static void log(String method, String message) {
    }
}
