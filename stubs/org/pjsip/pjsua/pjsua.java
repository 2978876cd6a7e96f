package org.pjsip.pjsua;

import android.view.Surface;
import android.view.SurfaceView;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import operator.OperatorServer;
import operator.Subscribers;

/**
 * Stand-in for the native SIP/IMS stack ({@code pjsua} and its SWIG wrapper) and for the
 * operator's SIP server behind it. It keeps its state in memory: transports, accounts and their
 * registrations, calls, the conference bridge, buddies and presence, the block list, the user's
 * profile, messages and RCS group chat sessions.
 * <p>
 * Like the native stack it answers through the callback objects that the app hands it
 * ({@link Callback}, {@link PresenceCallback}, {@link RcsCallback}). Every answer that the real
 * stack would give later (registration results, call states, message delivery, presence and group
 * chat events) is computed when the request is made and delivered on the stack's own worker thread
 * ("pjsua-worker"), which {@link #create()} starts and {@link #destroy2(long)} stops. The
 * registrar accepts a REGISTER when the credential's user name (the subscriber's number) has the
 * password that the account portal issued ({@link Subscribers#passwordOf(String)}).
 * <p>
 * Calls: a call to a subscriber's number rings at the far end, whose user answers it; the far end
 * also plays the other party for tests and the start example: {@link #farEndCall(String, boolean)}
 * calls the registered account, {@link #farEndHangup(int)} ends a call from the far side, and
 * {@link #farEndDtmf(int)} and {@link #farEndMedia(int)} tell what the far end received.
 * Video: a call carries video once the app adds a video stream (or when the far end calls with
 * video); its capture device (front or back camera, or the static image) opens the device's
 * camera, {@link #farEndVideoSource(int)} tells which one the far end sees, and
 * {@link #vid_win_shown(int)} whether a video window is shown. A call's audio stream runs from the
 * answer to the end of the call, when it ends through on_stream_destroyed: it has carried its media
 * time at its codec's bit rate each way, which the byte counters take in.
 * {@link #farEndMessage(String, String, String, String)} sends the account a message and
 * {@link #farEndComposing(String, String)} its composing indication; {@link #farEndSeesComposing}
 * tells whether the far end sees the account composing. A message
 * that an account sends reaches the account it is addressed to when that one is registered here;
 * any other subscriber's device returns the IMDN delivery and display notifications it asks for.
 * Presence: the server's directory holds each subscriber's profile and presence; the far end
 * edits them ({@link #farEndProfile}, {@link #farEndPresence}) and asks to be friends
 * ({@link #farEndAddRequest}), and {@link #farEndRequestsOf} tells which requests reached it;
 * {@link #farEndMoveBuddy} moves a buddy of the account's list to another group from elsewhere.
 * A call to a call-forwarding feature code reaches the operator's feature server, which changes
 * the subscriber's forwarding, or for a query reads it, and reports it in a MESSAGE within the
 * call; {@link #serverForwarding} changes it from outside the app.
 * The profile server keeps each subscriber's profile and avatar by number across starts: a user
 * gets the stored one back at the next presence start, and a fetch of that number's profile (a
 * buddy looking at the user) returns it.
 * <p>
 * Members with one-letter names are calls of the stack that the app makes under those names; the
 * comment of each says what the stand-in does for it.
 */
public class pjsua implements pjsuaConstants {

  // pjlib / pjsip status codes
  static final int PJ_EINVAL = 70004;
  static final int PJ_ENOTFOUND = 70006;
  static final int PJ_ETOOMANY = 70010;
  static final int PJ_EINVALIDOP = 70013;
  static final int PJ_EEXISTS = 70015;
  static final int PJ_EADDRINUSE = 120098;
  static final int PJSIP_ERRNO_START = 170000;
  static final int PJSIP_EINVALIDURI = 171039;
  static final int PJSIP_ENOCREDENTIAL = 171100;

  /** pjsua_call_flag PJSUA_CALL_UNHOLD */
  static final int PJSUA_CALL_UNHOLD = 1;

  private enum StackState { NULL, CREATED, INITIALIZED, RUNNING }

  private static StackState state = StackState.NULL;
  private static ExecutorService worker;
  private static final AtomicInteger workerCount = new AtomicInteger();
  private static Callback callback;
  private static PresenceCallback presenceCallback;
  private static RcsCallback rcsCallback;

  private static pjsua_config uaConfig;
  private static final SWIGTYPE_p_pjmedia_endpt mediaEndpoint = new SWIGTYPE_p_pjmedia_endpt();
  private static final pjsip_endpoint sipEndpoint = new pjsip_endpoint();
  private static final Map<Integer, Integer> endpointFlags = new HashMap<Integer, Integer>();

  private static final class Transport {
    final pjsip_transport_type_e type;
    final long port;

    Transport(pjsip_transport_type_e type, long port) {
      this.type = type;
      this.port = port;
    }
  }

  private static final List<Transport> transports = new ArrayList<Transport>();
  private static int nextEphemeralPort = 40000;

  private static final class Account {
    final int id;
    final String uri;
    final String regUri;
    final long regTimeout;
    final boolean registerOnAdd;
    final long credCount;
    final String credRealm;
    final String credUser;
    final int credDataType;
    final String credData;
    final List<pjsip_generic_string_hdr> regHeaders = new ArrayList<pjsip_generic_string_hdr>();
    boolean timestamps;
    int status;
    String statusText = "";
    int expires = -1;
    int lastErr;
    String contact;

    Account(int id, pjsua_acc_config cfg) {
      this.id = id;
      this.uri = cfg.id;
      this.regUri = cfg.reg_uri;
      this.regTimeout = cfg.reg_timeout;
      this.registerOnAdd = cfg.register_on_acc_add != 0;
      this.credCount = cfg.cred_count;
      this.credRealm = cfg.cred_info.realm;
      this.credUser = cfg.cred_info.username;
      this.credDataType = cfg.cred_info.data_type;
      this.credData = cfg.cred_info.data;
      for (pjsip_hdr h : cfg.reg_hdr_list.nodes()) {
        if (h instanceof pjsip_generic_string_hdr) {
          pjsip_generic_string_hdr s = (pjsip_generic_string_hdr) h;
          regHeaders.add(new pjsip_generic_string_hdr(pj_str_t.text(s.name), pj_str_t.text(s.hvalue)));
        }
      }
    }
  }

  private static final Account[] accounts = new Account[PJSUA_MAX_ACC];
  private static int defaultAccount = -1;

  private static final class Call {
    final int id;
    final int accId;
    final pjsip_role_e role;
    final String local;
    final String remote;
    boolean video;
    pjsip_inv_state inv = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    int lastStatus;
    String lastStatusText = "";
    pjsua_call_media_status media = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
    int confSlot = -1;
    int captureDevice = -1;
    boolean ending;
    final StringBuilder dtmf = new StringBuilder();
    // the audio stream: its codec, when it started (device clock), the bytes it sent and received
    String audioCodec;
    long streamStart;
    long streamSent;
    long streamReceived;

    Call(int id, int accId, pjsip_role_e role, String local, String remote, boolean video) {
      this.id = id;
      this.accId = accId;
      this.role = role;
      this.local = local;
      this.remote = remote;
      this.video = video;
    }
  }

  private static Call[] calls = new Call[4];

  // conference bridge: slot 0 is the sound device
  private static final Map<Integer, Object> confPorts = new HashMap<Integer, Object>();
  private static final Set<Long> confConnections = new HashSet<Long>();
  private static final Map<Integer, Float> rxLevels = new HashMap<Integer, Float>();
  private static final Map<Integer, Float> txLevels = new HashMap<Integer, Float>();
  private static int nextConfSlot = 1;
  private static boolean soundDevice = true;
  private static boolean soundDeviceOpen = false;
  private static final String AUDIO_SETTINGS_CLASS =
      "tj.tcell.client.android.common.src.stack.StackAudioSettingsManager";

  // codecs: id -> priority
  private static final Map<String, Short> audioCodecs = new LinkedHashMap<String, Short>();
  // the audio codecs' bit rates (bits per second), by the id's encoding name
  private static final Map<String, Integer> AUDIO_BITRATES = new HashMap<String, Integer>();
  static {
    AUDIO_BITRATES.put("opus", 24000);
    AUDIO_BITRATES.put("G722", 64000);
    AUDIO_BITRATES.put("PCMU", 64000);
    AUDIO_BITRATES.put("PCMA", 64000);
    AUDIO_BITRATES.put("iLBC", 13330);
    AUDIO_BITRATES.put("GSM", 13200);
  }
  private static final Map<String, Short> videoCodecs = new LinkedHashMap<String, Short>();
  private static final Map<String, pjmedia_vid_codec_param> videoCodecParams =
      new HashMap<String, pjmedia_vid_codec_param>();

  // video devices of the device: id = index
  private static final String[] VIDEO_DEVICES = {"Front camera", "Back camera", "Static image generator"};
  private static final Set<Integer> activeVideoDevices = new HashSet<Integer>();
  // capturers of the active camera devices (front, back), driving the device's cameras
  private static final Map<Integer, org.pjsip.PjCamera> videoCapturers = new HashMap<Integer, org.pjsip.PjCamera>();
  private static final Map<Integer, pjmedia_orient> videoOrientations = new HashMap<Integer, pjmedia_orient>();
  private static final Map<Integer, Object> videoWindows = new HashMap<Integer, Object>();
  private static final Set<Integer> shownWindows = new HashSet<Integer>();

  // media statistics
  private static double bytesSent;
  private static double bytesReceived;

  // common module (keep-alive, presence, profiles)
  private static boolean commonStarted;
  private static int keepAliveInterval;
  private static boolean presenceConfigured;
  private static boolean presenceStarted;
  private static pjcommon_presence_config presenceConfig;
  private static String instanceId = "";
  private static final Map<String, pjcommon_buddy> buddies = new LinkedHashMap<String, pjcommon_buddy>();
  private static final List<String> groups = new ArrayList<String>();
  private static final List<pjcommon_user_profile> blockList = new ArrayList<pjcommon_user_profile>();
  private static final Set<String> pendingAddRequests = new HashSet<String>();
  private static pjcommon_user_profile ownProfile;
  private static String ownDisplayUri = "";
  private static String ownAvatar = "";
  // the profile server: each subscriber's stored profile and avatar, by number; kept across starts
  private static final Map<String, pjcommon_user_profile> storedProfiles = new HashMap<String, pjcommon_user_profile>();
  private static final Map<String, String> storedAvatars = new HashMap<String, String>();
  private static pjcommon_presence_status ownStatus = pjcommon_presence_status.PJCOMMON_PS_ONLINE;
  private static final List<String> syncedChatUris = new ArrayList<String>();

  // tunnel
  private static boolean tunnelStarted;

  // RCS module
  private static boolean rcsCreated;
  private static boolean rcsInitialized;
  private static pjrcs_messaging rcsMessaging;
  private static String conferenceFactory = "";
  private static final Map<String, pjrcs_messaging_session_common> groupSessions =
      new LinkedHashMap<String, pjrcs_messaging_session_common>();
  private static int nextSessionId = 1;

  private pjsua() {
  }

  // ---------------------------------------------------------------------------------------------
  // threading

