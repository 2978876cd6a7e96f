/*
 * Loads the native media and SIP libraries on first use of the class and drives the pjsua stack
 * through its whole lifecycle as static calls. initStack tears down any running stack and then
 * rebuilds it in a fixed order: create, init with logging and media settings, common options,
 * start, tunnel, audio and video codec priorities, RCS and accounts. Shared static state ties the
 * steps together: the started flag gates destroyStack, commonConfig is released during teardown,
 * and the callback objects stay referenced here while native code holds them. Separate public
 * methods cover presence, account configs and the RCS listener, reading settings from AppConfig,
 * AccountManager and NetworkStateManager.
 */
package unnamed;

import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pjsip.pjsua.pj_qos_type;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjcommon_config;
import org.pjsip.pjsua.pjcommon_options_config;
import org.pjsip.pjsua.pjcommon_presence_config;
import org.pjsip.pjsua.pjmedia_codec_priority;
import org.pjsip.pjsua.pjmedia_endpt_flag;
import org.pjsip.pjsua.pjmedia_srtp_use;
import org.pjsip.pjsua.pjmedia_vid_codec_param;
import org.pjsip.pjsua.pjrcs_config;
import org.pjsip.pjsua.pjrcs_messaging_config;
import org.pjsip.pjsua.pjsip_cred_data_type;
import org.pjsip.pjsua.pjsip_cred_info;
import org.pjsip.pjsua.pjsip_transport_type_e;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_acc_config;
import org.pjsip.pjsua.pjsua_codec_info;
import org.pjsip.pjsua.pjsua_config;
import org.pjsip.pjsua.pjsua_destroy_flag;
import org.pjsip.pjsua.pjsua_logging_config;
import org.pjsip.pjsua.pjsua_media_config;
import org.pjsip.pjsua.pjsua_transport_config;
import org.pjsip.pjsua.pjsua_tunnel_config;

/**
 * Holds only static members, so every method works on one shared stack and its static fields.
 */
public class StackManager {

    /**
     * Log tag
     */
    private static final String logTag = AppConfig.appName, TAG = "@load";

    /**
     * static calls from pjsua to app
     */
    private static SipCallback stackCallback;
    /**
     * Created by startPresence; the static reference keeps the Java object reachable after
     * swigReleaseOwnership hands its native side to pjsua.
     */
    private static BuddyPresenceCallback presenceCallback;
    /**
     * Created by initRcs; setRcsListener does nothing until it exists, and clearRcsListener resets
     * its listener to null during teardown.
     */
    private static RcsGroupChatCallback rcsCallback;


    /**
     * set as started after the stack is started
     */
    public static AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Built in configureCommon and kept so destroyStack can call a() on it; stays null until
     * configureCommon runs, which destroyStack checks.
     */
    private static pjcommon_config commonConfig;

    static {
        // Runs once when the class is first used, loading opus, yuv, openh264 and vpx in that
        // order before pjsua.
        AppLog.w(TAG, "load sip stack lib entered");
        logInfo("loadSipStackLibrary", "entered");
        try {
            System.loadLibrary("opus");
            AppLog.w(TAG, "loaded opus");
            System.loadLibrary("yuv");
            AppLog.w(TAG, "loaded yuv");
            System.loadLibrary("openh264");
            AppLog.w(TAG, "loaded openh264");
            System.loadLibrary("vpx");
            AppLog.w(TAG, "loaded vpx");
            // webrtc is loaded only below API level 18, and its failure is caught locally so the
            // pjsua load still runs.
            if (Build.VERSION.SDK_INT < 18) {
                try {
                    System.loadLibrary("webrtc");
                    AppLog.w(TAG, "loaded webrtc");
                } catch (Throwable t) {
                    AppLog.w(TAG, "failed webrtc");
                    t.printStackTrace();
                }
            }
            // A pjsua load failure is caught and only logged, so class initialisation still
            // completes and the failure shows up later as an UnsatisfiedLinkError at the first
            // native call.
            try {
                System.loadLibrary("pjsua");
                AppLog.w(TAG, "loaded pjsua");
            } catch (Throwable t) {
                AppLog.w(TAG, "failed pjsua");
                t.printStackTrace();
            }
        } catch (Exception e) {
            // Failures from the four codec loads land in one of these two catches;
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own branch, and
            // every library after the failing one is skipped.
            logException(logTag, "Sip stack library could not be loaded!", e);
        } catch (UnsatisfiedLinkError e) {
            logException(logTag, "Sip stack library could not be loaded!", e);
        }
    }

    /**
     * Triggers the static initializer that loads the native libraries
     */
    public static void preloadSipStack() {
        // The body only logs; calling any static method forces the class initialiser above to run,
        // so this loads the native libraries ahead of initStack.
        logInfo("loadSipStackLibrary", "dummy load");
    }

