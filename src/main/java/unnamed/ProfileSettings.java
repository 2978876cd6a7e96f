package unnamed;

import org.pjsip.pjsua.pjcommon_user_profile;

/**
 * Plain holder for one account's settings. It is filled either through its setters or, once, from
 * a native user profile.
 */
public class ProfileSettings {

    private String realm;
    private String userAgent;
    private String codecList;
    private String sipDomain;
    private String authUsername;
    private String accountId;
    private String proxyHost;
    private String outboundProxy;
    private String authPassword;
    private String realmName;
    private String registrarUri;
    private String email;
    private String displayName;
    private String enabledFlag;
    private String turnServer;
    private String stunServer;
    private String dnsServer;
    private String voicemailUri;
    private int maxCalls;
    private int rtpPortStart;
    private int rtpPortEnd;
    private int mediaQuality;
    private int transportType;
    private String transport;
    private int sessionTimeout;
    private int keepAliveInterval;
    private boolean tlsEnabled;
    private boolean verifyServer;


    public ProfileSettings() {
    }


    /**
     * Copies selected fields from the native profile. Fields not read here, such as accountId,
     * sipDomain, authUsername and all int fields, keep their Java defaults: null, 0 or false.
     */
    public ProfileSettings(pjcommon_user_profile profile) {
        // Only a native value of exactly 1 becomes "true". Every other value, 2 included, becomes
        // "false".
        this.enabledFlag = profile.l() == 1 ? "true" : "false";
        proxyHost = Utils.pjStrToString(profile.n());
        // registrarUri, authPassword, outboundProxy and realmName go through the UTF-8 conversion;
        // the other strings use the plain one.
        registrarUri = Utils.pjStrToUtf8String(profile.j());
        realm = Utils.pjStrToString(profile.f());
        authPassword = Utils.pjStrToUtf8String(profile.d());
        outboundProxy = Utils.pjStrToUtf8String(profile.k());
        turnServer = Utils.pjStrToString(profile.g());
        stunServer = Utils.pjStrToString(profile.h());
        dnsServer = Utils.pjStrToString(profile.m());
        mediaQuality = profile.i();
        realmName = Utils.pjStrToUtf8String(profile.e());
        voicemailUri = Utils.pjStrToString(profile.c());
        userAgent = Utils.pjStrToString(profile.b());
        // As with the enabled flag, only the exact value 1 counts as true here and on the next
        // line.
        tlsEnabled = profile.o() == 1;
        verifyServer = profile.p() == 1;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * The account's own SIP address, "sip:" + account id + "@" + SIP domain; null while the
     * account id is unknown.
     */
    public String getSipUri() {
        if (accountId == null) {
            return null;
        }
        return sipDomain == null ? "sip:" + accountId : "sip:" + accountId + "@" + sipDomain;
    }

    public String getSipDomain() {
        return sipDomain;
    }

    public String getRegistrarUri() {
        return registrarUri;
    }

    public void setRegistrarUri(String registrarUri) {
        this.registrarUri = registrarUri;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    public String getRealmName() {
        return realmName;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The name the profile shows for its user. */
    public String getName() {
        return displayName;
    }

    /** The user's account name, or the shown name when the profile has none. */
    public String getUsername() {
        return (authUsername != null && authUsername.length() > 0) ? authUsername : displayName;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public String getEmail() {
        return this.email;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setOutboundProxy(String outboundProxy) {
        this.outboundProxy = outboundProxy;
    }

    public String getAuthUsername() {
        return authUsername;
    }

    public String getOutboundProxy() {
        return outboundProxy;
    }

    public String getStunServer() {
        return stunServer;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public String getTurnServer() {
        return turnServer;
    }

    public void setTurnServer(String turnServer) {
        this.turnServer = turnServer;
    }

    public String getCodecList() {
        return codecList;
    }

    public void setCodecList(String codecList) {
        this.codecList = codecList;
    }

    public String getDnsServer() {
        return dnsServer;
    }

    public String getTransport() {
        return transport;
    }

    public int getTransportType() {
        return transportType;
    }

    public int getMaxCalls() {
        return maxCalls;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public int getRtpPortStart() {
        return rtpPortStart;
    }

    public int getRtpPortEnd() {
        return rtpPortEnd;
    }

    public String getEnabledFlag() {
        return enabledFlag;
    }

    public String getVoicemailUri() {
        return voicemailUri;
    }

    public void setVoicemailUri(String voicemailUri) {
        this.voicemailUri = voicemailUri;
    }

    public boolean isTlsEnabled() {
        return tlsEnabled;
    }

    public void setTlsEnabled(boolean tlsEnabled) {
        this.tlsEnabled = tlsEnabled;
    }

    public boolean isVerifyServer() {
        return verifyServer;
    }

    public void setVerifyServer(boolean verifyServer) {
        this.verifyServer = verifyServer;
    }

    /**
     * enabledFlag has no setter, so a profile built with the no-argument constructor keeps a null
     * flag and always reports disabled.
     */
    public boolean isEnabled() {
        return enabledFlag != null && "true".equalsIgnoreCase(enabledFlag);
    }


    private String country;
    private String city;
    private String signature;

    /** The mood line; the profile server keeps it in the TURN server field. */
    public String getMoodMessage() {
        return turnServer;
    }

    public void setMoodMessage(String moodMessage) {
        this.turnServer = moodMessage;
    }

    /** First name; kept in the auth password field (see BuddyManager's name/surname). */
    public String getFirstName() {
        return authPassword;
    }

    /** Last name; kept in the realm name field. */
    public String getLastName() {
        return realmName;
    }

    /** Message sound, kept in the realm field as "true"/"false"; on unless set to "false". */
    public boolean isSoundEnabled() {
        return !"false".equalsIgnoreCase(realm);
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.realm = soundEnabled ? "true" : "false";
    }

    /** Vibrate, "true" or "false"; kept in the enabled flag. */
    public void setVibrate(String vibrate) {
        this.enabledFlag = vibrate;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getSignature() {
        return signature;
    }

    /** The name shown for a blocked contact: its voicemail URI field. */
    public String getDisplayText() {
        return voicemailUri;
    }

    /*
     * The same fields under the names of the profile copy saved on the phone (ContactInfo).
     */

    /** The user's SIP URI: the user agent field. */
    public String getUri() {
        return userAgent;
    }

    /** The phone number: the voicemail URI field. */
    public String getTelUri() {
        return voicemailUri;
    }

    /** The full name: the outbound proxy field. */
    public String getNotes() {
        return outboundProxy;
    }

    /** Findable by search: the enabled flag. */
    public boolean isSearchAllowed() {
        return isEnabled();
    }

    /** Hidden (shown offline): the verify-server flag. */
    public boolean isHiddenMode() {
        return verifyServer;
    }

    /** Last-seen time shown: the TLS flag. */
    public boolean isLastSeenEnabled() {
        return tlsEnabled;
    }

    /*
     * A buddy's profile under the names of the buddy screens (same fields as above).
     */
    private String gender;
    private String age;

    /** The nickname: the registrar URI field. */
    public String getNickname() {
        return registrarUri;
    }

    /** The status message: the mood line. */
    public String getStatusMessage() {
        return getMoodMessage();
    }

    public String getMood() {
        return getMoodMessage();
    }

    /** The title shown under a contact's name: the mood line. */
    public String getTitle() {
        return getMoodMessage();
    }

    /** The SIP address: the user agent field. */
    public String getAddress() {
        return userAgent;
    }

    public String getUserId() {
        return userAgent;
    }

    /** The full name: the outbound proxy field. */
    public String getDetails() {
        return outboundProxy;
    }

    /** City and country, as far as known. */
    public String getLocation() {
        StringBuilder b = new StringBuilder();
        if (city != null && city.length() > 0) b.append(city);
        if (country != null && country.length() > 0) b.append(b.length() > 0 ? ", " : "").append(country);
        return b.toString();
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    /** Asks the server for the owner's profile again; the answer arrives as a profile broadcast. */
    public void refresh() {
        if (userAgent != null && userAgent.length() > 0) {
            BuddyManager.subscribePresence(userAgent);
        }
    }
}
