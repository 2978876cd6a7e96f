/*
 * Drives SIP account registration through the pjsua stack and keeps the result in static fields
 * that the whole process shares. registerAccount loads configuration, either from a local file or
 * from a chosen config server, then starts the stack and adds the account with push and language
 * headers. It waits until the pjsua callback onRegStateChanged, or an error path, moves
 * registrationState to REGISTERED or UNREGISTERED. Errors are stored and broadcast by
 * notifyRegistrationError, which may also unregister. A timer, auto-register and re-register
 * scheduling, a wake lock and the GCM token set up by initialize support the flow. initialize must
 * run first, because it sets appContext and the token used later.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_generic_string_hdr;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.pjsip.pjsua.pjsua_acc_config;
import org.pjsip.pjsua.pjsua_acc_info;
import org.pjsip.pjsua.pjsua_reg_info;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.call.Client;

/**
 * Every field and method is static, so there is one registration state per process and every
 * caller shares it.
 */
public class RegistrationManager {
	private final static String TAG = AppConfig.appName;
	public final static String newVersionAction = AppConfig.appTitle + "_NEW_VERSION_ACTION";

	public final static String propertiesNotLoadedAction = AppConfig.appTitle + "_PROPERTIES_NOT_LOADED_ACTION";
	public final static String connectionTimeoutAction = AppConfig.appTitle + "_CONNECTION_TIMEOUT_ACTION";
	/**
	 * This Action will be sent by the Client each time an account is
	 * registered
	 */
	public final static String registeredAction = AppConfig.appTitle + "_REGISTERED_ACTION";
	/**
	 * This Action will be sent by the Client each time an account is
	 * unregistered
	 */
	public final static String unregisteredAction = AppConfig.appTitle + "_UNREGISTERED_ACTION";
	/**
	 * This Action will be sent by the Client in various registering phases
	 */
	public final static String registrationStateChangeAction = AppConfig.appTitle + "_REGISTRATION_STATE_CHANGE_ACTION";
	public final static String interactionStateChangeAction = AppConfig.appTitle + "_INTERACTION_STATE_CHANGE_ACTION";
	/**
	 * This Action will be sent by the Client on sign out
	 */
	public final static String userSignedOutAction = AppConfig.appTitle + "_USER_SIGNED_OUT_ACTION";
	public final static String regStateAction = AppConfig.appTitle + "_REG_STATE_ACTION";
	/**
	 * Marked volatile so that the polling loop in waitForFinalRegistrationState sees the writes
	 * changeRegistrationState makes from other threads.
	 */
	public static volatile RegistrationState registrationState = RegistrationState.UNREGISTERED;
	/**
	 * Set by storeContactUri on a 200 response and then used by updateAccountUri to build
	 * accountUri.
	 */
	public static String contactUri;
	public static String accountUri;
	/**
	 * Read by autoRegister to skip work after a deliberate sign-out or after a sign-in elsewhere.
	 * signOut and notifyRegistrationError overwrite it.
	 */
	public static RegistrationErrorCode registrationErrorType = RegistrationErrorCode.NO_ERR;
	public static CallErrorInfo registrationError;
	public static Timer registrationTimer;
	/**
	 * Compared in onRegStateChanged against the account's error code when no status code could be
	 * read; a match triggers unregister.
	 */
	private static int unregisterErrorCode = 901;
	/**
	 * Set by restoreAndRegister only when a stored config and a last account exist, and cleared by
	 * signOut. It gates autoRegister and changes how handleRegistrationError reacts.
	 */
	private static boolean autoRegisterAllowed;
	/**
	 * Set to true by unregister just before it hangs up an active call.
	 */
	public static boolean callHangupPending;
	private static Handler mainHandler;
	/**
	 * Make sure that app is 'connected' when it runs in background
	 */
	private static PowerManager.WakeLock wakeLock;
	public final static String invalidCertificateAction = AppConfig.appTitle + "_INVALID_CERTIFICATE_ACTION";
	public final static String invalidCertificateDialogAction = AppConfig.appTitle + "_INVALID_CERTIFICATE_DIALOG_ACTION";
	public final static String softKillAction = AppConfig.appTitle + "_SOFT_KILL_ACTION";
	public static boolean foreground = true;  //Default = in foreground
	/**
	 * onRegistrationSuccess waits on this monitor in background mode, so that thread stays blocked
	 * until another thread calls notify on this object.
	 */
	public static Object registerLock = new Object();
	/**
	 * Set by every registration callback and by a successful re-register. Together with
	 * lastReRegisterTime it limits reRegisterIfNeeded to one attempt per 5000 ms.
	 */
	private static AtomicBoolean registerAttempted = new AtomicBoolean(false);
	private static long lastReRegisterTime = 0l;
	private static Object stateLock = new Object();
	private static MessageSink registerLogger = LogFactory.createLogger("Register");
	/**
	 * Posted by tryReRegister one second after a successful re-register call. Any earlier pending
	 * post is removed first.
	 */
	private static Runnable reRegisterRunnable = new PjsuaShutdownRunnable();
	private static Runnable fallbackRegisterRunnable = new RegistrationStopRunnable();
	static GoogleCloudMessaging gcmInstance;

	public final static String regRetryAction = AppConfig.appTitle + "_REG_RETRY_ACTION";
	/**
	 * Holds the class monitor, the same one used by the static synchronized
	 * registerWithServerConfig and autoRegister. Because it also waits for the final state inside
	 * the lock, a second caller blocks until the first attempt has ended. A client that is already
	 * REGISTERED returns without doing anything.
	 */
	public static void registerAccount(String username) {
		synchronized (RegistrationManager.class) {
			logInfo("register", "Registering account " + username);
			// onRegistrationSuccess copies defaultAccount into the registered account, so it has
			// to be set before any registration starts.
			AccountManager.defaultAccount = username; //TODO why is this here?
			if(!registrationState.equals(RegistrationState.REGISTERED)) {
				// An attempt is already in progress, so no second one is started. This call only
				// makes sure a timeout is running and then waits for the outcome.
				if(registrationState.equals(RegistrationState.REGISTERING)) {
					if(registrationTimer == null) {
						startRegistrationTimer();
					}
					waitForFinalRegistrationState();
				} else {
					try {
						// An unknown username gives null here. The exception that follows in
						// prepareAndRegister falls into the catch below, which signs out.
						Account account = AccountManager.accounts.get(username);
				
						//Update registration state
						if(NetworkStateManager.isClientConnected()) {			
							// Runs before startRegistrationTimer because the timer delay is
							// multiplied by the number of config hosts this call may fill in.
							loadConfigUrls();
							startRegistrationTimer();
							prepareAndRegister(account);
						} else {
							resetRegistrationTimer();
							// NO_INT_CONN makes notifyRegistrationError call unregister, which
							// leaves the state UNREGISTERED, so the wait below returns at once.
							notifyRegistrationError(RegistrationErrorCode.NO_INT_CONN, null);							
						}
					} catch (Exception e) {
						logError(TAG, "Exception during registration!", e);
						resetRegistrationTimer();
						signOut();
					}
					// Returns once the state is REGISTERED or UNREGISTERED. It also cancels the
					// timer, so the timeout task cannot fire after the attempt has finished.
					waitForFinalRegistrationState();
				}
			}
		}
	}