    /**
     * Initialize sip stack
     */
    public static synchronized void initStack() {
        // Synchronized so two rebuilds cannot interleave; destroyStack runs first so a repeated
        // call replaces a running stack instead of creating a second one.
        logInfo("initStack", "entered");
        destroyStack();
        createStack();
        // configureStack calls pjsua.init on the instance made by createStack, so these two must
        // stay in this order.
        configureStack();
        configureCommon();
        // startStack is the only place that sets started to true; the tunnel and codec steps below
        // run after it.
        startStack();
        initializeTunnel();

        // Priorities are applied to the codecs the running endpoint enumerates, audio first and
        // then video.
        setAudioCodecPriorities();
        setVideoCodecPriorities();
        initRcs();
        initAccounts();
    }

    /**
     * Creates the sip stack and registers the stack callback
     */
    private static void createStack() {
        logInfo("createStack", "entered");
        // Any status other than pjsuaConstants.g is treated as failure here and in the other
        // pjsuaConstants.g checks below.
        int status = pjsua.create();
        if (status != pjsuaConstants.g) {
            logError(logTag, "Error in pjsua.create() with error code: " + status);
            // Could not init pjsua
            destroyStack();
        } else {
            logInfo("createStack", "pjsua created successfully");
            // The callback is stored statically and its native ownership released, so neither the
            // Java garbage collector nor SWIG frees it while pjsua can still call into it.
            stackCallback = new SipCallback();
            stackCallback.swigReleaseOwnership();
            pjsua.setCallbackObject(stackCallback);
        }
    }

    /**
     * Configures sip stack for calls etc.
     */
    private static void configureStack() {
        logInfo("configureStack", "entered");

        // Sip stack configuration
        pjsua_config cfg = createStackConfig();

        // logging config
        pjsua_logging_config logCfg = new pjsua_logging_config();
        // Defaults are loaded first so only the fields set below differ; AppConfig.logLevel feeds
        // two separate fields.
        pjsua.logging_config_default(logCfg);
        logCfg.b(AppConfig.logLevel);
        logCfg.a((long) AppConfig.logLevel);
        logCfg.c(0L);
        logCfg.a(pjsuaConstants.h);

        // media config
        pjsua_media_config mediaConfig = new pjsua_media_config();
        pjsua.media_config_default(mediaConfig);
        mediaConfig.c(20L);
        mediaConfig.b(pjsuaConstants.h);
        mediaConfig.a(1);
        mediaConfig.b(1L);
        // isCapable(4) picks 1 and 16000 on capable devices and 5 and 8000 otherwise.
        mediaConfig.c(DeviceUtils.isCapable(4) ? 1 : 5);
        mediaConfig.a(DeviceUtils.isCapable(4) ? 16000L : 8000L);
        mediaConfig.e(200L);
        mediaConfig.d(0L);

        // Initialize pjsua
        int status = pjsua.init(cfg, logCfg, mediaConfig);
        // On init failure destroyStack is called, and it only acts once started is true.
        if (status != pjsuaConstants.g) {
            logError(logTag, "Error in pjsua.init() with error code: " + status);
            // Could not initialize pjsua
            destroyStack();
        } else {
            logInfo("configureStack", "pjsua initialized successfully");

            pjsua_transport_config transportConfig = new pjsua_transport_config();
            pjsua.transport_config_default(transportConfig);
            transportConfig.a(4000L);

            // Configuring QOS type for VOICE
            transportConfig.a(pj_qos_type.PJ_QOS_TYPE_VOICE);

            if (status != pjsuaConstants.g) {
                logError(logTag, "Error in pjsua.init() with error code: " + status);
                destroyStack();
            } else {
                // The FEC event flag on the media endpoint is set to 1 or 0 from
                // AppConfig.fecEnabled.
                pjsua.pjmedia_endpt_set_flag(pjsua.get_pjmedia_endpt(), pjmedia_endpt_flag.PJMEDIA_ENDPT_HAS_FEC_EVENT_FLAG, AppConfig.fecEnabled ? 1 : 0);
            }
        }
    }

    /**
     * Starts sip stack for calling.
     */
    private static void startStack() {
        logInfo("startStack", "entered");
        // Start sip stack
        int status = pjsua.start();
        // started becomes true only on success, which is what later lets destroyStack tear the
        // stack down.
        if (status != pjsuaConstants.g) {
            logError(logTag, "Error in pjsua.start() with error code: " + status);
            // Could not start pjsua
            destroyStack();
        } else {
            logInfo("startStack", "pjsua started successfully");
            started.set(true);
        }
    }