  private static final class WorkerThreads implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r, "pjsua-worker-" + workerCount.incrementAndGet());
      t.setDaemon(true);
      return t;
    }
  }

  /** Delays answers that wait for a network round trip, then hands them to the worker. */
  private static final ScheduledExecutorService roundTrip =
      Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
          Thread t = new Thread(r, "pjsua-network");
          t.setDaemon(true);
          return t;
        }
      });

  /** Runs task on the stack's worker thread, as the native stack delivers its events. */
  private static synchronized void post(Runnable task) {
    if (worker != null && !worker.isShutdown()) {
      worker.execute(task);
    }
  }

  private static synchronized Callback cb() {
    return callback;
  }

  private static synchronized boolean created() {
    return state != StackState.NULL;
  }

  private static void log(final int level, final String text) {
    post(new Runnable() {
      @Override
      public void run() {
        Callback c = cb();
        if (c != null) {
          String line = "pjsua " + text + "\n";
          c.on_log_received(level, line, line.length());
        }
      }
    });
  }

  // ---------------------------------------------------------------------------------------------
  // strings

  public static pj_str_t pj_str_copy(String s) {
    return new pj_str_t(s);
  }

  /** pjsua_verify_sip_url: 0 when url is a SIP/SIPS URL (optionally in name-addr form). */
  public static int verify_sip_url(String url) {
    return isSipUri(url) ? PJ_SUCCESS : PJSIP_EINVALIDURI;
  }

  private static boolean isSipUri(String url) {
    if (url == null) {
      return false;
    }
    String s = url.trim();
    int lt = s.indexOf('<');
    if (lt >= 0) {
      int gt = s.indexOf('>', lt);
      if (gt < 0) {
        return false;
      }
      s = s.substring(lt + 1, gt);
    }
    String lower = s.toLowerCase(Locale.ROOT);
    String rest;
    if (lower.startsWith("sip:")) {
      rest = s.substring(4);
    } else if (lower.startsWith("sips:")) {
      rest = s.substring(5);
    } else {
      return false;
    }
    String host = rest.contains("@") ? rest.substring(rest.indexOf('@') + 1) : rest;
    return host.length() > 0 && !host.startsWith(";") && !host.startsWith(":");
  }

  /** The user part of a SIP/SIPS/TEL/SMS URI, URL-decoded ("" when there is none). */
  static String userOf(String uri) {
    if (uri == null) {
      return "";
    }
    String s = uri.trim();
    int lt = s.indexOf('<');
    if (lt >= 0 && s.indexOf('>', lt) > 0) {
      s = s.substring(lt + 1, s.indexOf('>', lt));
    }
    int colon = s.indexOf(':');
    if (colon >= 0) {
      s = s.substring(colon + 1);
    }
    int at = s.indexOf('@');
    if (at >= 0) {
      s = s.substring(0, at);
    }
    int semi = s.indexOf(';');
    if (semi >= 0) {
      s = s.substring(0, semi);
    }
    return urlDecode(s);
  }

  private static String hostOf(String uri) {
    String s = uri == null ? "" : uri.trim();
    int lt = s.indexOf('<');
    if (lt >= 0 && s.indexOf('>', lt) > 0) {
      s = s.substring(lt + 1, s.indexOf('>', lt));
    }
    int colon = s.indexOf(':');
    if (colon >= 0) {
      s = s.substring(colon + 1);
    }
    int at = s.indexOf('@');
    if (at >= 0) {
      s = s.substring(at + 1);
    }
    for (char c : new char[] {';', ':', '?'}) {
      int i = s.indexOf(c);
      if (i >= 0) {
        s = s.substring(0, i);
      }
    }
    return s;
  }

  private static String urlDecode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
      return s;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // life cycle

  /** pjsua_create: a fresh stack with its worker thread; any earlier one is dropped. */
  public static int create() {
    ExecutorService old;
    synchronized (pjsua.class) {
      old = worker;
      resetState();
      worker = Executors.newSingleThreadExecutor(new WorkerThreads());
      state = StackState.CREATED;
      audioCodecs.put("opus/48000/2", (short) 130);
      audioCodecs.put("G722/16000/1", (short) 129);
      audioCodecs.put("PCMU/8000/1", (short) 128);
      audioCodecs.put("PCMA/8000/1", (short) 128);
      audioCodecs.put("iLBC/8000/1", (short) 128);
      audioCodecs.put("GSM/8000/1", (short) 128);
      videoCodecs.put("H264/97", (short) 128);
      videoCodecs.put("VP8/100", (short) 128);
      for (String id : videoCodecs.keySet()) {
        videoCodecParams.put(id, new pjmedia_vid_codec_param());
      }
      confPorts.put(0, "sound device");
    }
    if (old != null) {
      old.shutdown();
    }
    log(4, "created");
    return PJ_SUCCESS;
  }

  private static void resetState() {
    state = StackState.NULL;
    worker = null;
    callback = null;
    presenceCallback = null;
    rcsCallback = null;
    uaConfig = null;
    endpointFlags.clear();
    transports.clear();
    nextEphemeralPort = 40000;
    java.util.Arrays.fill(accounts, null);
    defaultAccount = -1;
    calls = new Call[4];
    confPorts.clear();
    confConnections.clear();
    rxLevels.clear();
    txLevels.clear();
    nextConfSlot = 1;
    soundDevice = true;
    audioCodecs.clear();
    videoCodecs.clear();
    videoCodecParams.clear();
    activeVideoDevices.clear();
    for (org.pjsip.PjCamera capturer : videoCapturers.values()) {
      capturer.Stop();
    }
    videoCapturers.clear();
    videoOrientations.clear();
    videoWindows.clear();
    shownWindows.clear();
    commonStarted = false;
    presenceConfigured = false;
    presenceStarted = false;
    presenceConfig = null;
    buddies.clear();
    groups.clear();
    blockList.clear();
    pendingAddRequests.clear();
    ownProfile = null;
    ownDisplayUri = "";
    ownAvatar = "";
    syncedChatUris.clear();
    tunnelStarted = false;
    rcsCreated = false;
    rcsInitialized = false;
    rcsMessaging = null;
    groupSessions.clear();
  }

  public static synchronized void setCallbackObject(Callback cb) {
    callback = cb;
  }

  public static void config_default(pjsua_config cfg) {
    cfg.max_calls = 4;
    cfg.require_100rel = PJ_FALSE;
    cfg.user_agent = "pjsua";
    cfg.nat_type_in_sdp = 1;
    cfg.use_srtp = pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED;
    cfg.sub_expires = 600;
  }

  public static void logging_config_default(pjsua_logging_config cfg) {
    cfg.level = 5;
    cfg.console_level = 4;
    cfg.decor = 0;
    cfg.msg_logging = PJ_TRUE;
  }

  public static void media_config_default(pjsua_media_config cfg) {
    cfg.clock_rate = 16000;
    cfg.channel_count = 1;
    cfg.audio_frame_ptime = 20;
    cfg.quality = 8;
    cfg.no_vad = 0;
    cfg.enable_ice = 0;
    cfg.ec_tail_len = 200;
    cfg.ec_options = 0;
  }

  /** pjsua_init: needs a created stack; keeps the user agent settings. */
  public static synchronized int init(pjsua_config cfg, pjsua_logging_config log_cfg,
      pjsua_media_config media_cfg) {
    if (state != StackState.CREATED) {
      return PJ_EINVALIDOP;
    }
    if (cfg == null || cfg.max_calls < 1 || cfg.max_calls > 32) {
      return PJ_EINVAL;
    }
    if (media_cfg != null && (media_cfg.clock_rate <= 0 || media_cfg.channel_count < 1)) {
      return PJ_EINVAL;
    }
    uaConfig = cfg;
    calls = new Call[(int) cfg.max_calls];
    state = StackState.INITIALIZED;
    log(4, "initialized, user agent " + cfg.user_agent);
    return PJ_SUCCESS;
  }

  public static void transport_config_default(pjsua_transport_config cfg) {
    cfg.port = 5060;
    cfg.qos_type = null;
  }

  /**
   * pjsua_transport_create: a port already taken by a transport of the same type (or outside
   * 0..65535) fails; port 0 picks a free port.
   */
  public static synchronized int transport_create(pjsip_transport_type_e type,
      pjsua_transport_config cfg, int[] p_id) {
    if (state == StackState.NULL) {
      return PJ_EINVALIDOP;
    }
    if (type == null || type == pjsip_transport_type_e.PJSIP_TRANSPORT_UNSPECIFIED || cfg == null) {
      return PJ_EINVAL;
    }
    long port = cfg.port;
    if (port < 0 || port > 65535) {
      return PJ_EINVAL;
    }
    if (port == 0) {
      port = nextEphemeralPort++;
    }
    for (Transport t : transports) {
      if (t.type == type && t.port == port) {
        return PJ_EADDRINUSE;
      }
    }
    transports.add(new Transport(type, port));
    if (p_id != null && p_id.length > 0) {
      p_id[0] = transports.size() - 1;
    }
    log(4, type + " transport listening on port " + port);
    return PJ_SUCCESS;
  }

  public static SWIGTYPE_p_pjmedia_endpt get_pjmedia_endpt() {
    return mediaEndpoint;
  }

  public static synchronized int pjmedia_endpt_set_flag(SWIGTYPE_p_pjmedia_endpt endpt,
      pjmedia_endpt_flag flag, int value) {
    if (endpt == null || flag == null) {
      return PJ_EINVAL;
    }
    endpointFlags.put(flag.swigValue(), value);
    return PJ_SUCCESS;
  }

  /** pjsua_start: needs an initialized stack. */
  public static synchronized int start() {
    if (state != StackState.INITIALIZED) {
      return PJ_EINVALIDOP;
    }
    state = StackState.RUNNING;
    log(4, "started");
    return PJ_SUCCESS;
  }

  /**
   * pjsua_destroy2: drops every call, account and session without further events and stops the
   * worker thread (waiting briefly for the event being delivered, unless called from it).
   */
  public static int destroy2(long flags) {
    ExecutorService w;
    synchronized (pjsua.class) {
      w = worker;
      if (soundDeviceOpen) {
        soundDeviceOpen = false;
        callAudioSettings("revertAudioSettings");
      }
      resetState();
    }
    if (w != null) {
      w.shutdown();
      if (!Thread.currentThread().getName().startsWith("pjsua-worker")) {
        try {
          w.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
    }
    return PJ_SUCCESS;
  }

  /** Shuts the presence module down: subscriptions end, the buddy list stays. */
  public static synchronized int s() {
    presenceStarted = false;
    for (pjcommon_buddy b : buddies.values()) {
      b.subscribed = 0;
    }
    return PJ_SUCCESS;
  }

  /** Shuts the common module (keep-alive and profile service) down. */
  public static synchronized int b() {
    commonStarted = false;
    presenceConfigured = false;
    return PJ_SUCCESS;
  }

  /** Re-sends the keep-alive (OPTIONS) after a network change; the stand-in only checks state. */
  public static synchronized int d() {
    return state == StackState.RUNNING ? PJ_SUCCESS : PJ_EINVALIDOP;
  }

  // ---------------------------------------------------------------------------------------------
  // codecs

  public static synchronized int enum_codecs(pjsua_codec_info[] id, long[] count) {
    return enumCodecs(audioCodecs, id, count);
  }

  public static synchronized int vid_enum_codecs(pjsua_codec_info[] id, long[] count) {
    return enumCodecs(videoCodecs, id, count);
  }

  private static int enumCodecs(Map<String, Short> codecs, pjsua_codec_info[] id, long[] count) {
    if (id == null || count == null || count.length == 0) {
      return PJ_EINVAL;
    }
    int n = 0;
    for (Map.Entry<String, Short> e : codecs.entrySet()) {
      if (n >= count[0] || n >= id.length) {
        break;
      }
      id[n].codec_id = new pj_str_t(e.getKey());
      id[n].priority = e.getValue();
      n++;
    }
    count[0] = n;
    return PJ_SUCCESS;
  }

  public static synchronized int codec_set_priority(pj_str_t codec_id, short priority) {
    return setPriority(audioCodecs, codec_id, priority);
  }

  public static synchronized int vid_codec_set_priority(pj_str_t codec_id, short priority) {
    return setPriority(videoCodecs, codec_id, priority);
  }

  /** Sets the priority of every codec whose id starts with codec_id (ignoring case). */
  private static int setPriority(Map<String, Short> codecs, pj_str_t codec_id, short priority) {
    List<String> found = findCodecs(codecs, codec_id);
    if (found.isEmpty()) {
      return PJ_ENOTFOUND;
    }
    for (String id : found) {
      codecs.put(id, priority);
    }
    return PJ_SUCCESS;
  }

  private static List<String> findCodecs(Map<String, Short> codecs, pj_str_t codec_id) {
    List<String> found = new ArrayList<String>();
    String wanted = pj_str_t.text(codec_id).toLowerCase(Locale.ROOT);
    if (wanted.length() > 0) {
      for (String id : codecs.keySet()) {
        if (id.toLowerCase(Locale.ROOT).startsWith(wanted)) {
          found.add(id);
        }
      }
    }
    return found;
  }

  public static synchronized int vid_codec_get_param(pj_str_t codec_id, pjmedia_vid_codec_param param) {
    List<String> found = findCodecs(videoCodecs, codec_id);
    if (found.isEmpty() || param == null) {
      return PJ_ENOTFOUND;
    }
    param.copyFrom(videoCodecParams.get(found.get(0)));
    return PJ_SUCCESS;
  }

  public static synchronized int vid_codec_set_param(pj_str_t codec_id, pjmedia_vid_codec_param param) {
    List<String> found = findCodecs(videoCodecs, codec_id);
    if (found.isEmpty() || param == null) {
      return PJ_ENOTFOUND;
    }
    pjmedia_vid_codec_param copy = new pjmedia_vid_codec_param();
    copy.copyFrom(param);
    videoCodecParams.put(found.get(0), copy);
    return PJ_SUCCESS;
  }

  // ---------------------------------------------------------------------------------------------
  // accounts and registration

  public static void acc_config_default(pjsua_acc_config cfg) {
    cfg.id = "";
    cfg.reg_uri = "";
    cfg.reg_timeout = 300;
    cfg.register_on_acc_add = PJ_TRUE;
    cfg.proxy_cnt = 0;
    cfg.proxy = new pj_str_t[pjsua_acc_config.MAX_PROXIES];
    cfg.cred_count = 0;
    cfg.allow_contact_rewrite = PJ_TRUE;
    cfg.publish_enabled = PJ_FALSE;
    cfg.mwi_enabled = PJ_FALSE;
  }

  /**
   * pjsua_acc_add: checks the account and registrar URIs and, when the account has a registrar,
   * starts its registration (answered later through on_reg_state/on_reg_state2).
   */
  public static synchronized int acc_add(pjsua_acc_config cfg, int is_default, int[] p_acc_id) {
    if (state == StackState.NULL || state == StackState.CREATED) {
      return PJ_EINVALIDOP;
    }
    if (cfg == null || !isSipUri(cfg.id)) {
      return PJSIP_EINVALIDURI;
    }
    if (cfg.reg_uri.length() > 0 && !isSipUri(cfg.reg_uri)) {
      return PJSIP_EINVALIDURI;
    }
    int id = -1;
    for (int i = 0; i < accounts.length; i++) {
      if (accounts[i] == null) {
        id = i;
        break;
      }
    }
    if (id < 0) {
      return PJ_ETOOMANY;
    }
    Account acc = new Account(id, cfg);
    accounts[id] = acc;
    if (is_default != 0 || defaultAccount < 0) {
      defaultAccount = id;
    }
    if (p_acc_id != null && p_acc_id.length > 0) {
      p_acc_id[0] = id;
    }
    log(4, "account " + id + " added: " + acc.uri);
    if (acc.regUri.length() > 0 && acc.registerOnAdd) {
      sendRegister(acc, true);
    }
    return PJ_SUCCESS;
  }

  /** pjsua_acc_set_registration: renew != 0 registers again, 0 unregisters. */
  public static synchronized int acc_set_registration(int acc_id, int renew) {
    Account acc = account(acc_id);
    if (acc == null) {
      return PJ_EINVAL;
    }
    if (acc.regUri.length() == 0) {
      return PJ_EINVALIDOP;
    }
    sendRegister(acc, renew != 0);
    return PJ_SUCCESS;
  }

  /**
   * Sets (or replaces) a header of the account's next REGISTER requests, such as the push id
   * header sent before unregistering.
   */
  public static synchronized int a(int acc_id, pj_str_t name, pj_str_t value) {
    Account acc = account(acc_id);
    if (acc == null || pj_str_t.text(name).length() == 0) {
      return PJ_EINVAL;
    }
    for (int i = 0; i < acc.regHeaders.size(); i++) {
      if (pj_str_t.text(acc.regHeaders.get(i).name).equalsIgnoreCase(pj_str_t.text(name))) {
        acc.regHeaders.remove(i);
        break;
      }
    }
    acc.regHeaders.add(new pjsip_generic_string_hdr(pj_str_t.text(name), pj_str_t.text(value)));
    return PJ_SUCCESS;
  }

  /** Turns time stamps of the account's requests on (PJ_TRUE) or off. */
  public static synchronized int a(int acc_id, int enabled) {
    Account acc = account(acc_id);
    if (acc == null) {
      return PJ_EINVAL;
    }
    acc.timestamps = enabled != 0;
    return PJ_SUCCESS;
  }

  /** Sets the instance id (the quoted account hash) that this client uses towards the servers. */
  public static synchronized int a(pj_str_t instance) {
    if (state == StackState.NULL) {
      return PJ_EINVALIDOP;
    }
    instanceId = pj_str_t.text(instance);
    return PJ_SUCCESS;
  }

  /**
   * The registrar's answer to a REGISTER of acc: computed now from the account's credentials and
   * delivered on the worker thread. Registration needs a transport; the credential's user name
   * is the subscriber's number and its data the password.
   */
  private static void sendRegister(final Account acc, final boolean register) {
    final int code;
    final String reason;
    if (transports.isEmpty()) {
      code = 503;
      reason = "Service Unavailable";
    } else if (!register) {
      code = 200;
      reason = "OK";
    } else if (acc.credCount < 1 || acc.credUser.length() == 0) {
      code = 401;
      reason = "Unauthorized";
    } else {
      String number = urlDecode(acc.credUser);
      String issued = Subscribers.passwordOf(number);
      boolean plain = acc.credDataType == pjsip_cred_data_type.PJSIP_CRED_DATA_PLAIN_PASSWD.swigValue();
      if (issued != null && plain && issued.equals(acc.credData)) {
        code = 200;
        reason = "OK";
      } else {
        code = 403;
        reason = "Forbidden";
      }
    }
    final String contact = "<sip:" + urlDecode(acc.credUser.length() > 0 ? acc.credUser : userOf(acc.uri))
        + "@" + localAddress() + ":" + (transports.isEmpty() ? 5060 : transports.get(0).port) + ";ob>";
    log(4, (register ? "REGISTER " : "unREGISTER ") + acc.uri + " -> " + code + " " + reason);
    post(new Runnable() {
      @Override
      public void run() {
        pjsua_reg_info info;
        synchronized (pjsua.class) {
          if (accounts[acc.id] != acc) {
            return; // deleted meanwhile: the stack reports nothing for it
          }
          acc.status = code;
          acc.statusText = reason;
          if (code / 100 == 2) {
            acc.lastErr = PJ_SUCCESS;
            acc.expires = register ? (int) acc.regTimeout : -1;
            acc.contact = register ? contact : null;
          } else {
            acc.lastErr = code == 401 ? PJSIP_ENOCREDENTIAL : PJSIP_ERRNO_START + code;
            acc.expires = -1;
            acc.contact = null;
          }
          pjsip_msg msg = pjsip_msg.response(code, reason);
          if (acc.contact != null) {
            msg.addHdr("Contact", acc.contact);
          }
          pjsip_regc_cbparam param = new pjsip_regc_cbparam();
          param.status = acc.lastErr;
          param.code = code;
          param.reason = new pj_str_t(reason);
          param.rdata = new pjsip_rx_data(msg);
          param.expiration = acc.expires;
          param.contact_cnt = acc.contact != null ? 1 : 0;
          info = new pjsua_reg_info();
          info.cbparam = param;
          info.renew = register ? PJ_TRUE : PJ_FALSE;
        }
        Callback c = cb();
        if (c != null) {
          c.on_reg_state(acc.id);
          c.on_reg_state2(acc.id, info);
        }
      }
    });
  }

  private static String localAddress() {
    try {
      for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        for (Enumeration<InetAddress> ad = en.nextElement().getInetAddresses(); ad.hasMoreElements();) {
          InetAddress a = ad.nextElement();
          if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
            return a.getHostAddress();
          }
        }
      }
    } catch (SocketException e) {
      // no interfaces to read
    }
    return "127.0.0.1";
  }

  private static Account account(int acc_id) {
    return (acc_id >= 0 && acc_id < accounts.length) ? accounts[acc_id] : null;
  }

  /** pjsua_acc_del: the account goes without further events. */
  public static synchronized int acc_del(int acc_id) {
    Account acc = account(acc_id);
    if (acc == null) {
      return PJ_EINVAL;
    }
    accounts[acc_id] = null;
    if (defaultAccount == acc_id) {
      defaultAccount = -1;
      for (Account a : accounts) {
        if (a != null) {
          defaultAccount = a.id;
          break;
        }
      }
    }
    return PJ_SUCCESS;
  }

  public static synchronized int acc_is_valid(int acc_id) {
    return account(acc_id) != null ? PJ_TRUE : PJ_FALSE;
  }

  public static synchronized long acc_get_count() {
    long n = 0;
    for (Account a : accounts) {
      if (a != null) {
        n++;
      }
    }
    return n;
  }

  public static synchronized int acc_get_default() {
    return defaultAccount;
  }

  public static synchronized int acc_get_info(int acc_id, pjsua_acc_info info) {
    Account acc = account(acc_id);
    if (acc == null || info == null) {
      return PJ_EINVAL;
    }
    info.id = acc.id;
    info.is_default = acc.id == defaultAccount ? PJ_TRUE : PJ_FALSE;
    info.acc_uri = new pj_str_t(acc.uri);
    info.has_registration = acc.regUri.length() > 0 ? PJ_TRUE : PJ_FALSE;
    info.expires = acc.expires;
    info.status = acc.status;
    info.status_text = new pj_str_t(acc.statusText);
    info.reg_last_err = acc.lastErr;
    return PJ_SUCCESS;
  }

  // headers and lists

  public static void pjsip_generic_string_hdr_init2(pjsip_generic_string_hdr hdr, pj_str_t hname,
      pj_str_t hvalue) {
    hdr.name = new pj_str_t(pj_str_t.text(hname));
    hdr.hvalue = new pj_str_t(pj_str_t.text(hvalue));
    hdr.prev = hdr;
    hdr.next = hdr;
  }

  public static void pj_list_push_back(pjsip_hdr list, pjsip_hdr node) {
    list.pushBack(node);
  }

  public static pjsip_generic_string_hdr pjsip_msg_find_hdr_by_name(pjsip_msg msg, pj_str_t name,
      pjsip_hdr start) {
    if (msg == null) {
      return null;
    }
    return (pjsip_generic_string_hdr) msg.findHdr(pj_str_t.text(name), start);
  }

  public static void msg_data_init(pjsua_msg_data msg_data) {
    msg_data.hdr_list = new pjsip_hdr();
  }

  public static int pjsip_method_cmp(pjsip_method m1, pjsip_method m2) {
    if (m1.id != m2.id) {
      return m1.id.swigValue() < m2.id.swigValue() ? -1 : 1;
    }
    if (m1.id == pjsip_method_e.PJSIP_OTHER_METHOD) {
      return m1.name.compareTo(m2.name);
    }
    return 0;
  }

  /** Builds the response with st_code to the request in rdata into p_tdata. */
  public static int pjsip_endpt_create_response(pjsip_endpoint endpt, pjsip_rx_data rdata,
      int st_code, pj_str_t st_text, pjsip_tx_data p_tdata) {
    if (endpt == null || rdata == null || p_tdata == null || st_code < 100 || st_code > 699) {
      return PJ_EINVAL;
    }
    String text = st_text != null ? pj_str_t.text(st_text) : reasonOf(st_code);
    p_tdata.msg = pjsip_msg.response(st_code, text);
    return PJ_SUCCESS;
  }

  /** Sends the response on the transaction, which then completes. */
  public static int pjsip_tsx_send_msg(pjsip_transaction tsx, pjsip_tx_data tdata) {
    if (tsx == null || tdata == null || tdata.msg == null) {
      return PJ_EINVAL;
    }
    tsx.last_tx = tdata;
    tsx.state = tdata.msg.line.status.code >= 200
        ? pjsip_tsx_state_e.PJSIP_TSX_STATE_COMPLETED : pjsip_tsx_state_e.PJSIP_TSX_STATE_PROCEEDING;
    return PJ_SUCCESS;
  }

  private static String reasonOf(int code) {
    switch (code) {
      case 100: return "Trying";
      case 180: return "Ringing";
      case 183: return "Session Progress";
      case 200: return "OK";
      case 202: return "Accepted";
      case 401: return "Unauthorized";
      case 403: return "Forbidden";
      case 404: return "Not Found";
      case 408: return "Request Timeout";
      case 480: return "Temporarily Unavailable";
      case 486: return "Busy Here";
      case 487: return "Request Terminated";
      case 488: return "Not Acceptable Here";
      case 500: return "Internal Server Error";
      case 503: return "Service Unavailable";
      case 603: return "Decline";
      default: return "Unknown";
    }
  }

  // ---------------------------------------------------------------------------------------------
  // calls

  public static synchronized long call_get_count() {
    long n = 0;
    for (Call c : calls) {
      if (c != null) {
        n++;
      }
    }
    return n;
  }

  private static Call call(int call_id) {
    return (call_id >= 0 && call_id < calls.length) ? calls[call_id] : null;
  }

  /**
   * pjsua_call_make_call: the call starts CALLING; the operator's server then answers from the
   * callee's number: a subscriber's phone rings (EARLY, 180), the caller's own number is busy
   * (486) and an unknown number is not found (404).
   */
  public static synchronized int call_make_call(int acc_id, pj_str_t dst_uri, pjsua_call_setting opt,
      SWIGTYPE_p_void user_data, pjsua_msg_data msg_data, int[] p_call_id) {
    Account acc = account(acc_id);
    if (state != StackState.RUNNING || acc == null) {
      return PJ_EINVAL;
    }
    String dst = pj_str_t.text(dst_uri);
    if (!isSipUri(dst)) {
      return PJSIP_EINVALIDURI;
    }
    int id = -1;
    for (int i = 0; i < calls.length; i++) {
      if (calls[i] == null) {
        id = i;
        break;
      }
    }
    if (id < 0) {
      return PJ_ETOOMANY;
    }
    boolean video = opt != null && opt.vid_cnt > 0;
    final Call call = new Call(id, acc_id, pjsip_role_e.PJSIP_ROLE_UAC, acc.uri, dst, video);
    calls[id] = call;
    if (p_call_id != null && p_call_id.length > 0) {
      p_call_id[0] = id;
    }
    String callee = userOf(dst);
    final int code;
    String own = acc.credUser.length() > 0 ? urlDecode(acc.credUser) : userOf(acc.uri);
    String notice = forwardingRequest(own, callee);
    if (notice != null) {
      featureCall(acc, call, notice);
      return PJ_SUCCESS;
    }
    if (callee.equals(own)) {
      code = 486;
    } else if (Subscribers.passwordOf(callee) != null) {
      code = 180;
    } else {
      code = 404;
    }
    setCallState(call, pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0, "");
    remoteCallState(call, code == 180 ? pjsip_inv_state.PJSIP_INV_STATE_EARLY
        : pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, code, reasonOf(code));
    if (code == 180) {
      // the far end's phone rings and its user picks up
      remoteCallState(call, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200, reasonOf(200));
    }
    return PJ_SUCCESS;
  }

  // Call forwarding of the operator's HLR, per subscriber, kept by the server across stack
  // restarts. A feature-code call sets it: "*#SC#" asks, "**SC*number#" turns the service on and
  // "##SC#" off, SC being one of the operator's service codes that its settings hand to the app
  // (hlr_forwarding_code, hlr_uncond_forwarding_code in res/raw/config). The two services exclude
  // each other: turning one on turns the other off.
  static final String FORWARD_WHEN_REGISTERED = "93";
  static final String FORWARD_ALWAYS = "92";
  private static final Map<String, String> forwarding = new HashMap<String, String>();
  private static final java.util.regex.Pattern FEATURE_CODE =
      java.util.regex.Pattern.compile("(\\*#|\\*\\*|##)(\\d+)(?:\\*([^#]*))?#");

  /**
   * Carries out the feature code that the subscriber own dialled and returns the server's
   * notification text ("Call forwarding always: success, enabled", "...: failed"), or null when
   * the number dialled is no forwarding feature code.
   */
  private static String forwardingRequest(String own, String dialled) {
    java.util.regex.Matcher m = FEATURE_CODE.matcher(dialled);
    if (!m.matches()) {
      return null;
    }
    String op = m.group(1);
    String service = m.group(2);
    String number = m.group(3);
    String name = service.equals(FORWARD_WHEN_REGISTERED) ? "when registered"
        : service.equals(FORWARD_ALWAYS) ? "always" : null;
    if (name == null) {
      return null;
    }
    boolean done;
    if (op.equals("**")) {
      done = number != null && number.matches("\\d+");
      if (done) {
        forwarding.put(own, service);
      }
    } else {
      done = number == null;
      if (done && op.equals("##") && service.equals(forwarding.get(own))) {
        forwarding.remove(own);
      }
    }
    String held = forwarding.get(own);
    if (done && op.equals("*#") && held != null) {
      // a query tells the service that is on, whichever one it names (the two exclude each other)
      service = held;
      name = held.equals(FORWARD_ALWAYS) ? "always" : "when registered";
    }
    return "Call forwarding " + name + ": "
        + (!done ? "failed" : "success, " + (service.equals(forwarding.get(own)) ? "enabled" : "disabled"));
  }

  /**
   * The operator changes the subscriber's forwarding outside the app (customer care, another
   * phone): service is one of the two forwarding service codes, or null for none.
   */
  public static synchronized void serverForwarding(String number, String service) {
    if (service == null) {
      forwarding.remove(number);
    } else {
      forwarding.put(number, service);
    }
  }

  /**
   * The feature server answers the call, tells the result in a MESSAGE within the call (its
   * Content-Disposition "class5-request-notification") and hangs up.
   */
  private static void featureCall(final Account acc, final Call call, final String notice) {
    setCallState(call, pjsip_inv_state.PJSIP_INV_STATE_CALLING, 0, "");
    remoteCallState(call, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, 200, reasonOf(200));
    final String server = "<sip:feature-server@" + hostOf(acc.uri) + ">";
    final pjsip_rx_data rdata = new pjsip_rx_data(pjsip_msg.request("MESSAGE", "text/plain", notice)
        .addHdr("From", server).addHdr("Content-Disposition", "class5-request-notification"));
    post(new Runnable() {
      @Override
      public void run() {
        Callback c = cb();
        if (c != null) {
          c.on_pager2(call.id, new pj_str_t(server), new pj_str_t(acc.uri), new pj_str_t(server),
              new pj_str_t("text/plain"), new pj_str_t(notice), rdata, acc.id);
        }
        synchronized (pjsua.class) {
          if (!ended(call)) {
            remoteCallState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 200, "Normal call clearing");
          }
        }
      }
    });
  }

  /**
   * The far end calls: the subscriber from (a number) calls the default account, with video when
   * video is set. The call arrives INCOMING through on_incoming_call, as an INVITE would. Returns
   * the call id, or -1 when no account is registered or no call slot is free.
   */
  public static synchronized int farEndCall(String from, boolean video) {
    final Account acc = account(defaultAccount);
    if (state != StackState.RUNNING || acc == null || acc.status != 200) {
      return -1;
    }
    int id = -1;
    for (int i = 0; i < calls.length; i++) {
      if (calls[i] == null) {
        id = i;
        break;
      }
    }
    if (id < 0) {
      return -1;
    }
    String remote = "<sip:" + from + "@" + hostOf(acc.uri) + ">";
    final Call call = new Call(id, acc.id, pjsip_role_e.PJSIP_ROLE_UAS, acc.uri, remote, video);
    call.inv = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
    calls[id] = call;
    final pjsip_rx_data rdata = new pjsip_rx_data(
        pjsip_msg.request("INVITE", "application/sdp", "").addHdr("From", remote));
    post(new Runnable() {
      @Override
      public void run() {
        Callback c = cb();
        if (c != null) {
          c.on_incoming_call(acc.id, call.id, rdata);
        }
      }
    });
    return id;
  }

  /**
   * The far end sends a MESSAGE: the subscriber from (a number) writes to the registered account
   * whose user is to (the default account when to is null), with the given content type and body
   * (a CPIM wrapper for a chat message). It arrives through on_pager2, as a MESSAGE would. Returns
   * false when no such account is registered.
   */
  public static synchronized boolean farEndMessage(String from, String to, final String contentType,
      final String body) {
    Account acc = null;
    for (Account a : accounts) {
      if (a != null && a.status == 200 && (to == null ? a.id == defaultAccount : userOf(a.uri).equals(to))) {
        acc = a;
        break;
      }
    }
    if (state != StackState.RUNNING || acc == null) {
      return false;
    }
    final Account target = acc;
    final String remote = "<sip:" + from + "@" + hostOf(acc.uri) + ">";
    final pjsip_rx_data rdata = new pjsip_rx_data(
        pjsip_msg.request("MESSAGE", contentType, body).addHdr("From", remote));
    post(new Runnable() {
      @Override
      public void run() {
        Callback c = cb();
        if (c != null) {
          c.on_pager2(-1, new pj_str_t(remote), new pj_str_t(target.uri), new pj_str_t(remote),
              new pj_str_t(contentType), new pj_str_t(body), rdata, target.id);
        }
      }
    });
    return true;
  }

  /**
   * The far end ends the call: a BYE for an answered call (200), a CANCEL for one that still
   * rings (487). Returns false when there is no such call.
   */
  public static synchronized boolean farEndHangup(int call_id) {
    Call call = call(call_id);
    if (ended(call)) {
      return false;
    }
    if (call.inv == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
      remoteCallState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 200, "Normal call clearing");
    } else {
      remoteCallState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 487, reasonOf(487));
    }
    return true;
  }

  /** The DTMF digits that the far end has received on the call so far, out of band or in band ("" for none). */
  public static synchronized String farEndDtmf(int call_id) {
    Call call = call(call_id);
    return call == null ? "" : call.dtmf.toString();
  }

  /** The media state of the call as the far end sees it (held, active), or null. */
  public static synchronized pjsua_call_media_status farEndMedia(int call_id) {
    Call call = call(call_id);
    return call == null ? null : call.media;
  }

  /**
   * A change of the call that this side makes (an INVITE sent, an answer given): the call moves
   * to inv at once and the change is reported on the worker thread.
   */
  private static void setCallState(final Call call, final pjsip_inv_state inv, final int code,
      final String reason) {
    final boolean mediaChanged = applyCallState(call, inv, code, reason);
    post(new Runnable() {
      @Override
      public void run() {
        deliverCallState(call, inv, mediaChanged, code, reason);
      }
    });
  }

  /**
   * A change that the other side or the server makes (a response, the end of a BYE or CANCEL):
   * the call moves to inv on the worker thread, just before the report.
   */
  private static void remoteCallState(final Call call, final pjsip_inv_state inv, final int code,
      final String reason) {
    if (inv == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
      call.ending = true;
    }
    post(new Runnable() {
      @Override
      public void run() {
        boolean mediaChanged;
        synchronized (pjsua.class) {
          if (call.inv == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED
              || call.id >= calls.length || calls[call.id] != call) {
            return;
          }
          mediaChanged = applyCallState(call, inv, code, reason);
        }
        deliverCallState(call, inv, mediaChanged, code, reason);
      }
    });
  }

  /** Moves call to inv; true when its media changed with it. */
  private static boolean applyCallState(Call call, pjsip_inv_state inv, int code, String reason) {
    call.inv = inv;
    if (code != 0) {
      call.lastStatus = code;
      call.lastStatusText = reason;
    }
    if (inv == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
      call.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
      call.audioCodec = negotiatedAudioCodec();
      call.streamStart = android.os.SystemClock.elapsedRealtime();
      call.confSlot = nextConfSlot++;
      confPorts.put(call.confSlot, call);
      if (call.video) {
        openCaptureDevice(call, call.captureDevice < 0 ? 0 : call.captureDevice);
      }
      return true;
    }
    if (inv == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED
        && call.media != pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE) {
      call.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
      removeConfPort(call.confSlot);
      closeCaptureDevice(call);
      endAudioStream(call);
      return true;
    }
    return false;
  }

  /**
   * The audio codec that a call uses: the enabled codec (priority above 0) of highest priority,
   * the first listed among equals; null when none is enabled.
   */
  private static String negotiatedAudioCodec() {
    String codec = null;
    for (Map.Entry<String, Short> e : audioCodecs.entrySet()) {
      if (e.getValue() > 0 && (codec == null || e.getValue() > audioCodecs.get(codec))) {
        codec = e.getKey();
      }
    }
    return codec;
  }

  /**
   * Ends the call's audio stream: each way it carried its media time at its codec's bit rate,
   * which the stack's byte counters take in.
   */
  private static void endAudioStream(Call call) {
    Integer bitrate = call.audioCodec == null ? null
        : AUDIO_BITRATES.get(call.audioCodec.substring(0, call.audioCodec.indexOf('/')));
    long millis = android.os.SystemClock.elapsedRealtime() - call.streamStart;
    call.streamSent = bitrate == null ? 0 : millis * bitrate / 8000;
    call.streamReceived = call.streamSent;
    bytesSent += call.streamSent;
    bytesReceived += call.streamReceived;
  }

  /**
   * Reports the state through on_call_state (and on_call_media_state when the media changed); a
   * disconnected call whose media ends reports the end of its audio stream first
   * (on_stream_destroyed). A disconnected call is freed after its report, as the native stack
   * does.
   */
  private static void deliverCallState(Call call, pjsip_inv_state inv, boolean mediaChanged,
      int code, String reason) {
    pjsip_event event = pjsip_event.of(pjsip_event_id_e.PJSIP_EVENT_TSX_STATE,
        code != 0 ? new pjsip_rx_data(pjsip_msg.response(code, reason)) : null);
    Callback c = cb();
    if (c != null) {
      if (mediaChanged && inv != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
        c.on_call_state(call.id, event);
        c.on_call_media_state(call.id);
      } else {
        if (mediaChanged) {
          c.on_stream_destroyed(call.id, new SWIGTYPE_p_pjmedia_stream(), 0);
          c.on_call_media_state(call.id);
        }
        c.on_call_state(call.id, event);
      }
    }
    if (inv == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
      synchronized (pjsua.class) {
        if (call.id < calls.length && calls[call.id] == call) {
          calls[call.id] = null;
        }
      }
    }
  }

  private static void reportMedia(final Call call) {
    post(new Runnable() {
      @Override
      public void run() {
        Callback c = cb();
        if (c != null) {
          c.on_call_media_state(call.id);
        }
      }
    });
  }

  private static boolean ended(Call c) {
    return c == null || c.ending || c.inv == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
  }

  /** pjsua_call_answer: for an incoming call; 1xx rings, 2xx connects, higher codes reject. */
  public static synchronized int call_answer(int call_id, long code, pj_str_t reason,
      pjsua_msg_data msg_data) {
    Call call = call(call_id);
    if (ended(call)) {
      return PJ_EINVAL;
    }
    if (call.role != pjsip_role_e.PJSIP_ROLE_UAS
        || (call.inv != pjsip_inv_state.PJSIP_INV_STATE_INCOMING
            && call.inv != pjsip_inv_state.PJSIP_INV_STATE_EARLY)
        || code < 100 || code > 699) {
      return PJ_EINVALIDOP;
    }
    String text = reason != null ? pj_str_t.text(reason) : reasonOf((int) code);
    if (code < 200) {
      setCallState(call, pjsip_inv_state.PJSIP_INV_STATE_EARLY, (int) code, text);
    } else if (code < 300) {
      setCallState(call, pjsip_inv_state.PJSIP_INV_STATE_CONNECTING, (int) code, text);
      remoteCallState(call, pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, (int) code, text);
    } else {
      remoteCallState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, (int) code, text);
    }
    return PJ_SUCCESS;
  }

  /**
   * pjsua_call_hangup: an unanswered outgoing call is cancelled (487), an unanswered incoming one
   * rejected with code (603 when 0), an established one ended with BYE.
   */
  public static synchronized int call_hangup(int call_id, long code, pj_str_t reason,
      pjsua_msg_data msg_data) {
    Call call = call(call_id);
    if (ended(call)) {
      return PJ_EINVAL;
    }
    hangup(call, code, reason);
    return PJ_SUCCESS;
  }

  private static void hangup(Call call, long code, pj_str_t reason) {
    if (call.inv == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
      remoteCallState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 200, "Normal call clearing");
    } else if (call.role == pjsip_role_e.PJSIP_ROLE_UAC) {
      remoteCallState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 487, reasonOf(487));
    } else {
      int st = (code >= 300 && code <= 699) ? (int) code : 603;
      remoteCallState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, st,
          reason != null ? pj_str_t.text(reason) : reasonOf(st));
    }
  }

  public static synchronized void call_hangup_all() {
    for (Call c : calls) {
      if (!ended(c)) {
        hangup(c, 0, null);
      }
    }
  }

  /** Closes the call at once (as after a lost transport), reporting it disconnected. */
  public static synchronized int d(int call_id) {
    Call call = call(call_id);
    if (ended(call)) {
      return PJ_EINVAL;
    }
    remoteCallState(call, pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, 408, reasonOf(408));
    return PJ_SUCCESS;
  }

  public static synchronized int call_is_active(int call_id) {
    return ended(call(call_id)) ? PJ_FALSE : PJ_TRUE;
  }

  public static synchronized int call_get_info(int call_id, pjsua_call_info info) {
    Call call = call(call_id);
    if (call == null || info == null) {
      return PJ_EINVAL;
    }
    info.id = call.id;
    info.role = call.role;
    info.acc_id = call.accId;
    info.local_info = new pj_str_t(call.local);
    info.remote_info = new pj_str_t(call.remote);
    info.state = call.inv;
    info.last_status = call.lastStatus;
    info.last_status_text = new pj_str_t(call.lastStatusText);
    info.media_status = call.media;
    info.conf_slot = call.media == pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE ? -1 : call.confSlot;
    boolean videoActive = call.video && call.media == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
    // the audio line and the video line (index 1, as call_get_vid_stream_idx gives it), NONE while the call has no video
    info.media = new pjsua_call_media_info[] {
        new pjsua_call_media_info(false, call.media),
        new pjsua_call_media_info(true, videoActive ? call.media : pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE)};
    return PJ_SUCCESS;
  }

  /** The media line med_idx of a filled call info, or null when there is none. */
  public static pjsua_call_media_info a(pjsua_call_info info, int med_idx) {
    if (info == null || med_idx < 0 || med_idx >= info.media.length) {
      return null;
    }
    return info.media[med_idx];
  }

  public static synchronized int call_get_vid_stream_idx(int call_id) {
    Call call = call(call_id);
    if (call == null || !call.video || call.media == pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE) {
      return -1;
    }
    return 1;
  }

  public static synchronized int call_set_hold(int call_id, pjsua_msg_data msg_data) {
    Call call = call(call_id);
    if (ended(call)) {
      return PJ_EINVAL;
    }
    if (call.inv != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
      return PJ_EINVALIDOP;
    }
    call.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD;
    reportMedia(call);
    return PJ_SUCCESS;
  }

  /** pjsua_call_reinvite: with PJSUA_CALL_UNHOLD a held call becomes active again. */
  public static synchronized int call_reinvite(int call_id, int options, pjsua_msg_data msg_data) {
    Call call = call(call_id);
    if (ended(call)) {
      return PJ_EINVAL;
    }
    if (call.inv != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
      return PJ_EINVALIDOP;
    }
    if ((options & PJSUA_CALL_UNHOLD) != 0) {
      call.media = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
    }
    reportMedia(call);
    return PJ_SUCCESS;
  }

  /** Releases the hold of a confirmed call (a re-INVITE with unhold). */
  public static synchronized int g(int call_id) {
    return call_reinvite(call_id, PJSUA_CALL_UNHOLD, null);
  }

  public static synchronized int call_dial_dtmf(int call_id, pj_str_t digits) {
    Call call = call(call_id);
    if (ended(call)) {
      return PJ_EINVAL;
    }
    if (call.media != pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
      return PJ_EINVALIDOP;
    }
    call.dtmf.append(pj_str_t.text(digits));
    return PJ_SUCCESS;
  }

  public static synchronized int call_set_vid_strm(int call_id, pjsua_call_vid_strm_op op,
      pjsua_call_vid_strm_op_param param) {
    Call call = call(call_id);
    if (ended(call) || op == null) {
      return PJ_EINVAL;
    }
    if (call.inv != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
      return PJ_EINVALIDOP;
    }
    if (op == pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV && param != null) {
      if (param.cap_dev < 0 || param.cap_dev >= VIDEO_DEVICES.length) {
        return PJ_EINVAL;
      }
      if (call.video && call.media == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
        openCaptureDevice(call, param.cap_dev);
      } else {
        call.captureDevice = param.cap_dev;
      }
    }
    if (op == pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_ADD) {
      // a re-INVITE that adds a video line; the far end accepts it and the default capture
      // device starts sending (a call that carries video already keeps its stream); its media
      // update is reported either way
      if (!call.video) {
        call.video = true;
        if (call.media == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {
          openCaptureDevice(call, call.captureDevice < 0 ? 0 : call.captureDevice);
        }
      }
      reportMedia(call);
    }
    return PJ_SUCCESS;
  }

  /**
   * Makes dev the capture device of the call's video stream: the previous device closes and dev
   * opens (a camera device opens its camera, showing on the preview of the device it replaces).
   */
  private static void openCaptureDevice(Call call, int dev) {
    SurfaceView preview = null;
    if (call.captureDevice >= 0 && call.captureDevice != dev) {
      org.pjsip.PjCamera old = videoCapturers.get(call.captureDevice);
      preview = old != null ? old.getSurfaceView() : null;
      closeCaptureDevice(call);
    }
    call.captureDevice = dev;
    activeVideoDevices.add(dev);
    if (dev < 2 && !videoCapturers.containsKey(dev)) {
      int cameraId = androidCameraOf(dev);
      if (cameraId >= 0) {
        org.pjsip.PjCamera capturer = new org.pjsip.PjCamera(cameraId);
        capturer.SetSurfaceView(preview);
        capturer.Start();
        videoCapturers.put(dev, capturer);
      }
    }
  }

  /** Closes the capture device of the call's video stream, if one is open. */
  private static void closeCaptureDevice(Call call) {
    if (call.captureDevice >= 0) {
      activeVideoDevices.remove(call.captureDevice);
      org.pjsip.PjCamera capturer = videoCapturers.remove(call.captureDevice);
      if (capturer != null) {
        capturer.Stop();
      }
    }
  }

  /**
   * The capture device whose video the far end receives on the call ("Front camera", "Back
   * camera", "Static image generator"), or null when the call carries no video.
   */
  public static synchronized String farEndVideoSource(int call_id) {
    Call call = call(call_id);
    if (call == null || !call.video || call.media != pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
        || !activeVideoDevices.contains(call.captureDevice)) {
      return null;
    }
    return VIDEO_DEVICES[call.captureDevice];
  }

  /** Whether video window wid (0 the far end's video, 1 the preview) has a surface and is shown. */
  public static synchronized boolean vid_win_shown(int wid) {
    return shownWindows.contains(wid) && videoWindows.containsKey(wid);
  }

  public static void call_vid_strm_op_param_default(pjsua_call_vid_strm_op_param param) {
    param.med_idx = -1;
    param.cap_dev = -1;
  }

  /** Fills the video stream description of the call (RTP ports and payload type). */
  public static synchronized int a(int call_id, pjvideo_stream_info info) {
    Call call = call(call_id);
    if (ended(call) || info == null) {
      return PJ_EINVAL;
    }
    info.local_port = 4000 + 4 * call.id + 2;
    info.remote_port = 0;
    info.payload_type = 97;
    info.remote_addr = hostOf(call.remote);
    info.fec = endpointFlags.containsKey(pjmedia_endpt_flag.PJMEDIA_ENDPT_HAS_FEC_EVENT_FLAG.swigValue())
        && endpointFlags.get(pjmedia_endpt_flag.PJMEDIA_ENDPT_HAS_FEC_EVENT_FLAG.swigValue()) != 0 ? 1 : 0;
    info.srtp = uaConfig != null && uaConfig.use_srtp != pjmedia_srtp_use.PJMEDIA_SRTP_DISABLED ? 1 : 0;
    return PJ_SUCCESS;
  }

  // ---------------------------------------------------------------------------------------------
  // conference bridge, sound device, tone generator, statistics

  private static long connection(int source, int sink) {
    return ((long) source << 32) | (sink & 0xffffffffL);
  }

  public static synchronized int conf_connect(int source, int sink) {
    if (!confPorts.containsKey(source) || !confPorts.containsKey(sink)) {
      return PJ_EINVAL;
    }
    confConnections.add(connection(source, sink));
    updateSoundDevice();
    return PJ_SUCCESS;
  }

  public static synchronized int conf_disconnect(int source, int sink) {
    if (!confConnections.remove(connection(source, sink))) {
      return PJ_ENOTFOUND;
    }
    updateSoundDevice();
    return PJ_SUCCESS;
  }

  /** Drops the connections of a port that leaves the bridge. */
  private static void removeConfPort(int slot) {
    confPorts.remove(slot);
    for (java.util.Iterator<Long> it = confConnections.iterator(); it.hasNext(); ) {
      long con = it.next();
      if ((int) (con >> 32) == slot || (int) con == slot) {
        it.remove();
      }
    }
    updateSoundDevice();
  }

  /**
   * The sound device (slot 0) is opened while a port is connected to it and closed when none is.
   * Like the native audio driver, opening and closing it calls the app's
   * StackAudioSettingsManager (found by name, as JNI does), which puts the device's audio into
   * call mode and back.
   */
  private static void updateSoundDevice() {
    boolean used = false;
    for (long con : confConnections) {
      if ((int) (con >> 32) == 0 || (int) con == 0) {
        used = true;
        break;
      }
    }
    if (used && soundDevice && !soundDeviceOpen) {
      soundDeviceOpen = true;
      log(4, "sound device opened");
      callAudioSettings("adjustAudioSettingsForCall");
    } else if (!used && soundDeviceOpen) {
      soundDeviceOpen = false;
      log(4, "sound device closed");
      callAudioSettings("revertAudioSettings");
    }
  }

  private static void callAudioSettings(String method) {
    try {
      Class.forName(AUDIO_SETTINGS_CLASS).getMethod(method).invoke(null);
    } catch (Exception e) {
      log(1, "audio settings " + method + " failed: " + e);
    }
  }

  public static synchronized int conf_adjust_rx_level(int slot, float level) {
    if (!confPorts.containsKey(slot) || level < 0) {
      return PJ_EINVAL;
    }
    rxLevels.put(slot, level);
    return PJ_SUCCESS;
  }

  public static synchronized int conf_adjust_tx_level(int slot, float level) {
    if (!confPorts.containsKey(slot) || level < 0) {
      return PJ_EINVAL;
    }
    txLevels.put(slot, level);
    return PJ_SUCCESS;
  }

  public static synchronized void set_no_snd_dev() {
    soundDevice = false;
  }

  public static synchronized int set_snd_dev(int capture_dev, int playback_dev) {
    if (state == StackState.NULL) {
      return PJ_EINVALIDOP;
    }
    soundDevice = true;
    return PJ_SUCCESS;
  }

  public static pj_pool_t pool_create(String name, int init_size, int increment) {
    return new pj_pool_t(name);
  }

  public static void pj_pool_release(pj_pool_t pool) {
    if (pool != null) {
      pool.released = true;
    }
  }

  public static int pjmedia_tonegen_create2(pj_pool_t pool, pj_str_t name, int clock_rate,
      int channel_count, int samples_per_frame, int bits_per_sample, int options, pjmedia_port port) {
    if (pool == null || pool.released || port == null || clock_rate <= 0
        || channel_count < 1 || channel_count > 2 || samples_per_frame <= 0 || bits_per_sample != 16) {
      return PJ_EINVAL;
    }
    port.name = pj_str_t.text(name);
    port.clockRate = clock_rate;
    port.queuedDigits.clear();
    return PJ_SUCCESS;
  }

  public static synchronized int conf_add_port(pj_pool_t pool, pjmedia_port port, int[] p_slot) {
    if (state == StackState.NULL || pool == null || port == null) {
      return PJ_EINVAL;
    }
    int slot = nextConfSlot++;
    confPorts.put(slot, port);
    if (p_slot != null && p_slot.length > 0) {
      p_slot[0] = slot;
    }
    return PJ_SUCCESS;
  }

  public static int pjmedia_tonegen_play_digits(pjmedia_port port, int count,
      pjmedia_tone_digit digits, int options) {
    if (port == null || digits == null || count < 1) {
      return PJ_EINVAL;
    }
    synchronized (port) {
      port.queuedDigits.add(digits.getDigit());
    }
    toneToCalls(port, digits.getDigit());
    return PJ_SUCCESS;
  }

  /** A digit played on a tone port reaches, in band, the active calls the port is connected to. */
  private static synchronized void toneToCalls(pjmedia_port port, char digit) {
    for (Map.Entry<Integer, Object> slot : confPorts.entrySet()) {
      if (slot.getValue() != port) {
        continue;
      }
      for (Call c : calls) {
        if (!ended(c) && c.media == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
            && confConnections.contains(connection(slot.getKey(), c.confSlot))) {
          c.dtmf.append(digit);
        }
      }
    }
  }

  public static int pjmedia_tonegen_stop(pjmedia_port port) {
    if (port == null) {
      return PJ_EINVAL;
    }
    synchronized (port) {
      port.queuedDigits.clear();
    }
    return PJ_SUCCESS;
  }

  /** The bytes that the call's audio stream sent (read when the stream has ended), 0 for no call. */
  public static synchronized long e(int call_id) {
    Call call = call(call_id);
    return call == null ? 0 : call.streamSent;
  }

  /** The bytes that the call's audio stream received. */
  public static synchronized long f(int call_id) {
    Call call = call(call_id);
    return call == null ? 0 : call.streamReceived;
  }

  /** Bytes the stack has sent since the last reset. */
  public static synchronized double a(double unused1, double unused2) {
    return bytesSent;
  }

  /** Bytes the stack has received since the last reset. */
  public static synchronized double b(double unused1, double unused2) {
    return bytesReceived;
  }

  /** Resets the byte counters. */
  public static synchronized void p() {
    bytesSent = 0;
    bytesReceived = 0;
  }

  // ---------------------------------------------------------------------------------------------
  // video devices and windows

  public static synchronized long vid_dev_count() {
    return VIDEO_DEVICES.length;
  }

  public static synchronized int vid_dev_get_info(int id, pjmedia_vid_dev_info info) {
    if (id < 0 || id >= VIDEO_DEVICES.length || info == null) {
      return PJ_EINVAL;
    }
    info.id = id;
    info.name = VIDEO_DEVICES[id];
    return PJ_SUCCESS;
  }

  public static synchronized int vid_dev_is_active(int id) {
    return activeVideoDevices.contains(id) ? PJ_TRUE : PJ_FALSE;
  }

  /**
   * The camera capturer of an active capture device; null for the static image, for a device
   * that is not active and when the device has no camera of that facing.
   */
  public static synchronized Object h(int id) {
    return videoCapturers.get(id);
  }

  /** Android's id of the camera facing as capture device id says (0 front, 1 back), or -1. */
  private static int androidCameraOf(int id) {
    int facing = id == 0 ? android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
        : android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
    android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
    for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
      android.hardware.Camera.getCameraInfo(i, info);
      if (info.facing == facing) {
        return i;
      }
    }
    return -1;
  }

  public static void vid_preview_param_default(pjsua_vid_preview_param param) {
    param.wnd = null;
    param.show = PJ_TRUE;
  }

  public static synchronized int vid_preview_start(int id, pjsua_vid_preview_param param) {
    if (id < 0 || id >= VIDEO_DEVICES.length) {
      return PJ_EINVAL;
    }
    activeVideoDevices.add(id);
    if (id < 2 && !videoCapturers.containsKey(id)) {
      int cameraId = androidCameraOf(id);
      if (cameraId >= 0) {
        org.pjsip.PjCamera capturer = new org.pjsip.PjCamera(cameraId);
        capturer.Start();
        videoCapturers.put(id, capturer);
      }
    }
    return PJ_SUCCESS;
  }

  public static synchronized int vid_preview_stop(int id) {
    if (!activeVideoDevices.remove(id)) {
      return PJ_ENOTFOUND;
    }
    org.pjsip.PjCamera capturer = videoCapturers.remove(id);
    if (capturer != null) {
      capturer.Stop();
    }
    return PJ_SUCCESS;
  }

  /** Puts the Android surface into the native window handle. */
  public static void a(pjmedia_vid_dev_hwnd hwnd, Surface surface) {
    hwnd.window = surface;
  }

  public static synchronized int vid_win_set_win(int wid, pjmedia_vid_dev_hwnd win) {
    if (wid < 0 || wid > 1 || win == null) {
      return PJ_EINVAL;
    }
    videoWindows.put(wid, win.window);
    return PJ_SUCCESS;
  }

  public static synchronized int vid_win_set_show(int wid, int show) {
    if (wid < 0 || wid > 1) {
      return PJ_EINVAL;
    }
    if (show != 0) {
      shownWindows.add(wid);
    } else {
      shownWindows.remove(wid);
    }
    return PJ_SUCCESS;
  }

  /** Sets the orientation of a capture device. */
  public static synchronized int a(int id, pjmedia_orient orient, int keep) {
    if (id < 0 || id >= VIDEO_DEVICES.length || orient == null) {
      return PJ_EINVAL;
    }
    videoOrientations.put(id, orient);
    return PJ_SUCCESS;
  }

  // ---------------------------------------------------------------------------------------------
  // instant messages

  /**
   * Sends a MESSAGE; its final response comes through on_pager_status2 with user_data. The server
   * accepts it for a subscriber's number, an operator service (a SIP user that is not a number) or
   * any SMS number, and answers 404 for a number it does not know.
   */
  public static synchronized int im_send2(final int acc_id, final pj_str_t to, pj_str_t mime_type,
      final pj_str_t content, pjsua_msg_data msg_data, final int user_data) {
    Account acc = account(acc_id);
    if (state != StackState.RUNNING || acc == null) {
      return PJ_EINVAL;
    }
    String target = pj_str_t.text(to);
    String scheme = target.replace("<", "").trim().toLowerCase(Locale.ROOT);
    final int code;
    if (scheme.startsWith("sms:") || scheme.startsWith("tel:")) {
      code = 200;
    } else if (isSipUri(target)) {
      String user = userOf(target);
      // numbers are subscribers; other user names are the operator's services
      code = (!user.matches("\\+?[0-9]+") || Subscribers.passwordOf(user) != null) ? 200 : 404;
    } else {
      return PJSIP_EINVALIDURI;
    }
    final pjsip_msg response = pjsip_msg.response(code, reasonOf(code));
    if (code == 200) {
      response.addHdr("X-Message-ID", String.valueOf(user_data));
    }
    post(new Runnable() {
      @Override
      public void run() {
        Callback c = cb();
        if (c != null) {
          c.on_pager_status2(-1, to, content, user_data, pjsip_status_code.swigToEnum(code),
              new pj_str_t(reasonOf(code)), null, new pjsip_rx_data(response), acc_id);
        }
      }
    });
    if (code == 200) {
      conferenceInfoUpdate(pj_str_t.text(mime_type), pj_str_t.text(content), msg_data);
      deliverMessage(acc, target, pj_str_t.text(mime_type), pj_str_t.text(content));
    }
    return PJ_SUCCESS;
  }

  /**
   * A MESSAGE that the server accepted goes on to its addressee: an account registered here gets
   * it through on_pager2; any other subscriber is the far end, whose device answers a CPIM message
   * that asks for them with the IMDN delivery and display notifications (RFC 5438), in that order.
   */
  private static void deliverMessage(Account from, String to, String mimeType, String content) {
    if (!isSipUri(to) || content == null || mimeType == null) {
      return;
    }
    String user = userOf(to);
    String sender = userOf(from.uri);
    if (farEndMessage(sender, user, mimeType, content) || Subscribers.passwordOf(user) == null
        || !mimeType.toLowerCase(Locale.ROOT).startsWith("message/cpim")) {
      return;
    }
    String id = cpimHeader(content, "imdn.Message-ID");
    String disposition = cpimHeader(content, "imdn.Disposition-Notification");
    // a plain text that asks for no report is a composing indication, not a message: the far
    // end's user sees the sender composing until a message follows
    boolean composing = (disposition == null || disposition.isEmpty())
        && contentTypeOf(content).toLowerCase(Locale.ROOT).startsWith("text/plain");
    farEndComposingSeen.put(user + "<" + sender, composing);
    if (id == null || disposition == null) {
      return;
    }
    if (disposition.contains("positive-delivery")) {
      farEndMessage(user, sender, "message/cpim", imdnNotification(user, from.uri, id, "delivery", "delivered"));
    }
    if (disposition.contains("display")) {
      farEndMessage(user, sender, "message/cpim", imdnNotification(user, from.uri, id, "display", "displayed"));
    }
  }

  /** Per far-end subscriber and sender ("number<user"): whether the last message was a composing indication. */
  private static final Map<String, Boolean> farEndComposingSeen = new HashMap<String, Boolean>();

  /** The content type of a CPIM message's content (its header after the first blank line), or "". */
  private static String contentTypeOf(String cpim) {
    String[] parts = cpim.split("\r\n\r\n", 3);
    if (parts.length > 1) {
      for (String line : parts[1].split("\r?\n")) {
        if (line.regionMatches(true, 0, "Content-type:", 0, 13)) {
          return line.substring(13).trim();
        }
      }
    }
    return "";
  }

  /** Whether the far end (the subscriber number) sees the account user composing a message. */
  public static synchronized boolean farEndSeesComposing(String number, String user) {
    return Boolean.TRUE.equals(farEndComposingSeen.get(number + "<" + user));
  }

  /**
   * The far end starts composing: the subscriber from writes to the registered account to, whose
   * client gets the composing indication that from's client writes, in the form that the
   * operator's clients use (a plain text "acme_tn" that asks for no report). Returns false when to
   * is not registered.
   */
  public static synchronized boolean farEndComposing(String from, String to) {
    for (Account a : accounts) {
      if (a != null && a.status == 200 && userOf(a.uri).equals(to)) {
        return farEndMessage(from, to, "message/cpim", composingIndication(from, a.uri));
      }
    }
    return false;
  }

  /** A CPIM composing indication from user to the account toUri, as the far end's client writes it. */
  private static String composingIndication(String user, String toUri) {
    String text = "acme_tn";
    return "From: <sip:" + user + "@" + hostOf(toUri) + ">\r\nTo: <sip:" + userOf(toUri) + "@" + hostOf(toUri) + ">\r\nNS: imdn <urn:ietf:params:imdn>"
        + "\r\nimdn.Message-ID: " + imdnIds.incrementAndGet() + "\r\nDateTime: " + java.time.Instant.now()
        + "\r\nimdn.Disposition-Notification: \r\n\r\nContent-type: text/plain; charset=utf-8\r\nContent-length: "
        + text.length() + "\r\n\r\n" + text;
  }

  /** The value of a CPIM message header (before the first blank line), or null. */
  private static String cpimHeader(String cpim, String name) {
    for (String line : cpim.split("\r\n\r\n", 2)[0].split("\r?\n")) {
      if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
        return line.substring(name.length() + 1).trim();
      }
    }
    return null;
  }

  private static final AtomicInteger imdnIds = new AtomicInteger(1000);

  /** A CPIM-wrapped IMDN for messageId from user to the account toUri: kind is delivery or display. */
  private static String imdnNotification(String user, String toUri, String messageId, String kind, String status) {
    String now = java.time.Instant.now().toString();
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<imdn xmlns=\"urn:ietf:params:xml:ns:imdn\">"
        + "\r\n <message-id>" + messageId + "</message-id>\r\n <datetime>" + now + "</datetime>\r\n <"
        + kind + "-notification><status><" + status + "/></status></" + kind + "-notification>\r\n</imdn>";
    int length;
    try {
      length = xml.getBytes("UTF-8").length;
    } catch (UnsupportedEncodingException e) {
      length = xml.length();
    }
    return "From: <sip:" + user + "@" + hostOf(toUri) + ">\r\nTo: <sip:" + userOf(toUri) + "@" + hostOf(toUri) + ">\r\nNS: imdn <urn:ietf:params:imdn>"
        + "\r\nimdn.Message-ID: " + imdnIds.incrementAndGet() + "\r\nDateTime: " + now
        + "\r\n\r\nContent-type: message/imdn+xml\r\nContent-length: " + length + "\r\n\r\n" + xml;
  }

  // ---------------------------------------------------------------------------------------------
  // common module: keep-alive, presence, buddies, block list, profile

  public static void a(pjcommon_config cfg) {
    cfg.rtcp_video_max_pkt_loss_ratio = 0;
    cfg.freed = false;
  }

  /** Starts the common module. */
  public static synchronized int b(pjcommon_config cfg) {
    if (state == StackState.NULL || cfg == null || cfg.rtcp_video_max_pkt_loss_ratio < 0) {
      return PJ_EINVAL;
    }
    commonStarted = true;
    return PJ_SUCCESS;
  }

  public static void a(pjcommon_options_config cfg) {
    cfg.keep_alive_interval = 30;
  }

  /** Starts the OPTIONS keep-alive. */
  public static synchronized int b(pjcommon_options_config cfg) {
    if (!commonStarted || cfg == null || cfg.keep_alive_interval < 0) {
      return PJ_EINVALIDOP;
    }
    keepAliveInterval = cfg.keep_alive_interval;
    return PJ_SUCCESS;
  }

  public static void a(pjcommon_presence_config cfg) {
    cfg.xcap_server = "";
    cfg.profile_server = "";
    cfg.instance_id = "";
    cfg.user_uri = "";
    cfg.flags = 0;
  }

  public static synchronized void a(PresenceCallback cb) {
    presenceCallback = cb;
  }

  /** Configures the presence module with the user's URI and the servers. */
  public static synchronized int b(pjcommon_presence_config cfg) {
    if (!commonStarted || cfg == null || !isSipUri(cfg.user_uri)) {
      return PJ_EINVAL;
    }
    presenceConfig = cfg;
    presenceConfigured = true;
    pjcommon_user_profile stored = storedProfiles.get(userOf(cfg.user_uri));
    if (stored != null) {
      ownProfile = stored.copy();
      ownAvatar = storedAvatars.containsKey(userOf(cfg.user_uri)) ? storedAvatars.get(userOf(cfg.user_uri)) : "";
    } else if (ownProfile == null) {
      ownProfile = new pjcommon_user_profile();
      // number@domain, as the directory gives every account's profile (and the app its buddies' uris)
      ownProfile.user_agent = cfg.user_uri.replaceFirst("^sips?:", "");
      ownProfile.registrar_uri = cfg.user_uri;
      // the phone number, as number@domain (the app takes the part before the "@")
      ownProfile.voicemail_uri = cfg.user_uri.replaceFirst("^sips?:", "");
      ownProfile.enabled = PJ_TRUE;
    }
    return PJ_SUCCESS;
  }

  private static synchronized PresenceCallback pcb() {
    return presenceCallback;
  }

  private interface PresenceEvent {
    void deliver(PresenceCallback cb);
  }

  private static void postPresence(final PresenceEvent event) {
    post(new Runnable() {
      @Override
      public void run() {
        PresenceCallback p = pcb();
        if (p != null) {
          event.deliver(p);
        }
      }
    });
  }

  /** Starts presence: publishes the user's state and fetches profile and buddy list. */
  public static synchronized int c() {
    if (!presenceConfigured) {
      return PJ_EINVALIDOP;
    }
    presenceStarted = true;
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_profile_received();
        cb.on_buddy_list_received(PJ_SUCCESS);
      }
    });
    return PJ_SUCCESS;
  }

  /** Ends the presence subscriptions (before unregistering). */
  public static synchronized int e() {
    if (!presenceStarted) {
      return PJ_EINVALIDOP;
    }
    return s();
  }

  /** Number of buddies. */
  public static synchronized int i() {
    return buddies.size();
  }

  /** The buddy at index, or null. */
  public static synchronized pjcommon_buddy a(int index) {
    if (index < 0 || index >= buddies.size()) {
      return null;
    }
    return new ArrayList<pjcommon_buddy>(buddies.values()).get(index);
  }

  /** Number of buddy groups. */
  public static synchronized int j() {
    return groups.size();
  }

  /** The name of the buddy group at index, or null. */
  public static synchronized pj_str_t b(int index) {
    return (index >= 0 && index < groups.size()) ? new pj_str_t(groups.get(index)) : null;
  }

  /** Number of blocked contacts. */
  public static synchronized int k() {
    return blockList.size();
  }

  /** The profile of the blocked contact at index (URI, display name), or null. */
  public static synchronized pjcommon_user_profile c(int index) {
    return (index >= 0 && index < blockList.size()) ? blockList.get(index) : null;
  }

  /** The index of uri in the block list, or -1. */
  public static synchronized int h(pj_str_t uri) {
    String u = normalize(pj_str_t.text(uri));
    for (int n = 0; n < blockList.size(); n++) {
      if (normalize(blockList.get(n).user_agent).equals(u)) {
        return n;
      }
    }
    return -1;
  }

  private static String normalize(String uri) {
    String s = uri.replace("<", "").replace(">", "").trim();
    if (!s.toLowerCase(Locale.ROOT).startsWith("sip:")) {
      s = "sip:" + s;
    }
    return s.toLowerCase(Locale.ROOT);
  }

  /** Blocks uri; the server confirms through on_blacklist_updated. */
  public static synchronized int a(final pj_str_t uri, byte[] reason) {
    if (!presenceConfigured || !isSipUri(pj_str_t.text(uri))) {
      return PJ_EINVAL;
    }
    if (h(uri) >= 0) {
      return PJ_EEXISTS;
    }
    pjcommon_user_profile p = new pjcommon_user_profile();
    p.user_agent = pj_str_t.text(uri);
    pjcommon_buddy buddy = buddies.get(normalize(pj_str_t.text(uri)));
    p.voicemail_uri = (buddy != null && buddy.name.length() > 0) ? buddy.name : userOf(pj_str_t.text(uri));
    blockList.add(p);
    if (buddy != null) {
      buddy.blocked = true;
    }
    final int count = blockList.size();
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_blacklist_updated(uri, 1, PJ_SUCCESS, count);
      }
    });
    return PJ_SUCCESS;
  }

  /** Unblocks uri; the server confirms through on_blacklist_updated. */
  public static synchronized int b(final pj_str_t uri, byte[] reason) {
    int index = h(uri);
    if (index < 0) {
      return PJ_ENOTFOUND;
    }
    blockList.remove(index);
    pjcommon_buddy buddy = buddies.get(normalize(pj_str_t.text(uri)));
    if (buddy != null) {
      buddy.blocked = false;
    }
    final int count = blockList.size();
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_blacklist_updated(uri, 0, PJ_SUCCESS, count);
      }
    });
    return PJ_SUCCESS;
  }

  /** Adds uri to the buddy group; the presence server reports the new buddy. */
  public static synchronized int a(pj_str_t uri, pj_str_t group, pj_str_t groupName) {
    if (!presenceConfigured || !isSipUri(pj_str_t.text(uri))) {
      return PJ_EINVAL;
    }
    String key = normalize(pj_str_t.text(uri));
    if (buddies.containsKey(key)) {
      return PJ_EEXISTS;
    }
    final pjcommon_buddy buddy = new pjcommon_buddy();
    buddy.uri = pj_str_t.text(uri).replace("<", "").replace(">", "").trim();
    buddy.name = userOf(buddy.uri);
    buddy.group = pj_str_t.text(groupName);
    String number = userOf(buddy.uri);
    pjcommon_user_profile profile = profileOf(number);
    buddy.status = profile != null ? presenceOf(number) : pjcommon_presence_status.PJCOMMON_PS_UNKNOWN;
    buddy.profile = profile != null ? profile.copy() : null;
    buddy.last_activity = System.currentTimeMillis();
    buddies.put(key, buddy);
    // adding the account whose request is pending accepts it; adding another subscriber sends it
    // an add request
    final boolean accepts = pendingAddRequests.remove(key);
    if (profile != null && !accepts) {
      Set<String> r = requestsTo.get(number);
      if (r == null) {
        requestsTo.put(number, r = new HashSet<String>());
      }
      r.add(ownUri());
    }
    final pj_str_t acceptedUri = new pj_str_t(buddy.uri);
    if (accepts) {
      postPresence(new PresenceEvent() {
        @Override
        public void deliver(PresenceCallback cb) {
          cb.on_buddy_add_request_accepted(acceptedUri, 0);
        }
      });
    }
    if (buddy.group.length() > 0 && !groups.contains(buddy.group)) {
      groups.add(buddy.group);
    }
    // the third value is the status that the app reads
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_buddy_list_changed(pjcommon_presence_buddy_list_change_event_type.BuddyList_Event_Added,
            buddy, PJ_SUCCESS);
      }
    });
    return PJ_SUCCESS;
  }

  /** Removes the buddy uri. */
  public static synchronized int e(pj_str_t uri) {
    final pjcommon_buddy buddy = buddies.remove(normalize(pj_str_t.text(uri)));
    if (buddy == null) {
      return PJ_ENOTFOUND;
    }
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_buddy_list_changed(pjcommon_presence_buddy_list_change_event_type.BuddyList_Event_Deleted,
            buddy, PJ_SUCCESS);
      }
    });
    return PJ_SUCCESS;
  }

  /** Rejects the add (friend) request of uri. */
  public static synchronized int d(final pj_str_t uri) {
    if (!pendingAddRequests.remove(normalize(pj_str_t.text(uri)))) {
      return PJ_ENOTFOUND;
    }
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_buddy_add_request_rejected(uri, 0);
      }
    });
    return PJ_SUCCESS;
  }

  /** Subscribes to the presence of the buddy uri; its state is reported at once. */
  public static synchronized int f(pj_str_t uri) {
    final pjcommon_buddy buddy = buddies.get(normalize(pj_str_t.text(uri)));
    if (!presenceStarted || buddy == null) {
      return buddy == null ? PJ_ENOTFOUND : PJ_EINVALIDOP;
    }
    buddy.subscribed = 1;
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_buddy_status_changed(buddy);
      }
    });
    return PJ_SUCCESS;
  }

  /** Adds a buddy group. */
  public static synchronized int g(final pj_str_t name) {
    final String group = pj_str_t.text(name);
    if (!presenceConfigured || group.length() == 0) {
      return PJ_EINVAL;
    }
    if (groups.contains(group)) {
      return PJ_EEXISTS;
    }
    groups.add(group);
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_group_list_changed(pjcommon_presence_group_list_change_event_type.GroupList_Event_Added,
            name, PJ_SUCCESS);
      }
    });
    return PJ_SUCCESS;
  }

  /** Deletes a buddy group, with its buddies when removeAll is PJ_TRUE. */
  public static synchronized int a(final pj_str_t name, int removeAll) {
    final int groupId = groups.indexOf(pj_str_t.text(name));
    if (groupId < 0) {
      return PJ_ENOTFOUND;
    }
    String group = groups.remove(groupId);
    for (java.util.Iterator<pjcommon_buddy> it = buddies.values().iterator(); it.hasNext();) {
      pjcommon_buddy b = it.next();
      if (b.group.equals(group)) {
        if (removeAll != 0) {
          it.remove();
        } else {
          b.group = "";
        }
      }
    }
    final pjcommon_presence_group_list_change_event_type what = removeAll != 0
        ? pjcommon_presence_group_list_change_event_type.GroupList_Event_Deleted
        : pjcommon_presence_group_list_change_event_type.GroupList_Event_DeletedGroupOnly;
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_group_list_changed(what, name, PJ_SUCCESS);
      }
    });
    return PJ_SUCCESS;
  }

  /** Sets the user's display URI ("name" <uri>). */
  public static synchronized int k(pj_str_t displayUri) {
    if (!presenceConfigured) {
      return PJ_EINVALIDOP;
    }
    ownDisplayUri = pj_str_t.text(displayUri);
    return PJ_SUCCESS;
  }

  /** The user's own profile, or null before presence is configured. */
  public static synchronized pjcommon_user_profile f() {
    return ownProfile == null ? null : ownProfile.copy();
  }

  /** Stores the user's profile on the profile server; on_user_profile_updated confirms it. */
  public static synchronized int a(pjcommon_user_profile profile) {
    if (!presenceConfigured || profile == null) {
      return PJ_EINVALIDOP;
    }
    ownProfile = profile.copy();
    storedProfiles.put(userOf(presenceConfig.user_uri), profile.copy());
    final int accId = defaultAccount;
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_user_profile_updated(accId);
      }
    });
    return PJ_SUCCESS;
  }

  /** Publishes the user's presence status. */
  public static synchronized int a(pjcommon_presence_status status) {
    if (!presenceStarted || status == null) {
      return PJ_EINVALIDOP;
    }
    ownStatus = status;
    return PJ_SUCCESS;
  }

  /** Fetches the profile and avatar of uri; they arrive through on_buddy_profile_avatar_recevied. */
  public static synchronized int c(final pj_str_t uri) {
    final String number = userOf(pj_str_t.text(uri));
    if (!presenceConfigured || Subscribers.passwordOf(number) == null) {
      return PJ_ENOTFOUND;
    }
    pjcommon_buddy buddy = buddies.get(normalize(pj_str_t.text(uri)));
    pjcommon_user_profile stored = storedProfiles.get(number);
    final pjcommon_user_profile profile = stored != null ? stored.copy()
        : (buddy != null && buddy.profile != null) ? buddy.profile.copy() : new pjcommon_user_profile();
    if (profile.registrar_uri.length() == 0) {
      profile.registrar_uri = pj_str_t.text(uri);
    }
    if (profile.user_agent.length() == 0) {
      profile.user_agent = pj_str_t.text(uri);
    }
    final pj_str_t avatar = new pj_str_t(storedAvatars.containsKey(number) ? storedAvatars.get(number)
        : buddy != null ? buddy.avatar : "");
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_buddy_profile_avatar_recevied(uri, profile, avatar);
      }
    });
    return PJ_SUCCESS;
  }

  /** Uploads the user's avatar (base64); on_user_avatar_updated confirms it. */
  public static synchronized int b(pj_str_t avatar) {
    if (!presenceConfigured) {
      return PJ_EINVALIDOP;
    }
    ownAvatar = pj_str_t.text(avatar);
    storedAvatars.put(userOf(presenceConfig.user_uri), ownAvatar);
    if (ownProfile != null) {
      ownProfile.avatar_time = String.valueOf(System.currentTimeMillis());
      storedProfiles.put(userOf(presenceConfig.user_uri), ownProfile.copy());
    }
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_user_avatar_updated(PJ_SUCCESS);
      }
    });
    return PJ_SUCCESS;
  }

  /** Deletes the user's avatar. */
  public static synchronized int h() {
    if (!presenceConfigured) {
      return PJ_EINVALIDOP;
    }
    ownAvatar = "";
    storedAvatars.remove(userOf(presenceConfig.user_uri));
    return PJ_SUCCESS;
  }

  /** The user's avatar (base64, "" when there is none). */
  public static synchronized pj_str_t g() {
    return new pj_str_t(ownAvatar);
  }

  /** Tells the server which group chats this client keeps. */
  public static synchronized int a(pj_str_t[] uris, int count) {
    if (uris == null || count < 0 || count > uris.length) {
      return PJ_EINVAL;
    }
    syncedChatUris.clear();
    for (int n = 0; n < count; n++) {
      syncedChatUris.add(pj_str_t.text(uris[n]));
    }
    return PJ_SUCCESS;
  }

  // The server's directory: the profile and presence of each account (a subscriber of
  // operator.Subscribers), and the add (friend) requests that reached each account.
  private static final Map<String, pjcommon_user_profile> directory = new LinkedHashMap<String, pjcommon_user_profile>();
  private static final Map<String, pjcommon_presence_status> presence = new HashMap<String, pjcommon_presence_status>();
  private static final Map<String, Set<String>> requestsTo = new HashMap<String, Set<String>>();
  private static long lastProfileTime;

  /**
   * The directory profile of the subscriber number, made on first use; null for non-subscribers.
   * Its address is number@domain in the operator's SIP domain, even when made before any sign-in.
   */
  private static pjcommon_user_profile profileOf(String number) {
    if (Subscribers.passwordOf(number) == null) {
      return null;
    }
    pjcommon_user_profile p = directory.get(number);
    if (p == null) {
      p = new pjcommon_user_profile();
      p.user_agent = number + "@" + OperatorServer.SIP_DOMAIN;
      p.voicemail_uri = p.user_agent;
      p.dns_server = String.valueOf(profileTime());
      p.avatar_time = p.dns_server;
      directory.put(number, p);
    }
    return p;
  }

  /** A fresh profile time stamp, later than every earlier one. */
  private static long profileTime() {
    lastProfileTime = Math.max(lastProfileTime + 1, System.currentTimeMillis());
    return lastProfileTime;
  }

  private static pjcommon_presence_status presenceOf(String number) {
    pjcommon_presence_status s = presence.get(number);
    return s != null ? s : pjcommon_presence_status.PJCOMMON_PS_OFFLINE;
  }

  // the hits of each search, by its search id
  private static final Map<Integer, List<pjcommon_user_profile>> searchResults = new HashMap<Integer, List<pjcommon_user_profile>>();

  /**
   * Searches the directory for query: a subscriber's number, or a first name, last name or full
   * name of a directory profile (any case). on_search_result_received gives the search's id, under
   * which search_result_count and search_result read its hits.
   */
  public static synchronized int a(String query) {
    if (!presenceConfigured || query == null) {
      return PJ_EINVALIDOP;
    }
    final String q = query.trim();
    final List<pjcommon_user_profile> hits = new ArrayList<pjcommon_user_profile>();
    if (q.length() > 0 && profileOf(q) != null) {
      hits.add(profileOf(q).copy());
    } else if (q.length() > 0) {
      for (pjcommon_user_profile p : directory.values()) {
        String full = (p.auth_password + " " + p.realm_name).trim();
        if (q.equalsIgnoreCase(p.auth_password) || q.equalsIgnoreCase(p.realm_name) || q.equalsIgnoreCase(full)) {
          hits.add(p.copy());
        }
      }
    }
    final int searchId = searchResults.size() + 1;
    searchResults.put(searchId, hits);
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_search_result_received(searchId);
      }
    });
    return PJ_SUCCESS;
  }

  /** The number of hits of the search search_id (0 for an unknown search). */
  public static synchronized int search_result_count(int search_id) {
    List<pjcommon_user_profile> hits = searchResults.get(search_id);
    return hits == null ? 0 : hits.size();
  }

  /** The directory profile of hit index of the search search_id, or null. */
  public static synchronized pjcommon_user_profile search_result(int search_id, int index) {
    List<pjcommon_user_profile> hits = searchResults.get(search_id);
    return (hits != null && index >= 0 && index < hits.size()) ? hits.get(index).copy() : null;
  }

  /**
   * The far end edits its profile: the subscriber number sets its first and last name and its
   * mood line. A buddy of the registered account gets the new profile through
   * on_buddy_profile_avatar_updated. Returns false for a non-subscriber.
   */
  public static synchronized boolean farEndProfile(String number, String firstName, String lastName, String mood) {
    pjcommon_user_profile p = profileOf(number);
    if (p == null) {
      return false;
    }
    p.auth_password = firstName;
    p.realm_name = lastName;
    p.turn_server = mood;
    p.dns_server = String.valueOf(profileTime());
    final pjcommon_buddy buddy = buddies.get(normalize(number + "@" + hostOf(ownUri())));
    if (buddy != null && presenceStarted) {
      buddy.profile = p.copy();
      postPresence(new PresenceEvent() {
        @Override
        public void deliver(PresenceCallback cb) {
          cb.on_buddy_profile_avatar_updated(buddy);
        }
      });
    }
    return true;
  }

  /**
   * The far end changes its presence: a buddy of the registered account gets the new state
   * through on_buddy_status_changed. Returns false for a non-subscriber.
   */
  public static synchronized boolean farEndPresence(String number, pjcommon_presence_status status) {
    if (profileOf(number) == null) {
      return false;
    }
    presence.put(number, status);
    final pjcommon_buddy buddy = buddies.get(normalize(number + "@" + hostOf(ownUri())));
    if (buddy != null && presenceStarted) {
      buddy.status = status;
      buddy.last_activity = System.currentTimeMillis();
      postPresence(new PresenceEvent() {
        @Override
        public void deliver(PresenceCallback cb) {
          cb.on_buddy_status_changed(buddy);
        }
      });
    }
    return true;
  }

  /**
   * The account's buddy list is edited elsewhere (its other device): the buddy number moves to
   * group, which the list gains first when it is new (on_group_list_changed, Added); the move
   * arrives through on_buddy_list_changed (MoveToGroup). Both report PJ_SUCCESS as the status that
   * the app checks. Returns false when number is no buddy of the registered account.
   */
  public static synchronized boolean farEndMoveBuddy(String number, final String group) {
    final pjcommon_buddy buddy = buddies.get(normalize(number + "@" + hostOf(ownUri())));
    if (buddy == null || !presenceStarted || group.length() == 0) {
      return false;
    }
    buddy.group = group;
    final boolean newGroup = !groups.contains(group);
    if (newGroup) {
      groups.add(group);
    }
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        if (newGroup) {
          cb.on_group_list_changed(pjcommon_presence_group_list_change_event_type.GroupList_Event_Added,
              new pj_str_t(group), PJ_SUCCESS);
        }
        cb.on_buddy_list_changed(pjcommon_presence_buddy_list_change_event_type.BuddyList_Event_MoveToGroup,
            buddy, PJ_SUCCESS);
      }
    });
    return true;
  }

  /**
   * The far end asks to be friends: the subscriber from sends the registered account an add
   * request, which arrives with its profile through on_buddy_add_request_received and stays
   * pending until it is accepted (the account adds from as a buddy) or rejected. Returns false
   * when presence is not started or from is no subscriber.
   */
  public static synchronized boolean farEndAddRequest(String from) {
    final pjcommon_user_profile p = profileOf(from);
    if (!presenceStarted || p == null) {
      return false;
    }
    final pj_str_t uri = new pj_str_t("sip:" + p.user_agent);
    pendingAddRequests.add(normalize(pj_str_t.text(uri)));
    final pjcommon_user_profile profile = p.copy();
    postPresence(new PresenceEvent() {
      @Override
      public void deliver(PresenceCallback cb) {
        cb.on_buddy_add_request_received(uri, profile, new pj_str_t(""));
      }
    });
    return true;
  }

  /** The URIs of the accounts whose add requests reached the subscriber number. */
  public static synchronized Set<String> farEndRequestsOf(String number) {
    Set<String> r = requestsTo.get(number);
    return r == null ? new HashSet<String>() : new HashSet<String>(r);
  }

  // ---------------------------------------------------------------------------------------------
  // tunnel

  public static void a(pjsua_tunnel_config cfg) {
    cfg.flags = 0;
    cfg.sip_tunnel_type = pj_tunnel_type.ETUNNEL_TYPE_NONE;
    cfg.rtp_tunnel_type = pj_tunnel_type.ETUNNEL_TYPE_NONE;
  }

  /** Sets the tunnels up; a tunnel needs a host and a port. */
  public static synchronized int b(pjsua_tunnel_config cfg) {
    if (state == StackState.NULL || cfg == null) {
      return PJ_EINVALIDOP;
    }
    if (cfg.sip_tunnel_type != null && cfg.sip_tunnel_type != pj_tunnel_type.ETUNNEL_TYPE_NONE
        && (cfg.sip_tunnel_host.length() == 0 || cfg.sip_tunnel_port <= 0 || cfg.sip_tunnel_port > 65535)) {
      return PJ_EINVAL;
    }
    if (cfg.rtp_tunnel_type != null && cfg.rtp_tunnel_type != pj_tunnel_type.ETUNNEL_TYPE_NONE
        && (cfg.rtp_tunnel_host.length() == 0 || cfg.rtp_tunnel_port <= 0 || cfg.rtp_tunnel_port > 65535)) {
      return PJ_EINVAL;
    }
    tunnelStarted = true;
    return PJ_SUCCESS;
  }

  // ---------------------------------------------------------------------------------------------
  // RCS module: group chat

  /** Creates the RCS module. */
  public static synchronized int l() {
    if (state == StackState.NULL) {
      return PJ_EINVALIDOP;
    }
    rcsCreated = true;
    return PJ_SUCCESS;
  }

  public static void a(pjrcs_config cfg) {
    cfg.flags = 0;
  }

  public static void a(pjrcs_messaging_config cfg) {
    cfg.conference_factory = "";
  }

  public static synchronized void a(RcsCallback cb) {
    rcsCallback = cb;
  }

  /** Starts the RCS module with its messaging settings. */
  public static synchronized int a(pjrcs_config cfg, pjrcs_capdiscovery_config capcfg,
      pjrcs_messaging_config msgcfg) {
    if (!rcsCreated || cfg == null) {
      return PJ_EINVALIDOP;
    }
    conferenceFactory = msgcfg != null ? msgcfg.conference_factory : "";
    rcsMessaging = new pjrcs_messaging();
    rcsInitialized = true;
    return PJ_SUCCESS;
  }

  /** PJ_SUCCESS when the RCS module runs. */
  public static synchronized int m() {
    return rcsInitialized ? PJ_SUCCESS : PJ_EINVALIDOP;
  }

  /** Stops the RCS module and forgets its callback and sessions. */
  public static synchronized int n() {
    rcsCallback = null;
    rcsInitialized = false;
    rcsMessaging = null;
    groupSessions.clear();
    return PJ_SUCCESS;
  }

  /** The RCS messaging module's data, or null while it does not run. */
  public static synchronized pjrcs_messaging o() {
    return rcsMessaging;
  }

  /** A new, empty participant list. */
  public static recipient_data a(pj_pool_t pool, recipient_data list) {
    if (pool == null) {
      throw new NullPointerException("pool");
    }
    return new recipient_data();
  }

  /** Appends uri to the participant list. */
  public static int a(pj_pool_t pool, recipient_data list, pj_str_t uri) {
    if (pool == null || list == null || pj_str_t.text(uri).length() == 0) {
      return PJ_EINVAL;
    }
    list.entries.add(new recipient_data(pj_str_t.text(uri), conference_status.PJRCS_GROUP_CHAT_CS_PENDING));
    return PJ_SUCCESS;
  }

  /** Number of participants in the list. */
  public static int a(recipient_data list) {
    return list == null ? 0 : list.entries.size();
  }

  /** The first participant of the list, or null. */
  public static recipient_data b(recipient_data list) {
    return (list == null || list.entries.isEmpty()) ? null : list.entries.get(0);
  }

  /** The participant after prev in the list, or null. */
  public static recipient_data a(recipient_data list, recipient_data prev) {
    if (list == null) {
      return null;
    }
    int index = list.entries.indexOf(prev);
    return (index < 0 || index + 1 >= list.entries.size()) ? null : list.entries.get(index + 1);
  }

  private static synchronized RcsCallback rcb() {
    return rcsCallback;
  }

  private static String ownUri() {
    if (presenceConfig != null && presenceConfig.user_uri.length() > 0) {
      return presenceConfig.user_uri;
    }
    Account acc = account(defaultAccount);
    return acc != null ? acc.uri.replace("<", "").replace(">", "") : "";
  }

  /**
   * Starts (or restarts) the group chat conferenceId with the listed participants; the server
   * invites them (subscribers connect, others stay pending) and reports the conference state.
   */
  public static synchronized int a(recipient_data participants, pj_str_t preText, pj_str_t requestor,
      pj_str_t sessionId, pj_str_t conferenceId) {
    if (!rcsInitialized || participants == null) {
      return PJ_EINVALIDOP;
    }
    String confId = pj_str_t.text(conferenceId);
    if (confId.length() == 0) {
      return PJ_EINVAL;
    }
    pjrcs_messaging_session_common session = groupSessions.get(confId);
    if (session == null) {
      session = new pjrcs_messaging_session_common(nextSessionId++, confId);
      groupSessions.put(confId, session);
    }
    pjrcs_group_chat_data data = session.session_data.group_chat;
    data.requestor = new pj_str_t(pj_str_t.text(requestor));
    data.sender = new pj_str_t(ownUri());
    data.participants.list.entries.clear();
    // the conference's users: this client's own user among them, then those invited
    data.participants.list.entries.add(new recipient_data(ownUri(), conference_status.PJRCS_GROUP_CHAT_CS_CONNECTED));
    for (recipient_data p : participants.entries) {
      String uri = pj_str_t.text(p.uri);
      data.participants.list.entries.add(new recipient_data(uri,
          Subscribers.passwordOf(userOf(uri)) != null
              ? conference_status.PJRCS_GROUP_CHAT_CS_CONNECTED : conference_status.PJRCS_GROUP_CHAT_CS_PENDING));
    }
    data.participants.host = new recipient_data(ownUri(), conference_status.PJRCS_GROUP_CHAT_CS_CONNECTED);
    session.connected = true;
    postConferenceInfoLater(session);
    return PJ_SUCCESS;
  }

  /** The focus reports the conference once it has handled the request, a network round trip later. */
  private static void postConferenceInfoLater(final pjrcs_messaging_session_common session) {
    roundTrip.schedule(new Runnable() {
      @Override
      public void run() {
        postConferenceInfo(session);
      }
    }, 300, TimeUnit.MILLISECONDS);
  }

  private static void postConferenceInfo(final pjrcs_messaging_session_common session) {
    post(new Runnable() {
      @Override
      public void run() {
        RcsCallback r = rcb();
        if (r != null) {
          r.on_rcs_messaging_group_chat_conference_info_updated(session);
        }
      }
    });
  }

  /** The group chat session conferenceId, or null. */
  public static synchronized pjrcs_messaging_session_common i(pj_str_t conferenceId) {
    return groupSessions.get(pj_str_t.text(conferenceId));
  }

  /** PJ_TRUE when the session is connected to its conference. */
  public static synchronized int a(pjrcs_messaging_session_common session) {
    return (session != null && session.connected) ? PJ_TRUE : PJ_FALSE;
  }

  /**
   * Sends a message into the group chat conferenceId; the conference focus answers through
   * on_rcs_messaging_group_chat_cpim_message_response_received.
   */
  public static synchronized int a(pj_str_t conferenceId, pj_str_t body, pj_str_t contentType,
      pj_str_t messageId, int flags) {
    final pjrcs_messaging_session_common session = groupSessions.get(pj_str_t.text(conferenceId));
    if (session == null || !session.connected) {
      return PJ_EINVALIDOP;
    }
    final cpim_message message = new cpim_message();
    message.from = new pj_str_t(ownUri());
    message.message_id = new pj_str_t(pj_str_t.text(messageId));
    message.datetime = pj_time_val.of(System.currentTimeMillis());
    message.content_type = new pj_str_t(pj_str_t.text(contentType));
    message.body = new pj_str_t(pj_str_t.text(body));
    post(new Runnable() {
      @Override
      public void run() {
        RcsCallback r = rcb();
        if (r != null) {
          r.on_rcs_messaging_group_chat_cpim_message_response_received(session, message, 200);
        }
      }
    });
    postMemberDeliveries(session, pj_str_t.text(messageId));
    return PJ_SUCCESS;
  }

  /** Leaves the group chat conferenceId; on_rcs_messaging_group_chat_session_leave confirms it. */
  public static synchronized int b(recipient_data participants, pj_str_t preText, pj_str_t requestor,
      pj_str_t sessionId, pj_str_t conferenceId) {
    final pjrcs_messaging_session_common session = groupSessions.remove(pj_str_t.text(conferenceId));
    if (session == null) {
      return PJ_ENOTFOUND;
    }
    session.connected = false;
    post(new Runnable() {
      @Override
      public void run() {
        RcsCallback r = rcb();
        if (r != null) {
          // the stack reports the leave's outcome as a pj_status_t
          r.on_rcs_messaging_group_chat_session_leave(session, PJ_SUCCESS);
        }
      }
    });
    return PJ_SUCCESS;
  }

  /** Adds the listed participants to the group chat conferenceId. */
  public static synchronized int a(pj_str_t conferenceId, recipient_data participants) {
    pjrcs_messaging_session_common session = groupSessions.get(pj_str_t.text(conferenceId));
    if (session == null || participants == null) {
      return PJ_ENOTFOUND;
    }
    List<recipient_data> current = session.session_data.group_chat.participants.list.entries;
    for (recipient_data p : participants.entries) {
      String uri = pj_str_t.text(p.uri);
      boolean known = false;
      for (recipient_data q : current) {
        known |= normalize(pj_str_t.text(q.uri)).equals(normalize(uri));
      }
      if (!known) {
        current.add(new recipient_data(uri, Subscribers.passwordOf(userOf(uri)) != null
            ? conference_status.PJRCS_GROUP_CHAT_CS_CONNECTED : conference_status.PJRCS_GROUP_CHAT_CS_PENDING));
      }
    }
    postConferenceInfoLater(session);
    return PJ_SUCCESS;
  }

  /**
   * Sends a delivery/display notification for messageId into the group chat conferenceId (the
   * app's GroupInfoActions.sendDeliveryReport passes the chat first, the message last).
   */
  public static synchronized int a(pj_str_t conferenceId, pj_str_t destUri, imdn_message_type type,
      pj_str_t messageId) {
    if (!groupSessions.containsKey(pj_str_t.text(conferenceId)) || type == null) {
      return PJ_ENOTFOUND;
    }
    return PJ_SUCCESS;
  }

  /**
   * Accepts the group chat session conferenceId that the server offered (or takes up again one
   * that this client knows): it is then connected to its conference.
   */
  public static synchronized int j(pj_str_t conferenceId) {
    pjrcs_messaging_session_common session = groupSessions.get(pj_str_t.text(conferenceId));
    if (session == null) {
      return PJ_ENOTFOUND;
    }
    session.connected = true;
    for (recipient_data p : session.session_data.group_chat.participants.list.entries) {
      if (normalize(pj_str_t.text(p.uri)).equals(normalize(ownUri()))) {
        p.status = conference_status.PJRCS_GROUP_CHAT_CS_CONNECTED;
      }
    }
    return PJ_SUCCESS;
  }

  /** Each member that is a subscriber here (connected) reports the message delivered. */
  private static void postMemberDeliveries(final pjrcs_messaging_session_common session, String messageId) {
    final String own = normalize(ownUri());
    for (recipient_data p : session.session_data.group_chat.participants.list.entries) {
      if (p.status != conference_status.PJRCS_GROUP_CHAT_CS_CONNECTED
          || normalize(pj_str_t.text(p.uri)).equals(own)) {
        continue;
      }
      final imdn_message imdn = new imdn_message();
      imdn.message_id = new pj_str_t(messageId);
      imdn.type = imdn_message_type.PJRCS_IMDN_DELIVERED;
      post(new Runnable() {
        @Override
        public void run() {
          RcsCallback r = rcb();
          if (r != null) {
            r.on_rcs_messaging_group_chat_imdn_notification_received(session, imdn);
          }
        }
      });
    }
  }

  /**
   * A group chat's new subject: the app sends a conference-info-update ("rename-subject") to the
   * group chat server with the chat as its Contribution-ID; the server renames the chat (the
   * name travels as the conference's requestor) and reports the conference to its members.
   */
  private static void conferenceInfoUpdate(String contentType, String body, pjsua_msg_data msgData) {
    if (contentType == null || !contentType.startsWith("application/conference-info-update+xml")
        || msgData == null) {
      return;
    }
    String conferenceId = null;
    for (pjsip_hdr h : msgData.hdr_list.nodes()) {
      if (h instanceof pjsip_generic_string_hdr
          && "Contribution-ID".equalsIgnoreCase(pj_str_t.text(((pjsip_generic_string_hdr) h).name))) {
        conferenceId = pj_str_t.text(((pjsip_generic_string_hdr) h).hvalue);
      }
    }
    final pjrcs_messaging_session_common session = conferenceId == null ? null : groupSessions.get(conferenceId);
    if (session == null || !"rename-subject".equals(xmlValue(body, "action"))) {
      return;
    }
    String subject = xmlValue(body, "value");
    session.session_data.group_chat.requestor = new pj_str_t(subject == null ? "" : subject);
    postConferenceInfo(session);
  }

  /** The text of the first element name in xml, or null (entities decoded). */
  private static String xmlValue(String xml, String name) {
    if (xml == null) {
      return null;
    }
    java.util.regex.Matcher m = java.util.regex.Pattern
        .compile("<" + name + ">(.*?)</" + name + ">", java.util.regex.Pattern.DOTALL).matcher(xml);
    if (!m.find()) {
      return null;
    }
    return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
        .replace("&apos;", "'").replace("&amp;", "&");
  }

  // ---------------------------------------------------------------------------------------------
  // the far end of group chats: what other members' clients do, as the conference server reports
  // it to this client (tests and the start example drive these)

  /**
   * Member fromUri starts the group chat conferenceId named name with the other members; the
   * server offers it to this client through on_rcs_messaging_group_chat_session_received.
   */
  public static synchronized int farEndGroupInvite(String conferenceId, String name, String fromUri,
      List<String> members) {
    if (!rcsInitialized || conferenceId == null || conferenceId.length() == 0 || fromUri == null) {
      return PJ_EINVALIDOP;
    }
    pjrcs_messaging_session_common session = groupSessions.get(conferenceId);
    if (session == null) {
      session = new pjrcs_messaging_session_common(nextSessionId++, conferenceId);
      groupSessions.put(conferenceId, session);
    }
    pjrcs_group_chat_data data = session.session_data.group_chat;
    data.requestor = new pj_str_t(name == null ? "" : name);
    data.sender = new pj_str_t(fromUri);
    data.participants.list.entries.clear();
    data.participants.list.entries.add(new recipient_data(fromUri, conference_status.PJRCS_GROUP_CHAT_CS_CONNECTED));
    data.participants.list.entries.add(new recipient_data(ownUri(), conference_status.PJRCS_GROUP_CHAT_CS_PENDING));
    if (members != null) {
      for (String uri : members) {
        if (!normalize(uri).equals(normalize(fromUri)) && !normalize(uri).equals(normalize(ownUri()))) {
          data.participants.list.entries.add(new recipient_data(uri, Subscribers.passwordOf(userOf(uri)) != null
              ? conference_status.PJRCS_GROUP_CHAT_CS_CONNECTED : conference_status.PJRCS_GROUP_CHAT_CS_PENDING));
        }
      }
    }
    data.participants.host = new recipient_data(ownUri(), conference_status.PJRCS_GROUP_CHAT_CS_CONNECTED);
    session.connected = false;
    final pjrcs_messaging_session_common offered = session;
    post(new Runnable() {
      @Override
      public void run() {
        RcsCallback r = rcb();
        if (r != null) {
          r.on_rcs_messaging_group_chat_session_received(offered);
        }
      }
    });
    return PJ_SUCCESS;
  }

  /**
   * Member fromUri sends body (of contentType, as its client encodes it) into the group chat
   * conferenceId; it reaches this client through on_rcs_messaging_group_chat_cpim_message_received.
   */
  public static synchronized int farEndGroupMessage(String conferenceId, String fromUri,
      String contentType, String body) {
    final pjrcs_messaging_session_common session = conferenceId == null ? null : groupSessions.get(conferenceId);
    if (session == null || fromUri == null) {
      return PJ_ENOTFOUND;
    }
    boolean member = false;
    for (recipient_data p : session.session_data.group_chat.participants.list.entries) {
      member |= normalize(pj_str_t.text(p.uri)).equals(normalize(fromUri))
          && p.status != conference_status.PJRCS_GROUP_CHAT_CS_DISCONNECTED;
    }
    if (!member) {
      return PJ_EINVALIDOP;
    }
    final cpim_message message = new cpim_message();
    message.from = new pj_str_t(fromUri);
    message.message_id = new pj_str_t(String.valueOf(System.currentTimeMillis()) + nextSessionId++);
    message.datetime = pj_time_val.of(System.currentTimeMillis());
    message.content_type = new pj_str_t(contentType == null ? "text/plain" : contentType);
    message.body = new pj_str_t(body == null ? "" : body);
    post(new Runnable() {
      @Override
      public void run() {
        RcsCallback r = rcb();
        if (r != null) {
          r.on_rcs_messaging_group_chat_cpim_message_received(session, message);
        }
      }
    });
    return PJ_SUCCESS;
  }

  /**
   * Member uri leaves the group chat conferenceId; the server reports the conference with the
   * member departed once, then deletes it from the conference and reports the list without it.
   */
  public static synchronized int farEndGroupLeave(String conferenceId, String uri) {
    pjrcs_messaging_session_common session = conferenceId == null ? null : groupSessions.get(conferenceId);
    if (session == null || uri == null) {
      return PJ_ENOTFOUND;
    }
    for (final recipient_data p : session.session_data.group_chat.participants.list.entries) {
      if (normalize(pj_str_t.text(p.uri)).equals(normalize(uri))) {
        p.status = conference_status.PJRCS_GROUP_CHAT_CS_DISCONNECTED;
        p.method = disconnection_method.PJRCS_GROUP_CHAT_DM_DEPARTED;
        postConferenceInfo(session);
        final pjrcs_messaging_session_common conference = session;
        post(new Runnable() {
          @Override
          public void run() {
            synchronized (pjsua.class) {
              conference.session_data.group_chat.participants.list.entries.remove(p);
              postConferenceInfo(conference);
            }
          }
        });
        return PJ_SUCCESS;
      }
    }
    return PJ_ENOTFOUND;
  }
}