	public static void setAutoRegisterAllowed(boolean allow) {
		autoRegisterAllowed = allow;
	}

	/**
	 * The username and domain are derived from the account key. The literal "config.xml" as
	 * configUrl selects the local file path; any other value fetches configuration from a server.
	 */
	private static void prepareAndRegister(Account account) {
		String accountName = account.getAccountKey();
		account.setUsername(AccountManager.getUsername(accountName));
		account.setDomain(AccountManager.getDomain(accountName));
		//replace the default account name with the new account we're trying to register
		AccountManager.accounts.put(accountName, account);
		if(AppConfig.configUrl.equals("config.xml")) {
			registerWithLocalConfig(account);
		} else {
			registerWithServerConfig(accountName, account);
		}
	}

	/**
	 * Each early exit cancels the registration timer, so a stale timeout cannot fire after the
	 * attempt has been abandoned. When a newer app version exists, only newVersionAction is
	 * broadcast and the state is left unchanged.
	 */
	private static void registerWithLocalConfig(Account account) {
		logInfo("registerWithLocalConfig", "Registering account " + account.getAccountKey());
		if(AppConfig.loadPropertiesFromLocalXml() ) {
			//check version, if not ok, stop register and notify upper layer
			if(AppConfig.getNewerVersion() == null) {
				// The state is REGISTERING before the stack starts, because onRegStateChanged only
				// treats a 200 as success, or a failure as a registration error, while in this
				// state.
				changeRegistrationState(RegistrationState.REGISTERING);
				logInfo("register", "registrationState: " + RegistrationState.REGISTERING);
				StackManager.initStack();
				pjsua_acc_config acc_cfg = StackManager.createAccountConfig(account);
				if(acc_cfg != null) {
					account.setConfig(acc_cfg);
					addAccountToStack(account);
				} else {
					resetRegistrationTimer();
					notifyRegistrationError(RegistrationErrorCode.NO_INT_CONN, null);
				}
			} else {
				resetRegistrationTimer();
				Utils.sendBroadcastAction(newVersionAction);
			}
		} else {
			// A failed local load only cancels the timer; no broadcast or error is produced here.
			resetRegistrationTimer();
		}
	}

	/**
	 * The class monitor is reentrant, so registerAccount, which already holds it, can call this
	 * method without blocking.
	 */
	public static synchronized void registerWithServerConfig(String accountName, Account account) {
		logInfo("registerWithServerConfig", "Registering account " + accountName);
		if(accountName != null) {
			// The account parameter is replaced by the map entry for accountName, which
			// prepareAndRegister has just stored.
			account = AccountManager.accounts.get(accountName);
			String parameterName = chooseConfigUrl();		
			// No host left to try. configServerHost is cleared so that the next chooseConfigUrl
			// starts again from the primary host, and the UI is asked to retry.
			if(TextUtils.isEmpty(parameterName)) {
				logInfo("registerWithServerConfig", "try again");
				AppConfig.configServerHost = null;
				//Broadcasts a message to the UI
				Utils.sendBroadcastAction(regRetryAction);
			} else {
				AppConfig.configServerHost = parameterName;
				LogFactory.log("new config url: " + parameterName);
				// String.replace swaps every occurrence of configHost in the URL for the chosen
				// host. For example, host "h1" inside the URL becomes "h2", and then the
				// "?cid=..." query is appended.
				String configURL = AppConfig.configUrl.replace(AppConfig.configHost, parameterName);
				configURL += buildAccountQuery(account);
				if(AppConfig.loadPropertiesFromServer(configURL)) {
					//check version, if not ok, stop register and notify upper layer
					if(AppConfig.getNewerVersion() == null) {
						changeRegistrationState(RegistrationState.REGISTERING);
						logInfo("registerWithServerConfig", "registrationState: " + RegistrationState.REGISTERING);

						StackManager.initStack();
						pjsua_acc_config acc_cfg = StackManager.createAccountConfig(account);
						if(acc_cfg != null) {
							account.setConfig(acc_cfg);
							addAccountToStack(account);
						} else {
							resetRegistrationTimer();
							notifyRegistrationError(RegistrationErrorCode.NO_INT_CONN, null);
						}
					} else {
						resetRegistrationTimer();
						Utils.sendBroadcastAction(newVersionAction);
					}
				} else {
					resetRegistrationTimer();
				}
			}
		}		
	}

	private static void changeRegistrationState(RegistrationState state) {
		logInfo("changeRegistrationState", "registrationState: " + state);
		registrationState = state;

	}

	private static String buildAccountQuery(Account account) {
		// For example, "?cid=42&domain=d&username=u". Blank or null domain and username are left
		// out, and values are URL-encoded before they are appended.
		String q = "?cid=" + AppConfig.versionCode;
		if(account != null) {
			String domain = account.getDomain();
			String username = account.getUsername();
			// A value that is only whitespace is left out, but a non-blank value is encoded
			// without trimming, spaces included.
			if(domain != null && !domain.trim().equalsIgnoreCase("")) {
				q = q.concat("&domain=" + Uri.encode(domain));
			}
			if(username != null && !username.trim().equalsIgnoreCase("")) {
				q = q.concat("&username=" + Uri.encode(username));
			}
		}
		return q;
	}

	/**
	 * On the first try, with redundancy the first host in the list is chosen (null if the list is
	 * missing or empty); without redundancy configHost is chosen. On later tries, redundancy moves
	 * to the host after the last used one and wraps around. Without redundancy, or when the last
	 * host is not in the list, null is returned, which makes the caller broadcast a retry.
	 */
	private static String chooseConfigUrl() {
		String parameterName = null;
		String[] list = AppConfig.configServerHosts;
		if(TextUtils.isEmpty(AppConfig.configServerHost)) {
			if(AppConfig.profileManagerRedundancy) {
				//choose PrimaryProfileManagerHost
				if(list != null && list.length > 0) {
					parameterName = list[0];
				}
			} else {
				parameterName = AppConfig.configHost;
			}			
		} else {
			if(AppConfig.profileManagerRedundancy) {
				//choose the host that follows the last used one
				for(int i=0; i<list.length; i++) {
					if(AppConfig.configServerHost.equalsIgnoreCase(list[i])) {
						// For example, hosts [A, B, C] with C last used: i = 2, (2+1) % 3 = 0, so
						// A comes next.
						parameterName = list[(i+1)%list.length]; 
					}
				}
			}
		}
		return parameterName;
	}

