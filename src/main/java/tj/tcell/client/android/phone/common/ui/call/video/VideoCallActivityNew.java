/*
 * Runs the screen for a single video call. It binds the call controls, puts the remote video into
 * pjsua window 0 and the local camera preview into window 1, and lets the user switch the outgoing
 * video between the front camera, the back camera and a still image. onCreate reads the call from
 * CallManager, finds the active capture device, restores speaker and mute state and holds a wake
 * lock; onResume registers the broadcast receiver and the proximity listener, which onPause and
 * onStop remove again. Camera changes go through findDeviceInfo and switchCamera, then
 * refreshActiveDevice and startPreview keep activeDeviceInfo and activeCamera in step with pjsua.
 * Keypad touches append digits, send DTMF on the call and play a local tone under toneLock.
 */
package tj.tcell.client.android.phone.common.ui.call.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pjsip.PjCamera;
import org.pjsip.pjsua.pjmedia_orient;
import org.pjsip.pjsua.pjmedia_vid_dev_hwnd;
import org.pjsip.pjsua.pjmedia_vid_dev_info;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_call_vid_strm_op;
import org.pjsip.pjsua.pjsua_call_vid_strm_op_param;
import org.pjsip.pjsua.pjsua_vid_preview_param;

import unnamed.Utils;
import unnamed.CallAudioManager;
import unnamed.CallManager;
import unnamed.AppConfig;
import unnamed.CameraSource;
import unnamed.CallControlPanel;
import unnamed.CallDirection;
import unnamed.CallState;
import unnamed.CallStateManager;
import unnamed.ClearFlagRunnable;
import unnamed.ActivityCallbackRunnable;
import unnamed.ApplyConfigurationRunnable;
import unnamed.BuddyManager;
import unnamed.ControlPanelPair;
import unnamed.LogFactory;
import unnamed.LayoutIds;
import unnamed.AppLog;
import unnamed.RegistrationThread;
import unnamed.SipCall;
import unnamed.StringIds;
import unnamed.ToneStopHandler2;
import unnamed.VideoCallReceiver;
import unnamed.VideoResumeRunnable;
import unnamed.VideoStartRunnable;
import unnamed.VideoStopRunnable;
import unnamed.VideoSurfaceCallback;
import unnamed.ViewIds;