    /**
     * Each config here is passed to pjsua.a, has one field set, then is passed to pjsua.b; the
     * common config object is kept in commonConfig for teardown.
     */
    public static void configureCommon() {
        logInfo("configureCommon", "entered");
        commonConfig = new pjcommon_config();
        pjsua.a(commonConfig);
        if (AppConfig.rtcpVideoMaxPktLossRatio != null) {
            // Float.valueOf throws NumberFormatException for a non-numeric string, e.g. "0.05"
            // parses to 0.05f while "5%" throws and aborts the rest of initStack.
            float max = Float.valueOf(AppConfig.rtcpVideoMaxPktLossRatio);
            commonConfig.a(max);
        }
        pjsua.b(commonConfig);

        // prepare keep alive timer
        final String clientIp = NetworkStateManager.getLocalIpAddress();
        // keepAliveDelayPublic replaces keepAliveDelay only when the local IP equals
        // AppConfig.clientPublicIpAddr ignoring case; an empty or null IP keeps the default delay.
        int keepAlive = AppConfig.keepAliveDelay;
        if (!TextUtils.isEmpty(clientIp) && clientIp.equalsIgnoreCase(AppConfig.clientPublicIpAddr)) {
            keepAlive = AppConfig.keepAliveDelayPublic;
        }
        pjcommon_options_config optionsConfig = new pjcommon_options_config();
        pjsua.a(optionsConfig);
        optionsConfig.a(keepAlive);
        pjsua.b(optionsConfig);
    }

    public static void startPresence() {
        logInfo("startPresence", "entered");
        // Presence configuration
        pjcommon_presence_config presConfig = new pjcommon_presence_config();
        pjsua.a(presConfig);

        Account currentAccount = AccountManager.getCurrentAccount();
        // With no current account the method returns before any callback is registered or config
        // applied.
        if (currentAccount == null)
            return;

        presConfig.d(pjsua.pj_str_copy("sip:" + currentAccount.getUsername() + "@" + AppConfig.defaultDomainPrimary));
        presConfig.c(pjsua.pj_str_copy(RegistrationManager.accountUri));
        presConfig.b(pjsua.pj_str_copy(AppConfig.httpProfileManager));
        presConfig.a(pjsua.pj_str_copy(AppConfig.xcapServerUrl));
        presConfig.a(pjsuaConstants.h);
        // Each call creates a new callback and replaces the static reference to the previous one.
        presenceCallback = new BuddyPresenceCallback();
        presenceCallback.swigReleaseOwnership();
        pjsua.a(presenceCallback);
        presConfig.a(pjsuaConstants.c);
        pjsua.b(presConfig);

        // init sip presence service (publish and subscribe for buddies)
        pjsua.c();
    }

    /**
     * Configures the tunnel
     */
    private static void initializeTunnel() {
        logInfo("initializeTunnel", "entered");
        pjsua_tunnel_config tunnelConfig = new pjsua_tunnel_config();
        pjsua.a(tunnelConfig);
        tunnelConfig.a(pjsuaConstants.b);

        tunnelConfig.a(pjsua.pj_str_copy(AppConfig.rtpTestServerHost));
        // rtpTestServerPort is a comma list of integers, e.g. "3478,3479" gives len 2 and an array
        // starting 3478, 3479 with the remaining eight slots zero; len is passed alongside the
        // array.
        String[] segs = AppConfig.rtpTestServerPort.split(",");
        int len = segs.length;
        int[] keepAliveInSecs = new int[10];
        ArrayList<String> segList = new ArrayList<String>();
        for (int i = 0; i < len; i++) {
            String val = segs[i];
            segList.add(val);
            // Integer.parseInt throws NumberFormatException on a non-numeric or space-padded entry
            // such as " 3479", aborting the tunnel setup and the rest of initStack.
            keepAliveInSecs[i] = Integer.parseInt(val);
        }
        tunnelConfig.a((short) len);
        tunnelConfig.a(keepAliveInSecs);


        // Transport and tunnel types come from AppConfig parse helpers; the SIP and RTP tunnel
        // ports are parsed with Integer.parseInt and throw the same way on bad input.
        tunnelConfig.a(AppConfig.parseTunnelTransport(AppConfig.transportLayer));
        tunnelConfig.a(AppConfig.parseTunnelType(AppConfig.sipHttpTunnelType));
        tunnelConfig.b(pjsua.pj_str_copy(AppConfig.sipHttpTunnelServerHost));
        tunnelConfig.b(Integer.parseInt(AppConfig.sipHttpTunnelServerPort));
        tunnelConfig.b(AppConfig.parseTunnelType(AppConfig.rtpHttpTunnelType));
        tunnelConfig.c(pjsua.pj_str_copy(AppConfig.rtpHttpTunnelServerHost));
        tunnelConfig.c(Integer.parseInt(AppConfig.rtpHttpTunnelServerPort));
        tunnelConfig.d(pjsua.pj_str_copy(AppConfig.clientPublicIpAddr));


        // Every field is set before this single pjsua.b call applies the tunnel config.
        pjsua.b(tunnelConfig);
        logInfo("initializeTunnel", "pjsua tunnel created successfully");
    }