	/**
	 * Builds an X-PNS-ID header and an Accept-Language header and attaches both to the account
	 * config before acc_add, so they travel with the account handed to pjsua. The account is
	 * registered in the map only when pjsua accepts it.
	 */
	private static void addAccountToStack(Account account) {
		logInfo("addAccountToStack", "entered. isRegIdChanged: " + CallStateFlags.flag + 
				", isAccountChanged: " + AccountManager.busy + 
				", userSignedOut: " + SettingsManager.getBoolean2("userSignedOut"));

		int[] acc_id = new int[1];
		int err = pjsuaConstants.i;

		//set pns-id here for each register message
		logInfo("addAccountToStack", "sending GCM token...");
		pjsip_generic_string_hdr headSIPapp = new pjsip_generic_string_hdr();
		pj_str_t hname = pjsua.pj_str_copy("X-PNS-ID");
		// Gives "id=<device id>;token=<GCM token>;platform=android;type=phone;action=register".
		// The token is CallStateFlags.stateName, which is empty until registerWithGcm or the
		// background GCM task has filled it.
		pj_str_t hval = pjsua.pj_str_copy("id=" + DeviceUtils.getDeviceId(AppConfig.context) + 
				";token=" + CallStateFlags.stateName + ";platform=android;type=phone;action=register");
		pjsua.pjsip_generic_string_hdr_init2(headSIPapp, hname, hval);
		pjsip_generic_string_hdr accLanguageHeader = new pjsip_generic_string_hdr();
		pj_str_t accLangName = pjsua.pj_str_copy("Accept-Language");
		String accLang = SettingsManager.getStringUpper("Language");
		pj_str_t accLangVal = pjsua.pj_str_copy(accLang);
		pjsua.pjsip_generic_string_hdr_init2(accLanguageHeader, accLangName, accLangVal);
		pjsua.pj_list_push_back(account.getConfig().b(), headSIPapp);
		pjsua.pj_list_push_back(account.getConfig().b(), accLanguageHeader);
		// acc_id is a one-element array so that pjsua can return the new account id through it.
		err = pjsua.acc_add(account.getConfig(), 1, acc_id);
		String username = account.getUsername();
		if(username == null) {
			username = AccountManager.getUsername(account.getAccountKey());
			account.setUsername(username);
		}
		// On success the account is stored under its username, which can differ from the account
		// key used in prepareAndRegister. Clearing userSignedOut means a later unregister does not
		// send the deregister header.
		if (err == pjsuaConstants.g) {
			logInfo("addAccountToStack", "Account " + username + " added as " + acc_id[0]);
			account.setAccountId(acc_id[0]);
			AccountManager.accounts.put(username, account);

			SettingsManager.putBoolean("userSignedOut", false);
		} else {
			logWarning(TAG, "Add account " + username + " failed !!! ");
		}
	}

	/**
	 * Unlike signOut, this leaves autoRegisterAllowed and AccountManager.enabled as they were, so
	 * auto-register can still run later.
	 */
	public static void clearErrorAndUnregister() {
		registrationErrorType = RegistrationErrorCode.NO_ERR;
		registrationError = null;
		//unregister regardless of the client state
		unregister();

		//Broadcast the action to the handler
		Utils.sendBroadcastAction(userSignedOutAction);		
	}

	/**
	 * NO_ERR_USER_SIGN_OUT together with autoRegisterAllowed = false stops autoRegister until
	 * restoreAndRegister clears both in the foreground.
	 */
	public static void signOut() {
		logInfo("signOut", "entered");
		AccountManager.enabled = false;
		registrationErrorType = RegistrationErrorCode.NO_ERR_USER_SIGN_OUT;
		autoRegisterAllowed = false;
		registrationError = null;
		if(ImManager.sessions != null) {
			ImManager.sessions.clear();
		}
		unregister();

		//Delete any profile information
		BuddyManager.myProfile = null;

		//Broadcast the action to the handler
		Utils.sendBroadcastAction(userSignedOutAction);
	}

	/**
	 * Unregister from sip server
	 */
	public static void unregister() {
		logInfo("unregister", "entered. registeredAccountName: " + AccountManager.registeredAccount);
		// Full de-registration runs only when an account is registered and the state is
		// REGISTERED. Every other case just resets the state to UNREGISTERED and broadcasts it, so
		// the UI is reset.
		if(AccountManager.registeredAccount != null && registrationState == RegistrationState.REGISTERED) {
			//Unsubscribe presence
			if(AppConfig.presenceEnabled) {
				pjsua.e();
			}			
			if(NetworkStateManager.isClientConnected()) {
				if(registrationState == RegistrationState.REGISTERED) {
					//Unlock mutex so that the call can be hanged up for a clean unregister
					if(pjsua.call_get_count() > 0 && CallManager.getSingleCall() != null) {
						callHangupPending = true;
						CallManager.hangupCall(CallManager.getSingleCall().getCallIndex(), null);
					}
					changeRegistrationState(RegistrationState.UNREGISTERING);
				} 

				// After an OPTIONS timeout no de-registration request is sent. Local failure
				// handling runs instead and sets UNREGISTERED, so the
				// setUnregistrationSuccessState call below no longer sends a second broadcast.
				if(registrationErrorType == RegistrationErrorCode.OPTIONS_TIMEOUT) {
					onUnregistrationFailure();
				} else {
					logInfo("unregister", "sending notification for state UNREGISTERING...");

					//Unregister
					String registeredAccountName = AccountManager.registeredAccount;
					if(registeredAccountName != null) {
						int index = ((Account) AccountManager.accounts.get(
								registeredAccountName)).getAccountId();
						logInfo("unregister", "Unregistering account " + registeredAccountName + 
								" with id " + index);
						//remove the pns-id from the server on sign out
						if(SettingsManager.getBoolean2("userSignedOut")) {
							logInfo("unregister", "deleting GCM token...");
							pj_str_t hname = pjsua.pj_str_copy("X-PNS-ID");
							pj_str_t hval = pjsua.pj_str_copy("id=" + DeviceUtils.getDeviceId(AppConfig.context) + 
									";token=" + CallStateFlags.stateName + ";platform=android;type=phone;action=deregister");
							pjsua.a(index, hname, hval);
						}
						// In pjsua, renew = 0 sends a de-registration for this account.
						pjsua.acc_set_registration(index, 0);
					} else {
						// This return also skips registerLastAccountIfUnregistered at the end of
						// the method.
						return;
					}
				}
				// The UNREGISTERING state set above is what lets this call move to UNREGISTERED
				// and broadcast unregisteredAction.
				setUnregistrationSuccessState();
			} else {
				logInfo("unregister", "Unregistration failed, no internet connection available!");
				// When offline with an active call, only the hangup happens. The method returns
				// while the state is still REGISTERED.
				if(registrationState == RegistrationState.REGISTERED && pjsua.call_get_count() > 0 && 
						CallManager.getSingleCall() != null) {
					callHangupPending = true;
					CallManager.hangupCall(CallManager.getSingleCall().getCallIndex(), null);
					return;
				} else {
					String registeredAccountName = AccountManager.registeredAccount;
					if(registeredAccountName != null) {
						int index = ((Account) AccountManager.accounts.get(registeredAccountName)).
								getAccountId();

						pjsua.acc_set_registration(index, 0);
					}								
					onUnregistrationFailure();
				}				
			}
		} else {
			changeRegistrationState(RegistrationState.UNREGISTERED);
			logInfo("unregister", "client is not registered. registeredAccountName: " + 
					AccountManager.registeredAccount + 
					", registration state: " + registrationState);
			//Just broadcast UNREGISTERED to reset UI in that case
			setUnregisteredState();
		}
		// Reached on every path except the two early returns above.
		NetworkStateManager.registerLastAccountIfUnregistered();
	}

