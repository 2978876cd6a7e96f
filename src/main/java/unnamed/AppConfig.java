/*
 * Loads the app's shared settings into public static fields that the rest of the program reads
 * directly. Start-up values come from an encrypted raw resource named "init", read by
 * loadInitProperties, which relies on initFromContext having already set the context and
 * resources. Runtime settings come from one of three sources: the copy saved through
 * SettingsManager, an XML document fetched from a provisioning URL, or the bundled "config"
 * resource. Each source fills configProperties, and applyProperties then copies it into the
 * fields. Download and parse failures are reported as broadcasts, so callers learn of them through
 * broadcasts as well as through return values.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.pjsip.pjsua.pj_tunnel_transport_type;
import org.pjsip.pjsua.pj_tunnel_type;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The AppConfig class is a group of shared parameters all around the code.
 * They are loaded from initial startup parameters, from the network -provisioning portal- 
 * or both, and they are used to configure different layers of the system, like
 * accounts, media, ringtones, views, etc.
 */
public class AppConfig {
	/**
	 * initProperties keeps the last values read from the init resource. configProperties holds the
	 * runtime settings and is replaced by each load before applyProperties copies it into the
	 * fields below.
	 */
	private static Properties initProperties = null, configProperties = null;
	/**
	 * Fallback used when the init values give no error_reporting_portal, and again by
	 * applyProperties when the runtime config has no log_server_url.
	 */
	private static String defaultErrorReportingUrl = "https://pm.provider.example/erp/LogTransferServlet";
	
	public static String appTitle;
	public static String packageName;

	
	/* INITIALIZATION PARAMETERS !!! */
	public static String appLanguage2 = "en";
	
	/* Init stuff ! */
	public static String configUrl;
	public static String errorReportingPortal;
	/**
	 * Starts equal to errorReportingPortal in loadInitProperties. applyProperties replaces it with
	 * log_server_url whenever that key is present and non-empty.
	 */
	public static String logServerUrl;
	
	public static String currentVersion;
	public static String serviceName;
	public static String clientType;
	public static String clientVersionString;
	public static String extraInformation;

	public static String accountCreateUrl;
	
	public static boolean emulatorTest;
	public static boolean threeGEnabled;
	
	public static boolean loggingEnabled;
	public static boolean exceptionSavingEnabled;
	public static String microphoneSignalLevel;
	public static String speakerSignalLevel;
	public static String initialVolumeLevel;
	public static String maxLogSizeInBytes;

	public static boolean dynamicPortEnabled;
	public static int avatarFileDimension;
	public static int avatarPhotoMaxSize;
	public static String floatingPointCpus;
	public static String noConnectionDialogMessage2 = "";
	public static boolean smsEnabled;

	public static int imHistoryTableMaxRowSize;
	public static int imHistoryReminderMaxRowSize;
	public static int imTimestampInterval;
	public static boolean callFeaturesEnabled;
	public static boolean presenceEnabled;
	/**
	 * Read from enable_server_authentication by parseServerAuthMode. It decides how
	 * downloadServerConfig reacts to certificate and hostname errors.
	 */
	public static PromptMode serverAuthMode;
	/**
	 * Set to true by downloadServerConfig when the mode is IGNORE. Reset to false after a 200
	 * response when the mode is DIALOG.
	 */
	public static boolean serverAuthIgnored = false;
	public static boolean autoRetryEnabled = true;
	public static boolean startupConnChoiceEnabled;
	public static boolean accountsTabEnabled;

	public static boolean videoEnabled;
	public static String defaultTab;

	public static String specificAudioModeProducts;
	public static String specificAudioModeDevices;
	public static String resetAudioModeDevices;
	public static String deprecatedRoutingApiDevices;
	public static String ringtoneViaMpProducts;

	public static int phoneNumberMaxDigits;
	public static int contactNameMaxChars;
	public static int displayNameMaxChars;
	public static int dialpadMaxDigits;
	public static int accountNameMaxChars;
	public static int accountPasswordMaxChars;
	public static int accountFormNameMaxChars;

	public static int ogTypingMsgTimeout;
	public static int icTypingMsgTimeout;
	public static int moodTextMaxCharsAllowed;
	public static int moodTextMaxCharsDisplayed;
	
	public static String appName;
	/**
	 * Both ports are filled by applyProperties from the optional fourth and fifth parts of
	 * default_domain. They default to 5060 and 5061, the standard SIP and SIP-over-TLS ports.
	 */
	public static String sipPort;
	public static String sipTlsPort;
	public static String httpProfileManager;
	public static String defaultContactDomain;
	public static String sipHttpTunnelType;
	public static String sipHttpTunnelServerHost;
	public static String sipHttpTunnelServerPort;
	public static String rtpHttpTunnelType;
	public static String rtpHttpTunnelServerHost;
	public static String rtpHttpTunnelServerPort;
	public static String rtpTestServerHost;
	public static String rtpTestServerPort;
	public static boolean fecEnabled;
	public static boolean use101RtpEvent;
	
	
	public static int keepAliveDelay;
	public static int keepAliveDelayPublic;
	public static String audioCodecList;
	public static String videoCodecList;
	public static String clientPublicIpAddr;
	public static int mediaSrtp;
	public static boolean rel100Supported;
	public static String transportLayer;
	
	public static String rtcpVideoMaxPktLossRatio;
	public static String rtcpLossCalculationInterval;
	public static String callCountColumnName;
	public static String dialpadPadding;
	