    /**
     * Returns created sip stack configuration
     */
    public static pjsua_config createStackConfig() {
        pjsua_config cfg = new pjsua_config();
        // config_default fills defaults before the overrides below.
        pjsua.config_default(cfg);

        cfg.a(32L);
        cfg.a(pjsuaConstants.a);

        // The user agent is serviceName and clientType, with extraInformation appended only when
        // it is not blank, e.g. "Svc Android" or "Svc Android build7".
        String userAgent = AppConfig.serviceName + " " + AppConfig.clientType;
        String extraInformation = AppConfig.extraInformation;
        if (!extraInformation.trim().equals("")) {
            userAgent += " " + AppConfig.extraInformation;
        }
        cfg.a(pjsua.pj_str_copy(userAgent));
        cfg.b(0);

        // mediaSrtp is compared with the numeric value of each SRTP enum; a value matching none
        // leaves the default from config_default in place.
        if (AppConfig.mediaSrtp == pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED.a())
            cfg.a(pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED);
        else if (AppConfig.mediaSrtp == pjmedia_srtp_use.PJMEDIA_SRTP_OPTIONAL.a())
            cfg.a(pjmedia_srtp_use.PJMEDIA_SRTP_OPTIONAL);
        else if (AppConfig.mediaSrtp == pjmedia_srtp_use.PJMEDIA_SRTP_MANDATORY.a())
            cfg.a(pjmedia_srtp_use.PJMEDIA_SRTP_MANDATORY);

        cfg.a(AppConfig.rel100Supported ? pjsuaConstants.h : pjsuaConstants.i);

        // Transports are created as a side effect here, so every call to createStackConfig
        // attempts transport creation and not only builds a config.
        addTransports();

        cfg.b(AppConfig.subscribeExpireTime);
        return cfg;
    }

    /**
     * Each transport is created only when its configured port parses to a positive number;
     * defaultDomainTertiary serves as the UDP port, matching the UDP proxy address in
     * createAccountConfig. A non-numeric port string throws NumberFormatException.
     */
    private static void addTransports() {
        if (Integer.parseInt(AppConfig.defaultDomainTertiary) > 0) {
            createTransport(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP);
        }
        if (Integer.parseInt(AppConfig.sipPort) > 0) {
            createTransport(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP);
        }
        if (Integer.parseInt(AppConfig.sipTlsPort) > 0) {
            createTransport(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS);
        }
    }

    /**
     * Builds the account configuration for the given account,
     * or returns null when no local IP address is available
     */
    public static pjsua_acc_config createAccountConfig(Account account) {

        logInfo("initializeAccountConfig", "entered");
        pjsua_acc_config accountCfg = new pjsua_acc_config();
        pjsua.acc_config_default(accountCfg);
        accountCfg.c(0);
        // registerExpireTime is parsed with Long.parseLong, so a non-numeric value throws out of
        // this method.
        accountCfg.b(Long.parseLong(AppConfig.registerExpireTime));

        // settings for udp transport
        int transportCount = 0;
        // The transport named by AppConfig.transportLayer goes first; e.g. with all three ports
        // set and transportLayer TCP, UDP is added, TCP is inserted at index 0 and TLS appended,
        // giving TCP, UDP, TLS.
        ArrayList<String> transports = new ArrayList<String>();
        if (Integer.parseInt(AppConfig.defaultDomainTertiary) > 0) {
            transportCount++;
            String address = "sip:" + AppConfig.defaultDomainSecondary + ":" + AppConfig.defaultDomainTertiary + ";transport=UDP";
            if (AppConfig.transportLayer.equalsIgnoreCase("UDP")) {
                transports.add(0, address);
            } else {
                transports.add(address);
            }
        }
        if (Integer.parseInt(AppConfig.sipPort) > 0) {
            transportCount++;
            String address = "sip:" + AppConfig.defaultDomainSecondary + ":" + AppConfig.sipPort + ";transport=TCP";
            if (AppConfig.transportLayer.equalsIgnoreCase("TCP")) {
                transports.add(0, address);
            } else {
                transports.add(address);
            }
        }
        if (Integer.parseInt(AppConfig.sipTlsPort) > 0) {
            transportCount++;
            String address = "sip:" + AppConfig.defaultDomainSecondary + ":" + AppConfig.sipTlsPort + ";transport=TLS";
            if (AppConfig.transportLayer.equalsIgnoreCase("TLS")) {
                transports.add(0, address);
            } else {
                transports.add(address);
            }
        }

        // The count is set before the proxies array is fetched, filled with the first
        // transportCount addresses and written back.
        accountCfg.a((long) transportCount);
        pj_str_t[] proxies = accountCfg.c();
        for (int i = 0; i < transportCount; i++) {
            proxies[i] = pjsua.pj_str_copy(transports.get(i));
        }
        accountCfg.a(proxies);

        // The URL-encoded username is used both in the identity URI and as the digest credential
        // username.
        String username = Utils.urlEncode(account.getUsername());
        String password = account.getPassword();

        accountCfg.a(pjsua.pj_str_copy("<sip:" + username + "@" + AppConfig.defaultDomainPrimary + ">"));
        pjsip_cred_info credientials = accountCfg.d();
        accountCfg.c(1L);
        // One credential is filled in; realm "*" lets pjsip use it for a challenge from any realm.
        credientials.a(pjsua.pj_str_copy("*"));
        credientials.b(pjsua.pj_str_copy("digest"));
        credientials.c(pjsua.pj_str_copy(username));
        credientials.a(pjsip_cred_data_type.PJSIP_CRED_DATA_PLAIN_PASSWD.a());
        credientials.d(pjsua.pj_str_copy(password));

        // Without a local IP address the whole config is discarded and null returned, so callers
        // must handle null.
        final String clientIp = NetworkStateManager.getLocalIpAddress();
        String nat = ";nat=1";
        if (TextUtils.isEmpty(clientIp))
            accountCfg = null;
        else {
            // nat=0 is used when the local IP equals the public IP ignoring case, nat=1 otherwise,
            // e.g. a private local address behind a different public one yields sip:<primary
            // domain>;nat=1.
            if (clientIp.equalsIgnoreCase(AppConfig.clientPublicIpAddr)) {
                nat = ";nat=0";
            }
            accountCfg.b(
                    pjsua.pj_str_copy("sip:" + AppConfig.defaultDomainPrimary + nat));

            if (AppConfig.presenceEnabled) {
                accountCfg.a(pjsuaConstants.h);
                accountCfg.b(pjsuaConstants.h);
            }

            accountCfg.d(1);
            accountCfg.e(1);
        }

        return accountCfg;
    }