	/** Callback on registration status.
	 *
	 * @param acc_id      The account ID.
	 * @param info  The value of type pjsua_reg_info which contains registration info.
	 */
	public static void onRegStateChanged(int acc_id, pjsua_reg_info info) {
		pjsip_status_code pjsip_status_code = null;
		int unregErrCode = -1;
		registerAttempted.set(true);
		pjsua_acc_info acc_info = AccountManager.getAccountInfo(acc_id);
		// An exception while reading the status leaves it null, so the account's error code is
		// checked instead.
		try {
			pjsip_status_code = acc_info.d();
		} catch(Exception e) {
			e.printStackTrace();
		}
		//Without a status code, fall back to the account's error code
		if(pjsip_status_code == null) {
			unregErrCode = acc_info.e();
		}

		if (pjsip_status_code != null) {					

			switch(pjsip_status_code) {
				case PJSIP_SC_OK:
					if (info.b().d() > 0) {
						// storeContactUri must run first, because updateAccountUri hashes the
						// contactUri it sets.
						storeContactUri(info);
						updateAccountUri(acc_info);
					}
					//registration success
					if(registrationState == RegistrationState.REGISTERING) {
						onRegistrationSuccess(acc_info, info);
					} else if(registrationState == RegistrationState.UNREGISTERING) {
						//We should not get here
					} else if(registrationState == RegistrationState.REGISTERED) {
						//We should not get here
					}
					break;
				case PJSIP_SC_REQUEST_TIMEOUT:
					LogFactory.log("-------RETRY on 408-------");
					// With config-server redundancy, a 408 during registration deletes the
					// account, sets UNREGISTERED and starts a BackgroundCallTask. Without
					// redundancy it is handled like any other error.
					if(AppConfig.profileManagerRedundancy) {
						Account values = null;
						if(registrationState == RegistrationState.REGISTERING) {
							onRegistrationFailure(acc_info);
							//pick the account to retry with
							String userName = AccountManager.defaultAccount;
							if(userName != null){
								values = AccountManager.accounts.get(userName);
							}
							//fall back to the last account when no account was found
							if (values == null && AccountManager.lastAccount != null
									&& AccountManager.accounts.get(AccountManager.lastAccount) != null) {
								userName = AccountManager.lastAccount;
								values = AccountManager.getCurrentAccount() != null ? AccountManager.getCurrentAccount() : values;
							}
							new BackgroundCallTask().execute(userName, values);
						} else if(registrationState == RegistrationState.UNREGISTERING) {
							//We should not get here
						}
					} else {
						if(registrationState == RegistrationState.REGISTERING) {
							handleRegistrationError(acc_info, info);
						}
					}
					break;
				default:
					if(registrationState == RegistrationState.REGISTERING) {
						handleRegistrationError(acc_info, info);
					} else if(registrationState == RegistrationState.UNREGISTERING) {
						//We should not get here
					}
					break;
			}			
		} else {
			// With no status code, only the 901 error code causes an unregister; any other code is
			// ignored.
			if(unregErrCode == unregisterErrorCode) {
				unregister();
			}
		}
		broadcastRegStateChange();
	}

	public static void broadcastRegStateChange() {
		broadcastInteractionState();
	}

	private static void broadcastInteractionState() {
		Utils.sendBroadcastAction(interactionStateChangeAction);
	}

	/**
	 * With a connected network the result is REGISTERED_FULL or AWAITING_REGISTER, depending only
	 * on the state. Offline, NetworkStateManager.isActive decides between AWAITING_NETWORK and
	 * NETWORK_ERROR.
	 */
	public static RegistrationPhase getRegistrationStatus() {
		RegistrationPhase status = RegistrationPhase.AWAITING_REGISTER;	
		boolean networkConnected = NetworkStateManager.isActiveNetworkConnected();
		if(networkConnected) {
			if(registrationState == RegistrationState.REGISTERED) {
				status = RegistrationPhase.REGISTERED_FULL;
			} else {
				status = RegistrationPhase.AWAITING_REGISTER;
			}
		} else {
			if(NetworkStateManager.isActive()) {
				status = RegistrationPhase.AWAITING_NETWORK;	
			} else {
				status = RegistrationPhase.NETWORK_ERROR;
			}
		}
		return status;
	}

	public static void refreshInteractionState() {
		broadcastInteractionState();
	}

