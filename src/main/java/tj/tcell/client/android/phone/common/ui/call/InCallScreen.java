package tj.tcell.client.android.phone.common.ui.call;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.common.src.phonestates.ClientService;
import tj.tcell.client.android.phone.common.ui.call.video.VideoCallActivityNew;
import tj.tcell.client.android.phone.common.ui.contacts.ContactListActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

import unnamed.AnimRes;
import unnamed.AppConfig;
import unnamed.ImActionNames;
import unnamed.Buddy;
import unnamed.BuddyManager;
import unnamed.CallAudioManager;
import unnamed.CallDirection;
import unnamed.CallManager;
import unnamed.CallNetworkType;
import unnamed.CallOptions;
import unnamed.CallState;
import unnamed.CallStateManager;
import unnamed.CallerInfo;
import unnamed.ContactManager2;
import unnamed.DeviceUtils;
import unnamed.DimenRes;
import unnamed.DtmfController;
import unnamed.LayoutIds;
import unnamed.LogFactory;
import unnamed.NetworkStateManager;
import unnamed.Contact;
import unnamed.RegistrationErrorCode;
import unnamed.RegistrationManager;
import unnamed.RegistrationState;
import unnamed.SipCall;
import unnamed.StringIds;
import unnamed.Utils;
import unnamed.ViewIds;
import unnamed.CallStateSnapshot;
import unnamed.CallScreenHandler;
import unnamed.CallStateReceiver;
import unnamed.MoveToBackgroundClickListener;
import unnamed.OpenMessagingClickListener;
import unnamed.SendCallNumberClickListener;
import unnamed.RedialClickListener;
import unnamed.DialNumberClickListener;
import unnamed.CallAcceptThread;
import unnamed.CallRedialThread;
import unnamed.PlaceCallResult;
import unnamed.DisconnectType;
import unnamed.NoOpHooks;
import unnamed.MessageDialog;

/**
 * Full-screen activity for the call in progress. It also listens to the proximity sensor and
 * handles touches on the dialpad overlay area.
 */
public class InCallScreen extends Activity implements SensorEventListener, View.OnClickListener, View.OnTouchListener {

    private PowerManager powerManager;

    private BroadcastReceiver callReceiver = new CallStateReceiver(this);

    private PlaceCallResult resolveResult;
    public static Context instance;

    /** request code for video activity */
    private static int videoRequestCode = 222;

    private static final String logTag = AppConfig.appName;
    public static boolean userLeftApp = false;
    static int videoViewId = 100;
    /**
     * Camera that the media stream screen opens for a call whose video is pending: 1 for the
     * front camera, -1 for none. Used once, then reset to -1.
     */
    public static int pendingCameraRequest = -1;

    /** set when the current call was cancelled */
    private boolean callCancelled;

    /** proximity screen variables */
    private ViewGroup mainLayout;
    private RelativeLayout blackScreenLayout;
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    private Toast toast;
    private CountDownTimer countDownTimer;
    private ViewGroup dialpadContainer;

    private DTMFTwelveKeyDialerView dialerView;
    private Button sideButton;
    private Button endCallButton;
    private InCallTouchUi touchUi;
    private CallCard callCard;

    private Button speakerButton;
    private Button keypadButton;
    private Button bluetoothButton;
    private Button holdButton;

    private SipCall currentCall;
    private View buttonPanel;

    private CallStateSnapshot controlState;

    public final static int ENABLE_VIDEO_CALL = 111;
    public final static int SHOW_DIALPAD_CONTROLS = 113;
    public final static int UPDATE_SCREEN_STATE = 108;
    final int codeOne = 1;
    final int codeTwo = 2;
    final int codeThree = 3;
    final int codeFour = 4;

    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    /** flag to know if keylock has been disabled or not */
    private boolean keyguardDisabled = false;
    private AudioManager audioManager;

    public static void logEvent(String where, String message) {
        writeLog(where, message);
    }

    /**
     * These static accessors let classes built around this activity, such as the handler and
     * receiver, call its private methods and read its destroyed flag.
     */
    public static void routeIntent(InCallScreen activity, Intent intent)
    {
        activity.openCallFromIntent(intent);
    }

    public static boolean isDestroyed(InCallScreen activity) {
        return activity.destroyed;
    }

    public static void runDelayedCleanup(InCallScreen activity) {
        activity.delayedCleanup();
    }

    public static void showOverlay(InCallScreen activity) {
        activity.showDialpadOverlay();
    }

    public static void refreshTouchUi(InCallScreen activity) {
        activity.updateInCallTouchUi();
    }

    public static void refreshScreen(InCallScreen activity) {
        activity.refreshCallState();
    }

