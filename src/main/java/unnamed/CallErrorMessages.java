/*
 * Turns SIP call and registration failures into CallErrorInfo objects, choosing each message
 * through getErrorMessage. A non-blank text from the remote side wins; otherwise a localized
 * string is looked up by code in errorStrings, with a default string for codes that have no entry.
 * loadErrorStrings must run before any lookup, because errorStrings stays null until then. For
 * calls, buildCallErrorInfo reads the reason text and the Error-Info header from the received
 * message that ended the call. broadcastCallErrorMessage stores that result on the SipCall, and
 * getCurrentCallInfo reads it back once the held call is idle.
 */
package unnamed;

import android.content.Context;

import java.util.Hashtable;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_event;
import org.pjsip.pjsua.pjsip_event_body;
import org.pjsip.pjsua.pjsip_event_id_e;
import org.pjsip.pjsua.pjsip_generic_string_hdr;
import org.pjsip.pjsua.pjsip_inv_state;
import org.pjsip.pjsua.pjsip_msg;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_acc_info;
import org.pjsip.pjsua.pjsua_reg_info;

public class CallErrorMessages
{
    private static final String TAG = AppConfig.appName;

    public static Hashtable errorStrings;
    public static void loadErrorStrings()
    {
        log("loadErrorStrings", "entered");
        // A fresh table is built on each call, so calling this again replaces every entry.
        errorStrings = new Hashtable();

        // The keys are boxed Integers, and the int passed to getErrorMessage autoboxes to an equal
        // key. The longer keys such as 4035 are only found when a caller passes exactly that
        // number.
        errorStrings.put(400, AppConfig.resources.getString(StringIds.error400));
        errorStrings.put(403, AppConfig.resources.getString(StringIds.error403));
        errorStrings.put(4035, AppConfig.resources.getString(StringIds.error4035));
        errorStrings.put(4037, AppConfig.resources.getString(StringIds.error4037));
        errorStrings.put(404, AppConfig.resources.getString(StringIds.error404));
        errorStrings.put(406, AppConfig.resources.getString(StringIds.error406));
        errorStrings.put(4032, AppConfig.resources.getString(StringIds.error4032));
        errorStrings.put(4031, AppConfig.resources.getString(StringIds.error4031));
        errorStrings.put(408, AppConfig.resources.getString(StringIds.error408));
        errorStrings.put(410, AppConfig.resources.getString(StringIds.error410));
        errorStrings.put(484, AppConfig.resources.getString(StringIds.error484));
        errorStrings.put(488, AppConfig.resources.getString(StringIds.error488));
        errorStrings.put(500, AppConfig.resources.getString(StringIds.error500));
        errorStrings.put(503, AppConfig.resources.getString(StringIds.error503));
    }

    /**
     * The remote text is kept unless it is null or whitespace only. For example, (null, 404) gives
     * the error404 string, ("  ", 499) gives errorDefault because 499 has no entry, and ("Busy
     * Here", 486) returns "Busy Here" unchanged.
     */
    public static String getErrorMessage(String remoteErrorMessage, int statusCode)
    {
        String message = remoteErrorMessage;
        if (message == null || message.trim().equals(""))
        {
            if( errorStrings.containsKey(statusCode) )
            {
                message = (String) errorStrings.get(statusCode);
            }
            else
            {
                message = AppConfig.resources.getString(StringIds.errorDefault);
            }
        }
        return message;
    }

    /**
     * Stores the built error info on the call. The fallback path uses only the call's last status
     * code and leaves the call untouched when that code is 0.
     */
    public static void broadcastCallErrorMessage(SipCall call, pjsip_event event)
    {
        log("broadcastCallErrorMessage", "entered");
        CallErrorInfo callErrorInfo = buildCallErrorInfo(call, event);
        if ( callErrorInfo != null )
        {
            call.setCallUi(callErrorInfo);
        }
        else
        {
            // fallback on current info from call object
            CallErrorInfo fallbackCallErrormessage = new CallErrorInfo();

            int statusCode = call.getLastStatusCode();
            if( statusCode != 0 )
            {
                // Passing "" forces the table lookup, so this message always comes from the
                // localized strings.
                String message = getErrorMessage("", statusCode);
                fallbackCallErrormessage.setCode(statusCode);
                fallbackCallErrormessage.setMessage(message);
                fallbackCallErrormessage.setDetail("");
                call.setCallUi(fallbackCallErrormessage);
            }
        }
    }

    /**
     * Prefers the call manager's context and falls back to the application-wide context when it is
     * null.
     */
    public static Context getCallContext()
    {
        Context context = CallManager.appContext;
        if( context == null )
        {
            log("displayCallError", "callStartContext is null, using appContext instead");
            context = AppConfig.context;
        }
        return context;
    }

