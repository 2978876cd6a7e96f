/*
 * Tracks the device's connectivity as a ConnectionState in shared static fields and reacts when
 * that state changes. checkConnectionChange asks ConnectivityManager, through AppConfig.context,
 * whether Wi-Fi or mobile data is up and prefers Wi-Fi. On a change it saves the old state and
 * runs handleConnStateTransition, which takes or drops a Wi-Fi lock, re-registers the last account
 * or reports the lost connection. updateConnectionState changes the fields without any reaction.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

@SuppressWarnings("deprecation")
public class NetworkStateManager{
	private static final String logTag = AppConfig.appName;
	public static boolean enabled = true;
	/**
	 * Both fields start at NO_CONNCTN, so a first check that finds Wi-Fi is handled as a change
	 * from NO_CONNCTN to WIFI_CONNCTD.
	 */
	public static ConnectionState connState = ConnectionState.NO_CONNCTN;
	public static ConnectionState prevConnState = ConnectionState.NO_CONNCTN;
	/**
	 * Set only by updateRegisteredVia, and keeps its old value while there is no connection.
	 */
	public static RegistrationMethod registeredVia = RegistrationMethod.REGISTERED_VIA_WIFI;
	public static final String networkStateFloatingAction = AppConfig.appTitle +  "_NETWORK_STATE_FLOATING";
	public static final String hangupUnregisterAction = AppConfig.appTitle +  "_HANGUP_UNREGISTER_ACTION";
	public static final String registerLastActiveAccountAction = AppConfig.appTitle +  "_REGISTER_LAST_ACTIVE_ACCOUNT_ACTION";
	private static boolean active = false;;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	private static Runnable connectionCheckTask = new ConnectionCheckRunnable();
	private static WifiManager.WifiLock wifiLock;
	private static boolean pending = false;

    /**
     * Classifies the same way as checkConnectionChange, but only updates connState and
     * prevConnState. No refresh is posted and no transition runs, and a later check no longer sees
     * this change as new.
     */
    public static void updateConnectionState() {
        boolean wifiConntd, dataConnctd;
		ConnectionState currentConntnState = ConnectionState.NO_CONNCTN;

		wifiConntd = isWifiConnected();
		dataConnctd = isDataConnected();
		
		if (!wifiConntd && !dataConnctd){
			//no internet connectivity
			currentConntnState = ConnectionState.NO_CONNCTN;
		} else if (wifiConntd){
			currentConntnState = ConnectionState.WIFI_CONNCTD;
		} else if (!wifiConntd && dataConnctd) {
			currentConntnState = ConnectionState.DATA_CONNCTD;
		}
		if (currentConntnState != NetworkStateManager.connState)
		{
			NetworkStateManager.prevConnState = NetworkStateManager.connState;
			NetworkStateManager.connState = currentConntnState;
		}
    }
	/**
	 * Shares the class lock with checkConnectionChange, so the nested call re-enters that lock
	 * without blocking.
	 */
	public synchronized static void refreshConnectionState() {
		checkConnectionChange(false);
	}

	/**
	 * Posts a RefreshRunnable to the main thread on every call, whether or not the state changed.
	 * Because the method is synchronized, the transition below, including its one-second pause,
	 * runs while other callers wait for the lock.
	 */
	public synchronized static void checkConnectionChange(boolean delayed) {
		ConnectionState currentConntnState = ConnectionState.NO_CONNCTN;
		boolean dataConnectionAvailable;
		boolean wifiConntd;
		Handler h = new Handler(Looper.getMainLooper());
		h.post( new RefreshRunnable());

		wifiConntd = isWifiConnected();
		dataConnectionAvailable = isDataConnected();
		
		if (!wifiConntd && !dataConnectionAvailable){
			//no internet connectivity
			currentConntnState = ConnectionState.NO_CONNCTN;
		} else if (wifiConntd){
			currentConntnState = ConnectionState.WIFI_CONNCTD;
		} else if (!wifiConntd && dataConnectionAvailable) {
			currentConntnState = ConnectionState.DATA_CONNCTD;
		}

		// Only a real change moves the old value into prevConnState, so prevConnState is the state
		// before the last change, not before the last poll.
		if (currentConntnState != NetworkStateManager.connState)
		{

			if (currentConntnState == ConnectionState.NO_CONNCTN && NetworkStateManager.connState == ConnectionState.DATA_CONNCTD)
			{
			}
			
			NetworkStateManager.prevConnState = NetworkStateManager.connState;
			NetworkStateManager.connState = currentConntnState;
			handleConnStateTransition(NetworkStateManager.prevConnState, NetworkStateManager.connState);
		}
		
	}
	private static void logDebug(String logMessage) {
 	}
	private static void logEvent(String methodName, String message){
	}
	
	/**
	 * Receives only differing states. NO_CONNCTN to Wi-Fi takes the lock and re-registers;
	 * NO_CONNCTN to data re-registers after a one-second pause. Wi-Fi to none reports NO_INT_CONN
	 * and releases the lock, and Wi-Fi to data releases it and re-registers. Data to none reports
	 * NO_INT_CONN, and data to Wi-Fi re-registers; the lock is taken only on the path from
	 * NO_CONNCTN.
	 */
	private static void handleConnStateTransition(ConnectionState prevConntnState, ConnectionState conntnState){
		logEvent("handleConnStateChange", "prevConntnState: " + prevConntnState + ", conntnState: " + conntnState);
		AppConfig.updateNoConnectionDialogMessage();
		switch (prevConntnState){
		case NO_CONNCTN:
			if (conntnState  == ConnectionState.WIFI_CONNCTD){
				acquireWifiLock();
				registerLastActiveAccount();
				logDebug("No conn -> Wifi");
				
			} else if (conntnState == ConnectionState.DATA_CONNCTD){
				//don't react immediately, wait a bit
				try {
				  // If the pause is interrupted, the trace is printed and registration goes ahead
				  // at once.
				  Thread.sleep(1 * 1000); //1 seconds
				} catch(InterruptedException e) {
				  e.printStackTrace();
				}
				registerLastActiveAccount();
				logDebug("No conn -> 3G");
			}
			break;
		case WIFI_CONNCTD: 
			if (conntnState == ConnectionState.NO_CONNCTN){
				RegistrationManager.notifyRegistrationError(RegistrationErrorCode.NO_INT_CONN, null);
				releaseWifiLock();
			} else if (conntnState == ConnectionState.DATA_CONNCTD){
				releaseWifiLock();
				registerLastActiveAccount();
				logDebug("Wifi -> 3G");
			}
			break;
		case DATA_CONNCTD:
			if (conntnState == ConnectionState.NO_CONNCTN){
				RegistrationManager.notifyRegistrationError(RegistrationErrorCode.NO_INT_CONN, null);
			} else if (conntnState == ConnectionState.WIFI_CONNCTD){
				registerLastActiveAccount();
				logDebug("3G -> Wifi");
			}
			break;
		}
	}
	/**
	 * Re-registers only when the last change was from mobile data to Wi-Fi and RegistrationManager
	 * reports UNREGISTERED.
	 */
	public static void registerLastAccountIfUnregistered() {
		logEvent("registerLastAccountAfterUnregister", "entered");
		if (NetworkStateManager.connState == ConnectionState.WIFI_CONNCTD && NetworkStateManager.prevConnState == ConnectionState.DATA_CONNCTD &&
				RegistrationManager.registrationState == RegistrationState.UNREGISTERED){
			registerLastActiveAccount();
		}
	}
	/**
	 * Returns false when AppConfig.context is null or the platform has no Wi-Fi NetworkInfo.
	 */
	public static boolean isWifiConnected() {
		boolean wifiConnected = false;
		logEvent("checkWifiConnection", "entered");
		if (AppConfig.context != null){
			ConnectivityManager connectionManager = (ConnectivityManager) AppConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null && wifiInfo.isConnected())
				wifiConnected = true;
		}
		return wifiConnected;
	}
	/**
	 * A network counts when it is connected or still connecting, is of the mobile type and has a
	 * subtype of NETWORK_TYPE_GPRS or higher, so an unknown subtype (0) is skipped. The scan stops
	 * at the first match.
	 */
	public static boolean isDataConnected() {
		boolean mobileDataConnected = false;
		if (AppConfig.context != null){
			ConnectivityManager connectivity = (ConnectivityManager) AppConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			for (NetworkInfo ni : info){
				if (ni.isConnected() || ni.isConnectedOrConnecting()) {
					logEvent("checkDataConnection","Network type: " + ni.getTypeName() + ", subtype: " + ni.getSubtypeName());
					if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
						if (ni.getSubtype() >= TelephonyManager.NETWORK_TYPE_GPRS){
							mobileDataConnected = true;
							break;
						}
					}
				}
			}		
		}
		return mobileDataConnected;
	}
	/**
	 * Refreshes first, so this call can itself trigger a transition; in an emulator test it
	 * reports connected whatever the state.
	 */
	public static boolean isClientConnected() {
		boolean isClientConnected = false;
		refreshConnectionState();
		if (AppConfig.emulatorTest){
			isClientConnected = true;
			logEvent("checkClientConnection", "This is an emulator test, connection is assumed to be available!");
		} else if (NetworkStateManager.connState == ConnectionState.WIFI_CONNCTD || NetworkStateManager.connState == ConnectionState.DATA_CONNCTD){
			isClientConnected = true;
			logEvent("checkClientConnection", "Either data or wifi connection is available!");
		} else {
			logEvent("checkClientConnection", "No internet connection available!");
		}
		return isClientConnected;
	}

	/**
	 * Does nothing unless AccountManager is enabled and loaded. Otherwise it copies lastAccount
	 * into defaultAccount when lastAccount is set, unregisters any registered account, then
	 * broadcasts and starts a background registration. After that copy, the final check holds
	 * exactly when lastAccount is non-null.
	 */
	private static void registerLastActiveAccount() {
		if (AccountManager.enabled && AccountManager.loaded){
			if (AccountManager.lastAccount != null){
				AccountManager.defaultAccount = AccountManager.lastAccount;
			}
			logEvent("registerLastActiveAccount", "entered. registeredAccountName: " + AccountManager.registeredAccount  
					+ ", accountNameToRegister: " + AccountManager.defaultAccount + ", lastRegisteredAccountName: " + AccountManager.lastAccount);
			if (AccountManager.registeredAccount != null){
				RegistrationManager.unregister();
			}
			if (AccountManager.defaultAccount != null && AccountManager.lastAccount != null){
				logEvent("registerLastActiveAccount", "Registering last active account...");
				Utils.sendBroadcastAction(NetworkStateManager.registerLastActiveAccountAction);
				RegistrationManager.registerInBackground(true);
			}
		}
	}

	/**
	 * Only a true argument while on Wi-Fi or data changes registeredVia; with NO_CONNCTN the old
	 * value stays.
	 */
	public static void updateRegisteredVia(boolean registred){
		if (registred){
			switch(NetworkStateManager.connState){
			case WIFI_CONNCTD:
				NetworkStateManager.registeredVia = RegistrationMethod.REGISTERED_VIA_WIFI;
				break;
			case DATA_CONNCTD:
				NetworkStateManager.registeredVia = RegistrationMethod.REGISTERED_VIA_DATA;
				break;
			}
		}
	}
    public static boolean isActive() {
        return active;
    }
    /**
     * Dereferences AppConfig.context directly, so the context must already be set; returns true
     * only when an active network exists and is both connected and available.
     */
    public static boolean isActiveNetworkConnected(){
    	ConnectivityManager connectivityManager= (ConnectivityManager) AppConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        
        if(activeNetInfo !=null)
        {
        	activeNetInfo.getDetailedState();
        }
        return activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.isAvailable();
    }
    /**
     * Returns the first non-loopback address found, IPv4 or IPv6, in interface enumeration order.
     * Returns null when there is no such address or the interfaces cannot be listed.
     */
    public static String getLocalIpAddress() {
    	logEvent("getLocalIpAddress", "entered");
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return null;
	}
    /**
     * Needs AppConfig.context. The lock is created once and is not reference counted, so the
     * single release in releaseWifiLock frees it.
     */
    private static void acquireWifiLock(){
        WifiManager wm = (WifiManager)AppConfig.context.getSystemService(Context.WIFI_SERVICE);
        if (wifiLock == null) {
            wifiLock = wm.createWifiLock("WirelessConnectionManager");
            wifiLock.setReferenceCounted(false);
        }
        if(!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

	/**
	 * Does nothing when the lock was never created or is not held.
	 */
	private static void releaseWifiLock(){
        if (wifiLock != null && wifiLock.isHeld()){
            wifiLock.release();
        }
    }
}