    /**
     * Applies only to the current account's id; with no current account nothing is sent to pjsua.
     */
    public static void setAccountTimestampEnabled(boolean enabled) {
        logInfo("setAccCfgTimestampEnabled", "entered");
        Account account = AccountManager.getCurrentAccount();
        if (account != null)
            pjsua.a(account.getAccountId(), enabled ? pjsuaConstants.h : pjsuaConstants.i);
    }

    /**
     * Creates a transport of the given type
     *
     * @return the transport id, or -1 on failure
     */
    private static int createTransport(pjsip_transport_type_e type) {
        pjsua_transport_config transportConfig = new pjsua_transport_config();
        pjsua.transport_config_default(transportConfig);

        // One-element array serves as the out parameter that transport_create fills with the new
        // transport id.
        int[] transportId = new int[1];

        String localPort = AppConfig.localPort;
        logInfo("createTransport", "local port: " + localPort);
        // With dynamic ports off, the configured localPort is replaced by 5060 for UDP and TCP and
        // 5061 for TLS, the standard SIP ports.
        if (!AppConfig.dynamicPortEnabled) {
            switch (type) {
                case PJSIP_TRANSPORT_UDP:
                    localPort = "5060";
                    break;
                case PJSIP_TRANSPORT_TCP:
                    localPort = "5060";
                    break;
                case PJSIP_TRANSPORT_TLS:
                    localPort = "5061";
                    break;
                default:
                    break;
            }
        }
        int status;
        // Three localPort formats are accepted: "*" lets the stack choose, "start-end,trials"
        // tries random ports from the range, anything else is parsed as one fixed port.
        if (localPort.equalsIgnoreCase("*")) // pick one
        {
            // Port 0 leaves the choice of a free port to the stack.
            transportConfig.a(0L);
            status = pjsua.transport_create(type, transportConfig, transportId);
        } else if (localPort.contains("-") && localPort.contains(",")) // pick from range
        {
            // E.g. "10000-20000,5" gives startPort 10000, endPort 20000 and five trials; the range
            // must come before the comma.
            String[] segs = localPort.split(",");
            String seg1 = segs[0];
            int numberOfTrials = Integer.parseInt(segs[1]);
            segs = seg1.split("-");
            int startPort = Integer.parseInt(segs[0]);
            int endPort = Integer.parseInt(segs[1]);
            logInfo("createTransport", "startPort: " + startPort + ", endPort: " + endPort);
            status = 0;
            // Each failure costs one trial and the loop stops at the first success, so at most
            // numberOfTrials random ports are tried.
            while (numberOfTrials > 0) {
                int port = randomPort(startPort, endPort);
                transportConfig.a(port);
                status = pjsua.transport_create(type, transportConfig, transportId);
                if (status != pjsuaConstants.g) {
                    numberOfTrials--;
                    logInfo("createTransport", "failed port: " + port + ", numberOfTrials: " + numberOfTrials);
                } else if (status == pjsuaConstants.g) {
                    logInfo("createTransport", "connected port: " + port);
                    break;
                }
            }
            // When every trial has failed, one last attempt is made with port 0.
            if (numberOfTrials == 0 && status != pjsuaConstants.g) {
                transportConfig.a(0L);
                status = pjsua.transport_create(type, transportConfig, transportId);
            }
        } else // pick specific port
        {
            logInfo("createTransport", "static port: " + localPort);
            transportConfig.a(Integer.parseInt(localPort));
            status = pjsua.transport_create(type, transportConfig, transportId);
            if (status != pjsuaConstants.g) // could not open the port, use random port
            {
                logInfo("createTransport", "Failed to add transport, now trying random port for: " + type.toString());
                transportConfig.a(0L);
                status = pjsua.transport_create(type, transportConfig, transportId);
            }
        }

        int transportInt;
        // Failure yields -1; success returns the id that transport_create wrote into
        // transportId[0].
        if (status != pjsuaConstants.g) {
            logError(logTag, "Error in pjsua.transport_create() with error code: " + status + ". Type: " + type.toString() + ", Port: " + transportConfig.b());
            transportInt = -1;
        } else {
            transportInt = transportId[0];
            logInfo("createTransport", "pjsua transport created successfully. Type: " + type.toString() + ", Id: " + transportInt + ", Port: " + transportConfig.b());
        }
        return transportInt;
    }

