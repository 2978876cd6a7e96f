/*
 * Broadcast receiver that dispatches on the intent's action string. Connectivity and Wi-Fi changes
 * become NetworkStateManager.refreshConnectionState calls, and headset plug events become
 * CallAudioManager callbacks. ClientService registers it for six actions, and no state is kept
 * between broadcasts.
 */
package tj.tcell.client.android.common.src.phonestates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import unnamed.AppConfig;
import unnamed.Utils;
import unnamed.CallAudioManager;
import unnamed.NetworkStateManager;

public class PhoneStatesReceiver extends BroadcastReceiver
{

    private static final String tag = AppConfig.appName;

    public PhoneStatesReceiver()
	{
		
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        //not using context
        log("onReceive", "entered");
        // The branches compare this action with fixed strings in order. The first match wins, and
        // an unmatched action falls through with no effect.
        String action = intent.getAction();
//        connectivity
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
        {
            // This branch matches android.net.conn.CONNECTIVITY_CHANGE, the value of
            // ConnectivityManager.CONNECTIVITY_ACTION and the same string ClientService adds to
            // its filter.
            log("onReceive", "CONNECTIVITY_ACTION received");
            NetworkStateManager.refreshConnectionState();
        }
        else if (action.equals("android.net.wifi.supplicant.CONNECTION_CHANGE"))
        {
            // The connected extra defaults to false when absent, so only a reported connection
            // triggers a refresh and a disconnection here is ignored.
            if (intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false))
            {
               NetworkStateManager.refreshConnectionState();
            }
        }
        else if (action.equals("android.net.wifi.supplicant.STATE_CHANGE"))
        {
            NetworkStateManager.refreshConnectionState();
            NetworkStateManager.refreshConnectionState();
        }
//        cellular ON
        else if (action.equals("android.intent.action.ANY_DATA_STATE"))
        {
            log("onReceive", "ACTION_DATA_STATE_CHANGED received");


        }
//		call event
        else if (action.equals("android.intent.action.PHONE_STATE"))
        {

        }
        else if (action.equals("android.intent.action.DOCK_EVENT"))
        {

        }
//		headset event
        else if (action.equals("android.intent.action.HEADSET_PLUG"))
        {
            log("onReceive", "ACTION_HEADSET_PLUG received");
            // The plug broadcast goes out before the extras are checked. It is therefore sent even
            // for nameless or "No Device" events and for states other than 0 and 1.
            Utils.sendBroadcastAction(CallAudioManager.headsetPlugAction);

            // For this action, state is 0 when unplugged and 1 when plugged, and a missing extra
            // reads as 0.
            int state = intent.getIntExtra("state", 0);
            String name = intent.getStringExtra("name");
            int hasMicrophone = intent.getIntExtra("microphone", 0);

            // A null name, or one equal to "No Device" ignoring case, skips both callbacks. For
            // example, state 1 with name "No Device" only sends the broadcast above.
            if (name != null && !name.equalsIgnoreCase("No Device"))
            {
                if (state == 0)
                {
                    log("onReceive", "ACTION_HEADSET_PLUG. earpiece unplugged");
                    CallAudioManager.onHeadsetUnplugged();
                }
                else if (state == 1)
                {
                    log("onReceive", "ACTION_HEADSET_PLUG. earpiece plugged");
                    CallAudioManager.onHeadsetPlugged();
                }
            }
        }
//      wifi  connectivity changes
        else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        {


            // "networkInfo" is the key of WifiManager.EXTRA_NETWORK_INFO, which this action
            // carries.
            NetworkInfo info = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            NetworkInfo.State state = info.getState();

            // CONNECTED, CONNECTING and DISCONNECTED refresh the connection state, while
            // DISCONNECTING, SUSPENDED and UNKNOWN are only logged.
            switch (state)
            {
                case CONNECTED:
                {
                    log("onReceive", "NETWORK_STATE_CHANGED_ACTION -> CONNECTED");


                    NetworkStateManager.refreshConnectionState();

                }
                break;
                case CONNECTING:
                {
                    log("onReceive", "NETWORK_STATE_CHANGED_ACTION -> CONNECTING");
                    NetworkStateManager.refreshConnectionState();

                }break;
                case DISCONNECTING:
                {
                    log("onReceive", "NETWORK_STATE_CHANGED_ACTION -> DISCONNECTING");

                }break;
                case DISCONNECTED:
                {
                    log("onReceive", "NETWORK_STATE_CHANGED_ACTION -> DISCONNECTED");


                    NetworkStateManager.refreshConnectionState();

                }break;
                case SUSPENDED:
                {
                    log("onReceive", "NETWORK_STATE_CHANGED_ACTION -> SUSPENDED");

                }break;
                case UNKNOWN:
                {
                    log("onReceive", "NETWORK_STATE_CHANGED_ACTION -> UNKNOWN");

                }break;
            }


        }
        else if (action.equals("delete"))
        {

            // A fresh intent with the same action is sent through the application context, and
            // none of the received extras are copied into it.
            Intent message = new Intent("delete");


            AppConfig.context.sendBroadcast(message);
        }

    }

    /**
     * The body is empty, so every log call in this receiver is discarded.
     */
    private static void log(String methodName, String logMsg)
    {
    }
}