	public static int registrationTimeout;
	public static boolean profileManagerRedundancy;
	public static int registrationRetryPeriod;

	public static boolean useCustomProgressDialog;
	public static boolean useCustomDialog;

	public static boolean useAlternatingListItemBgs;
	public static boolean useShowHideDialpadIcons;

	public static boolean useDialogForAccountEditStatus;
	
	public static boolean useDialogForSubmenu;
	public static boolean finishAfterAction;
	public static boolean ALT_FLAVOR;
	public static boolean REFRESH_ADAPTER;
	public static boolean ringtonesEnabled = true;
	public static boolean reconnectPending;
	/**
	 * Created when the class is first loaded, before any of the load methods run.
	 */
	public static NotificationHelper incomingCallNotifier = NotificationHelper.getInstance();
	
	public static boolean showCompanyNamePlusAppNameInNotifBar;
	
	public static int callHistoryTableMaxRowSize;
	public static long contactSyncInterval;
	public static int bgWorkingDuration;
	
	public static String clientVersion;
	public static String clientVersionNumber;
	public static String currentVersionTrimmed;
	/**
	 * A digits-only string that initDerivedValues builds from currentVersion by padding each
	 * dotted part to two digits.
	 */
	public static String versionCode;
	public static String ringingTimeout;
	public static String latestVersion;
	public static String registerExpireTime;
	/**
	 * The first three pipe-separated parts of default_domain, set by applyProperties.
	 */
	public static String defaultDomainPrimary;
	public static String defaultDomainSecondary;
	public static String defaultDomainTertiary;
	
	public static String callDurationColumnName;
	public static String smsCountColumnName;
	public static String localPort;
	public static String xcapServerUrl;
	public static long subscribeExpireTime;
	
	public static Drawable defaultAvatar;
	
	public static CallAudioManager contactDataManager;
	
	public static Ringer accountStore;
	
	/**
     * Domain of the configuration server.
     */
	public static String configHost;
	public static String configServerHost;
	public static String[] configServerHosts;

	public static int mediaBandwidth;
	/**
	 * applyProperties keeps this between 0 and 5 and falls back to 0 for any value outside that
	 * range.
	 */
	public static int logLevel;
	public static String senderId;
	public static String provisioningUrl;
	public static String ftHttpServerUrl;
	public static String subscriberCheckServlet;
	public static String hlrForwardingCode;
	public static String hlrForwardingNumber;
	public static String hlrUncondForwardingCode;
	public static String conferenceFactory;
	public static String disableNotificationsUri;
	
	/**
	 * Set by initFromContext. They must be present before loadInitProperties runs, because
	 * updateNoConnectionDialogMessage and initDerivedValues both use them.
	 */
	public static Resources resources;
	public static Context context;
	