    /**
     * Returns a port in startPort..endPort inclusive: nextDouble is in [0,1), scaled by the range
     * size and truncated. E.g. 10000-10010 has 11 values, and 0.5 gives 5.5, truncated to 5, so
     * 10005. Long arithmetic keeps endPort - startPort + 1 from overflowing int.
     */
    private static int randomPort(final int startPort, final int endPort) {
        long x = (long) (new Random().nextDouble() * ((long) endPort - startPort + 1L)) + startPort;
        return (int) x;
    }

    /// Disable all codec. Switch on codec based on thier priority.
    private static void setAudioCodecPriorities() {
        logInfo("setAudioCodecPriorities", "entered");
        String list = AppConfig.audioCodecList;
        // A blank list returns before anything is disabled, leaving the stack's default codec
        // priorities untouched.
        if (list.trim().equalsIgnoreCase("")) return;

        String[] codecs = list.split(",");

        long[] Count = new long[1];

        pjsua_codec_info[] codecInfo = new pjsua_codec_info[32];
        // Count starts at the array size so enum_codecs knows the capacity of the 32 preallocated
        // info objects, and it holds the real codec count afterwards.
        Count[0] = codecInfo.length;
        int i;
        for (i = 0; i < codecInfo.length; i++)
            codecInfo[i] = new pjsua_codec_info();
        pjsua.enum_codecs(codecInfo, Count);

        // Disable all codec first
        for (i = 0; i < Count[0]; i++) {
            // Every enumerated codec is disabled first so only codecs named in
            // AppConfig.audioCodecList end up enabled.
            pjsua.codec_set_priority(codecInfo[i].b(), (short) pjmedia_codec_priority.PJMEDIA_CODEC_PRIO_DISABLED.a());
            logInfo("setAudioCodecPriorities", "Codec disabled: " + Utils.pjStrToString(codecInfo[i].b()));
        }


        int enabledCount = 0;
        for (i = 0; i < codecs.length; i++) {
            // All spaces are removed, so "PCMU / 8000" becomes "PCMU/8000".
            String codecId = codecs[i].replaceAll(" ", ""); // remove spaces
            pj_str_t codecStr = pjsua.pj_str_copy(codecId);


            // A codec id containing iLBC is enabled only when DeviceUtils.getCpuType matches,
            // ignoring case, an entry of AppConfig.floatingPointCpus; an empty list or no match
            // skips it and leaves it disabled.
            if (codecId.contains("iLBC")) {

                boolean isCpuIntegerOnly = false;
                list = AppConfig.floatingPointCpus;
                if (!list.trim().equalsIgnoreCase("")) {
                    String[] segments = list.split(",");
                    for (int j = 0; j < segments.length; j++) {
                        isCpuIntegerOnly = DeviceUtils.getCpuType().equalsIgnoreCase(segments[j]);
                        if (isCpuIntegerOnly)
                            break;
                    }
                }

                if (!isCpuIntegerOnly) {
                    logInfo("setAudioCodecPriorities", codecId + " codec is disabled for this device since CPU type is not compatible!");
                    continue;
                }

            }


            // create priority ordered list for enabling codec
            short priority = (short) (pjmedia_codec_priority.PJMEDIA_CODEC_PRIO_NORMAL.a() + (codecs.length - i));
            // Priority is PRIO_NORMAL plus the distance from the list end, so a three-codec list
            // gives NORMAL+3, NORMAL+2, NORMAL+1 and earlier entries win; a skipped iLBC entry
            // still uses up its slot.
            int status = pjsua.codec_set_priority(codecStr, priority);
            if (status == pjsuaConstants.g) {
                enabledCount++;
                logInfo("setAudioCodecPriorities", "Codec enabled: " + Utils.pjStrToString(codecStr) + ", priority: " + priority);
            } else {
                logInfo("setAudioCodecPriorities", "Error occurred while enabling codec: " + Utils.pjStrToString(codecStr) + ", status: " + status);
            }
        }

        // Fall back to PCMU and PCMA when no codec could be enabled
        if (enabledCount == 0) {
            // PCMU and PCMA both get plain PRIO_NORMAL when no listed codec could be enabled.
            short priority = (short) (pjmedia_codec_priority.PJMEDIA_CODEC_PRIO_NORMAL.a());

            pj_str_t pcmu = pjsua.pj_str_copy("PCMU");
            int status = pjsua.codec_set_priority(pcmu, priority);
            if (status == pjsuaConstants.g) {
                enabledCount++;
                logInfo("setAudioCodecPriorities", "Codec enabled: " + Utils.pjStrToString(pcmu) + ", priority: " + priority);
            } else {
                logInfo("setAudioCodecPriorities", "Error occurred while enabling codec: " + pcmu + ", status: " + status);
            }

            pj_str_t pcma = pjsua.pj_str_copy("PCMA");
            status = pjsua.codec_set_priority(pcma, priority);
            if (status == pjsuaConstants.g) {
                enabledCount++;
                logInfo("setAudioCodecPriorities", "Codec enabled: " + Utils.pjStrToString(pcma) + ", priority: " + priority);
            } else {
                logInfo("setAudioCodecPriorities", "Error occurred while enabling codec: " + pcma + ", status: " + status);
            }
        }
    }