    private View touchArea;
    private View dialpadOverlay;
    float lastDistance = 0;
    private long lastTapTime;
    private Animation fadeAnimation;
    private DtmfController dialerController;
    private DisconnectType screenMode = DisconnectType.UNDEFINED;
    private boolean dialpadTouchEnabled;
    final int timeoutMillis = 12000;
    /** handler for delayed screen updates */
    private Handler handler = new CallScreenHandler(this);
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NoOpHooks.noOpFirst();
        writeLog("onCreate", "entered");
        super.onCreate(savedInstanceState);
        // Static reference to the newest in-call screen, replaced on every onCreate.
        instance = this;
        callCancelled = false;

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));

        // With no pjsua call and no foreground call there is nothing to show, so the activity
        // finishes before inflating any layout. An exception from the native call count is treated
        // the same way, with a toast.
        try {
            if (pjsua.call_get_count() == 0 && CallManager.foregroundCall == null) {
                finish();
                return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(StringIds.inCallScreenStartError),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Running out of memory while inflating the layout finishes the activity with a toast
        // instead of crashing it.
        try {
            setContentView(LayoutIds.inCallScreen);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(StringIds.inCallScreenStartError),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // initialize phone and in call screen UI
        initInCallScreen();

        // The dialer view exists only after setContentView, so its controller is built after the
        // layout and the other views are set up.
        dialerView = (DTMFTwelveKeyDialerView) findViewById(ViewIds.dtmfDialer);
        dialerController = new DtmfController(this, dialerView, null);

        // Only a fresh start processes the launching intent. A recreated activity has already
        // handled it, so it counts as success.
        if (savedInstanceState == null) {
            resolveResult = resolveIntent(getIntent());
            if (resolveResult != PlaceCallResult.SUCCESS) {
            }
        } else {
            // we have savedInstanceState, so no need to process intent
            resolveResult = PlaceCallResult.SUCCESS;
        }
        NoOpHooks.noOpSecond();
        audioManager = (AudioManager) AppConfig.context.getSystemService(Context.AUDIO_SERVICE);
        // The keyguard lock is created once and reused by onStart and onStop.
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock(getPackageName() + ".keyguardLock");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The keyguard is disabled only while a call exists. The flag tells onStop that it must be
        // re-enabled.
        if (pjsua.call_get_count() > 0) {
            keyguardDisabled = true;
            keyguardLock.disableKeyguard();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (keyguardDisabled) {
            keyguardLock.reenableKeyguard();
        }
        MyApplication.scheduleIdleTimeout(this);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        userLeftApp = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        writeLog("onResume", "entered");

        // init receivers and UI
        registerReceivers();
        // Receivers and the proximity listener are registered here and removed in onPause, so they
        // only run while the screen is in the foreground. refreshCallState may finish the
        // activity.
        refreshCallState();

        // The flag is cleared before answering, so a later resume does not answer the same call
        // again.
        if (CallManager.sipCallActive) {
            CallManager.sipCallActive = false;
            answerCall();
        }

        updateButtonLabels();
        LogFactory.log("Call card dimen: " + getResources().getDimension(DimenRes.callCardDimen) );
    }

    private void updateButtonLabels() {
        if (touchUi != null) {
            touchUi.updateLabels();
        }
        speakerButton.setText(StringIds.speakerButtonText);
        keypadButton.setText(StringIds.keypadButtonText);
        bluetoothButton.setText(StringIds.bluetoothButtonText);
        holdButton.setText(StringIds.holdButtonText);
        endCallButton.setText(StringIds.endCallButtonText);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        writeLog("onSensorChanged", "distance: " + distance);

        // A reading of exactly 0 counts as near and any other value as far. The screen is blanked
        // only for an active call in state ACTIVE, but it is restored on any far reading.
        if (distance == 0) {
            // near values --- possibly ear to phone
            if (pjsua.call_get_count() > 0) {
                writeLog("InCallScreen.onSensorChanged", "You are close to the device");
                SipCall activeCall = CallManager.getActiveCall();
                /** incall proximity only for active call */
                if (activeCall != null && activeCall.getState() == CallState.ACTIVE) {
                    if (!blackScreenLayout.isShown()) {
                        showProximityScreen();
                    }
                }
            }
        } else {
            writeLog("InCallScreen.onSensorChanged", "You are far away from the device");
            // far values --- possibly ear is not close to phone
            if (blackScreenLayout.isShown()) {
                hideProximityScreen();
            }
        }
    }

    private void startVideoView(int viewId) {
        writeLog("startVideoView", "MediastreamerActivity starting");
        if (CallManager.getActiveCall() != null) {
            writeLog("startVideoView", "MediastreamerActivity start");
            openVideoCall();
        }
    }

    /** Opens video call screen */
    private void openVideoCall() {
        LogFactory.log("--Open Video Call Activity");
        Intent intent = new Intent(this, VideoCallActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, videoRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            moveToBackground();
        }
    }

    private void hidePanel() {
        buttonPanel.setVisibility(View.GONE);
    }

    /**
     * Synchronized, since it can run from resume and from the static refresh bridge. With no call,
     * ended calls are cleared and the activity finishes. An IDLE call is removed from the table
     * but kept as heldCall. If other calls remain, the active one is shown; otherwise the held
     * call is reinvited and shown only when the reinvite returns pjsuaConstants.g.
     */
    private synchronized void refreshCallState() {
        writeLog("refresh", "entered");

        SipCall call = CallManager.getSingleCall();
        if (call == null) {
            writeLog("refresh", "call is null");
            CallManager.clearEndedCalls();
            finish();
        } else {
        	writeLog("refresh", "call state: " + call.getState().toString());
            if (call.getState() == CallState.IDLE) {
                endSession(call.getState());
                CallManager.heldCall = call;
                CallManager.removeCall(call.getCallIndex());
                writeLog("refresh", "removed IDLE call " + call.getCallIndex() + " from callIdCallTable");

                if (pjsua.call_get_count() > 0) {
                    SipCall activeCall = CallManager.getActiveCall();
                    if (activeCall != null) {
                        CallStateManager.updateScreen(activeCall);
                    } else {
                        // reinvite held call and update screen
                        SipCall heldCall = CallManager.getHeldCall();
                        if (heldCall != null
                                && CallManager.callReinvite(
                                        heldCall.getCallIndex(), true) == pjsuaConstants.g) {
                            CallStateManager.updateScreen(heldCall);
                        }
                    }
                }
            }

            writeLog("refresh", "call state: " + call.getState().toString() + ", call id: " + call.getCallIndex());

            // Every refresh resets the screen to NORMAL mode and hides the dialpad overlay. Screen
            // dimming is re-armed if the dialer is still open.
            dialerController.initToneGenerator();
            takeKeyEvents(true);
            setScreenMode(DisconnectType.NORMAL);
            setDialpadVisible(false);
            if (dialerController.isDialerOpen()) {
                scheduleScreenDim();
            }
            updateScreen(call);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        writeLog("onPause", "entered");
        // Pending timers and toasts are cancelled so they do not fire after the screen leaves the
        // foreground.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (toast != null) {
        	toast.cancel();
        }
        dialerController.onKeyReleased();
        dialerController.releaseToneGenerator();
        dismissMenu(true);
        // unregisterReceiver throws if the receiver is not registered, for example when onResume
        // never ran, so the exception is ignored.
        try {
        	unregisterReceiver(callReceiver);
        }  catch (Exception e) {
            // receiver was not registered
    	}
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        writeLog("Client", "STEP InCallScreen destryoed!");
        writeLog("onDestroy", "entered");
        
        // Set first, so code holding this activity can tell through isDestroyed that it is gone.
        destroyed = true;
        
        if (touchUi != null) touchUi.setInCallScreen(null);
        
        if (dialerController != null) {
            dialerController.detach();
        }
        dialerController = null;
        if (instance == this) {
            instance = null;
        }
        userLeftApp = false;
        MyApplication.bringInCallToFront(this);
        Utils.sendBroadcastAction("tj.tcell.kill_spawned_by_incall");
    }

    /**
     * An outgoing call that was not cancelled and never connected keeps the screen up with the
     * button panel and the call's label. Every other case sends the task to the back.
     */
    public void endSession(CallState state) {
        writeLog("endInCallScreenSession", "entered");
        LogFactory.log("Call Ended!!");
        if (currentCall != null // checks if outgoing call
                && currentCall.getDirection() == CallDirection.OUTGOING
                && state != CallState.CALL_CANCELLED && !callCancelled
                //checks if call is not yet connected
                && (currentCall.getCallUi() != null || currentCall.getConnectTime() <= 0)) {
            updateButtonVisibility();
            if (currentCall.getCallUi() != null
                    && currentCall.getCallUi().getMessage() != null) {
                callCard.getUpperTitleView().setText(
                        currentCall.getCallUi().getMessage());
            }
        } else {
            moveToBackground();
        }
    }

    /**
     * A caller who is a contact with a known number type gets bluetoothButton, anyone else gets
     * speakerButton. The hidden button is INVISIBLE, not GONE, so the panel keeps its layout.
     */
    private void updateButtonVisibility() {
        boolean isCallerKnown = false;
        if (currentCall != null) {
            Contact contactEntry = ContactManager2.findContactByNumber(currentCall.getCallerId());
            if (contactEntry != null) {
                isCallerKnown = contactEntry.hasKnownNumberType();
            }
        }
        if (isCallerKnown) {
            bluetoothButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.INVISIBLE);
        } else {
            bluetoothButton.setVisibility(View.INVISIBLE);
            speakerButton.setVisibility(View.VISIBLE);
        }
        buttonPanel.setVisibility(View.VISIBLE);
    }

    /**
     * moveTaskToBack is wrapped so a failure still hides the panel and sends the
     * kill_spawned_by_incall broadcast, the same one onDestroy sends.
     */
    public void moveToBackground() {
        hidePanel();
        try {
            moveTaskToBack(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogFactory.log("Screen Hidden!!");
        buttonPanel.setVisibility(View.GONE);
        Utils.sendBroadcastAction("tj.tcell.kill_spawned_by_incall");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        writeLog("onNewIntent", "entered. pjsua.call_get_count():"
                + pjsua.call_get_count());
        // Update the current intent via setIntent(). Otherwise,
        // getIntent() will return the *previous* intent
        setIntent(intent);

        // A new intent is resolved only while a call exists. The cancelled flag and the panel are
        // reset either way, because the intent belongs to a new call.
        if (pjsua.call_get_count() > 0) {
            resolveResult = resolveIntent(intent);
            if (resolveResult != PlaceCallResult.SUCCESS) {
            }
        }
        callCancelled = false;
        hidePanel();
        if (dialerController != null) dialerController.hideDialer(false);
    }

    /**
     * Returns SUCCESS for a null intent or action, and nothing here changes the result. The call
     * is looked up by the "callId" extra, which defaults to -1, so currentCall can end up null.
     */
    PlaceCallResult resolveIntent(Intent intent)
    {
        writeLog("internalResolveIntent", "entered");

        PlaceCallResult result = PlaceCallResult.SUCCESS;

        if (intent == null || intent.getAction() == null) {
            return result;
        }
        String action = intent.getAction();
        int callId = intent.getIntExtra("callId", -1);
        currentCall = (SipCall) CallManager.callIdCallTable.get(callId);

        if (action.equals(Intent.ACTION_ANSWER)) {
            CallManager.answerCall(currentCall.getCallIndex());
        } else if (action.equals(Intent.ACTION_CALL)) {
            if (result != PlaceCallResult.SUCCESS) {
                return result;
            }
        } else if (action.equals(Intent.ACTION_MAIN)) {
            dialerController.hideDialer(false);
        } else if (action.equals("tj.tcell.client.android.phone.common.ui.call.InCallScreen.UNDEFINED")) {
            // do nothing
        }

        return result;
    }

    public void initInCallScreen() {
        writeLog("initInCallScreen", "entered");

        // Stops cheek touches from counting as input while the phone is at the ear. RGBX_8888 is
        // set only from ECLAIR on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.ECLAIR)) {
            getWindow().setFormat(PixelFormat.RGBX_8888);
        }

        // Lets the call screen appear over the lock screen, turn the display on and keep it on for
        // the whole call.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    );

        blackScreenLayout = (RelativeLayout )findViewById(ViewIds.blackScreenLayout);
        // Hidden at start. Only the proximity handling shows it.
        blackScreenLayout.setVisibility(View.GONE);

        mainLayout = (ViewGroup) findViewById(ViewIds.mainLayout);
        dialpadContainer = (ViewGroup) findViewById(ViewIds.dialpadContainer);
        sideButton = (Button) findViewById(ViewIds.sideButton);

        buttonPanel = findViewById(ViewIds.buttonPanel);
        endCallButton = (Button) buttonPanel.findViewById(ViewIds.endCallButton);
        endCallButton.setOnClickListener(new MoveToBackgroundClickListener(this));
        speakerButton = (Button) buttonPanel.findViewById(ViewIds.speakerButton);
        keypadButton = (Button) buttonPanel.findViewById(ViewIds.keypadButton);
        bluetoothButton = (Button) buttonPanel.findViewById(ViewIds.bluetoothButton);
        holdButton = (Button) buttonPanel.findViewById(ViewIds.holdButton);
        bluetoothButton.setOnClickListener(new OpenMessagingClickListener(this));
        speakerButton.setOnClickListener(new SendCallNumberClickListener(this));
        keypadButton.setOnClickListener(new RedialClickListener(this));
        holdButton.setOnClickListener(new DialNumberClickListener(this));

        callCard = (CallCard) findViewById(ViewIds.callCard);

        initInCallTouchUi();
        // The side button goes to handleButtonClick as the touch controls' buttons do.
        sideButton.setOnClickListener(touchUi);
        // Created after all views exist. getControlState updates and returns this one instance.
        controlState = new CallStateSnapshot(this);
    }

    /** Calls the current call's number again */
    public void dialCurrentNumber() {
        // Without a data connection only a warning dialog is shown. The caller ID is preferred and
        // turned into a SIP URI; otherwise the dialed number is used as stored. The panel is
        // hidden only when makeCall succeeds.
        if (CallManager.isDataDisconnected()) {
            showWarning();
        } else if (currentCall != null) {
            String number = null;
            if (currentCall.getCallerId() != null) {
                number = Utils.buildSipUri(Utils.stripPhoneFormatting(currentCall.getCallerId()));
            } else {
                number = currentCall.getDialedNumber();
            }
            if ( number != null && CallManager.makeCall(number, this, false)) {
                hidePanel();
            }
        }
    }

    public void openMessaging() {
        Buddy buddy = null;
        if (currentCall != null) {
            Contact contact = ContactManager2.findContactByNumber(currentCall.getCallerId());
            // Only the contact's first entry is used to open messaging.
            if (contact != null && contact.hasKnownNumberType()) {
                buddy = contact.getEntryAt(0);
            }
        }
        if (buddy != null) {
            Intent newintent = new Intent(this, IMActivity.class);
            newintent.putExtra("contactId", new StringBuffer(Utils.stripPhoneFormatting(buddy.getContactId())).toString());
            newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newintent);
            moveToBackground();
        }
    }

    
    public void sendCallNumberMessage() {
    	Utils.openSmsComposer(this, currentCall.getCallerId(),
    			getResources().getString(StringIds.callNumberMessage));
    }

    private void showWarning() {
        String status = getString(StringIds.noDataConnectionWarning);
        MessageDialog inCall = new MessageDialog(this, status);
        inCall.show();
    }

    /**
     * Redials the number of the current call.
     */
    public void redialCall() {
        if (CallManager.isDataDisconnected()) {
            showWarning();
        } else if (currentCall != null) {
            String number = currentCall.getCallerId();
            // With no caller ID, the number is taken from a CallerInfo held as the call options'
            // user data.
            if (number == null) {
            	// caller ID is missing, take the number from the call options
                CallOptions options = currentCall.getCallOptions();
                if (options != null && options.getUserdata() != null 
                		&& options.getUserdata() instanceof CallerInfo) {
                	CallerInfo callerInfo = (CallerInfo) options.getUserdata();
                	number = callerInfo.number;
                }
            }
            if ( number != null )
            {
            	boolean success = false;
                // A non-FREE call rebuilds the SIP URI from the caller ID. A FREE call passes the
                // number unchanged with the third argument set to true.
                if (currentCall.getNetworkType() != CallNetworkType.FREE)
                {
                    number = Utils.buildSipUri(Utils.stripPhoneFormatting(
                    		number));
                    success = CallManager.makeCall(number, this, false);
                    LogFactory.log("Redial mobile " + number + " success: " + success);
                } else {
                    success = CallManager.makeCall(number, this, true);
                    LogFactory.log("Redial free " + number + " success: " + success);
                }
                if (success) {
                    hidePanel();
                } else {
                	LogFactory.log("Call failed!");
                }
            }
        }
    }

    private void showProximityScreen() {
        // The null checks cover sensor events that arrive before the views are set up. The black
        // layout covers the call UI while the phone is held to the ear.
        if (blackScreenLayout != null && mainLayout != null && touchUi != null) {
            blackScreenLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.INVISIBLE);
            touchUi.setVisibility(View.GONE);
            sideButton.setVisibility(View.INVISIBLE);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        }
    }

    private void hideProximityScreen() {
        if (blackScreenLayout != null && mainLayout != null && touchUi != null) {
            blackScreenLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            touchUi.setVisibility(View.VISIBLE);
            sideButton.setVisibility(View.VISIBLE);

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // When focus is lost, the dialer buttons lose their listeners so keys stop reaching them.
        if (!hasFocus && dialerController != null) {
            dialerController.onKeyReleased();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatched = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            // While the dialer and its overlay are both open, D-pad keys are consumed here.
            // Otherwise the case falls through to default on purpose.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (dialerController.isDialerOpen() && isDialpadVisible()) {
                    dispatched = true;
                    break;
                }
            default:
                dispatched = super.dispatchKeyEvent(event);
        }
        return dispatched;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The dialer gets key-up events first. KEYCODE_CALL is always consumed, so it never
        // reaches the default handling.
        if (dialerController != null && dialerController.handleKeyEvent(event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_CALL) return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU and HOME are consumed and do nothing. BACK is consumed too, and it moves the task
        // back only when the button panel is showing.
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_HOME:
            break;
            
            case KeyEvent.KEYCODE_BACK:
            if (buttonPanel.getVisibility() == View.VISIBLE) {
                moveToBackground();
            }
            break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                writeLog("onKeyDown", "Volume button pressed");
                int direction = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? AudioManager.ADJUST_LOWER
                                : AudioManager.ADJUST_RAISE);

                // Volume keys are tried in order: adjust the volume of an ACTIVE call, else
                // silence a ringing incoming call, else adjust the volume of an outgoing call. The
                // key is consumed even when none of these apply.
                final SipCall activeCall = CallManager.getActiveCall();
                if (activeCall != null) {

                    /** adjust volume only if the call is active */
                    final CallState callState = activeCall.getState();
                    if (callState == CallState.ACTIVE) {
                        CallAudioManager.adjustVolume(CallAudioManager.getVolumeStream(),
                            direction, AudioManager.FLAG_SHOW_UI);
                    }
                } else if (CallManager.getRingingIncomingCall() != null) {
                    /** silence ringer if it's ringing */
                    if (CallManager.getRingingIncomingCall().getState() == CallState.INCOMING) {
                        AppConfig.accountStore.stopRinging();
                    }
                } else if (CallManager.getOutgoingCall() != null &&
                                CallManager.getOutgoingCall().getDirection() 
                                        == CallDirection.OUTGOING) {
                    /** adjust volume if we have an outgoing call */
                    CallAudioManager.adjustVolume(CallAudioManager.getVolumeStream(),
                        direction, AudioManager.FLAG_SHOW_UI);
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    public void handleDisconnect(SipCall call) {
        writeLog("onDisconnect", "call state: " + call.getState().toString());
        dialerController.clearInput();

        switch (call.getState()) {
            case CALL_ENDED:
            case CALL_CANCELLED:
            case CALLED_PARTY_NO_ANSWER:
            case CALLED_PARTY_BUSY:
            case INCOMING_CALL_DECLINED:
                // For every ending state, mic mute and speakerphone are reset and the call
                // notifications are cancelled, so the next call starts from defaults.
                setScreenMode(DisconnectType.CALL_ENDED);
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(false);

                NotificationManager notificationManager =
                                            (NotificationManager) getSystemService(
                                                Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(3);
                notificationManager.cancel(4);
                CallAudioManager.reset();
                break;

            default:
                break;
        }

        // Any pending update is removed before posting, so only one UPDATE_SCREEN_STATE runs, 600
        // ms after the last disconnect.
        handler.removeMessages(UPDATE_SCREEN_STATE);
        writeLog("onDisconnect", "changing call state to IDLE");
        handler.sendEmptyMessageDelayed(UPDATE_SCREEN_STATE, 600);
        // An unregister that was deferred until hang-up is consumed here, once.
        if (RegistrationManager.callHangupPending) {
            RegistrationManager.callHangupPending = false;
            RegistrationManager.unregister();
        }
    }

    private void updateScreen(SipCall call) {
        writeLog("updateScreen", "entered");

        CallState state = call.getState();
        writeLog("updateScreen", "call state: " + state.toString());

        // finish() does not return early, so the rest of the method still runs for an ended
        // screen.
        if (screenMode == DisconnectType.CALL_ENDED) {
            startVideoIfNeeded(call);
        	finish();
        }
        
        if ((state == CallState.CALL_CANCELLED || state == CallState.CALL_ENDED)
                && call.isRinging() && RegistrationManager.registrationErrorType == RegistrationErrorCode.NO_INT_CONN) {
            openVideoCall();
        }
        
        switch (state) {
            case CALL_ENDED:
            case CALL_CANCELLED:
            case CALLED_PARTY_NO_ANSWER:
            case CALLED_PARTY_BUSY:
            case INCOMING_CALL_DECLINED:
                handleDisconnect(call);
                break;

            default:
                break;
        }
        callCard.refreshState();
        updateDialpadVisibility();
        updateInCallTouchUi();
        startVideoIfNeeded(call);
    }

    public static boolean isSonyXperia()
    {
        // Both checks are case-sensitive substring matches, so a model name spelled "Xperia" does
        // not match "XPeria".
        return Build.MANUFACTURER.contains("Sony") && (Build.MODEL.contains("XPeria") || Build.MODEL.contains("C6603"));
    }
    
    private void startVideoIfNeeded(SipCall call) {
        // Acts only on ACTIVE calls. swapActiveCall sets the ringing flag together with a video
        // stream, and here that flag opens the video screen unless the video activity is ending a
        // call.
        if (call.getState() == CallState.ACTIVE) {
            if (isSonyXperia() && !call.isRinging()) {
                CallAudioManager.speakerOn();
                CallAudioManager.speakerOff();
            }
            if (call.isRinging() && !VideoCallActivityNew.endingCall) {
                writeLog("updateInCallBackground", "Starting Video");
                startVideoView(videoViewId);
            }
        }
    }

    /** sets the call state to idle and updates the UI accordingly */
    private void delayedCleanup() {

        writeLog("delayedCleanupAfterDisconnect", "entered");

        // CANCELLED, ENDED and NO_ANSWER are handled as ended calls here. BUSY and DECLINED are
        // not. Only CANCELLED sets callCancelled, which makes endSession send the task back.
        boolean isCallCancelled = false;
        if (currentCall != null
                && (currentCall.getState() == CallState.CALL_CANCELLED
                        || currentCall.getState() == CallState.CALL_ENDED
                        || currentCall.getState() == CallState.CALLED_PARTY_NO_ANSWER)) {
            isCallCancelled = true;
        }
        
        CallState callState = null;
        if ( currentCall != null ) callState = currentCall.getState();

        if (callState == CallState.CALL_CANCELLED) {
            callCancelled = true;
        }

        // finish() does not stop this method, so the cleanup below still runs when the client is
        // offline or not registered.
        if (!NetworkStateManager.isClientConnected()
                || RegistrationManager.registrationState != RegistrationState.REGISTERED) {
            finish();
        }
        if (CallManager.dataConnectionBlocked || isCallCancelled) {
            endSession(callState);
            CallManager.heldCall = CallStateManager.currentCall;
            CallManager.removeCall(CallStateManager.currentCall.getCallIndex());
            writeLog("refresh", "removed IDLE call " + CallStateManager.currentCall.getCallIndex() + " from callIdCallTable");
        }

        // Set last, so that the refresh that follows finds the call IDLE and another call held.
        CallManager.setCallState(CallState.IDLE, CallStateManager.currentCall.getCallIndex());
    }

    @Override
    public void onClick(View v) {
    }

    private void toggleSpeaker() {
        CallAudioManager.toggleSpeaker();
        // Turning the speaker on hides the dialpad overlay. Turning it off re-arms dimming if the
        // dialer is open.
        if (audioManager.isSpeakerphoneOn()) {
            setDialpadVisible(false);
        } else {
            if (this.dialerController.isDialerOpen() && !isDialpadVisible()) {
                scheduleScreenDim();
            }
        }
    }

    /** toggle audio mute */
    private void toggleMute() {
        CallAudioManager.toggleMute();
    }

    private void swapActiveCall() {
        CallAudioManager.speakerOn();
        CallManager.addVideoStream(CallManager.foregroundCall);
        CallManager.foregroundCall.setRinging(true);
        CallManager.foregroundCall.setUriCall(true);
    }
    
    private void toggleDialpad() {
        writeLog("onShowHideDialpad", "entered");
        if (dialerController.isDialerOpen()) {
            dialerController.hideDialer(true);
        } else {
            dialerController.showDialer(true);
        }
        // The drawer is made visible after every toggle, whichever way the dialer went.
        dialerController.setDrawerVisible(true);
    }

    private void hideDialpad() {
        if (dialerController.isDialerOpen()) {
            dialerController.hideDialer(true);
        }
        dialerController.setDrawerVisible(true);
    }

    /**
     * Accepts a views's id (typically a button.)
     */
    void handleButtonClick(int view_id) {

        if (view_id == ViewIds.answerButton) {
            answerCall();
        } else if (view_id == ViewIds.rejectButton) {
            hangupCall();
        } else if (view_id == ViewIds.sideButton) {

            hideDialpad();
            hangupCall();

        } else if (view_id == ViewIds.showDialpadButton) {
            toggleDialpad();
        } else if (view_id == ViewIds.muteButton) {
            toggleMute();
        } else if (view_id == ViewIds.speakerToggleButton) {
            toggleSpeaker();
        } else if (view_id == ViewIds.swapButton) {
            swapActiveCall();
        } else if (view_id == ViewIds.contactsButton) {
            openContacts();
        }
        // The touch UI is refreshed after every button, including unknown ids.
        updateInCallTouchUi();
    }

    private void openContacts() {
        Intent intent = new Intent(this, ContactListActivity.class);
        intent.putExtra("contact_view_mode", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void setScreenMode(DisconnectType screenMode) {
        writeLog("setInCallScreenMode", "entered");
        this.screenMode = screenMode;
        switch (this.screenMode) {
            case CALL_ENDED :
                dialpadContainer.setVisibility(View.VISIBLE);
                break;

            case NORMAL :
                dialpadContainer.setVisibility(View.VISIBLE);
                break;

            // The placeholder action replaces the current intent, so a later resolveIntent ignores
            // it.
            case UNDEFINED :
                // reset intent
                setIntent(new Intent("tj.tcell.client.android.phone.common.ui.call.InCallScreen.UNDEFINED"));
                dialpadContainer.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        updateDialpadVisibility();
        updateInCallTouchUi();
    }

    /**
     * Updates the dialpad's visibility, based on the current mode.
     */
    private void updateDialpadVisibility() {
        writeLog("updateDialpadVisibility", "entered");
        // An incoming call closes the dialer without animation, hides the panel and clears typed
        // digits.
        if (CallManager.foregroundCall != null && CallManager.foregroundCall.getState() == CallState.INCOMING) {
            // disable dialer when incoming call
            dialerController.hideDialer(false);
            hidePanel();
            dialerController.clearInput();
        }
        // The drawer is shown only while the foreground call is ACTIVE. Without a drawer, the
        // container is hidden while the dialer is open.
        dialerController.setDrawerVisible(hasActiveCall());
        if (!dialerController.hasDrawer()) {
            if (isDialpadShown()) {
                dialpadContainer.setVisibility(View.INVISIBLE);
            } else if (screenMode == DisconnectType.NORMAL || screenMode == DisconnectType.CALL_ENDED) {
                dialpadContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isDialpadShown() {
        return dialerController != null && dialerController.isDialerOpen();
    }

    public void onDialerOpen() {
        writeLog("onDialerOpen", "entered");
        scheduleScreenDim();
        updateInCallTouchUi();
        updateDialpadVisibility();
    }

    public void onDialerClose() {
        writeLog("onDialerClose", "entered");
        setDialpadVisible(false);
        updateInCallTouchUi();
        updateDialpadVisibility();
    }

    private boolean isCallActive() {
        return CallManager.foregroundCall != null &&
                        CallManager.foregroundCall.getState() == CallState.ACTIVE;
    }

    public boolean hasActiveCall() {
        return isCallActive();
    }

    private void initInCallTouchUi() {
        writeLog("initInCallTouchUi", "entered");
        touchUi = (InCallTouchUi) findViewById(ViewIds.inCallTouchUi);
        touchUi.setInCallScreen(this);
    }

    private void updateInCallTouchUi() {
        writeLog("updateInCallTouchUi", "entered");
        if (touchUi != null) {
            touchUi.updateState();
        }
    }

    public boolean isTouchUiShown() {
        return touchUi != null && touchUi.isUiShown();
    }

    boolean isNormalMode() {
        return screenMode == DisconnectType.NORMAL;
    }

    @Override
    public View onCreatePanelView(int featureId) {
        writeLog("onCreatePanelView", "entered");

        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            if (!isTouchUiShown()) handler.removeMessages(ENABLE_VIDEO_CALL);
        }

        return null;
    }

    public void dismissMenu(boolean immediateDismiss) {
        writeLog("dismissMenu", "entered. dismissImmediate:" + immediateDismiss);
        // A non-immediate dismiss removes any earlier pending message before posting, so only the
        // last request fires, 1000 ms later.
        if (immediateDismiss) {
            closeOptionsMenu();
        } else {
            handler.removeMessages(ENABLE_VIDEO_CALL);
            handler.sendEmptyMessageDelayed(ENABLE_VIDEO_CALL, 1000);
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    private void initTouchArea() {
        if (dialpadOverlay == null && dialpadTouchEnabled) {
            dialpadOverlay.setOnTouchListener(this);
            touchArea.setOnTouchListener(this);
            fadeAnimation = AnimationUtils.loadAnimation(this, AnimRes.dialpadOverlayFade);
        }
    }

    /**
     * The overlay counts as visible only when the feature is enabled, the overlay exists and it is
     * VISIBLE.
     */
    private boolean isDialpadVisible() {
        return dialpadTouchEnabled && dialpadOverlay != null &&
                dialpadOverlay.getVisibility() == View.VISIBLE;
    }

    private void setDialpadVisible(boolean visible) {
        if (visible) {
            // The overlay is shown only when the feature is on, the dialer is open and the speaker
            // is off.
            if (dialpadTouchEnabled && this.dialerController.isDialerOpen() &&
                    ! audioManager.isSpeakerphoneOn()) {
                if (dialpadOverlay == null) initTouchArea();
                dismissMenu(true);
                dialpadOverlay.setVisibility(View.VISIBLE);
                dialpadOverlay.startAnimation(fadeAnimation);
            }
        } else {
            if (dialpadOverlay != null )
            {
                dialpadOverlay.setVisibility(View.GONE);
            }
        }
    }

    private void scheduleScreenDim() {
        if (dialpadTouchEnabled && dialerController.isDialerOpen() && ! isDialpadVisible()) {
            // The delay comes from the secure setting SHORT_KEYLIGHT_DELAY_MS and defaults to 6000
            // ms. SHOW_DIALPAD_CONTROLS is then posted to the handler.
            int delay = Settings.Secure.getInt(getContentResolver(),
                    "SHORT_KEYLIGHT_DELAY_MS", 6000);
            handler.sendEmptyMessageDelayed(SHOW_DIALPAD_CONTROLS, delay);
        }
    }

    private void showDialpadOverlay() {
        setDialpadVisible(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        writeLog("onTouch", "entered");
        // Touches act only while the overlay is visible, and then they are always consumed. On
        // touchArea, ACTION_UP records the time. An ACTION_DOWN within the double-tap timeout of
        // that time hides the overlay. With a 300 ms timeout and an up at 1000 ms, a down at 1250
        // ms hides it and a down at 1400 ms does not.
        if ((v == touchArea || v == dialpadOverlay)) {
            if (isDialpadVisible()) {
                if (v == touchArea) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (SystemClock.uptimeMillis() < lastTapTime + ViewConfiguration.getDoubleTapTimeout()) {
                            setDialpadVisible(false);
                            scheduleScreenDim();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        lastTapTime = SystemClock.uptimeMillis();
                    }
                    handled = true;
                } else {
                    handled = true;
                }
            }
        }
        return handled;
    }

    @Override
    public void onUserInteraction() {
        writeLog("onUserInteraction", "entered");
        // Any interaction while the dialer is open and the overlay is hidden re-arms the dim
        // timer.
        if (dialerController.isDialerOpen() && ! isDialpadVisible()) {
            scheduleScreenDim();
        }
    }

    /**
     * Returns the same shared snapshot each time, updated in place for the given call.
     */
    public CallStateSnapshot getControlState(SipCall call) {

        writeLog("getUpdatedInCallControlState", "entered");
        controlState.update(call);

        return controlState;
    }

    /**
     * Answering runs on its own thread, off the UI thread.
     */
    private void answerCall() {

        writeLog("answerCall", "answering call...");
        CallAcceptThread thread = new CallAcceptThread(this);
        thread.start();
    }

    private void hangupCall() {
        writeLog("hangupCall", "hanging up...");
        // With no foreground call there is nothing to hang up, so the screen just closes. For an
        // OUTGOING or CALLED_PARTY_RINGING call, sipCallPending is set before the thread starts.
        if (CallManager.foregroundCall == null) {
            finish();
        } else {
            switch (CallManager.foregroundCall.getState()) {
            case OUTGOING:
            case CALLED_PARTY_RINGING:
                CallManager.sipCallPending = true;
                break;
            default:
                break;
            }
            CallRedialThread thread = new CallRedialThread(this);
            thread.start();
        }
    }

    private void registerReceivers() {
        writeLog("initReceiver", "entered");

        // One receiver is registered for every action, so the single unregister in onPause removes
        // them all.
        registerReceiver(callReceiver, new IntentFilter(CallStateManager.actionInCallScreenOpen));
        registerReceiver(callReceiver, new IntentFilter(CallManager.phoneOffhookAction));
        registerReceiver(callReceiver, new IntentFilter(CallManager.inCallScreenUpdateAction));
        registerReceiver(callReceiver, new IntentFilter(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION));
        registerReceiver(callReceiver, new IntentFilter(ImActionNames.buddyAvatarsDownloadedAction));
        registerReceiver(callReceiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION));
        registerReceiver(callReceiver, new IntentFilter(BuddyManager.BUDDY_STATUS_CHANGED_ACTION));
        registerReceiver(callReceiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION));
        registerReceiver(callReceiver, new IntentFilter(ImActionNames.buddyAvatarUpdatedAction));
        registerReceiver(callReceiver, new IntentFilter(BuddyManager.SUBSCRIBER_LIST_DOWNLOADED_ACTION));
        registerReceiver(callReceiver, new IntentFilter(CallStateManager.actionInCallScreenUpdateCallState));
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private synchronized void openCallFromIntent(Intent intent)
    {
        openInCallActivity(intent.getIntExtra("callId", -1));
    }

    private synchronized void openInCallActivity(int callId)
    {
        writeLog("openInCallScreen", "entered");
        // setFlags replaces all flags, so it must come before addFlags or it would drop CLEAR_TOP.
        // NEW_TASK is set because the activity is started from the service's context.
        Intent newintent = new Intent(getPackageName() + ".action.INCALL");
        newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newintent.putExtra("callId", callId);
        newintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When no activity matches the action, a toast is shown and nothing is started, so no
        // ActivityNotFoundException is thrown.
        if (newintent.resolveActivity(getPackageManager()) != null)
        {
            ClientService.instance.startActivity(newintent);
        }
        else
        {
            Toast.makeText(ClientService.instance, getResources().getString(StringIds.inCallScreenUnavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The body is empty, so every writeLog message is discarded. LogFactory.log is the output that
     * remains.
     */
    private static void writeLog(String where, String message) {
    }
}
