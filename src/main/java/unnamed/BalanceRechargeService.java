/*
 * Talks to the profile manager's UserProfilePropertyServlet over HTTP GET, both to list recharge
 * options and to perform a recharge. Each public entry point starts a task whose runTask calls
 * fetchRechargeOptions or recharge. Those build a URL-encoded query holding a user element, the
 * account URI and a fresh transaction id, send it through sendRequest, and parse the XML reply
 * into a result object. sendRequest returns null for a non-200 reply or a read error. The parsers
 * return null when the reply lacks a recharge element or a numeric error_code. Transaction ids
 * come from a counter persisted in the default shared preferences.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BalanceRechargeService
{
    // Request template and sample responses
    private static String rechargeRequestTemplate;
    private static String rechargeOptionsResponse;
    private static String rechargeErrorResponse;
    
    static {
        BalanceRechargeService.rechargeRequestTemplate = "content=<user act=\"RECHARGE\" uri=\"{uri1}\"/> &uri={uri2}&transactionId={trans_id}";
        BalanceRechargeService.rechargeOptionsResponse = "<recharge><item action=\"RECHARGE_VREMPLATEJ_1\" price_info=\"Service price 0,203 somon\" title=\" \u0412\u0440\u0435\u043c\u0435\u043d\u043d\u044b\u0439 \u043f\u043b\u0430\u0442\u0435\u0436 1 \u0441\u043e\u043c\u043e\u043d\u0438\"/><item action=\"RECHARGE_VREMPLATEJ_5\" price_info=\"Service price 0,611 somon\" title=\" \u0412\u0440\u0435\u043c\u0435\u043d\u043d\u044b\u0439 \u043f\u043b\u0430\u0442\u0435\u0436 5 \u0441\u043e\u043c\u043e\u043d\u0438\"/><item action=\"RECHARGE_VREMPLATEJ_8\" price_info=\"Service price 0,611 somon\" title=\"\u0412\u0440\u0435\u043c\u0435\u043d\u043d\u044b\u0439 \u043f\u043b\u0430\u0442\u0435\u0436 8 \u0441\u043e\u043c\u043e\u043d\u0438\" /><error_message>List of available recharge options</error_message><error_code>0</error_code></recharge>";
        BalanceRechargeService.rechargeErrorResponse = "<recharge><error_message>Something something error</error_message><error_code>10</error_code></recharge>";
    }
    
    /**
     * The account URI is the registered account, then '@', then the default contact domain. The
     * query carries the option's action, that URI and the next transaction id, so each call uses
     * up one id even when the request fails. Any exception from sending or parsing is printed and
     * gives null.
     */
    static RechargeResult recharge(final RechargeOption rechargeOption) {
        final String serviceUrl = getServiceUrl();
        final String string = AccountManager.registeredAccount + "@" + AppConfig.defaultContactDomain;
        RechargeResult parseRechargeResponse = null;
        // Only <, space, double quote and > are percent-encoded, so "<user act=" becomes
        // "%3Cuser%20act=". The & and @ characters stay as they are, so & still separates the uri
        // and transactionId parameters.
        final String replaceAll = serviceUrl + "?" + ("content=<user act=" + Utils.quote(rechargeOption.getAction()) + " uri=" + Utils.quote(string) + "/>&uri=" + string + "&transactionId=" + nextTransactionId()).replaceAll("<", "%3C").replaceAll(" ", "%20").replaceAll("\"", "%22").replaceAll(">", "%3E");
        try {
            parseRechargeResponse = parseRechargeResponse(sendRequest(replaceAll));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return parseRechargeResponse;
    }
    
    /**
     * Returns null unless the text parses as XML, holds at least one recharge element and has an
     * error_code that parses as an int. Otherwise it returns a RechargeResult filled with that
     * code and the error_message text.
     */
    private static RechargeResult parseRechargeResponse(final String s) {
        final Document xml = XmlFormatter.parseXml(s);
        RechargeResult rechargeResult = null;
        if (xml != null) {
            final NodeList elementsByTagName = xml.getElementsByTagName("recharge");
            rechargeResult = null;
            if (elementsByTagName != null) {
                final boolean b = elementsByTagName.getLength() > 0;
                boolean b2 = false;
                if (b) {
                    final String elementText = XmlFormatter.getElementText(xml, "error_code");
                    b2 = false;
                    int int1 = -1;
                    if (elementText != null) {
                        try {
                            // For example, <error_code>10</error_code> gives code 10. A
                            // non-numeric value such as "x" leaves b2 false, and the method
                            // returns null.
                            int1 = Integer.parseInt(elementText);
                            b2 = true;
                        }
                        catch (Exception ex) {
                            b2 = false;
                        }
                    }
                    rechargeResult = null;
                    if (b2) {
                        final RechargeResult rechargeResult2 = new RechargeResult();
                        rechargeResult2.code = int1;
                        rechargeResult2.message = XmlFormatter.getElementText(xml, "error_message");
                        return rechargeResult2;
                    }
                }
            }
        }
        return rechargeResult;
    }
    
    /**
     * Gives the callback to a RechargeItemTask for the chosen option and starts it. The task is
     * returned so the caller can keep a reference to it.
     */
    public static RechargeTaskBase startRecharge(final RechargeOption rechargeOption, final ResultCallback resultCallback) {
        final RechargeTaskBase rechargeItemTask = new RechargeItemTask(rechargeOption);
        rechargeItemTask.setCallback(resultCallback);
        rechargeItemTask.start();
        return rechargeItemTask;
    }
    
    static String getServiceUrl() {
        return AppConfig.httpProfileManager + "UserProfilePropertyServlet";
    }
    
    /**
     * Sends a GET to the already encoded URL, with the account URI in an if-match header and the
     * upper-cased Language setting in Accept-Language. Any status other than 200 is logged and
     * gives null. An IOException from opening the connection or reading the status code is passed
     * on to the caller.
     */
    private static String sendRequest(final String s) throws IOException {
        final HttpURLConnection openGetConnectionWithLog = HttpHelper.openGetConnectionWithLog(s);
        openGetConnectionWithLog.setRequestProperty("if-match", RegistrationManager.accountUri);
        openGetConnectionWithLog.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        openGetConnectionWithLog.setRequestProperty("Connection", "Keep-Alive");
        openGetConnectionWithLog.setRequestProperty("Accept-Language", SettingsManager.getStringUpper("Language"));
        openGetConnectionWithLog.setDoInput(true);
        final int responseCode = openGetConnectionWithLog.getResponseCode();
        if (responseCode != 200) {
            LogFactory.log("Request not successfult, resp code: " + responseCode);
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = openGetConnectionWithLog.getInputStream();
            inputStream = new StopAtEofInputStream(inputStream);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] b = new byte[1024];
            // The body is read in chunks of up to 1024 bytes until read returns -1, and all bytes
            // are collected before decoding.
            while (true) {
                final int read = inputStream.read(b);
                if (read <= -1) {
                    break;
                }
                byteArrayOutputStream.write(b, 0, read);
            }
            byteArrayOutputStream.flush();
            // Decodes with the platform default charset, which is UTF-8 on Android, whatever
            // charset the response itself declares.
            final String s2 = new String(byteArrayOutputStream.toByteArray());
            LogFactory.log("Response: " + s2);
            return s2;
        }
        catch (Exception ex) {
            // A read error is printed and gives null; the finally block still closes the stream.
            ex.printStackTrace();
            return null;
        }
        finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }
    
    /**
     * Sends the same kind of query as recharge, but with the fixed action RECHARGE, to ask the
     * servlet for the list of options. An IOException is printed and gives null.
     */
    static RechargeOptionsResult fetchRechargeOptions() {
        final String serviceUrl = getServiceUrl();
        final String string = AccountManager.registeredAccount + "@" + AppConfig.defaultContactDomain;
        RechargeOptionsResult parseOptionsResponse = null;
        final String replaceAll = serviceUrl + "?" + ("content=<user act=\"RECHARGE\" uri=" + Utils.quote(string) + "/>&uri=" + string + "&transactionId=" + nextTransactionId()).replaceAll("<", "%3C").replaceAll(" ", "%20").replaceAll("\"", "%22").replaceAll(">", "%3E");
        try {
            parseOptionsResponse = parseOptionsResponse(sendRequest(replaceAll));
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return parseOptionsResponse;
    }
    
    /**
     * Returns null when the XML is missing, lacks a recharge element, or has no integer
     * error_code. Otherwise it sets code and message and adds one RechargeOption per item element,
     * in document order. For a reply shaped like rechargeOptionsResponse, with three item elements
     * and error_code 0, this gives code 0 and three options.
     */
    private static RechargeOptionsResult parseOptionsResponse(final String s) {
        final Document xml = XmlFormatter.parseXml(s);
        if (xml == null) {
            return null;
        }
        final NodeList elementsByTagName = xml.getElementsByTagName("recharge");
        if (elementsByTagName == null || elementsByTagName.getLength() <= 0) {
            return null;
        }
        final String elementText = XmlFormatter.getElementText(xml, "error_code");
        int int1 = -1;
        boolean b2 = false;
        if (elementText != null) {
            try {
                int1 = Integer.parseInt(elementText);
                b2 = true;
            }
            catch (Exception ex) {
                int1 = -1;
            }
        }
        if (!b2) {
            return null;
        }
        final RechargeOptionsResult rechargeOptionsResult = new RechargeOptionsResult();
        rechargeOptionsResult.code = int1;
        rechargeOptionsResult.message = XmlFormatter.getElementText(xml, "error_message");
        final NodeList elementsByTagName2 = xml.getElementsByTagName("item");
        // A reply with no item elements still returns the result, with code and message and an
        // empty options list.
        if (elementsByTagName2 == null || elementsByTagName2.getLength() == 0) {
            return rechargeOptionsResult;
        }
        for (int i = 0; i < elementsByTagName2.getLength(); ++i) {
            final Node item = elementsByTagName2.item(i);
            // Only Element nodes are parsed, and the instanceof check also excludes null.
            if (item != null && item instanceof Element) {
                rechargeOptionsResult.options.add(parseOption((Element)item));
            }
        }
        return rechargeOptionsResult;
    }
    
    /**
     * Copies the action, price_info and title attributes of one item element into a new
     * RechargeOption.
     */
    private static RechargeOption parseOption(final Element element) {
        final RechargeOption rechargeOption = new RechargeOption();
        rechargeOption.action = element.getAttribute("action");
        rechargeOption.priceInfo = element.getAttribute("price_info");
        rechargeOption.title = element.getAttribute("title");
        return rechargeOption;
    }
    
    /**
     * Follows the same pattern as startRecharge, but with a RechargeInfoTask that fetches the
     * option list.
     */
    public static RechargeTaskBase startRechargeOptionsTask(final ResultCallback resultCallback) {
        final RechargeTaskBase rechargeInfoTask = new RechargeInfoTask();
        rechargeInfoTask.setCallback(resultCallback);
        rechargeInfoTask.start();
        return rechargeInfoTask;
    }
    
    /**
     * Reads the stored counter, adds one, writes it back with a synchronous commit and returns the
     * new value. For example, a stored 41 returns 42 and leaves 42 stored. With no default stored,
     * the first id is 1.
     */
    private static int nextTransactionId() {
        int int1 = 0;
        // Without AppConfig.context nothing is read or saved, and every call returns 0.
        if (AppConfig.context != null) {
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.context);
            int1 = defaultSharedPreferences.getInt("tj.tcell.chigap.BALANCE_RECHARGE_TRANSACTION_ID", 0);
            final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            ++int1;
            edit.putInt("tj.tcell.chigap.BALANCE_RECHARGE_TRANSACTION_ID", int1);
            edit.commit();
        }
        return int1;
    }
}