    /**
     * Retrieve the error info of the held call.
     * Returns null unless that call is idle.
     */
    public static CallErrorInfo getCurrentCallInfo()
    {
        CallErrorInfo callErrorMessage = null;
        SipCall call = CallManager.heldCall;
        if( call != null )
        {
            log("displayCallError", "entered. call state: " + call.getState());
        }

        if (call == null || call.getState() != CallState.IDLE)
        {
            return callErrorMessage;
        }

        return call.getCallUi();
    }

    public static String getCurrentCallErrorMessage()
    {
        CallErrorInfo callErrorInfo = getCurrentCallInfo();
        return callErrorInfo != null ? callErrorInfo.toString() : null;
    }

    /**
     * Header and message are read only when the invite state is DISCONNECTED, an event is given
     * and its id is PJSIP_EVENT_RX_MSG. Otherwise both stay null, and the message falls back to
     * the table lookup for the call's last status code. The shown code always returns a new
     * object.
     */
    public static CallErrorInfo buildCallErrorInfo(SipCall call, pjsip_event event)
    {
        String header = null;
        String message = null;

        if (call.getInviteState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)
        {
            if( event != null )
            {
                pjsip_event_body eventBody = event.b();
                // Any exception in the accessor chain is printed and swallowed, and whichever of
                // header or message was not yet set stays null.
                try {
                    if (eventBody.c().b() == pjsip_event_id_e.PJSIP_EVENT_RX_MSG) {
                        if( eventBody.b().b() != null && eventBody.b().b().b().b() != null) {
                            header = extractErrorInfoHeader(eventBody.b().b().b().b());
                            pj_str_t pjText = eventBody.b().b().b().b().c().b().b();
                            if (pjText != null) {
                                message = Utils.pjStrToUtf8String(pjText);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        CallErrorInfo errorInfo = new CallErrorInfo();

        // Detail can be null here when no message was read, whereas extractErrorInfoHeader itself
        // returns "" for a missing header.
        errorInfo.setDetail(header);
        errorInfo.setMessage(getErrorMessage(message, call.getLastStatusCode()));
        errorInfo.setCode(call.getLastStatusCode());

        return errorInfo;
    }

    /**
     * Extract registration error message
     * @param registrationInfo the account info
     * @param lookupInfo the registration info; null gives null
     */
    public static CallErrorInfo buildRegistrationErrorInfo( pjsua_acc_info registrationInfo, pjsua_reg_info lookupInfo )
    {
        CallErrorInfo  callErrorInfo = null;
        String header = null;
        String message = null;
        int accountIndex = 0;
        // This value serves both as the lookup key passed to getErrorMessage and as the stored
        // code.
        accountIndex = registrationInfo.d().a();

        if(lookupInfo != null)
        {

            // Header and reason text are read in separate try blocks, so a failure reading one
            // still lets the other be used.
            try {
                header = extractErrorInfoHeader(lookupInfo.b().c().b().b());
            }
            catch(Exception e){
                e.printStackTrace();
            }

            try {
                message = Utils.pjStrToUtf8String(lookupInfo.b().b());
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // Both branches call getErrorMessage. With null, "" is passed, so the table entry for
            // that value or the default string supplies the text.
            if (message == null)
            {
                message = getErrorMessage("", accountIndex);
            }

            else
            {
                message = getErrorMessage(message, accountIndex);
            }

            callErrorInfo = new CallErrorInfo();
            callErrorInfo.setCode(accountIndex);
            callErrorInfo.setDetail(header);
            callErrorInfo.setMessage(message);
        }

        return callErrorInfo;
    }

    /**
     * Finds the first header named Error-Info and returns its value with every angle bracket
     * removed, so "<sip:ann@host>" becomes "sip:ann@host". A null message, a missing header or a
     * null value all give "", never null.
     */
    private static String extractErrorInfoHeader(pjsip_msg msg)
    {
        String headerValue = "";
        if (msg == null) { return headerValue; }
        pj_str_t errorInfoPjStr = pjsua.pj_str_copy("Error-Info");
        pjsip_generic_string_hdr hdr = pjsua.pjsip_msg_find_hdr_by_name(msg, errorInfoPjStr, null);
        if (hdr != null)
        {
            pj_str_t headerPjStr = hdr.b();
            if (headerPjStr != null) {
                headerValue = Utils.pjStrToUtf8String(headerPjStr);
            }
        }
        if (headerValue == null) { headerValue = ""; }
        // replaceAll takes a regex, but "<" and ">" are not special there, so they match
        // literally.
        headerValue = headerValue.replaceAll("<", "").replaceAll(">", "");
        return headerValue;
    }

    private static void log(String method, String message) {
    }
}