	/**
	 * Method for local resource retrieval.
	 * Based on the file resource contained in the APK, reads the controlled parameters
	 * and sets the init values.
	 */
	public static void loadInitProperties() {
		// Every getProperty call below supplies a default except the version, service and URL
		// keys. Each Integer.parseInt throws NumberFormatException if the resource holds a
		// non-numeric value, and nothing here catches it.
		logDebug("loadInitProperties",
			"Reading initialization properties...");
		
		initProperties = readInitProperties();

		// optionally we may be using online configuration file..
		configUrl = initProperties.getProperty("config_url", "config.xml");
		
		// This value also seeds logServerUrl until a runtime config provides its own log server.
		errorReportingPortal = initProperties.getProperty(
				"error_reporting_portal", defaultErrorReportingUrl);

		logServerUrl = errorReportingPortal;
		
		currentVersion = initProperties.getProperty("current_version");
		serviceName = initProperties.getProperty("service_name");
		clientType = initProperties.getProperty("client_type", "Android");
		clientVersionString = initProperties.getProperty("client_version");
		extraInformation = initProperties.getProperty("extra_information");

		accountCreateUrl = initProperties.getProperty("account_create_url");
		
		emulatorTest = Boolean.parseBoolean(initProperties.getProperty(
			"emulator_test", "false"));
		
		// In emulator test mode the online config URL is dropped in favour of the bundled file
		// name. initDerivedValues then leaves configHost untouched.
		if (emulatorTest)
			configUrl = "config.xml";
		
		threeGEnabled = Boolean.parseBoolean(initProperties.getProperty(
				"3G_enabled", "false"));
		loggingEnabled = Boolean.parseBoolean(initProperties.getProperty(
				"enable_logging", "false"));
		exceptionSavingEnabled = Boolean.parseBoolean(initProperties
				.getProperty("enable_exception_saving", "true"));
		microphoneSignalLevel = initProperties.getProperty(
				"microphone_signal_level", "1.0");
		speakerSignalLevel = initProperties.getProperty(
				"speaker_signal_level", "1.0");
		initialVolumeLevel = initProperties.getProperty(
				"initial_volume_level", "0.8");
		maxLogSizeInBytes = initProperties.getProperty(
				"max_log_size_in_bytes", "200000");
		
		dynamicPortEnabled = Boolean.parseBoolean(initProperties.getProperty(
				"dynamic_port_enabled", "false"));
		avatarFileDimension = Integer.parseInt(initProperties.getProperty(
				"avatar_file_dimension", "320"));
		avatarPhotoMaxSize = Integer.parseInt(initProperties.getProperty(
				"avatar_photo_max_size", "6000"));
		floatingPointCpus = initProperties.getProperty("floating_point_cpus",
				"armeabi-v7a");
		// Must come after threeGEnabled is set two statements earlier, because the message chosen
		// depends on that flag.
		noConnectionDialogMessage2 = updateNoConnectionDialogMessage();
		smsEnabled = Boolean.parseBoolean(initProperties.getProperty(
				"sms_enabled", "false"));
		imHistoryTableMaxRowSize = Integer.parseInt(initProperties
				.getProperty("im_history_table_max_row_size", "1000"));
		imHistoryReminderMaxRowSize = Integer.parseInt(initProperties
				.getProperty("im_history_reminder_max_row_size", "5"));
		imTimestampInterval = Integer.parseInt(initProperties.getProperty(
				"im_timestamp_interval", "5"));
		callFeaturesEnabled = Boolean.parseBoolean(initProperties.getProperty(
				"call_features_enabled", "false"));
		presenceEnabled = Boolean.parseBoolean(initProperties.getProperty(
				"presence_enabled", "false"));
		// With "force" as the default and any unrecognised text also mapping to FORCE, the mode is
		// FORCE unless the init values say "ignore" or "dialog".
		serverAuthMode = parseServerAuthMode(initProperties.getProperty(
				"enable_server_authentication", "force"));
		startupConnChoiceEnabled = Boolean.parseBoolean(initProperties
				.getProperty("startup_conn_choice_enabled", "false"));
		accountsTabEnabled = Boolean.parseBoolean(initProperties.getProperty(
				"accounts_tab_enabled", "false"));
		videoEnabled = Boolean.parseBoolean(initProperties.getProperty(
				"video_enabled", "false"));
		defaultTab = initProperties.getProperty("default_tab", "dialer");
		specificAudioModeProducts = initProperties
				.getProperty("specific_audio_mode_products");
		specificAudioModeDevices = initProperties
				.getProperty("specific_audio_mode_devices");
		resetAudioModeDevices = initProperties
				.getProperty("reset_audio_mode_devices");
		deprecatedRoutingApiDevices = initProperties
				.getProperty("deprecated_routing_api_devices");
		ringtoneViaMpProducts = initProperties
				.getProperty("ringtone_via_mp_products");
		phoneNumberMaxDigits = Integer.parseInt(initProperties.getProperty(
				"phone_number_max_digits", "25"));
		contactNameMaxChars = Integer.parseInt(initProperties.getProperty(
				"contact_name_max_chars", "60"));
		displayNameMaxChars = Integer.parseInt(initProperties.getProperty(
				"display_name_max_chars", "25"));
		dialpadMaxDigits = Integer.parseInt(initProperties.getProperty(
				"dialpad_max_digits", "512"));
		accountNameMaxChars = Integer.parseInt(initProperties.getProperty(
				"account_name_max_chars", "32"));
		accountPasswordMaxChars = Integer.parseInt(initProperties.getProperty(
				"account_password_max_chars", "16"));
		accountFormNameMaxChars = Integer.parseInt(initProperties.getProperty(
				"account_form_name_max_chars", "30"));
		ogTypingMsgTimeout = Integer.parseInt(initProperties.getProperty(
				"og_typing_msg_timeout", "3"));
		icTypingMsgTimeout = Integer.parseInt(initProperties.getProperty(
				"ic_typing_msg_timeout", "4"));
		moodTextMaxCharsAllowed = Integer.parseInt(initProperties.getProperty(
				"mood_text_max_chars_allowed", "80"));
		moodTextMaxCharsDisplayed = Integer.parseInt(initProperties
				.getProperty("mood_text_max_chars_displayed", "80"));
		dialpadPadding = initProperties.getProperty("dialpad_padding",
				"10,10,6,6");
		registrationTimeout = Integer.parseInt(initProperties.getProperty(
				"registration_timeout", "60"));
		profileManagerRedundancy = Boolean.parseBoolean(initProperties
				.getProperty("profile_manager_redundancy", "false"));
		registrationRetryPeriod = Integer.parseInt(initProperties.getProperty(
				"registration_retry_period", "1"));
		useCustomProgressDialog = Boolean.parseBoolean(initProperties
				.getProperty("use_custom_progress_dialog", "false"));
		useCustomDialog = Boolean.parseBoolean(initProperties.getProperty(
				"use_custom_dialog", "false"));
		useAlternatingListItemBgs = Boolean.parseBoolean(initProperties
				.getProperty("use_alternating_list_item_bgs", "false"));
		useShowHideDialpadIcons = Boolean.parseBoolean(initProperties
				.getProperty("use_show_hide_dialpad_icons", "true"));
		useDialogForAccountEditStatus = Boolean.parseBoolean(initProperties
				.getProperty("use_dialog_for_account_edit_status", "false"));
		useDialogForSubmenu = Boolean.parseBoolean(initProperties.getProperty(
				"use_dialog_for_submenu", "false"));
		showCompanyNamePlusAppNameInNotifBar = Boolean.parseBoolean(initProperties
				.getProperty("show_company_name_plus_app_name_in_notif_bar",
						"false"));
		appLanguage2 = initProperties
				.getProperty("app_language", "en");
		callHistoryTableMaxRowSize = Integer.parseInt(initProperties
				.getProperty("call_history_table_max_row_size", "50"));
		senderId = initProperties.getProperty("sender_id");
		provisioningUrl = initProperties.getProperty("provisioning_url");
		subscriberCheckServlet = initProperties
				.getProperty("subscriber_check_servlet");
		
		// Runs last because it splits clientVersionString and currentVersion, which are set above.
		// Both keys have no default, so the init resource must supply them, or the split call
		// fails with a NullPointerException.
		initDerivedValues();
	}
	