public class VideoCallActivityNew extends Activity
        implements SensorEventListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Set to false by onCreate and to true by endCall, which also posts a ClearFlagRunnable two
     * seconds later. Being static, it is shared by every instance of this screen.
     */
    public static boolean endingCall = false;

    private static final String tag = AppConfig.appName;

    /**
     * Bundle keys that saveState writes and onCreate reads back. Both values default to true when
     * they are absent.
     */
    static String microphoneKey = "Microphone";
    static String speakerKey = "Speaker";

    /**
     * Maps each dial character to the tone number that playDtmf passes to playTone. Digits map to
     * themselves, '*' maps to 10 and '#' maps to 11. The map is a raw type, so callers cast its
     * values to Integer.
     */
    private static final HashMap keyToDigit = new HashMap();
    /**
     * Maps keypad view ids to the character each one enters. initTones uses its keys to attach the
     * touch listener, and onTouch looks up the character on touch down.
     */
    private static final HashMap viewToDialKey = new HashMap();

    /**
     * Holds the portrait and landscape control panels. selectMode picks one from the configuration
     * orientation, and speaker, hold, record and mute indicators are set through the pair.
     */
    private ControlPanelPair controlPanels;
    private RelativeLayout nearSensorLayout;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private ImageView cameraOffImage;
    /**
     * Acquired in onCreate and released in onDestroy only if it is still held.
     */
    private PowerManager.WakeLock wakeLock;

    private ToneGenerator toneGenerator;
    private EditText dialInput;

    /**
     * Found in onCreate. The header, controls, menu and dial pad start hidden and are shown by
     * taps on the remote video or by the buttons.
     */
    View controlsView;
    /**
     * Only read in startPreview, where it fills the hwnd bound to video window 1.
     */
    protected Surface previewSurface;
    TextView statusText;
    View headerView;
    ToggleButton frontToggle;
    ToggleButton backToggle;
    ToggleButton cameraOffToggle;

    LinearLayout menuLayout;
    View dialPadView;
    View keypadView;
    Chronometer callTimer;

    private SurfaceView remoteVideoView;
    private SurfaceView localVideoView;
    /**
     * Stored through setVideoSurface and bound to video window 0 by startVideoStream.
     */
    private Surface videoSurface;

    /**
     * Obtained in attachCamera from the active device index. Its rotation is also read by
     * computeRotation.
     */
    private PjCamera pjCamera;
    /**
     * The last capture device that refreshActiveDevice found active. It stays null until one is
     * found and keeps its old value when a later scan finds none. startPreview, applyOrientation
     * and handleOrientationChange skip their pjsua work while it is null.
     */
    private pjmedia_vid_dev_info activeDeviceInfo;

    /**
     * Desired audio state. onCreate restores it from the saved Bundle and applies it to
     * CallAudioManager; onResume and refreshSpeakerState re-read it from CallAudioManager.
     */
    boolean speakerEnabled = true;
    boolean micEnabled = true;

    /**
     * Bound to the main looper, so posted camera, preview and configuration runnables run on the
     * UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until refreshActiveDevice matches an active device name to a CameraSource label.
     * toggleMenu and applyOrientation branch on it.
     */
    private CameraSource activeCamera = null;
    /**
     * Becomes true once startVideoStream gets pjsua.g back from vid_win_set_win; after that,
     * further calls return at once. Nothing in this class sets it back to false.
     */
    private AtomicBoolean surfaceAttached = new AtomicBoolean(false);
    /**
     * While true, taps on the remote video do not toggle the header and controls.
     */
    private boolean overlayShown = false;
    /**
     * Holds AppConfig.appLanguage2 when that is non-null; onDestroy passes it to
     * Utils.applyLocale unless it is empty.
     */
    private String savedCallId = "";
    /**
     * stopVideoStream holds this lock while clearing CallManager.hasIncomingFlag, so that step
     * waits for any other holder.
     */
    Object stopLock = new Object();
    /**
     * Guards toneGenerator in initTones, playDtmf, playTone, stopTone and releaseTone. It is
     * exposed through getToneLock so helpers outside this class can use the same lock.
     */
    private Object toneLock = new Object();
    /**
     * False until attachCamera first runs. switchCamera sets it back to false when leaving the
     * still image, so the next attachCamera binds localVideoView again instead of restarting the
     * camera.
     */
    private boolean cameraStarted = false;
    /**
     * Registered on every onResume and unregistered in onPause.
     */
    private BroadcastReceiver switchReceiver = new VideoCallReceiver(this);
    /**
     * Receives message 1, which playTone queues 500 ms after starting a tone.
     */
    Handler toneHandler = new ToneStopHandler2(this);


    static {

        // Fills both lookup tables once, when the class loads.
        keyToDigit.put('1', Integer.valueOf(1));
        keyToDigit.put('2', Integer.valueOf(2));
        keyToDigit.put('3', Integer.valueOf(3));

        keyToDigit.put('4', Integer.valueOf(4));
        keyToDigit.put('5', Integer.valueOf(5));
        keyToDigit.put('6', Integer.valueOf(6));

        keyToDigit.put('7', Integer.valueOf(7));
        keyToDigit.put('8', Integer.valueOf(8));
        keyToDigit.put('9', Integer.valueOf(9));

        keyToDigit.put('0', Integer.valueOf(0));

        keyToDigit.put('#', Integer.valueOf(11));
        keyToDigit.put('*', Integer.valueOf(10));

        // The characters used here are exactly the keys of keyToDigit, so every keypad button has
        // a tone number.
        viewToDialKey.put(Integer.valueOf(ViewIds.dialKeyOne), '1');
        viewToDialKey.put(Integer.valueOf(ViewIds.dialKeyTwo), '2');
        viewToDialKey.put(Integer.valueOf(ViewIds.dialKeyThree), '3');

        viewToDialKey.put(Integer.valueOf(ViewIds.dialKeyFour), '4');
        viewToDialKey.put(Integer.valueOf(ViewIds.dialKeyFive), '5');
        viewToDialKey.put(Integer.valueOf(ViewIds.dialKeySix), '6');

        viewToDialKey.put(Integer.valueOf(ViewIds.dialKeySeven), '7');
        viewToDialKey.put(Integer.valueOf(ViewIds.dialKeyEight), '8');
        viewToDialKey.put(Integer.valueOf(ViewIds.dialKeyNine), '9');

        viewToDialKey.put(Integer.valueOf(ViewIds.dialKeyZero), '0');

        viewToDialKey.put(Integer.valueOf(ViewIds.dialKeyPound), '#');
        viewToDialKey.put(Integer.valueOf(ViewIds.dialKeyStar), '*');
    }

    /**
     * Stores the surface that startVideoStream later binds to window 0 and returns the same
     * argument.
     */
    public static Surface setVideoSurface(VideoCallActivityNew vcan, Surface surface) {

        vcan.videoSurface = surface;

        return surface;
    }

    /**
     * Forwards to trace, which does nothing with its arguments.
     */
    public static void log(String tag, String message) {

        trace(tag, message);
    }

    /**
     * Static bridges through which runnables, handlers and the receiver call this activity's
     * private methods. Each one only forwards the call to the given instance.
     */
    public static void runClearVideoWindow(VideoCallActivityNew vcan) {

        vcan.clearVideoWindow();
    }

    public static void handleConfigChange(VideoCallActivityNew vcan, Configuration newConfig) {

        vcan.applyOrientation(newConfig);
    }

    public static void runStartVideoStream(VideoCallActivityNew vcan) {

        vcan.startVideoStream();
    }

    public static void runEndCall(VideoCallActivityNew vcan) {

        vcan.endCall();
    }

    public static void runUpdateCallerText(VideoCallActivityNew vcan) {

        vcan.updateCallerText();
    }

    public static void runRefreshSpeakerState(VideoCallActivityNew vcan) {

        vcan.refreshSpeakerState();
    }

    public static void runCloseActivity(VideoCallActivityNew vcan) {

        vcan.closeActivity();
    }

    public static void runSwitchToFrontCamera(VideoCallActivityNew vcan) {

        vcan.switchToFrontCamera();
    }

    public static void runToggleMenu(VideoCallActivityNew vcan) {

        vcan.toggleMenu();
    }

    public static void runSwitchToBackCamera(VideoCallActivityNew vcan) {

        vcan.switchToBackCamera();
    }

    public static void runSwitchToCameraOff(VideoCallActivityNew vcan) {

        vcan.switchToCameraOff();
    }

    /**
     * These expose the tone lock and generator so that code outside this class can reach the
     * generator under the same lock used by playTone and releaseTone.
     */
    public static Object getToneLock(VideoCallActivityNew vcan) {

        return vcan.toneLock;
    }

    public static ToneGenerator getToneGenerator(VideoCallActivityNew vcan) {

        return vcan.toneGenerator;
    }

    /**
     * Sets up the views and both control panels. With no call it ends and finishes at once;
     * otherwise it wires the video surfaces, starts the outgoing video on the still image, applies
     * audio state, starts the call timer and takes a wake lock.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LogFactory.log("******* video call activity onCreate *******");

        // Resets the static flag, because endCall in an earlier instance sets it to true.
        endingCall = false;

        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(LayoutIds.videoCallActivity);

        // The sensor fetched here is what registerReceivers later listens to.
        this.sensorManager = ((SensorManager) getSystemService("sensor"));
        this.proximitySensor = this.sensorManager.getDefaultSensor(8);

        if (AppConfig.appLanguage2 != null) {
            this.savedCallId = AppConfig.appLanguage2;
        }

        this.menuLayout = ((LinearLayout) findViewById(ViewIds.menuLayout));
        this.keypadView = findViewById(ViewIds.keypadLayout);
        this.statusText = ((TextView) findViewById(ViewIds.statusText));
        this.controlsView = findViewById(ViewIds.controlsLayout);
        this.headerView = findViewById(ViewIds.headerLayout);

        View portraitControls = findViewById(ViewIds.portraitControls);
        View landscapeControls = findViewById(ViewIds.landscapeControls);

        // Both orientation panels are bound to this listener up front, so a rotation only needs
        // selectMode rather than a rebind.
        CallControlPanel portraitPanel = new CallControlPanel();
        CallControlPanel landscapePanel = new CallControlPanel();

        portraitPanel.bind(portraitControls, this);
        landscapePanel.bind(landscapeControls, this);

        this.controlPanels = new ControlPanelPair(portraitPanel, landscapePanel);
        this.controlPanels.selectMode(getResources().getConfiguration().orientation);

        this.frontToggle = ((ToggleButton) findViewById(ViewIds.frontCameraToggle));
        this.backToggle = ((ToggleButton) findViewById(ViewIds.backCameraToggle));
        this.cameraOffToggle = ((ToggleButton) findViewById(ViewIds.cameraOffToggle));
        this.dialPadView = findViewById(ViewIds.dialPadLayout);

        this.callTimer = ((Chronometer) findViewById(ViewIds.callTimer));
        this.frontToggle.setOnClickListener(this);
        this.backToggle.setOnClickListener(this);
        this.cameraOffToggle.setOnClickListener(this);

        this.nearSensorLayout = ((RelativeLayout) findViewById(ViewIds.nearSensorLayout));
        this.cameraOffImage = ((ImageView) findViewById(ViewIds.cameraOffImage));

        // With no call there is nothing to show, so endCall and finish run and the rest of the
        // setup, including the video views, is skipped.
        SipCall activeCall = CallManager.getSingleCall();
        if (activeCall == null) {

            endCall();
            finish();

        }
        else {

            this.remoteVideoView = ((SurfaceView) findViewById(ViewIds.remoteVideoView));
            this.remoteVideoView.setOnClickListener(this);

            this.localVideoView = ((SurfaceView) findViewById(ViewIds.localVideoView));
            // The local preview starts hidden and draws above the remote surface; attachCamera
            // makes it visible once the camera is bound.
            this.localVideoView.setVisibility(View.INVISIBLE);
            this.localVideoView.setZOrderMediaOverlay(true);

            this.remoteVideoView.getHolder().addCallback(new VideoSurfaceCallback(this));

            // The active device is found first. A call still in progress is switched to the still
            // image, so startPreview then logs and skips because the image is the active device.
            refreshActiveDevice();
            if (!activeCall.isEnded()) {
                switchCamera(CameraSource.CAMERA_OFF_IMAGE);
            }
            startPreview();

            this.menuLayout.setVisibility(View.GONE);

            this.dialInput = ((EditText) this.keypadView.findViewById(ViewIds.dialInput));
            initTones();

            // A fresh start keeps the field defaults of true. A re-created activity restores the
            // values that saveState wrote.
            if (savedInstanceState == null) {

                getIntent().getExtras();
            }
            else {

                this.micEnabled = savedInstanceState.getBoolean(microphoneKey, true);
                this.speakerEnabled = savedInstanceState.getBoolean(speakerKey, true);
            }

            updateCallerText();
            // The speaker is toggled only when its current state differs, because CallAudioManager
            // is driven here through toggleSpeaker rather than a setter.
            if (this.speakerEnabled) {

                if (!CallAudioManager.isSpeakerOn()) {
                    CallAudioManager.toggleSpeaker();
                }

                this.controlPanels.setSpeaker(true);
            }
            else {

                if (CallAudioManager.isSpeakerOn()) {
                    CallAudioManager.toggleSpeaker();
                }

                this.controlPanels.setSpeaker(false);
            }

            // micEnabled decides the mute state, and the panels' hold indicator shows the inverse
            // of it.
            if (this.micEnabled) {

                CallAudioManager.unmute();
                this.controlPanels.setHold(false);
            }
            else {

                CallAudioManager.mute();
                this.controlPanels.setHold(true);
            }

            if (activeCall != null) {

                // The chronometer counts from the call's timestamp, not from when this screen
                // opened.
                this.callTimer.setBase(activeCall.timestamp);
                this.callTimer.start();
            }

            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

            // The wake lock keeps the screen bright, wakes it when acquired and leaves it on
            // briefly after release.
            this.wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    "VideoCall"
            );

            this.wakeLock.acquire();
            // Overlays stay hidden until the user taps the remote video.
            this.headerView.setVisibility(View.GONE);
            this.controlsView.setVisibility(View.GONE);
            this.menuLayout.setVisibility(View.GONE);
            this.dialPadView.setVisibility(View.GONE);

            getWindow().addFlags(4194304);
            getWindow().addFlags(524288);
            getWindow().addFlags(128);
            getWindow().addFlags(2097152);

            // Set here and cleared by stopVideoStream under stopLock.
            if (!CallManager.hasIncomingFlag) {
                CallManager.hasIncomingFlag = true;
            }
        }
    }

    /**
     * Starts the local capture preview for the active device in pjsua window 1, and is skipped
     * when no device is known or the still image is active. The hwnd is filled from previewSurface
     * with pjsua.a and bound to window 1 before vid_preview_start. An ActivityCallbackRunnable is
     * then posted to the main thread.
     */
    protected void startPreview() {

        if (this.activeDeviceInfo == null) {
            LogFactory.log("Active device is null");
        }
        else if (this.activeCamera == CameraSource.CAMERA_OFF_IMAGE) {
            LogFactory.log("Active device is static image, skipping preview initialization");
        }
        else {

            pjsua_vid_preview_param videoPreviewParam = new pjsua_vid_preview_param();
            pjsua.vid_preview_param_default(videoPreviewParam);

            pjmedia_vid_dev_hwnd hwnd = new pjmedia_vid_dev_hwnd();
            pjsua.a(hwnd, this.previewSurface);
            pjsua.vid_win_set_win(1, hwnd);

            videoPreviewParam.a(hwnd);

            pjsua.vid_preview_start(this.activeDeviceInfo.b(), videoPreviewParam);

            this.uiHandler.post(new ActivityCallbackRunnable(this));
        }
    }

    /**
     * Scans every video device index. For each index where vid_dev_is_active returns 1, it fetches
     * the PjCamera and sets its expected rotation from computeRotation. Before cameraStarted is
     * set, it hides localVideoView, hands the view to the camera and shows it again if a camera
     * was returned. Afterwards it calls Stop and then Start on the camera. In every case it posts
     * an ApplyConfigurationRunnable and sets cameraStarted to true, even if no device was active.
     */
    public void attachCamera() {

        long deviceCount = pjsua.vid_dev_count();

        for (int deviceIndex = 0; deviceIndex < deviceCount; deviceIndex++) {

            if (pjsua.vid_dev_is_active(deviceIndex) == 1) {

                this.pjCamera = ((PjCamera) pjsua.h(deviceIndex));
                int rotation = computeRotation();

                if (!this.cameraStarted) {
                    this.localVideoView.setVisibility(View.GONE);

                    if (this.pjCamera != null) {

                        this.pjCamera.setExpectedRotation(rotation);
                        this.pjCamera.SetSurfaceView(this.localVideoView);

                        this.localVideoView.setVisibility(View.VISIBLE);
                    }
                }
                else if (this.pjCamera != null) {

                    this.pjCamera.setExpectedRotation(rotation);
                    this.pjCamera.Stop();
                    this.pjCamera.Start();
                }

                LogFactory.log("PJ CAMERA: " + this.pjCamera);
            }
        }

        this.uiHandler.post(new ApplyConfigurationRunnable(this));
        this.cameraStarted = true;
    }

    /**
     * Maps the display rotation to a pjmedia_orient for the active capture device and applies it
     * through pjsua.a with pjsua.h. For the front camera, rotation 0 gives 270 degrees, 1 gives
     * natural and 3 gives 180 degrees. For the back camera, 0 gives 90 degrees, 1 gives natural
     * and 3 gives 180 degrees. Rotation 2, or any other activeCamera, leaves pjOrientation null,
     * so nothing is sent.
     */
    private void applyOrientation(Configuration config) {

        refreshActiveDevice();

        if (this.activeDeviceInfo == null) {
            return;
        }

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int orientation = windowManager.getDefaultDisplay().getRotation();
        pjmedia_orient pjOrientation = null;

        LogFactory.log("Orientation: " + orientation);

        if (this.activeDeviceInfo != null) {

            if (this.activeCamera == CameraSource.FRONT_CAMERA) {

                if (orientation == 0) {
                    pjOrientation = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_270DEG;
                }
                else if (orientation == 1) {
                    pjOrientation = pjmedia_orient.PJMEDIA_ORIENT_NATURAL;
                }
                else if (orientation == 2) {}
                else {
                    pjOrientation = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_180DEG;
                }
            }
            else if (this.activeCamera == CameraSource.BACK_CAMERA) {

                if (orientation == 0) {
                    pjOrientation = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_90DEG;
                }
                else if (orientation == 1) {
                    pjOrientation = pjmedia_orient.PJMEDIA_ORIENT_NATURAL;
                }
                else if (orientation == 2) {}
                else {
                    pjOrientation = pjmedia_orient.PJMEDIA_ORIENT_ROTATE_180DEG;
                }
            }

            if (pjOrientation != null) {

                int setResult = pjsua.a(this.activeDeviceInfo.b(), pjOrientation, pjsua.h);
                if (setResult == pjsua.g){}

                LogFactory.log("Set device orientation: " + pjOrientation + " result: " + setResult);
            }
        }
    }

    /**
     * Returns 0 unless there is a PjCamera with a non-null Camera. Otherwise it maps activeCamera
     * to camera id 1 for the front camera and 0 for the back camera and asks getCameraRotation.
     * Any other source leaves the id at -1, which is passed on unchanged.
     */
    private int computeRotation() {

        int rotation = 0;

        if ((this.pjCamera == null) || (this.pjCamera.getCamera() == null)) {
            return rotation;
        }

        int cameraId = -1;
        if (this.activeCamera == CameraSource.FRONT_CAMERA) {
            cameraId = 1;
        }
        else if (this.activeCamera == CameraSource.BACK_CAMERA) {
            cameraId = 0;
        }

        rotation = getCameraRotation(this, cameraId);

        return rotation;
    }

    // Preview rotation for the given camera and current display rotation; front cameras are mirrored.
    private static int getCameraRotation(Activity activity, int cameraId) {

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int rotation = activity.getWindowManager()
                .getDefaultDisplay()
                .getRotation();

        int degrees = 0;
        // Rotation values 1, 2 and 3 become 90, 180 and 270 degrees; 0 and any other value stay 0.
        switch (rotation) {

            case 1: degrees = 90;
                break;
            case 2: degrees = 180;
                break;
            case 3: degrees = 270;
                break;
        }

        // For a front camera (facing 1) mounted at 270 with rotation 1: (270+90)%360 = 0, then
        // (360-0)%360 = 0. At rotation 0 the first step gives 270 and the second gives 90. For a
        // back camera at 90 with rotation 1: (90-90+360)%360 = 0.
        int result;
        if (cameraInfo.facing == 1) {

            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        }
        else {

            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Walks device indices in order and stops at the first active device whose name matches a
     * CameraSource label, ignoring case. An active device with an unmatched name still overwrites
     * activeDeviceInfo, but activeCamera keeps its value and the scan goes on. If no device is
     * active, both fields keep their old values.
     */
    private void refreshActiveDevice() {

        long deviceCount = pjsua.vid_dev_count();

        for (int deviceIndex = 0; deviceIndex < deviceCount; deviceIndex++) {

            pjmedia_vid_dev_info deviceInfo = new pjmedia_vid_dev_info();
            pjsua.vid_dev_get_info(deviceIndex, deviceInfo);

            if (pjsua.vid_dev_is_active(deviceInfo.b()) == pjsua.h) {

                LogFactory.log("Device is active: " + deviceInfo.c());

                this.activeDeviceInfo = deviceInfo;

                String deviceName = deviceInfo.c();
                if (CameraSource.FRONT_CAMERA.label.equalsIgnoreCase(deviceName)) {

                    this.activeCamera = CameraSource.FRONT_CAMERA;
                    break;
                }
                if (CameraSource.BACK_CAMERA.label.equalsIgnoreCase(deviceName)) {

                    this.activeCamera = CameraSource.BACK_CAMERA;
                    break;
                }
                if (CameraSource.CAMERA_OFF_IMAGE.label.equalsIgnoreCase(deviceName)) {

                    this.activeCamera = CameraSource.CAMERA_OFF_IMAGE;
                    break;
                }
            }
        }
    }

    /**
     * Registers switchReceiver for the call, buddy and in-call-screen actions, and registers this
     * activity as the listener on proximitySensor. It runs on every onResume; onPause removes the
     * receiver and onStop removes the sensor listener.
     */
    private void registerReceivers() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(CallManager.phoneOffhookAction);
        filter.addAction("tr.com.argela.call.SWITCH_FROM_VIDEO_CALL_TO_AUDIO");

        filter.addAction(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION);
        filter.addAction(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION);

        filter.addAction(CallManager.inCallScreenUpdateAction);
        filter.addAction(CallStateManager.actionInCallScreenUpdateCallState);
        registerReceiver(this.switchReceiver, filter);

        this.sensorManager.registerListener(this, this.proximitySensor, 3);
    }

    private void closeActivity() {

        finish();
    }

    /**
     * Mirrors CallAudioManager's speaker state into the field and both panels without changing the
     * audio route.
     */
    private void refreshSpeakerState() {

        this.speakerEnabled = CallAudioManager.isSpeakerOn();
        this.controlPanels.setSpeaker(this.speakerEnabled);
    }

    /**
     * An IDLE call is stored in CallManager.heldCall before it is removed from the call table;
     * ended or cancelled calls only close the screen.
     */
    public void refreshCallState() {

        SipCall activeCall = CallManager.getSingleCall();

        // When no call is left, ended calls are cleared before the screen closes. Other states
        // leave the screen open.
        if (activeCall == null) {

            CallManager.clearEndedCalls();
            finish();
        }
        else {

            String tag = "refresh";

            trace(tag, "call state: " + activeCall.getState().toString());

            if (activeCall.getState() == CallState.IDLE) {

                CallManager.heldCall = activeCall;

                CallManager.removeCall(activeCall.getCallIndex());
                trace(tag, "removed IDLE call " + activeCall.getCallIndex() + " from callIdCallTable");

                finish();
            }
            else if ((activeCall.getState() == CallState.CALL_ENDED) || (activeCall.getState() == CallState.CALL_CANCELLED)) {

                finish();
            }
        }
    }

    /**
     * Shows the remote party: incoming calls use the incoming number and all others the dialed
     * number, both passed through resolveDisplayName. It does nothing when there is no call.
     */
    private void updateCallerText() {

        if (CallManager.getSingleCall() != null) {

            if (CallManager.getSingleCall().getDirection() == CallDirection.INCOMING) {

                this.statusText.setText(CallManager.resolveDisplayName(CallManager.getSingleCall().getIncomingNumber()));
            }
            else {

                this.statusText.setText(CallManager.resolveDisplayName(CallManager.getSingleCall().getDialedNumber()));
            }

        }
    }

    /**
     * saveState stores the live CallAudioManager state rather than the speakerEnabled and
     * micEnabled fields.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * Binds videoSurface to pjsua window 0 and shows it, once per activity. It returns early if
     * the surface is already attached or if the active call is missing or not ringing.
     * surfaceAttached becomes true only when vid_win_set_win returns pjsua.g, so a failed attempt
     * can be retried on a later call. Being synchronized, two callers never run it at once.
     */
    private synchronized void startVideoStream() {

        if (this.surfaceAttached.get())return;

        SipCall activeCall = CallManager.getActiveCall();
        if ((activeCall == null) || (!activeCall.isRinging())) {
            return;
        }

        pjmedia_vid_dev_hwnd hwnd = new pjmedia_vid_dev_hwnd();
        pjsua.a(hwnd, this.videoSurface);

        int pjResult = pjsua.vid_win_set_win(0, hwnd);

        pjsua.vid_win_set_show(0, pjsua.h);
        if (pjResult == pjsua.g) {
            this.surfaceAttached.set(true);
        }
    }

    /**
     * The microphone is stored as the inverse of isMuted and the speaker as isSpeakerOn; onCreate
     * reads both back with a default of true.
     */
    void saveState(Bundle outBundle) {

        outBundle.putBoolean(microphoneKey, !CallAudioManager.isMuted());
        outBundle.putBoolean(speakerKey, CallAudioManager.isSpeakerOn());
    }

    /**
     * Takes a tag and a message and discards both.
     */
    private static void trace(String tag, String message) {}

    /**
     * Releases the tone generator and the wake lock. The isHeld check matters because releasing a
     * wake lock that is not held throws.
     */
    @Override
    protected void onDestroy() {

        String tag = "onDestroy";

        trace(tag, "entered");

        releaseTone();

        if ((this.wakeLock != null) && (this.wakeLock.isHeld())) {
            this.wakeLock.release();
        }

        // Skipped when AppConfig.appLanguage2 was null at creation, since the field then stays
        // empty.
        if (!this.savedCallId.isEmpty()) {
            Utils.applyLocale(this.savedCallId);
        }

        super.onDestroy();
    }

    /**
     * Called from endCall. It only clears the static CallManager.hasIncomingFlag that onCreate
     * set.
     */
    public void stopVideoStream() {
        trace("stopVideoStream", "Waiting for complete destruction");

        synchronized (stopLock) {

            trace("stopVideoStream", "MediastreamerActivity destroyed");

            CallManager.hasIncomingFlag = false;
        }
    }

    /**
     * Handles rotation in place. handleOrientationChange re-reads the device and re-applies the
     * camera rotation, the matching control panel is selected, and the local preview box is
     * resized.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        handleOrientationChange();
        this.controlPanels.selectMode(newConfig.orientation);
        resizeLocalVideo(newConfig.orientation);
    }

    /**
     * Orientation value 2 gets an 88 by 66 dp box and any other value gets 66 by 88 dp, converted
     * with Utils.dpToPixels. Missing layout params are replaced by a new RelativeLayout params
     * object before sizing.
     */
    private void resizeLocalVideo(int orientation) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.localVideoView.getLayoutParams();
        if (params == null) {

            params = new RelativeLayout.LayoutParams(0, 0);
        }

        if (orientation == 2) {

            params.width = Utils.dpToPixels(88.0F);
            params.height = Utils.dpToPixels(66.0F);
        }
        else {

            params.width = Utils.dpToPixels(66.0F);
            params.height = Utils.dpToPixels(88.0F);
        }

        this.localVideoView.setLayoutParams(params);
    }

    /**
     * Refreshes the active device and, if one is known, reruns attachCamera, which restarts an
     * already started camera with the new rotation.
     */
    protected void handleOrientationChange() {

        LogFactory.log("handle orientation change");

        refreshActiveDevice();

        if (this.activeDeviceInfo == null) {
            LogFactory.log("Active device null, returning");
        }
        else {
            attachCamera();
        }
    }

    /**
     * Brings nearSensorLayout to the front and hides the header, then sets overlayShown so onClick
     * ignores taps on the remote video. It does nothing if the layout is missing.
     */
    private void showOverlay() {

        if (this.nearSensorLayout != null) {

            this.overlayShown = true;

            this.headerView.setVisibility(View.GONE);
            this.nearSensorLayout.setVisibility(View.VISIBLE);
            this.nearSensorLayout.bringToFront();

            Window window = getWindow();
            window.addFlags(1024);
            window.clearFlags(2048);
        }
    }

    /**
     * Reverses the overlay's visibility and flag and brings keypadView forward. The header that
     * showOverlay hid stays hidden until the next tap on the remote video.
     */
    private void hideOverlay() {

        if (this.nearSensorLayout != null) {

            this.overlayShown = false;

            this.nearSensorLayout.setVisibility(View.GONE);
            this.keypadView.bringToFront();

            Window window = getWindow();
            window.addFlags(1024);
            window.clearFlags(2048);
        }
    }

    /**
     * Registers the listeners again on every resume. If isCallActive passes, speakerEnabled and
     * micEnabled are taken from CallAudioManager and the panels are set to match. If it fails, the
     * call is ended and the activity finishes.
     */
    @Override
    protected void onResume() {

        String tag = "onResume";

        super.onResume();

        trace(tag, "entered");

        AppLog.logScreen(this);

        registerReceivers();

        if (isCallActive()) {

            this.speakerEnabled = CallAudioManager.isSpeakerOn();

            if (this.speakerEnabled) {

                if (!CallAudioManager.isSpeakerOn()) {
                    CallAudioManager.toggleSpeaker();
                }

                this.controlPanels.setSpeaker(true);
            }
            else {

                if (CallAudioManager.isSpeakerOn()) {
                    CallAudioManager.toggleSpeaker();
                }

                this.controlPanels.setSpeaker(false);
            }

            this.micEnabled = (!CallAudioManager.isMuted());
            if (this.micEnabled) {

                CallAudioManager.unmute();
                this.controlPanels.setHold(false);
            }
            else {

                CallAudioManager.mute();
                this.controlPanels.setHold(true);
            }
        }
    }

    /**
     * Only the sensor listener is removed here; the broadcast receiver is removed earlier, in
     * onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the catch prints it and carries on.
     */
    @Override
    protected void onPause() {
        super.onPause();

        trace("onPause", "entered");
        try {
            unregisterReceiver(this.switchReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the local preview when a real camera is active. It then hides window 0 with pjsua.i,
     * binds the window to an hwnd built from a null surface, and logs whether vid_win_set_win
     * returned pjsua.g.
     */
    private void clearVideoWindow() {

        refreshActiveDevice();
        if ((this.activeDeviceInfo != null) && (this.activeCamera != CameraSource.CAMERA_OFF_IMAGE)) {
            pjsua.vid_preview_stop(this.activeDeviceInfo.b());
        }

        pjsua.vid_win_set_show(0, pjsua.i);

        pjmedia_vid_dev_hwnd hwnd = new pjmedia_vid_dev_hwnd();
        pjsua.a(hwnd, null);

        int pjResult = pjsua.vid_win_set_win(0, hwnd);

        LogFactory.log("Video window null set success: " + (pjResult == pjsua.g));
    }

    /**
     * Dispatches by view id. A tap on the remote video, unless the proximity overlay is up, either
     * hides the header, controls, menu and dial pad or shows the header and controls and sets
     * record and mute to false on the panels. The mute and speaker buttons flip CallAudioManager
     * state. The three camera toggles check themselves and post VideoStartRunnable,
     * VideoStopRunnable or VideoResumeRunnable. The menu opens only while a call exists.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == ViewIds.remoteVideoView) {
            if (!this.overlayShown) {

                if (this.headerView.getVisibility() != View.GONE) {

                    this.headerView.setVisibility(View.GONE);
                    this.controlsView.setVisibility(View.GONE);
                    this.menuLayout.setVisibility(View.GONE);
                    this.dialPadView.setVisibility(View.GONE);
                }
                else {

                    this.headerView.setVisibility(View.VISIBLE);
                    this.controlsView.setVisibility(View.VISIBLE);

                    this.controlPanels.setRecord(false);
                    this.controlPanels.setMute(false);
                }
            }
        }
        else if (view.getId() == ViewIds.muteButton) {

            if (CallAudioManager.isMuted()) {
                CallAudioManager.unmute();
            }
            else {
                CallAudioManager.mute();
            }
        }
        else if (view.getId() == ViewIds.speakerButton) {

            CallAudioManager.toggleSpeaker();
        }
        else if (view.getId() == ViewIds.frontCameraToggle) {

            this.frontToggle.setChecked(true);
            this.uiHandler.post(new VideoStartRunnable(this));
        }
        else if (view.getId() == ViewIds.backCameraToggle) {
            this.backToggle.setChecked(true);
            this.uiHandler.post(new VideoStopRunnable(this));
        }
        else if (view.getId() == ViewIds.cameraOffToggle) {
            this.cameraOffToggle.setChecked(true);
            this.uiHandler.post(new VideoResumeRunnable(this));
        }
        else if (view.getId() == ViewIds.dialPadButton) {
            toggleDialPad();
        }
        else if (view.getId() == ViewIds.endCallButton) {
            endCall();
        }
        else if (view.getId() == ViewIds.menuButton) {
            if (CallManager.getSingleCall() != null) {
                toggleMenu();
            }
        }
    }

    /**
     * Returns the info of the first device whose name equals the source label, ignoring case, or
     * null when none does. deviceInfo is set back to null after each pass that does not match, so
     * a loop that runs out returns null.
     */
    private pjmedia_vid_dev_info findDeviceInfo(CameraSource cameraSource) {

        pjmedia_vid_dev_info deviceInfo = null;
        long deviceCount = pjsua.vid_dev_count();

        for (int deviceIndex = 0; deviceIndex < deviceCount; deviceIndex++) {

            deviceInfo = new pjmedia_vid_dev_info();
            pjsua.vid_dev_get_info(deviceIndex, deviceInfo);

            String name = null;
            if (deviceInfo != null) {
                name = deviceInfo.c();
            }

            if ((name != null) && (cameraSource.label.equalsIgnoreCase(name))) {
                break;
            }

            deviceInfo = null;
        }

        return deviceInfo;
    }

    /**
     * Changes the call's capture device to toCameraSource. Going to the still image first stops
     * the current camera's preview. Without a device for the target, it logs and returns.
     * Otherwise the device id goes into a CHANGE_CAP_DEV stream operation on the single call, if
     * there is one. activeCamera is then re-read; when a real camera replaces the image,
     * localVideoView is shown and cameraStarted is cleared so attachCamera rebinds it.
     * startPreview runs for every real camera.
     */
    private void switchCamera(CameraSource toCameraSource) {

        CameraSource fromCameraSource = this.activeCamera;

        if (toCameraSource == CameraSource.CAMERA_OFF_IMAGE) {

            pjmedia_vid_dev_info deviceInfo = this.activeCamera == null ? null : findDeviceInfo(this.activeCamera);
            if (deviceInfo != null) {

                pjsua.vid_preview_stop(deviceInfo.b());
            }
        }

        pjmedia_vid_dev_info deviceInfo = findDeviceInfo(toCameraSource);
        if (deviceInfo == null) {
            LogFactory.log("No video device for " + toCameraSource);
            return;
        }

        pjsua_call_vid_strm_op_param videoStreamOpParam = new pjsua_call_vid_strm_op_param();
        pjsua.call_vid_strm_op_param_default(videoStreamOpParam);

        videoStreamOpParam.a(deviceInfo.b());

        SipCall activeCall = CallManager.getSingleCall();
        if (activeCall != null) {

            int callId = activeCall.getCallIndex();
            int changeCodeResult = pjsua.call_set_vid_strm(callId, pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_CHANGE_CAP_DEV, videoStreamOpParam);

            LogFactory.log(deviceInfo.c() + " switch cam success " + changeCodeResult);
        }

        refreshActiveDevice();

        if (toCameraSource != CameraSource.CAMERA_OFF_IMAGE) {

            if (fromCameraSource == CameraSource.CAMERA_OFF_IMAGE) {

                this.localVideoView.setVisibility(View.VISIBLE);

                this.cameraStarted = false;
            }

            startPreview();
        }
    }

    /**
     * Hides the still image and shows the local video before switching, unchecks the other two
     * toggles, and marks the call with setUriCall(true).
     */
    private void switchToFrontCamera() {

        this.cameraOffImage.setVisibility(View.GONE);
        this.localVideoView.setVisibility(View.VISIBLE);

        this.backToggle.setChecked(false);
        this.cameraOffToggle.setChecked(false);

        switchCamera(CameraSource.FRONT_CAMERA);

        if (CallManager.getSingleCall() != null) {
            CallManager.getSingleCall().setUriCall(true);
        }
    }

    /**
     * Same steps as switchToFrontCamera, targeting the back camera.
     */
    private void switchToBackCamera() {

        this.cameraOffImage.setVisibility(View.GONE);
        this.localVideoView.setVisibility(View.VISIBLE);

        this.frontToggle.setChecked(false);
        this.cameraOffToggle.setChecked(false);

        switchCamera(CameraSource.BACK_CAMERA);

        if (CallManager.getSingleCall() != null) {
            CallManager.getSingleCall().setUriCall(true);
        }
    }

    /**
     * Unchecks the camera toggles, switches to the still image and marks the call with
     * setUriCall(false).
     */
    private void switchToCameraOff() {

        this.backToggle.setChecked(false);
        this.frontToggle.setChecked(false);
        switchCamera(CameraSource.CAMERA_OFF_IMAGE);

        if (CallManager.getSingleCall() != null) {
            CallManager.getSingleCall().setUriCall(false);
        }

        // After switching to the image, the image view is shown and the local video is hidden.
        this.cameraOffImage.setVisibility(View.VISIBLE);
        this.localVideoView.setVisibility(View.GONE);
    }

    /**
     * Opening the dial pad also hides the menu; closing it leaves the menu as it is.
     */
    private void toggleDialPad() {

        if (this.dialPadView.getVisibility() == View.GONE) {

            this.dialPadView.setVisibility(View.VISIBLE);
            this.menuLayout.setVisibility(View.GONE);
        }
        else {

            this.dialPadView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the ended text and stops the timer, with null checks on both views. It sets
     * endingCall, posts a ClearFlagRunnable to run two seconds later, and clears the video flag
     * through stopVideoStream. With no foreground call it just finishes. Otherwise a foreground
     * call in CALLED_PARTY_RINGING or OUTGOING sets sipCallPending, and a RegistrationThread is
     * started before finish.
     */
    private void endCall() {

        if (this.statusText != null) {
            this.statusText.setText(getString(StringIds.callEnded));
        }

        if (this.callTimer != null) {
            this.callTimer.stop();
        }

        VideoCallActivityNew.endingCall = true;
        this.uiHandler.postDelayed(new ClearFlagRunnable(this), 2000L);
        stopVideoStream();

        if (CallManager.foregroundCall == null) {
            finish();
        }
        else {

            switch (CallManager.foregroundCall.getState()) {

                case CALLED_PARTY_RINGING:
                case OUTGOING:

                    CallManager.sipCallPending = true;
                    break;
            }

            Thread registrationThread = new RegistrationThread(this);
            registrationThread.start();
            finish();
        }
    }

    /**
     * Closing the menu unchecks all three camera toggles. Opening it sets record to false on the
     * panels, brings the menu forward and checks the toggle for activeCamera; both the back camera
     * and a null activeCamera check the back toggle.
     */
    private void toggleMenu() {

        if (this.menuLayout.getVisibility() == View.VISIBLE) {

            this.menuLayout.setVisibility(View.GONE);

            this.cameraOffToggle.setChecked(false);
            this.frontToggle.setChecked(false);
            this.backToggle.setChecked(false);
        }
        else {

            this.controlPanels.setRecord(false);

            this.menuLayout.setVisibility(View.VISIBLE);

            this.menuLayout.bringToFront();

            if (this.activeCamera == CameraSource.CAMERA_OFF_IMAGE) {

                this.cameraOffToggle.setChecked(true);
            }
            else if (this.activeCamera == CameraSource.FRONT_CAMERA) {

                this.frontToggle.setChecked(true);
            }
            else {

                this.backToggle.setChecked(true);

                trace("onClick", "menu invisible");
            }
        }
    }

    /**
     * Attaches this touch listener to every keypad button listed in viewToDialKey and creates the
     * ToneGenerator once under toneLock. A RuntimeException from the constructor leaves
     * toneGenerator null; every tone method checks for null, so keys then still send DTMF but play
     * no local sound.
     */
    private void initTones() {

        for (Integer viewId : (Set<Integer>) viewToDialKey.keySet()) {

            int id = viewId;
            View button = this.keypadView.findViewById(id);
            button.setOnTouchListener(this);
            button.setClickable(true);
        }

        synchronized (this.toneLock) {

            if (this.toneGenerator == null) {
                try {

                    this.toneGenerator = new ToneGenerator(3, 80);
                }
                catch (RuntimeException e) {

                    this.toneGenerator = null;
                }

            }
        }
    }

    @Override
    public boolean onKeyUp(int keycode, KeyEvent event) {

        return keycode == 5 ? true : super.onKeyUp(keycode, event);
    }

    /**
     * Codes 4 and 82 are swallowed and return true. Codes 24 and 25 change the volume by +1 or -1
     * (25 gives -1): stream 2 for an INCOMING call, CallAudioManager.getVolumeStream for an ACTIVE
     * one, and nothing in other states; they also return true. All other codes go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        boolean handled = true;

        switch (keycode) {

            case 4:
            case 82:
                break;

            case 24:
            case 25:

                trace("onKeyDown", "Volume button pressed");
                int volumeChange = keycode == 25 ? -1 : 1;

                SipCall call = CallManager.getSingleCall();
                if (call != null) {

                    if (call.getState() == CallState.INCOMING) {
                        CallAudioManager.adjustVolume(2, volumeChange, 1);
                    }
                    else if (call.getState() == CallState.ACTIVE) {
                        CallAudioManager.adjustVolume(CallAudioManager.getVolumeStream(), volumeChange, 1);
                    }
                }

                break;

            default:

                handled = super.onKeyDown(keycode, event);
        }

        return handled;
    }

    /**
     * For keypad views, action 0 enters the key and actions 1 and 3 stop the tone. The int id is
     * autoboxed to Integer, so it matches the map's keys. Returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {

        int id = view.getId();
        if (viewToDialKey.containsKey(id)) {
            switch (event.getAction()) {

                case 0:

                    handleDialKey(((Character) viewToDialKey.get(Integer.valueOf(id))).charValue());
                    break;

                case 3:
                case 1:

                    stopTone();
                    break;
            }

        }

        return false;
    }

    /**
     * Runs under toneLock so it cannot interleave with releaseTone nulling the generator.
     */
    void stopTone() {

        synchronized (this.toneLock) {

            if (this.toneGenerator != null) {
                this.toneGenerator.stopTone();
            }
        }
    }

    /**
     * Called from onDestroy. Nulling the field makes later playTone and stopTone calls do nothing.
     */
    public void releaseTone() {

        synchronized (this.toneLock) {

            if (this.toneGenerator != null) {

                this.toneGenerator.release();
                this.toneGenerator = null;
            }
        }
    }

    /**
     * Only 12-key characters are accepted. Each is appended to dialInput and, because keyToDigit
     * holds that same set, also sent as DTMF with a tone.
     */
    private final void handleDialKey(char keyChar) {

        if (PhoneNumberUtils.is12Key(keyChar)) {

            if (this.dialInput != null) {
                this.dialInput.getText().append(keyChar);
            }

            if (keyToDigit.containsKey(Character.valueOf(keyChar))) {

                playDtmf(keyChar);
            }
        }
    }

    /**
     * DTMF goes out on the single call's index even when there is no local tone generator. For the
     * local tone, '#' plays tone 11; playTone takes toneLock again, which Java allows for the same
     * thread.
     */
    void playDtmf(char keyChar) {

        if (CallManager.getSingleCall() != null) {

            SipCall.playDtmf(keyChar, CallManager.getSingleCall().getCallIndex());
        }

        synchronized (this.toneLock) {

            if (this.toneGenerator != null) {

                int digit = ((Integer) keyToDigit.get(Character.valueOf(keyChar))).intValue();
                playTone(digit);
            }
        }
    }

    /**
     * Silent and vibrate ringer modes suppress the local tone. Otherwise any pending message 1 is
     * removed before starting, so a quick second key press is not cut short by the first one's
     * stop. A new message 1 is then queued 500 ms later.
     */
    void playTone(int tone) {

        AudioManager audioManager = (AudioManager) AppConfig.context.getSystemService(AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();

        if ((ringerMode == AudioManager.RINGER_MODE_SILENT) || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)){
            return;
        }

        synchronized (this.toneLock) {

            if (this.toneGenerator != null) {

                this.toneHandler.removeMessages(1);

                this.toneGenerator.startTone(tone);

                this.toneHandler.sendEmptyMessageDelayed(1, 500L);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy){}

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Only values[0] is read. A reading of exactly 0.0 shows the overlay, but only during an
        // ACTIVE call and when the overlay is not already shown. Any other reading hides the
        // overlay if it is shown.
        if (event.values[0] == 0.0F) {
            SipCall activeCall = CallManager.getActiveCall();

            if ((activeCall != null) && (activeCall.getState() == CallState.ACTIVE) &&
                    (this.nearSensorLayout != null) && (!this.nearSensorLayout.isShown())) {

                showOverlay();
            }
        }

        else if ((this.nearSensorLayout != null) &&
                (this.nearSensorLayout.isShown())) {
            hideOverlay();
        }
    }

    /**
     * Returns true unless the single call is missing, CALL_ENDED or IDLE. In those cases it also
     * runs endCall and finish, so a false result means shutdown has already begun.
     */
    private boolean isCallActive() {

        boolean callActive = false;

        if (CallManager.getSingleCall() == null) {

            endCall();
            finish();

        }
        else if ((CallManager.getSingleCall().getState() == CallState.CALL_ENDED) ||
                (CallManager.getSingleCall().getState() == CallState.IDLE)) {

            endCall();
            finish();
        }
        else {

            callActive = true;
        }

        return callActive;
    }
}