    private static void setVideoCodecPriorities() {

        logInfo("setVideoCodecPriorities", "entered");
        // One param object is reused for every codec, each vid_codec_get_param call overwriting
        // it.
        pjmedia_vid_codec_param codec_param = new pjmedia_vid_codec_param();


        String list = AppConfig.videoCodecList;
        if (list.trim().equalsIgnoreCase("")) return;

        String[] codecs = list.split(",");

        long[] Count = new long[1];

        pjsua_codec_info[] codecInfo = new pjsua_codec_info[32];
        Count[0] = codecInfo.length;
        int i;
        for (i = 0; i < codecInfo.length; i++)
            codecInfo[i] = new pjsua_codec_info();
        // Same capacity and count handling as enum_codecs in the audio method.
        pjsua.vid_enum_codecs(codecInfo, Count);

        // Disable all codec first
        pj_str_t codecStr;
        for (i = 0; i < Count[0]; i++) {
            codecStr = codecInfo[i].b();
            pjsua.vid_codec_set_priority(codecInfo[i].b(), (short) pjmedia_codec_priority.PJMEDIA_CODEC_PRIO_DISABLED.a());
            logInfo("setVideoCodecPriorities", "Codec disabled: " + codecStr.b());
        }


        int enabledCount = 0;
        for (i = 0; i < codecs.length; i++) {
            String codecId = codecs[i].replaceAll(" ", ""); // remove spaces
            // Anything from a slash on is dropped, e.g. "H264/97" becomes "H264"; a slash at index
            // 0 is kept because indexOf must be above 0.
            if (codecId.indexOf('/') > 0)
                codecId = codecId.substring(0, codecId.indexOf('/'));
            codecStr = pjsua.pj_str_copy(codecId);

            // create priority ordered list for enabling codec
            short priority = (short) (pjmedia_codec_priority.PJMEDIA_CODEC_PRIO_NORMAL.a() + (codecs.length - i));
            // Same priority scheme as audio, e.g. a two-codec list gives NORMAL+2 then NORMAL+1.
            int status = pjsua.vid_codec_set_priority(codecStr, priority);
            if (status == pjsuaConstants.g) {
                enabledCount++;
                logInfo("setVideoCodecPriorities", "Codec enabled: " + Utils.pjStrToString(codecStr) + ", priority: " + priority);
            } else {
                logInfo("setVideoCodecPriorities", "Error occurred while enabling codec: " + Utils.pjStrToString(codecStr) + ", status: " + status);
            }

            // Parameters are read for the codec just handled even when enabling it failed.
            status = pjsua.vid_codec_get_param(codecStr, codec_param);
            if (status == pjsuaConstants.g) {
                // The nested fields receive 1280, 720 and twice mediaBandwidth times 1000, e.g.
                // mediaBandwidth 512 gives 512000.
                codec_param.c().b().b().b().a(1280L);
                codec_param.c().b().b().b().b(720L);
                codec_param.b().b().b().b(AppConfig.mediaBandwidth * 1000);
                codec_param.b().b().b().a(AppConfig.mediaBandwidth * 1000);
                // vid_codec_set_param runs inside this log message, so removing or reordering the
                // log would stop the parameters from being applied.
                logInfo("setVideoCodecPriorities",
                        "Codec parameters: status: " + pjsua.vid_codec_set_param(codecStr, codec_param)
                                + " codec: " + codecStr.b()
                                + " size (" + codec_param.c().b().b().b().b() + "x" + codec_param.c().b().b().b().c() + ")"
                                + " bandwidth: " + codec_param.b().b().b().c());
            } else {
                logInfo("setVideoCodecPriorities", "Codec parameters set failed !!! codec: " + codecStr.b() + " status: " + status);
            }
        }
    }