	/**
	 * Matching ignores case, and any other text yields FORCE. The input must not be null, since
	 * equalsIgnoreCase is called on it.
	 */
	public static PromptMode parseServerAuthMode(String input) {
		if (input.equalsIgnoreCase("ignore"))
			return PromptMode.IGNORE;
		else if (input.equalsIgnoreCase("dialog"))
			return PromptMode.DIALOG;
		else if (input.equalsIgnoreCase("force"))
			return PromptMode.FORCE;
		else
			return PromptMode.FORCE;
	}
	
	/**
	 * Matching ignores case, and any value other than UDP, TCP or TLS falls back to UDP. For
	 * example, "tls" gives the TLS type and "sctp" gives UDP.
	 */
	public static pj_tunnel_transport_type parseTunnelTransport(String input) {
		if (input.equalsIgnoreCase("UDP"))
			return pj_tunnel_transport_type.ETUNNEL_TRANSPORT_TYPE_UDP;
		else if (input.equalsIgnoreCase("TCP"))
			return pj_tunnel_transport_type.ETUNNEL_TRANSPORT_TYPE_TCP;
		else if (input.equalsIgnoreCase("TLS"))
			return pj_tunnel_transport_type.ETUNNEL_TRANSPORT_TYPE_TLS;
		else
			return pj_tunnel_transport_type.ETUNNEL_TRANSPORT_TYPE_UDP;
	}
	