	//perform some specific action for unsuccessful registration attempt
	private static void handleRegistrationError(pjsua_acc_info accInfo, pjsua_reg_info info) {
		logInfo("handleError", "entered");
		CallErrorInfo errInfo = CallErrorMessages.buildRegistrationErrorInfo(accInfo, info);
		int code = errInfo.getCode();
		pjsip_status_code pjsipCode = accInfo.d();
		if(pjsipCode != pjsip_status_code.PJSIP_SC_NOT_ACCEPTABLE) {
		}
		// With auto-register allowed, the client signs out. The error fields are assigned
		// afterwards because signOut sets NO_ERR_USER_SIGN_OUT and clears registrationError.
		if(autoRegisterAllowed) {
			signOut();
			registrationErrorType = RegistrationErrorCode.TRNSCT_FAILURE;
			registrationError = errInfo;
		} else {
			// A 401 produces no error broadcast. Other codes go through notifyRegistrationError,
			// whose unregister moves a REGISTERING client to UNREGISTERED. After that, the
			// REGISTERING branch below is reached only for 401.
			if(code != 401) {
				logInfo("handleError", "TRANSACTION_FAILURE_RESPONSE_ACTION");
				if(registrationState == RegistrationState.REGISTERED) {
					AccountManager.enabled = false;
				}
				notifyRegistrationError(RegistrationErrorCode.TRNSCT_FAILURE, errInfo);
			}
			//Unregister for any reason in these two states
			if(registrationState == RegistrationState.REGISTERING) {
				logInfo("handleError", "RegistrationState.REGISTERING");
				onRegistrationFailure(accInfo);
			} else if(registrationState == RegistrationState.UNREGISTERING) {
				logInfo("handleError", "RegistrationState.UNREGISTERING");
				onUnregistrationFailure();
			}			
		}
	}

	/**
	 * Fills in a default message for the error type when none is given, stores type and info, and
	 * broadcasts regStateAction. It then unregisters for OPTIONS_TIMEOUT, NO_INT_CONN and
	 * TRNSCT_FAILURE, and forces a logout for USER_SIGNED_IN_ELSEWHERE. Other types, such as
	 * REG_TIMEOUT, stop after the broadcast.
	 */
	public static void notifyRegistrationError(RegistrationErrorCode errorType, CallErrorInfo errorInfo) {
		logInfo("sendRegEventBroadcast", "type: " + errorType.toString());

		if(errorInfo == null) {
			errorInfo = new CallErrorInfo();
			String errorText = null;
			switch(errorType) {
			case OPTIONS_TIMEOUT:
				if(registrationState == RegistrationState.REGISTERED) {
					AccountManager.enabled = false;
				}
				errorText = AppConfig.resources.getString(StringIds.optionsTimeoutMessage);
				break;
			case NO_INT_CONN:
				if(registrationState == RegistrationState.REGISTERED) {
					// Unlike the other cases, a lost connection leaves a registered account
					// enabled.
					AccountManager.enabled = true;
				}
				errorText = AppConfig.noConnectionDialogMessage2;
				break;
			case USER_SIGNED_IN_ELSEWHERE:
				errorText = AppConfig.resources.getString(StringIds.signedInElsewhereMessage);
				if(registrationState == RegistrationState.REGISTERED) {
					AccountManager.enabled = false;
				}
				break;				
			case REG_TIMEOUT:
				// REG_TIMEOUT disables the account whatever the current state is.
				AccountManager.enabled = false;
				errorText = AppConfig.resources.getString(StringIds.regTimeoutMessage);
				break;
			default:
				break;
			}
			errorInfo.setMessage(errorText);
		}
		registrationErrorType = errorType;
		registrationError = errorInfo;
		logInfo("sendRegEventBroadcast", "errorText: " + errorInfo.getMessage());

		//Send response to UI for interested parties
		Utils.sendBroadcastAction(regStateAction);

		//Unregister for these reasons
		switch(registrationErrorType) {
		case OPTIONS_TIMEOUT:
		case NO_INT_CONN:
		case TRNSCT_FAILURE:
			unregister();
			break;
		case USER_SIGNED_IN_ELSEWHERE:
			handleForceLogout();
			break;
		default:
			break;
		}
	}

	/**
	 * Call and chat sessions are freed before unregister, so unregister finds no call left to hang
	 * up. The broadcast then asks open screens to close.
	 */
	private static void handleForceLogout() {
		releaseSessionResources();
		unregister();

		// Broadcast the force logout event to finish open activities
		Utils.sendBroadcastAction("tj.tcell.action.FORCE_LOGOUT");
	}

	private static void releaseSessionResources() {
		// Free call and chat sessions
		ImManager.clearSessions();
		CallManager.clearCallTable();
	}