    /**
     * Destroy sip stack
     */
    public static void destroyStack() {
        logInfo("destroyStack", "entered");

        // Does nothing unless startStack succeeded, so calls after a failed create or init have no
        // effect.
        if (started.get()) {
            logInfo("destroyStack", "destroying pjsua...");

            // Active calls are hung up before RCS, accounts and the stack itself are taken down.
            if (pjsua.call_get_count() > 0)
                pjsua.call_hangup_all();
            pjsua.s();

            // Nulls the RCS listener and then calls pjsua.n() before the common config is
            // released.
            clearRcsListener();
            pjsua.b();

            if (commonConfig != null)
                commonConfig.a();

            // Each index below pjsua.q that acc_is_valid reports as pjsua.h is deleted before
            // destroy2.
            for (int i = 0; i < pjsua.q; i++) {
                if (pjsua.acc_is_valid(i) == pjsua.h)
                    pjsua.acc_del(i);
            }

            // PJSUA_DESTROY_NO_RX_MSG makes destroy2 proceed without waiting for incoming
            // messages.
            int status = pjsua.destroy2((long) pjsua_destroy_flag.PJSUA_DESTROY_NO_RX_MSG.a());
            if (status != pjsuaConstants.g) {
                logError(logTag, "Error in pjsua.destroy() with error code: " + status);
                // Could not destroy pjsua
            } else {
                logInfo("destroyStack", "pjsua destroyed successfully");

                // started stays true when destroy2 fails, so a later destroyStack call runs the
                // whole teardown again.
                started.set(false);
            }

        }
    }

    /**
     * Returns status of sip of stack
     */
    public static boolean isStarted() {
        return started.get();
    }


    /**
     * Calls pjsua.l(), gets RCS and messaging configs through pjsua.a, registers a new
     * RcsGroupChatCallback, and passes both configs to pjsua.a with null in the middle slot.
     */
    public static void initRcs() {
        pjsua.l();

        pjrcs_config rcscfg = new pjrcs_config();
        pjsua.a(rcscfg);


        pjrcs_messaging_config messageConfig = new pjrcs_messaging_config();
        pjsua.a(messageConfig);


        rcsCallback = new RcsGroupChatCallback();
        rcsCallback.swigReleaseOwnership();
        pjsua.a(rcsCallback);

        rcscfg.a(pjsuaConstants.d);

        // conferenceFactory is written only when it is non-null and non-empty.
        if (AppConfig.conferenceFactory != null && AppConfig.conferenceFactory.length() > 0) {
            messageConfig.a(pjsua.pj_str_copy(AppConfig.conferenceFactory));
        }
        pjsua.a(rcscfg, null, messageConfig);
    }

    /**
     * Attaches the GroupInfoActions singleton as RCS listener only when pjsua.m() returns pjsua.g;
     * it does nothing else.
     */
    public static void initAccounts() {
        if (pjsua.m() == pjsua.g) {
            setRcsListener(GroupInfoActions.getInstance());
        }

    }

    /**
     * Nulls the listener first, then calls pjsua.n(); destroyStack calls this during teardown.
     */
    public static void clearRcsListener() {
        setRcsListener((ImSessionListener) null);
        pjsua.n();
    }

    /**
     * Ignored until initRcs has created the callback, so a call before initStack leaves no
     * listener set.
     */
    public static void setRcsListener(ImSessionListener listener) {
        if (rcsCallback != null) {
            AppLog.i("Group", "STEP rcs listener set");
            rcsCallback.setListener(listener);
        }
    }


    /**
     * prints a message as information
     */
    private static void logInfo(String methodName, String message) {
        // Output looks like "StackManager - initStack => entered", logged at debug level under the
        // appName tag.
        AppLog.d(logTag, "StackManager - " + methodName + " => " + message);
    }

    /**
     * prints a message as exception
     */
    private static void logException(String methodName, String message, Throwable e) {
        // The first parameter is placed after the class prefix; callers in this class pass logTag
        // there.
        AppLog.e(logTag, "StackManager - " + methodName + " => " + message, e);
    }

    /**
     * prints a message as error
     */
    private static void logError(String methodName, String message) {
        AppLog.e(logTag, "StackManager - " + methodName + " => " + message);
    }

}