	/**
	 * @return Returns initProperties
	 */
	public static Properties readInitProperties() {
		// The raw resource passes through Utils.decryptStream before parsing, so it is read as
		// Properties text only after that step.
		InputStream initPropsIn = Utils.decryptStream(ResourceLookup.openRawResourceByName("init"));
		Properties initProperties = new Properties();

		try {
			// If load fails, the error is printed and the caller receives whatever entries were
			// read before the failure, possibly none.
			initProperties.load(initPropsIn);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (initPropsIn != null) {
				try {
					initPropsIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return initProperties;
	}
	
	/**
	 * This method initiates default values.
	 */
	public static void initDerivedValues() {
		// Needs resources and context from initFromContext. The two helper objects are created
		// only once, so repeated calls keep the existing instances.
		defaultAvatar = resources.getDrawable(DrawableRes.default_avatar);
		
		if (accountStore == null) {
			accountStore = new Ringer(context);
		}
		if (contactDataManager == null) {
			contactDataManager = new CallAudioManager(context);
		}
		
		clientVersion = clientVersionString;
		// Keeps the text before the first space. For example, a client_version of "3.1.2 beta"
		// gives "3.1.2".
		clientVersionNumber = clientVersion.split(" ")[0];
		currentVersionTrimmed = currentVersion;
		versionCode = "";

		// Builds the version code from two-digit version parts
		String[] array = currentVersionTrimmed.split("\\.");
		// Each one-digit part is zero-padded and each two-digit part is appended as is, while
		// parts of other lengths are skipped. For example, "2.5.12" gives "020512" and "1.0.123"
		// gives "0100".
		for (int n = 0; n < array.length; n++) {
			String part = array[n];
			int len = part.length();
			if (len == 1) {
				part = "0" + part;
				versionCode += part;
			} else if (len == 2) {
				versionCode += part;
			}
		}
		
		// Only a real URL, not the bundled file name, yields a host. configHost is cleared first,
		// so a malformed URL leaves it null rather than keeping an older host.
		if (!configUrl.equalsIgnoreCase("config.xml")) {
			configHost = null;
			try {
				configHost = new URL(configUrl).getHost();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 
	 * Method for local DB retrieval.
	 * If a config with all mandatory parameters is stored in the internal DB,
	 * it is applied.
	 */
	public static void loadStoredConfig() {
		Properties props = SettingsManager.loadConfig();
		// A saved config is used only if it carries a non-blank default_domain. Otherwise the
		// current fields stay as they are.
		if (props == null || hasMissingParameters(props))
			return;
		
		configProperties = props;
		applyProperties();
		
		LogFactory.log("----Loaded Stored Config!!!");
	}
	
	/**
	 * Method to check whether the DB contains stored parameters.
	 */
	public static boolean hasStoredConfig() {
		Properties props = SettingsManager.loadConfig();
		// Applies the same test as loadStoredConfig but applies nothing, so it can be called just
		// to decide which loading path to take.
		if (props == null || hasMissingParameters(props))
			return false;
		return true;
	}
	
	/**
	 * Method to load parameters from Server.
	 * If a valid config is stored on the local DB, it is applied and a background
	 * thread is started for the server URL; otherwise the config is downloaded.
	 */
	public static boolean loadPropertiesFromServer(String serverUrl) {
		logDebug("loadPropertiesFromServer",
			"Reading configuration parameters from server...: " + serverUrl);
		LogFactory.log("Downloading config from: " + serverUrl);
		
		Properties props = SettingsManager.loadConfig();
		// A complete saved config is applied at once and the method returns true, while the
		// runnable started with the server URL runs on a new thread. An incomplete saved config
		// falls through to a direct download, which replaces configProperties with a fresh set.
		if (props != null) {
			configProperties = props;
			if (!hasMissingParameters(configProperties)) {
				applyProperties();
				LogFactory.log("----Loaded Stored Config!!!");
				
				DelayedCallRunnable delayedCall = new DelayedCallRunnable(serverUrl);
				new Thread(delayedCall).start();
				
				return true;
			}
		}
		return loadConfigFromServer(false, serverUrl);
	}

	/**
	 * To load config from server. The downloaded parameters are applied and, if
	 * complete, stored.
	 * @param wait If true, no broadcast is sent when loading fails
	 * */
	static boolean loadConfigFromServer(boolean wait, String serverUrl) {
		// Starting from an empty set means a download that yields nothing leaves applyProperties
		// with zero entries, so it returns early. hasMissingParameters then also blocks saving
		// that empty set.
		configProperties = new Properties();
		try {
			// downloadServerConfig handles its own IO, parser and SAX failures with broadcasts.
			// The outer catch therefore sees runtime exceptions, such as those raised by
			// applyProperties on absent keys or non-numeric values.
			downloadServerConfig(serverUrl);
			applyProperties();
			try {
				// Only a config with every mandatory key is persisted, so later calls to
				// loadStoredConfig and hasStoredConfig can rely on it.
				if (!hasMissingParameters(configProperties)) {
					SettingsManager.saveConfig(configProperties);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			logError(appName,
					"Exception occurred while loading properties from server xml file!",
					e);
			// Callers that pass wait as true get only the false result, with no
			// propertiesNotLoadedAction broadcast.
			if (!wait) {
				Utils.sendBroadcastAction(RegistrationManager.propertiesNotLoadedAction);
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Lists the parameters missing in the config obtained from the DB/server.
	 * @param properties
	 * @return List of missing parameters
	 */
	private static ArrayList findMissingParameters(Properties properties) {
		List parameters = new ArrayList();
		// default_domain is the only mandatory key. Adding a name to this array makes every load
		// path treat that key as required as well.
		Collections.addAll(parameters, new String[] { "default_domain" });
		ArrayList missing = new ArrayList();
		for (int i = 0; i < parameters.size(); i++) {
			String key = (String) parameters.get(i);
			String value = properties.getProperty(key);
			// A value made only of whitespace counts as missing, the same as an absent key. Each
			// missing key is logged once and added to the result.
			if (value == null || value.trim().equals("")) {
				logWarning(appName, "Mandatory configuration parameter '" + key
						+ "' is null or empty!");
				missing.add(key);
			}
		}
		return missing;
	}
	
	private static boolean hasMissingParameters(Properties configuration) {
		// Returns true when at least one mandatory key is absent or blank.
		ArrayList missingParams = findMissingParameters(configuration);
		if (missingParams == null || missingParams.isEmpty())
			return false;
		return true;
	}
	
	/**
	 * This method parses the xml properties file that contains the application
	 * config parameters that package with the apk as a resource.
	 */
	public static boolean loadPropertiesFromLocalXml() {
		logDebug("loadPropertiesFromLocalXML",
			"Reading configuration parameters from local config.xml file...");
		
		configProperties = new Properties();
		
		try {
			InputStream inputStream = ResourceLookup.openRawResourceByName("config");
			// The bundled resource uses the Properties XML format, which differs from the
			// setting/key/value layout parsed for server downloads.
			configProperties.loadFromXML(inputStream);
			applyProperties();
			// The check runs after applyProperties, so the fields may already hold values from
			// this file even when false is returned.
			if (hasMissingParameters(configProperties))
				return false;
		} catch (Exception e) {
			// Any failure, including one raised inside applyProperties, is reported through
			// propertiesNotLoadedAction and a false result.
			logError(appName,
					"Exception occurred while loading properties from local xml file!",
					e);
			Utils.sendBroadcastAction(RegistrationManager.propertiesNotLoadedAction);
			return false;
		}
		return true;
	}
	
	/**
	 * Contacts the given URL of the provisioning portal and reads the "setting"
	 * entries of the downloaded config into the config properties.
	 */
	private static void downloadServerConfig(String serverUrl) {
		InputStream inputStream = null;
		HttpURLConnection conn = null;
		
		// IGNORE marks server authentication as ignored before connecting. The DIALOG case clears
		// the flag only after a successful response.
		if (serverAuthMode.equals(PromptMode.IGNORE))
			serverAuthIgnored = true;
		
		try {
			conn = HttpHelper.openGetConnection(serverUrl);
			conn.setRequestProperty("Content-Type", "application/file");
			conn.setRequestProperty("Connection", "Keep-Alive");
			// Only the connect timeout is set here, at 15 seconds. Any read timeout is whatever
			// HttpHelper.openGetConnection configured.
			conn.setConnectTimeout(15000);

			StringBuffer sb = new StringBuffer();
			int result = conn.getResponseCode();

			// A non-200 response adds no settings and hands control to retryConfigDownload, which
			// broadcasts or re-registers depending on redundancy and network access.
			if (result != 200) {
				retryConfigDownload();
			} else {
				if (serverAuthMode.equals(PromptMode.DIALOG))
					serverAuthIgnored = false;
				
				InputStream in = conn.getInputStream();
				inputStream = in;
				// The connection stream is wrapped before reading, and the wrapper is what the
				// finally block closes.
				inputStream = new StopAtEofInputStream(in);
				
				// This will load the config details from xml
				byte[] buffer;
		
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int bytesRead;
				// Copies the whole body into memory in 1 KB chunks until read returns -1, so the
				// XML parser works on a complete byte array.
				do {
				    bytesRead = inputStream.read(buf);
				    if (bytesRead > -1) {
				    	outputStream.write(buf, 0, bytesRead);
				    }
				} while (bytesRead > -1);
				outputStream.flush();
				buffer = outputStream.toByteArray();
				InputStream is1 = new ByteArrayInputStream(buffer);
				InputStream is2 = new ByteArrayInputStream(buffer);
				BufferedReader reader = new BufferedReader(new InputStreamReader(is2, "UTF-8"));
				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Reject DOCTYPE declarations where the parser supports it
				try {
					// Parsers that do not support this feature throw ParserConfigurationException,
					// which is ignored. Parsing then continues with that parser's default DOCTYPE
					// handling.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(is1);
				NodeList nodeList = document.getElementsByTagName("setting");
				
				// Each setting element becomes one property. A repeated key keeps the last value,
				// and a missing key or value attribute becomes an empty string, as DOM
				// getAttribute returns.
				for (int x = 0; x < nodeList.getLength(); x++) {
					configProperties.setProperty(
						((Element) nodeList.item(x)).getAttribute("key"),
						((Element) nodeList.item(x)).getAttribute("value")
					);
				}
				
				if (is1 != null) is1.close();
				if (is2 != null) is2.close();
			}
		} catch (IOException e) {
			logError(appName,
					"Exception occurred while loading properties from server xml!",
					e);
			e.printStackTrace();
			String exceptionMessage = e.getMessage();
			// Certificate problems are detected by exception type, or by a message containing both
			// "Hostname" and "was not verified". In IGNORE mode neither branch below sends
			// anything.
			if (e instanceof SSLHandshakeException || exceptionMessage != null && exceptionMessage.contains("Hostname") && exceptionMessage.contains("was not verified")) {
				// DIALOG mode sends the invalid-certificate dialog intent with the default account
				// name so the receiver can prompt the user. FORCE mode sends only the plain
				// invalid-certificate action.
				if (serverAuthMode.equals(PromptMode.DIALOG)) {
					Intent invalidCertificateBroadcastIntent = new Intent(
							RegistrationManager.invalidCertificateDialogAction);
					invalidCertificateBroadcastIntent.putExtra(
							"registeringAccountName",
							AccountManager.defaultAccount);
					context
							.sendBroadcast(invalidCertificateBroadcastIntent);
				} else if (serverAuthMode.equals(PromptMode.FORCE)) {
					Utils
							.sendBroadcastAction(RegistrationManager.invalidCertificateAction);
				}
			} else if (e instanceof SocketTimeoutException || e instanceof UnknownHostException) {
				// Timeouts and unresolved hosts are treated as network problems and retried the
				// same way as a non-200 response. All other IO errors report that the properties
				// were not loaded.
				retryConfigDownload();
			} else {
				Utils
						.sendBroadcastAction(RegistrationManager.propertiesNotLoadedAction);
			}
		} catch (ParserConfigurationException e) {
			logError(appName,
					"Exception occurred while loading properties from server xml!",
					e);
			e.printStackTrace();
			Utils.sendBroadcastAction(RegistrationManager.propertiesNotLoadedAction);
		} catch (FactoryConfigurationError e) {
			logError(appName,
					"Exception occurred while loading properties from server xml!",
					e);
			e.printStackTrace();
			Utils.sendBroadcastAction(RegistrationManager.propertiesNotLoadedAction);
		} catch (SAXException e) {
			logError(appName,
					"Exception occurred while loading properties from server xml!",
					e);
			e.printStackTrace();
			Utils.sendBroadcastAction(RegistrationManager.propertiesNotLoadedAction);
		} finally {
			// Closes the wrapped stream and disconnects on every path, including after errors
			// handled above.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logError(appName,
							"Exception occurred while closing InputStream!", e);
				}
			}
			
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Retries the config download operation
	 */
	private static void retryConfigDownload() {
		LogFactory.log("Retry config download!");
		// Without internet access both branches send connectionTimeoutAction. With access,
		// redundancy decides between registering the default account again and broadcasting
		// regRetryAction.
		boolean hasInternetAccess = HttpHelper.hasInternetAccess();
		
		if (profileManagerRedundancy) {
			if (hasInternetAccess) {
				RegistrationManager.registerAccount(AccountManager.defaultAccount);
			} else {
				Utils.sendBroadcastAction(RegistrationManager.connectionTimeoutAction);
			}
		} else {
			if (hasInternetAccess) {
				Utils.sendBroadcastAction(RegistrationManager.regRetryAction);
			} else {
				Utils.sendBroadcastAction(RegistrationManager.connectionTimeoutAction);
			}
		}
	}
	
	/**
	 * Copies the loaded config parameters into the static fields.
	 */
	private static void applyProperties() {
		// An empty set leaves every field from the previous load unchanged.
		if (configProperties.size() <= 0)
			return;
			
		// default_domain is pipe-separated as primary, secondary, tertiary and then optional
		// ports. For example, "a|b|c" gives 5060/5061, "a|b|c|5070" gives 5070/5061, and
		// "a|b|c|5070|5071" gives 5070/5071.
		String[] defaultDomain = configProperties.getProperty(
				"default_domain").split("\\|");
		defaultDomainPrimary = defaultDomain[0];
		defaultDomainSecondary = defaultDomain[1];
		defaultDomainTertiary = defaultDomain[2];
		// A length other than 3, 4 or 5 leaves sipPort and sipTlsPort as they were.
		if (defaultDomain.length == 3) {
			sipPort = "5060";
			sipTlsPort = "5061";
		}
		else if (defaultDomain.length == 4) {
			sipPort = defaultDomain[3];
			sipTlsPort = "5061";
		}
		else if (defaultDomain.length == 5) {
			sipPort = defaultDomain[3];
			sipTlsPort = defaultDomain[4];
		}
		
		rtcpVideoMaxPktLossRatio = configProperties.getProperty("rtcp_video_max_pkt_loss_ratio");
		rtcpLossCalculationInterval = configProperties.getProperty("rtcp_loss_calculation_interval");
		
		ringingTimeout = configProperties.getProperty("ringing_timeout");
		registerExpireTime = configProperties.getProperty("register_expire_time");		
		httpProfileManager = configProperties.getProperty("http_profile_manager");
		defaultContactDomain = configProperties.getProperty("default_contact_domain");
		latestVersion = configProperties.getProperty("latest_version");
		logServerUrl = configProperties.getProperty("log_server_url");
		// An absent or empty log_server_url falls back to the init-time error reporting portal.
		if (logServerUrl == null || TextUtils.isEmpty(logServerUrl)) {
			logServerUrl = errorReportingPortal;
		}
		
		//
		// FEC and RTP event configuration
		//
		use101RtpEvent = Boolean.parseBoolean(configProperties.getProperty("use_101_rtp_event", "false"));
		fecEnabled = Boolean.parseBoolean( configProperties.getProperty("fec_enabled", "false"));

		// keep_alive_delay has no default, unlike keep_alive_delay_public, so an absent key makes
		// parseInt throw and ends the apply step.
		keepAliveDelay = Integer.parseInt(configProperties.getProperty("keep_alive_delay"));
		keepAliveDelayPublic = Integer.parseInt(configProperties.getProperty("keep_alive_delay_public", "300"));
		
		sipHttpTunnelType = configProperties.getProperty("sip_http_tunnel_type");
		rtpHttpTunnelType = configProperties.getProperty("rtp_http_tunnel_type");
		
		// The three server entries below must each be "host|port", for example "tunnel.host|443".
		// They have no default, so the keys are required for this method to finish.
		String[] sipHttpTunnelServer = configProperties.getProperty(
				"sip_http_tunnel_server").split("\\|");
		sipHttpTunnelServerHost = sipHttpTunnelServer[0];
		sipHttpTunnelServerPort = sipHttpTunnelServer[1];
		
		String[] rtpHttpTunnelServer = configProperties.getProperty(
				"rtp_http_tunnel_server").split("\\|");
		rtpHttpTunnelServerHost = rtpHttpTunnelServer[0];
		rtpHttpTunnelServerPort = rtpHttpTunnelServer[1];
		
		String[] rtpTestServer = configProperties.getProperty(
				"rtp_test_server").split("\\|");
		rtpTestServerHost = rtpTestServer[0];
		rtpTestServerPort = rtpTestServer[1];
		
		audioCodecList = configProperties.getProperty("audio_codec_list");
		videoCodecList = configProperties.getProperty("video_codec_list");
		clientPublicIpAddr = configProperties.getProperty("client_public_ip_addr");
		
		mediaSrtp = Integer.parseInt(configProperties.getProperty("media_srtp", "1"));
		rel100Supported = Boolean.parseBoolean(configProperties.getProperty("100rel_supported","true"));
		transportLayer = configProperties.getProperty("transport_layer", "UDP");
		
		callCountColumnName = configProperties.getProperty("call_count_column_name", "spent_call_count");
		callDurationColumnName = configProperties.getProperty("call_duration_column_name", "spent_call_dur");
		smsCountColumnName = configProperties.getProperty("sms_count_column_name", "spent_sms_count");
		localPort = configProperties.getProperty("local_port", "*");
		
		xcapServerUrl = configProperties.getProperty("xcap_server_url");
		subscribeExpireTime = Long.parseLong(configProperties.getProperty("subscribe_expire_time", "1800"));
		mediaBandwidth = Integer.parseInt(configProperties.getProperty("media_bandwidth", "256"));
		logLevel = Integer.parseInt(configProperties.getProperty("log_level", "0"));
		// For example, a log_level of 7 or -1 becomes 0.
		if (logLevel < 0 || logLevel > 5)
			logLevel = 0;

		hlrForwardingCode = configProperties.getProperty("hlr_forwarding_code", "");
		hlrForwardingNumber = configProperties.getProperty("hlr_forwarding_number", "");
		hlrUncondForwardingCode = configProperties.getProperty("hlr_uncond_forwarding_code", "92");
		
		contactSyncInterval = Long.parseLong(configProperties.getProperty("contact_sync_interval", "3600"));
		bgWorkingDuration = Integer.parseInt(configProperties.getProperty("bg_working_duration", "120"));
		ftHttpServerUrl = configProperties.getProperty("ft_http_server_url");
		// An absent or empty ft_http_server_url is replaced by the built-in address.
		if (ftHttpServerUrl != null) {
			if (TextUtils.isEmpty(ftHttpServerUrl)) {
				ftHttpServerUrl = "http://203.0.113.101:8080";
			}
		} else {
			ftHttpServerUrl = "http://203.0.113.101:8080";
		}
		disableNotificationsUri = configProperties.getProperty("disable_notifications_uri");
		// Only an absent key gets the built-in URI, so an empty string from the config is kept as
		// empty.
		if (disableNotificationsUri == null) {
			disableNotificationsUri = "sip:gc-cf@203.0.113.103";
		}

		conferenceFactory = configProperties.getProperty("conference_factory");
		// Both an absent and an empty conference_factory fall back to the built-in chatroom URI.
		if (conferenceFactory != null) {
			if (TextUtils.isEmpty(conferenceFactory)) {
				conferenceFactory = "sip:chatroom@203.0.113.103";
			}
		} else {
			AppLog.i("test", "STEP keyconf no null");
			conferenceFactory = "sip:chatroom@203.0.113.103";
		}
	}
	
	/**
	 * Method to identify if there is a newer version of the app to migrate to.
	 * This results from comparing the client version of the app
	 * with the latest version received from the server.
	 */
	public static String getNewerVersion() {
		// Compares dotted parts numerically, left to right, for as many parts as the client
		// version has. For example, client "2.4.1" against latest "2.5.0" returns "2.5.0", while
		// "2.5.0" against "2.4.9" returns null.
		String[] version1 = clientVersionNumber.split("\\.");
		String[] version2 = latestVersion.split("\\.");

		for (int index = 0; index < version1.length; index++) {
			int iVal = Integer.parseInt(version1[index]);
			int iVal2 = Integer.parseInt(version2[index]);
			if (iVal2 > iVal) {
				return latestVersion;
			} else if (iVal > iVal2) {
				return null;
			}
		}

		// Reached when every compared part is equal, so an equal version counts as not newer.
		return null;
	}
	
	/**
	 * Matching ignores case, and any unrecognised value, such as "socks", disables tunnelling by
	 * returning ETUNNEL_TYPE_NONE.
	 */
	public static pj_tunnel_type parseTunnelType(String input) {
		if (input.equalsIgnoreCase("http"))
			return pj_tunnel_type.ETUNNEL_TYPE_HTTP;
		else if (input.equalsIgnoreCase("https"))
			return pj_tunnel_type.ETUNNEL_TYPE_HTTPS;
		else if (input.equalsIgnoreCase("force_http"))
			return pj_tunnel_type.ETUNNEL_TYPE_FORCE_HTTP;
		else if (input.equalsIgnoreCase("force_https"))
			return pj_tunnel_type.ETUNNEL_TYPE_FORCE_HTTPS;
		else if (input.equalsIgnoreCase("srtp_conditional_https"))
			return pj_tunnel_type.ETUNNEL_TYPE_SRTP_CONDITIONAL_HTTPS;
		else
			return pj_tunnel_type.ETUNNEL_TYPE_NONE;
	}
	
	/**
	 * Updates the no-connection dialog message for the current connection state.
	 * return noConnectionDialogMessage
	 * */
	public static String updateNoConnectionDialogMessage(){
		logDebug("updateNoConnectionDialogMessage", "entered");
		
		// The message is stored in noConnectionDialogMessage2 as well as returned, so callers may
		// read either one.
		ConnectionState connectionType = NetworkStateManager.connState;
		
		// When 3G is disabled, a data connection counts as no usable connection, and only Wi-Fi
		// clears the message.
		if (!threeGEnabled) {
			switch (connectionType) {
				case NO_CONNCTN:
					noConnectionDialogMessage2 = resources.getString(StringIds.no_wifi_connection);
					break;
				case WIFI_CONNCTD:
					noConnectionDialogMessage2 = "";
					break;
				case DATA_CONNCTD:
					noConnectionDialogMessage2 = resources.getString(StringIds.no_wifi_connection);
					break;
			}
		} else {
			switch (connectionType) {
				case NO_CONNCTN:
					noConnectionDialogMessage2 = resources.getString(StringIds.no_connection);
					break;
				case WIFI_CONNCTD:
					noConnectionDialogMessage2 = "";
					break;
				case DATA_CONNCTD:
					// If the user already chose to use 3G, the stored message is not touched and
					// keeps its previous value. Otherwise it joins the no-Wi-Fi text and a hint
					// that names appTitle, in the form "first. second".
					if (!SettingsManager.getBoolean2("use_3G_preference")) {
						noConnectionDialogMessage2 = String.format("%s. %s",
							resources.getString(StringIds.no_wifi_connection),
							String.format(resources.getString(StringIds.use_3g_hint, appTitle)));
					}
					break;
			}
		}
		
		logDebug("updateNoConnectionDialogMessage", "noConnectionDialogMessage: " + noConnectionDialogMessage2);
		return noConnectionDialogMessage2;
	}
	
	/**
	 * Stores the package name, resources and context, and reads the
	 * application name.
	 */
	public static void initFromContext(Context context) {
		// Must be called before loadInitProperties, which needs the resources and context stored
		// here. appTitle starts as a copy of the localised application name.
		packageName = context.getPackageName();
		resources = context.getResources();
		AppConfig.context = context;
		appName = resources.getString(StringIds.app_name);
		appTitle = appName;
	}
	
	private static void logError(String tag, String message, Throwable e) {
	}

	private static void logWarning(String tag, String message) {
	}
	
	private static void logDebug(String tag, String message) {
	}
}