	/**
	 * when successful registration occurs, set registeredAccountName.
	 * this value required to determine which user already registered on PBX
	 * 
	 * @param accInfo
	 * @param info
	 */
	public static void onRegistrationSuccess(pjsua_acc_info accInfo, pjsua_reg_info info) {
		NetworkStateManager.updateRegisteredVia(true);

		AccountManager.setRegisteredAccount(AccountManager.defaultAccount);
		if(!Utils.isSignedWithDebugCert(AppConfig.context)) {
		}

		//Disable cfw for the user (set in Settings)
		if(AccountManager.busy) {
			CallManager.cfwEnabled = false;
		}

		acquireWakeLock();

		//Broadcast the action to the handler
		Utils.sendBroadcastAction(registeredAction);

		CallManager.refreshServiceCodes();
		changeRegistrationState(RegistrationState.REGISTERED);
		registrationErrorType = RegistrationErrorCode.NO_ERR;

		//When in background, launch the client and wait on registerLock
		if(!foreground) {
			synchronized (registerLock) {
				try {
					if(!AppStarter.shuttingDown) {
						// appContext is the context stored by initialize. The thread that
						// delivered the registration callback stays blocked here until
						// registerLock is notified.
						launchClient(appContext);
						registerLock.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		//Subscribe presence if needed
		StackManager.startPresence();

		ImTaskManager.cancelAllTasks();

		AppStarter.runSyncTask();

		CallStatistics.loadStatistics();
	}

	private static void launchClient(Context context) {
		Intent i = new Intent(context, Client.class);
		i.putExtra("fromActivity", false);
		// NEW_TASK is required by Android when an activity is started from a non-Activity context.
		// CLEAR_TOP reuses an existing Client instance.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	private static void storeContactUri(pjsua_reg_info info) {
		pj_str_t contact = info.b().c().b().c().b();
		if(contact != null) {
			int len = contact.c();
			// Keeps the first len characters, then drops the first character and the last two of
			// those.
			contactUri = Utils.pjStrToString(contact).substring(0, len).substring(1, len-2);
		}
	}	

	private static void updateAccountUri(pjsua_acc_info accInfo) {
		// MD5 hex of "<extracted account URI>:<contactUri>", put in quotes by Utils.quote and then
		// passed to pjsua.
		accountUri = Utils.md5Hex(BuddyManager.extractUri(Utils.pjStrToString(accInfo.c()))  + 
				":" + contactUri);
		accountUri = Utils.quote(accountUri);
		pjsua.a(pjsua.pj_str_copy(accountUri));
	}	

	/**
	 * The account is deleted from pjsua only when connected and the stack is running. The state
	 * becomes UNREGISTERED in every case.
	 */
	public static void onRegistrationFailure(pjsua_acc_info accInfo) {
		int index = accInfo.b();
		logInfo("onRegistrationFailure", "Registration failed for account " + AccountManager.defaultAccount 
				+ " with id: "+  index);

		if(NetworkStateManager.isClientConnected() && StackManager.isStarted()) {
			pjsua.acc_del(index);
		}
		changeRegistrationState(RegistrationState.UNREGISTERED);
	}

	/**
	 * Clears the account and local data. It sets UNREGISTERED and broadcasts only when coming from
	 * UNREGISTERING, so a change made from settings gives no broadcast.
	 */
	public static void setUnregistrationSuccessState() {
		logInfo("setUnregistrationSuccessState", "entered");
		setAccountAsUnregistered();
		accountUri = null;
		logInfo("setUnregistrationSuccessState", "sending notification for state UNREGISTERED...");
		releaseWakeLock();

    	//Delete any profile information
    	BuddyManager.myProfile = null;

		//When configuring while in settings, the client goes to UNREGISTERED but no unregister is bcast
		if(registrationState == RegistrationState.UNREGISTERING) {
			changeRegistrationState(RegistrationState.UNREGISTERED);
			//Broadcast the action to the handler
			Utils.sendBroadcastAction(unregisteredAction);
		}
	}
	/**
	 * Same cleanup as setUnregistrationSuccessState, but with no state change and no broadcast.
	 */
	public static void setUnregisteredStateQuietly() {
		logInfo("setUnregistrationSuccessState", "entered");
		setAccountAsUnregistered();
		accountUri = null;
		logInfo("setUnregistrationSuccessState", "sending notification for state UNREGISTERED...");
		releaseWakeLock();

		BuddyManager.myProfile = null;
	}

	public static void onUnregistrationFailure() {
		logInfo("onUnregistrationFailure", "Unregistering account failed !!!");
		setUnregisteredState();
	}

	/**
	 * Handles the change of state to UNREGISTERED
	 */
	public static void setUnregisteredState() {
		logInfo("setUnregistratedState", "Registered account was moved to unregistered state after connection was broken");
		setAccountAsUnregistered();
		accountUri = null;
		logInfo("setUnregistratedState", "sending notification for state UNREGISTERED...");
		releaseWakeLock();

		BuddyManager.myProfile = null;

		changeRegistrationState(RegistrationState.UNREGISTERED);
		//Broadcast the action to the handler
		Utils.sendBroadcastAction(unregisteredAction);

	}

	/**
	 * Helper function that actually makes the required changes to the
	 * different data structures that hold info regarding the registration status
	 */
	private static void setAccountAsUnregistered() {
        logInfo("setAccountAsUnregistered", "entered");
        //Hang up any active call so that hold unhold state is saved
        //Unlock mutex so that the call can be hanged up for a clean unregister
        if(pjsua.call_get_count() > 0 && CallManager.getSingleCall() != null) {
            CallManager.hangupCall(CallManager.getSingleCall().getCallIndex(), null);
        }

        //Update account objects in list
        if(AccountManager.registeredAccount != null && AccountManager.accounts != null) {
            Account value = (Account) AccountManager.accounts.get(AccountManager.registeredAccount);
            value.setEnabled(false);
            value.setUnregistered(true);
            AccountManager.accounts.put(AccountManager.registeredAccount, value);
            AccountManager.saveAccounts();

            if(NetworkStateManager.isClientConnected() && StackManager.isStarted()) {
                // Runs after the hangup above, so the call is gone before its account is removed
                // from the stack.
                pjsua.acc_del(value.getAccountId());
            }
        }

        //Reset registeredAccountName
        CallStatistics.saveTotalBytes();
        AccountManager.registeredAccount = null;
        CallHistoryManager.accountName = AccountManager.lastAccount;
        AccountManager.defaultAccount = null;

        //Remove presence notification
        NotificationHelper.getManager().cancelAll();
    }

	/**
	 * Acts only while REGISTERING or UNREGISTERED. REG_TIMEOUT disables the account and broadcasts
	 * the timeout text but does not unregister, so this method destroys the stack and broadcasts
	 * UNREGISTERED itself.
	 */
	public static void cancelRegistration() {
		logInfo("cancelRegistration", "entered. registrationState:" + registrationState.toString());
		if(registrationState == RegistrationState.REGISTERING || registrationState == RegistrationState.UNREGISTERED) {
			AccountManager.enabled = false;
			registrationError = null;
			notifyRegistrationError(RegistrationErrorCode.REG_TIMEOUT, null);
	        //Destroy pjsua stack
	        StackManager.destroyStack();
			setUnregisteredState();
		}
	}

	/**
	 * Waits until state changes to REGISTERED or UNREGISTERED
	 * 
	 * @return true once a final state is reached
	 */
	public static boolean waitForFinalRegistrationState() {
		logInfo("waitForFinalRegistrationState", "entered. registrationState: " + registrationState.toString());
		while(true) {		
			if(registrationState == RegistrationState.REGISTERING || registrationState == RegistrationState.UNREGISTERING) {
				//Wait some time
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (registrationState == RegistrationState.REGISTERED || registrationState == RegistrationState.UNREGISTERED) {
				resetRegistrationTimer();
				return true;
			}
		}
	}

	/**
	 * A partial wake lock keeps the CPU running while the screen is off. Reference counting is
	 * disabled, so one release frees the lock however many times it was acquired.
	 */
	private static void acquireWakeLock() {
		PowerManager pm = (PowerManager) 
				AppConfig.context.getSystemService(Context.POWER_SERVICE);
		if(wakeLock == null) {
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
					AppConfig.appName);
			wakeLock.setReferenceCounted(false);
		}
		wakeLock.acquire();
	}

	public static void releaseWakeLock() {
		if(wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public static void startRegistrationTimer() {
		logInfo("startRegistrationTimer", "entered");
		resetRegistrationTimer();
		registrationTimer = new Timer();
		// For example, a 30 s timeout with redundancy and three config hosts gives 30 × 1000 × 3 =
		// 90,000 ms, enough time to try each host once.
		long delay = AppConfig.registrationTimeout*1000;
		if(!AppConfig.configUrl.equalsIgnoreCase("config.xml")) {
			if(AppConfig.profileManagerRedundancy && AppConfig.configServerHosts != null) {
				delay *= AppConfig.configServerHosts.length; 
			}
		}
		registrationTimer.schedule(new RegistrationTimerTask(), delay);
	}

	public static void resetRegistrationTimer() {
		logInfo("resetRegistrationTimer", "entered");
		if(registrationTimer != null) {
			registrationTimer.cancel();
			registrationTimer = null;
		}
	}

	/**
	 * Runs only for server config with redundancy, and only while configServerHosts is still null,
	 * so the lookup happens once. Service discovery comes first, then the host's resolved
	 * addresses, then configHost alone as a one-element list.
	 */
	private static void loadConfigUrls() {
		if(!AppConfig.configUrl.equalsIgnoreCase("config.xml") && 
				AppConfig.profileManagerRedundancy && 
				AppConfig.configServerHosts == null) {
			String[] configUrls = ServiceDiscovery.lookupServices(AppConfig.configHost);
			if(configUrls == null) {
				configUrls = Utils.resolveHostAddresses(AppConfig.configHost);
				if(configUrls == null) {
					AppConfig.configServerHosts = new String[1];
					AppConfig.configServerHosts[0] = AppConfig.configHost;
				} else {
					AppConfig.configServerHosts = configUrls;
					LogFactory.log("Queried Config Urls********");
					for(String url : configUrls) {
						LogFactory.log("- " + url);
					}
					LogFactory.log("Queried Config End*******");
				}
			} else {
				AppConfig.configServerHosts = configUrls;
			}
		}
	}

	/**
	 * Does nothing unless the state is REGISTERED. It picks registeredAccount, or else
	 * lastAccount, and waits one second between the registration call and the final pjsua call.
	 */
	public static void forceUnregisterAndWait() {
		if(RegistrationManager.registrationState  == RegistrationState.REGISTERED) {
			String regAcctToUng = "";
			if(!TextUtils.isEmpty(AccountManager.registeredAccount)) {
				regAcctToUng = AccountManager.registeredAccount;
			} else {
				if(!TextUtils.isEmpty(AccountManager.lastAccount)) {
					regAcctToUng = AccountManager.lastAccount;
				}
			}
			Account values = null;
			if(!TextUtils.isEmpty(regAcctToUng)) {
				values = AccountManager.accounts.get(regAcctToUng);
			}

			if (values != null) {
				pjsua.acc_set_registration(values.getAccountId(), pjsua.h);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				pjsua.d();
			}
		}
	}



	static void logInfo(String method, String text) {

	}

	private static void logWarning(String method, String text) {

	}

	private static void logError(String method, String text, Throwable t) {

	}

	/**
	 * With an active network connected, a re-register is skipped when a callback or an earlier
	 * re-register has happened and the last successful re-register was under 5000 ms ago.
	 * lastReRegisterTime starts at 0, so the first attempt is never skipped by time.
	 */
	static void reRegisterIfNeeded() {
		boolean connected = NetworkStateManager.isActiveNetworkConnected();
		if(connected && !NetworkStateManager.isActive()) {
			if(registerAttempted.get() && System.currentTimeMillis() - lastReRegisterTime < 5000l) {
				registerLogger.log(">>>>> Re-register attempt halted, TOO SOON!");
				//Do nothing
			} else {
				connected = NetworkStateManager.isActiveNetworkConnected();
				boolean success = tryReRegister();
				if(success) {
					registerLogger.log("Re-register attempt made!!!, connection status: " + connected);
					registerAttempted.set(true);
					lastReRegisterTime = System.currentTimeMillis();					
				}
			}
		} else {
			registerLogger.log("Re-register attempt halted, NO CONNECTION!");
			//Do nothing
		}
	}

	/**
	 * A status of 0 is PJ_SUCCESS in pjsua. Only then is the follow-up runnable scheduled, with
	 * any pending one removed so that a single post stays queued.
	 */
	private static boolean tryReRegister() {
		boolean success = false;
		if(registrationState  == RegistrationState.REGISTERED) {
			String regAcctToUng = "";
			if(!TextUtils.isEmpty(AccountManager.registeredAccount)) {
				regAcctToUng = AccountManager.registeredAccount;
			} else {
				if(!TextUtils.isEmpty(AccountManager.lastAccount)) {
					regAcctToUng = AccountManager.lastAccount;
				}
			}
			Account values = null;
			if(!TextUtils.isEmpty(regAcctToUng)) {
				values = AccountManager.accounts.get(regAcctToUng);
			}

			if (values != null) {
				int status = pjsua.acc_set_registration(values.getAccountId(), pjsua.h);
				if(status == 0) {
					success = true;
					getMainHandler().removeCallbacks(reRegisterRunnable);
					getMainHandler().postDelayed(reRegisterRunnable, 1000l);
				}
			}
		}
		return success;
	}

	/**
	 * Created on first use and bound to the main looper, so everything posted through it runs on
	 * the main thread.
	 */
	private static Handler getMainHandler() {
		if(mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/**
	 * Starts a worker thread only when called on the main thread; a call from any other thread
	 * does nothing.
	 */
	public static void registerInBackground(final boolean updateOption) {
		if(Looper.getMainLooper().getThread() == Thread.currentThread()) {
			Thread th = new Thread(new FlagUpdateRunnable(updateOption));
			th.start();
		}
	}

	/**
	 * The checks are separate ifs, not else-ifs, so later checks can override queue from earlier
	 * ones. For example, REGISTERING while offline ends with queue false. When a queued run is
	 * more than 10 s old, register becomes false whatever the earlier checks decided, and
	 * updateOption forces an immediate run.
	 */
	static synchronized void autoRegister(boolean updateOption) {
		//register: true when this call is skipped; queue: true when a delayed retry is scheduled
		boolean register = false;
		boolean queue = false;
		if(!autoRegisterAllowed) {
			register = true;
			LogFactory.log("Skipped auto register, not allowed");
		} if(registrationState == RegistrationState.REGISTERED) {
			register = true;
			LogFactory.log("Skipped auto register call since already registered");
		} if(registrationState == RegistrationState.REGISTERING) {
			register = true;
			queue = true;
			LogFactory.log("Skipped auto register call since currently registering");
		} if(!NetworkStateManager.isActiveNetworkConnected()) {
			queue = false;
			register = true;
			LogFactory.log("Skipped auto register call due to network unavailability");
		} if(registrationErrorType == RegistrationErrorCode.NO_ERR_USER_SIGN_OUT) {
			queue = false;
			register = true;
			LogFactory.log("Skipped auto register call since user deliberately signed out");
		} if(registrationErrorType == RegistrationErrorCode.USER_SIGNED_IN_ELSEWHERE) {
			queue = false;
			register = true;
			LogFactory.log("Skipped auto register call since user signed in elsewhere");
		} if(!MyApplication.isAppInForeground(MyApplication.context)) {
			queue = false;
			register = true;
			LogFactory.log("Skipped auto register since in bg");			
		} if(autoRegisterQueued.get()) {
			if(System.currentTimeMillis() - autoRegisterQueuedTime < 10000) {
				register = true;
				LogFactory.log("Skipped auto register call since one is already queued");				
			} else {
				register = false;
				LogFactory.log(">>>Auto register already queued but it has been taking too long, try again");
			}
		}

		if(updateOption) {
			register = false;
			queue = false;
		}

		// Only the REGISTERING case leaves queue true, which retries after 5 s instead of running
		// now.
		if(queue) {
			getMainHandler().removeCallbacks(delayedRegisterRunnable);
			getMainHandler().postDelayed(delayedRegisterRunnable, 5000l);					
		}
		if(!register) {
			// The flag and its time start the 10 s window in which further calls are skipped.
			autoRegisterQueued.set(true);
			getMainHandler().removeCallbacks(queuedRegisterRunnable);
			getMainHandler().post(queuedRegisterRunnable);
			autoRegisterQueuedTime = System.currentTimeMillis();
		}
	}

	/**
	 * foreground and appContext are stored before anything else because launchClient and
	 * restoreAndRegister read them. GCM setup runs before restoreAndRegister, so a stored token is
	 * already in CallStateFlags.stateName when the register header is built.
	 */
	public static void initialize(final Context appContext, final Activity activity, boolean foreground) {

		RegistrationManager.foreground = foreground;
		RegistrationManager.appContext = appContext;
		//Initialize AppConfig settings
		AppConfig.initFromContext(RegistrationManager.appContext);

		NotificationHelper.initNotifications(RegistrationManager.appContext);

		NetworkStateManager.enabled = false;

		AppStarter.start2(RegistrationManager.appContext);

		//Register with GCM, asynchronously
		registerWithGcm(RegistrationManager.appContext, activity, foreground);
		//Load config and saved accounts
		restoreAndRegister(RegistrationManager.appContext, foreground);
	}

	private static void restoreAndRegister(Context appContext, boolean foreground) {
		NetworkStateManager.updateConnectionState();
		AppConfig.loadStoredConfig();
		AccountManager.loadAccounts(appContext);
		CallManager.reset();
		//Register whenever the client is started only if it is configured
		if(foreground) {
			boolean isConfigured = AppConfig.hasStoredConfig() && 
					AccountManager.lastAccount != null;

			// In the foreground, a previous sign-out no longer blocks autoRegister.
			if(registrationErrorType == RegistrationErrorCode.NO_ERR_USER_SIGN_OUT) {
				registrationErrorType = RegistrationErrorCode.NO_ERR;
			}
			// Auto-register is allowed only when both a stored config and a last account exist.
			setAutoRegisterAllowed(isConfigured);
			if(isConfigured) {
				registerInBackground(false);
			}
		} else {
			// In background mode registration starts on a new thread whatever the configuration
			// is.
			Thread th = new Thread(new RegistrationStartRunnable());
			th.start();
		}
	}

	public static void onForegroundAutoRegister(boolean reset) {
		LogFactory.log("Auto register after foreground");
		registerInBackground(false);
	}

	/**
	 * Resets CallStateFlags.flag, the value addAccountToStack logs as isRegIdChanged. It reuses a
	 * stored token for this app version and otherwise requests one asynchronously.
	 */
	public static void registerWithGcm(Context context, Activity activityToFinish, boolean foreground) {
		CallStateFlags.flag = false;
		// Check device for Play Services APK. If check succeeds, proceed with
		//  GCM registration.
		if (checkPlayServices(context, activityToFinish, foreground)) {
			gcmInstance = GoogleCloudMessaging.getInstance(context);
			CallStateFlags.stateName = getRegistrationId(context);
			if (TextUtils.isEmpty(CallStateFlags.stateName)) {
				registerGcmInBackground(context);
			} else {
				logInfo("registerWithGCM", "GCM regid is available: " + CallStateFlags.stateName);
			}
		} else {
			logInfo("registerWithGCM", "No valid Google Play Services APK found.");
		}
	}

	/**
	 * The caller passes foreground as showDialog, so no dialog is shown and no activity is
	 * finished in the background. Any result other than SUCCESS returns false.
	 */
	private static boolean checkPlayServices(Context context, Activity activityToFinish, boolean showDialog) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		boolean available = true;
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				if(showDialog) {
					// 9000 is the request code the error dialog returns to the activity.
					GooglePlayServicesUtil.getErrorDialog(resultCode, activityToFinish,
							9000).show();					
				}
			} else {
				logInfo("checkPlayServices", "This device is not supported.");
				if(showDialog && activityToFinish != null) {
					activityToFinish.finish();
				}
			}
			available = false;
		}
		return available;
	}

	/**
	 * The app version is stored with the id so that getRegistrationId can drop the id after an
	 * update. commit writes synchronously.
	 */
	static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getPreferences(context);
		int appVersion = getAppVersion(context);
		logInfo("storeRegistrationId", "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("registration_id", regId);
		editor.putInt("appVersion", appVersion);
		editor.commit();
	}

	private static String getRegistrationId(Context context) {
		logInfo("getRegistrationId", "entered");
		final SharedPreferences prefs = getPreferences(context);
		String registrationId = prefs.getString("registration_id", "");
		if(TextUtils.isEmpty(registrationId)) {
			logInfo("getRegistrationId", "Registration ID not found.");
			return "";
		} else {
			// Check if app was updated; if so, it must clear the registration ID
	        // since the existing regID is not guaranteed to work with the new
	        // app version.
			int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
			if (registeredVersion != getAppVersion(context)) {
				logInfo("getRegistrationId", "App version changed.");
				return "";
			}			
		}
		return registrationId;
	}

	private static void registerGcmInBackground(final Context context) {
		new GcmRegisterTask(context).execute(null, null, null);
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE, and the file name is Client's simple class name.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Client.class.getSimpleName(), 0);
	}
	/**
	 * Set by autoRegister when it posts a run. Its time opens the 10 s window in which further
	 * auto-register calls are skipped.
	 */
	static AtomicBoolean autoRegisterQueued = new AtomicBoolean(false);
	private static long autoRegisterQueuedTime = 0l;
	private static Runnable queuedRegisterRunnable = new AutoRegisterRunnable();
	private static Runnable delayedRegisterRunnable = new RegistrationDisableRunnable();
	/**
	 * Set by initialize and used by onRegistrationSuccess to launch the client.
	 */
	private static Context appContext;
	
}
