/*
 * Long-running service that, when created, looks up the platform's foreground methods by
 * reflection and registers a PhoneStatesReceiver for network, call, dock, headset and Wi-Fi
 * broadcasts. Start requests arriving through either onStart or onStartCommand go to handleAction,
 * where the BACKGROUND action takes the service out of the foreground through
 * stopForegroundCompat. The reflected Method fields are filled in onCreate, which the framework
 * runs before any start request, and are read later by stopForegroundCompat. onDestroy unregisters
 * the receiver and leaves the foreground state with notification id 1.
 */
package tj.tcell.client.android.common.src.phonestates;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.AppConfig;
import unnamed.NotificationHelper;

public class ClientService extends Service
{

    private static final String logTag = AppConfig.appName;

    PhoneStatesReceiver phoneStatesReceiver;

    private NotificationManager notificationManager;

   /**
    * Only one lookup path is filled. Newer platforms get startForeground and stopForeground, while
    * the fallback gets setForeground; the fields of the other path stay null.
    */
   private Method startForegroundMethod;
   private Method stopForegroundMethod;
   private Method setForegroundMethod;

   private static final Class[] setForegroundSignature = new Class[] {
       boolean.class};
   private static final Class[] startForegroundSignature = new Class[] {
       int.class, Notification.class};
   private static final Class[] stopForegroundSignature = new Class[] {
       boolean.class};
   
   /**
    * These argument arrays are reused on every reflective call, and their single slot is written
    * just before the invocation that uses it.
    */
   private Object[] falseArgs = new Object[1];
   private Object[] startArgs = new Object[2];
   private Object[] trueArgs = new Object[1];

   public static Context instance;


    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind, so the service is driven only through start
        // requests.
        return null;
    }

   /**
    * Invokes the given method on this service reflectively, ignoring failures.
    */
   void invokeMethod(Method method, Object[] args)
   {
       // Both reflective failures are swallowed. A call that throws inside the target method, or
       // is not accessible, leaves the foreground state unchanged without any notice.
       try
       {
           method.invoke(this, args);
       } catch (InvocationTargetException e)
       {
       } catch (IllegalAccessException e)
       {
       }
   }

   /**
    * Leaves the foreground state, falling back to setForeground on older
    * platforms.
    */
   void stopForegroundCompat(int id)
   {


       // stopForegroundMethod is non-null only when onCreate found the newer API, and passing true
       // to stopForeground also removes its notification.
       if (stopForegroundMethod != null)
       {
           trueArgs[0] = Boolean.TRUE;
           invokeMethod(stopForegroundMethod, trueArgs);
       } else
       {
           // setForeground does not manage notifications, so the notification with this id is
           // cancelled explicitly before the foreground flag is dropped.
           notificationManager.cancel(id);

           falseArgs[0] = Boolean.FALSE;
           invokeMethod(setForegroundMethod, falseArgs);
       }
   }

    @Override
    public void onCreate()
    {
        log("onCreate", "entered");
        ClientService.instance = this;

        notificationManager = NotificationHelper.getNotificationManager();

       try
       {
           // getMethod throws NoSuchMethodException when the platform lacks either method, which
           // sends control to the setForeground lookup below.
           startForegroundMethod =
               getClass().getMethod("startForeground", startForegroundSignature);
           stopForegroundMethod =
               getClass().getMethod("stopForeground", stopForegroundSignature);
           this.registerPhoneStatesReceiver();
       } catch (NoSuchMethodException e)
       {
           // Running on an older platform.
           startForegroundMethod = stopForegroundMethod = null;
           try
           {
               setForegroundMethod =
                        getClass().getMethod("setForeground", setForegroundSignature);
               // The receiver is registered on whichever path finds a usable API. If neither
               // exists, the IllegalStateException leaves it unregistered.
               this.registerPhoneStatesReceiver();
           } catch (NoSuchMethodException ee)
           {
               throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
           }
       }

    }

    private void registerPhoneStatesReceiver()
    {
        // The null check keeps repeated calls from registering a second receiver.
        if (phoneStatesReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            intentFilter.addAction("android.intent.action.ANY_DATA_STATE");
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            intentFilter.addAction("android.intent.action.DOCK_EVENT");
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            phoneStatesReceiver = new PhoneStatesReceiver();
            // The receiver is registered against this service's context, so it has to be
            // unregistered before the service is destroyed.
            registerReceiver(phoneStatesReceiver, intentFilter);
        }
    }

    private void unregisterPhoneStatesReceiver()
    {
        if (phoneStatesReceiver != null)
        {
            unregisterReceiver(phoneStatesReceiver);
            // Clearing the field lets a later call register again and turns a second unregister
            // into a no-op.
            phoneStatesReceiver = null;
        }
    }

    @Override
    public void onDestroy()
    {
        log("onDestroy", "entered");



       this.unregisterPhoneStatesReceiver();
       // Id 1 is the same notification id that handleAction passes for the BACKGROUND action.
       this.stopForegroundCompat(1);
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        // onStartCommand below is overridden without calling super, so the framework calls onStart
        // only on platforms lacking onStartCommand, and handleAction runs once per start.
        log("onStart", "entered");
        handleAction(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        log("onStartCommand", "entered");
        handleAction(intent);
        // START_STICKY makes the system restart the service after it is killed, possibly with a
        // null intent, which handleAction tolerates.
        return START_STICKY;
    }

    void handleAction(Intent intent)
    {

        // Null intents and null actions are ignored, and only the exact BACKGROUND action string
        // changes state here.
        if (intent != null)
        {
            String action = intent.getAction();

            if (action != null)
            {

                if ("tj.tcell.client.android.FOREGROUND".equals(action))
                {



                }
                else if ("tj.tcell.client.android.BACKGROUND".equals(action))
                {
                    stopForegroundCompat(1);
                }
            }
        }
    }

    /**
     * The body is empty, so every log call in this class discards its message.
     */
    private static void log(String methodName, String logMsg)
    {
    }
}
