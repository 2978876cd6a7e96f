/*
 * Runs the video call screen for the single current call. On first entry it builds a command-line
 * style argument list, hands it to a native media stream and runs the native loop on a background
 * thread. On re-entry it reuses the native handle and camera ids that onPause saved into
 * CallManager. CallManager.hasIncomingFlag picks between the two paths: it is set after the first
 * setup and cleared once stopVideoStream has waited on streamLock for the stream thread to leave
 * the native loop. Camera switches, preview and render surfaces and device rotation go to native
 * code by handle, while speaker, mute and DTMF go through CallAudioManager, SipCall and a local
 * ToneGenerator.
 */
package tj.tcell.client.android.phone.common.ui.mediastream;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjvideo_stream_info;

import tj.tcell.client.android.phone.common.ui.call.InCallScreen;
import tj.tcell.client.android.phone.common.ui.mediastream.video.AndroidVideoWindowImpl;
import tj.tcell.client.android.phone.common.ui.mediastream.video.AndroidVideoWindowImpl.VideoWindowListener;
import tj.tcell.client.android.phone.common.ui.mediastream.video.capture.AndroidVideoApi5JniWrapper;
import tj.tcell.client.android.phone.common.ui.mediastream.video.capture.hwconf.AndroidCameraConfiguration;
import tj.tcell.client.android.phone.common.ui.mediastream.video.capture.hwconf.AndroidCameraConfiguration.AndroidCamera;
import tj.tcell.client.android.phone.common.ui.mediastream.video.display.Compatibility;

import unnamed.AppConfig;
import unnamed.CallAudioManager;
import unnamed.BuddyManager;
import unnamed.CallDirection;
import unnamed.CallManager;
import unnamed.SipCall;
import unnamed.CallState;
import unnamed.FileUtils;
import unnamed.Utils;
import unnamed.LayoutIds;
import unnamed.CallStatistics;
import unnamed.StringIds;
import unnamed.ViewIds;

/**
 * Video call screen. Runs the native media stream and hosts the in-call
 * controls, the camera selection and the DTMF keypad.
 */
@SuppressWarnings("deprecation")
public class MediastreamerActivity extends Activity implements SensorEventListener, OnClickListener, OnTouchListener {

	private static final String CLASS_TAG = "MediastreamerActivity";
	private static final boolean DBG = false;
	private static final String LOG_TAG = AppConfig.appName;

	/**
	 * Bundle keys shared by saveParams and the restore in onCreate; when no saved state exists,
	 * the launching intent's extras are read with the same keys.
	 */
	static String cameraIdKey = "CameraIdKey";
	static String videoCodecKey = "VideoCodecKey";
	static String remoteIpKey = "RemoteIpKey";
	static String remotePortKey = "RemotePortKey";
	static String localPortKey = "LocalPortKey";
	static String bitrateKey = "BitrateKey";
	static String microphoneKey = "Microphone";
	static String speakerKey = "Speaker";

	/**
	 * Every native call that takes a handle expects the value returned by initDefaultArgs or the
	 * one restored from CallManager.savedNativeHandle; callers that check for 0 skip the native
	 * work until one is set.
	 */
	native boolean parseArgs(int argc, String[] args, int nativeHandle);
	native void runLoop(int nativeHandle);
	native void clear(int nativeHandle);
	native int initDefaultArgs();
	native void changeCamera(int camId, int nativeHandle);
	native void stopMediaStream();
	native void msStaticImageSetDefaultImage(String defaultImagePath);
	native void setupMediaStreams(int nativeHandle);
	native void setVideoPreviewWindowId(Object id, int nativeHandle);
	native void setVideoWindowId(Object id, int nativeHandle);
	native long getReceivedVideoDataBytes(int nativeHandle);
	native long getSentVideoDataBytes(int nativeHandle);
	native void setDeviceRotation(int rotation, int nativeHandle);

	
	/**
	 * Static so that disableCam on a re-entry path, which does not rebuild the path, still finds
	 * the value set by the first setup.
	 */
	private static String NO_CAM_FILE_DIR;
	private static String NO_CAM_FILE_PATH;
	private static final String NO_CAM_FILE_NAME = "wi_camcall_nocam_small";
	private static final String NO_CAM_FILE_FULL_NAME = NO_CAM_FILE_NAME + ".jpg";
	
	View controlsOverlay;
	Thread streamThread;

	// Held by the stream thread while the native loop runs
	static Object streamLock = new Object();
	
	SurfaceView previewSurface;

	
	TextView infoText;
	ToneGenerator mToneGenerator;
	private EditText mDialpadDigits;
	
	/**
	 * STOP_TONE is the handler message that ends a local tone; playTone schedules it
	 * TONE_LENGTH_MS after starting, so one key press sounds for at most 500 ms unless the touch
	 * ends sooner.
	 */
	private final static int STOP_TONE = 1;
	private final static int TONE_LENGTH_MS = 500;
	/**
	 * Every read and write of mToneGenerator in this class happens inside a block on this lock,
	 * including its release in stopDialerSession.
	 */
	Object mToneGeneratorLock = new Object();
	private Sensor mProximity;
	private SensorManager mSensorManager;
	/**
	 * Raw maps, so values are cast on lookup: mToneMap is keyed by the autoboxed digit character,
	 * and mDisplayMap is keyed by keypad view id.
	 */
	private static final HashMap mToneMap = new HashMap();
	private static final HashMap mDisplayMap = new HashMap();

	static {
		mToneMap.put('1', ToneGenerator.TONE_DTMF_1);
		mToneMap.put('2', ToneGenerator.TONE_DTMF_2);
		mToneMap.put('3', ToneGenerator.TONE_DTMF_3);
		mToneMap.put('4', ToneGenerator.TONE_DTMF_4);
		mToneMap.put('5', ToneGenerator.TONE_DTMF_5);
		mToneMap.put('6', ToneGenerator.TONE_DTMF_6);
		mToneMap.put('7', ToneGenerator.TONE_DTMF_7);
		mToneMap.put('8', ToneGenerator.TONE_DTMF_8);
		mToneMap.put('9', ToneGenerator.TONE_DTMF_9);
		mToneMap.put('0', ToneGenerator.TONE_DTMF_0);
		mToneMap.put('#', ToneGenerator.TONE_DTMF_P);
		mToneMap.put('*', ToneGenerator.TONE_DTMF_S);

		// setupKeypad walks these keys to attach touch listeners, so an id added here is wired to
		// a button and must exist in the dialpad layout.
		mDisplayMap.put(ViewIds.KEY_1,'1');
		mDisplayMap.put(ViewIds.KEY_2,'2');
		mDisplayMap.put(ViewIds.KEY_3,'3');
		mDisplayMap.put(ViewIds.KEY_4,'4');
		mDisplayMap.put(ViewIds.KEY_5,'5');
		mDisplayMap.put(ViewIds.KEY_6,'6');
		mDisplayMap.put(ViewIds.KEY_7,'7');
		mDisplayMap.put(ViewIds.KEY_8,'8');
		mDisplayMap.put(ViewIds.KEY_9,'9');
		mDisplayMap.put(ViewIds.KEY_0,'0');
		mDisplayMap.put(ViewIds.KEY_POUND,'#');
		mDisplayMap.put(ViewIds.KEY_STAR,'*');
	}
	
	/**
	 * Mirrors of the CallAudioManager state; onCreate and onResume refresh them from it, and
	 * updateSpeaker keeps speakerOn in step.
	 */
	boolean speakerOn;
	boolean microphoneOn;
	/**
	 * Stays 0 until initDefaultArgs or the restore from CallManager sets it.
	 */
	int nativeHandle;

	AndroidVideoWindowImpl videoWindow;

	ToggleButton videoMenuButton;
	ToggleButton micButton;
	
	ImageView hangupButton;
	ToggleButton speakerButton;
	ToggleButton dialpadButton;
	
	ToggleButton frontCamButton;
	ToggleButton backCamButton;
	ToggleButton noCamButton;
	/**
	 * Filled only on the first setup path, from the camera scan in onCreate.
	 */
	AndroidCamera[] cameras;
	LinearLayout controlsLayout;
	LinearLayout videoOptionsLayout;
	LinearLayout dialpadLayout;
	View dialpadView;
	Chronometer callTimer;
	/** Preview surface, set once it is ready. */
	SurfaceView mVideoCaptureViewReady;
	/** Rendering surface, set once it is ready. */
	SurfaceView mVideoViewReady;

	private boolean stopped = false;
	/**
	 * True while the lock overlay is shown; taps on the video view are ignored while it is set.
	 */
	private boolean mLocked = false;
	/** Overlay that is shown on lock. */
	private RelativeLayout mLockOverlay;
	private WakeLock mWakeLock;
	private ImageView noCamAvatar;
	private OrientationEventListener mOrientationHelper;
	/**
	 * Starts at -1 so the first quarter-turn reading from LocalOrientationEventListener always
	 * differs and is sent to the native stream.
	 */
	int mAlwaysChangingPhoneAngle = -1;
	/**
	 * Captured in onCreate and reapplied in onDestroy when not empty.
	 */
	private String currentLang = "";

	/**
	 * One receiver is registered under four filters in initReceiver and removed with a single
	 * unregisterReceiver call in onPause.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			log("onReceive", "intentAction: " + action);
			// The off-hook action ends this call and sends the task to the background; buddy
			// updates refresh the caller name; the in-call update only resyncs the speaker button.
			if (action.equals(CallManager.phoneOffhookAction)) {
				hangupCall();
				moveTaskToBack(true);
			} else if (action.equals(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION)) {
				setInfoText();
			} else if (action.equals(BuddyManager.BUDDY_STATUS_CHANGED_ACTION)) {
				setInfoText();
			} else if (action.equals(CallManager.inCallScreenUpdateAction)) {
				updateSpeaker();
			}
		}
	};
	
	
	/**
	 * Set up the orientation event listener in order to monitor orientation
	 * changes.
	 */
	private synchronized void startOrientationSensor() {
		// The listener is created once and reused by later calls until stopOrientationSensor
		// clears it.
		if (mOrientationHelper == null) {
			mOrientationHelper = new LocalOrientationEventListener(this,
					MediastreamerActivity.this);
		}
		mOrientationHelper.enable();
	}

	/**
	 * Disable the orientation listener. You should call this method to disable
	 * the orientation sensor correctly when it is no longer needed.
	 */
	private synchronized void stopOrientationSensor() {
		if (mOrientationHelper != null) {
			mOrientationHelper.disable();
			// Cleared so the next start builds a fresh listener instead of re-enabling a disabled
			// one.
			mOrientationHelper = null;
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("onCreate", "Mediastreamer onCreate entered !");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.MEDIASTREAMER_LAYOUT);
        // The SDK version goes to the capture wrapper before any camera is opened later in this
        // method.
        AndroidVideoApi5JniWrapper.setAndroidSdkVersion(Build.VERSION.SDK_INT);

    	mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		stopped = false;
		
		currentLang = AppConfig.appLanguage2;
		
		log("onCreate","Mediastreamer starting !");

		previewSurface = (SurfaceView) findViewById(ViewIds.PREVIEW_SURFACE);
		
		// On the first setup the preview stays hidden until the call's video state is checked
		// further down.
		if (!CallManager.hasIncomingFlag ) {
			previewSurface.setVisibility(View.INVISIBLE);	
		}
		SurfaceHolder previewHolder = previewSurface.getHolder();
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		
		videoOptionsLayout = (LinearLayout) findViewById(ViewIds.VIDEO_OPTIONS_LAYOUT);
		dialpadView = findViewById(ViewIds.DIALPAD_VIEW);
		infoText = (TextView) findViewById(ViewIds.INFO_TEXT);
		controlsOverlay = findViewById(ViewIds.CONTROLS_OVERLAY);

		videoMenuButton = (ToggleButton) findViewById(ViewIds.VIDEO_MENU_BUTTON);
		videoMenuButton.setOnClickListener(this);
		speakerButton = (ToggleButton) findViewById(ViewIds.SPEAKER_BUTTON);
		speakerButton.setOnClickListener(this);
		
		micButton = (ToggleButton) findViewById(ViewIds.MIC_BUTTON);
		micButton.setOnClickListener(this);
		
		hangupButton = (ImageView) findViewById(ViewIds.HANGUP_BUTTON);
		hangupButton.setOnClickListener(this);
		
		controlsLayout = (LinearLayout) findViewById(ViewIds.CONTROLS_LAYOUT);
		
		dialpadButton = (ToggleButton) findViewById(ViewIds.DIALPAD_BUTTON);
		dialpadButton.setOnClickListener(this);
		frontCamButton =(ToggleButton) findViewById(ViewIds.FRONT_CAM_BUTTON);
		backCamButton =(ToggleButton) findViewById(ViewIds.BACK_CAM_BUTTON);
		noCamButton = (ToggleButton) findViewById(ViewIds.NO_CAM_BUTTON);
		dialpadLayout = (LinearLayout) findViewById(ViewIds.DIALPAD_LAYOUT);
		
		
		callTimer = (Chronometer )findViewById(ViewIds.CALL_TIMER);
		
		frontCamButton.setOnClickListener(this);
		backCamButton.setOnClickListener(this);
		noCamButton.setOnClickListener(this);
		
		mLockOverlay = (RelativeLayout) findViewById(ViewIds.LOCK_OVERLAY);
		noCamAvatar = (ImageView) findViewById(ViewIds.NO_CAM_AVATAR);
		
		// Without a single call the screen ends at once and none of the setup below runs.
		final SipCall call = CallManager.getSingleCall();
		pjvideo_stream_info vsi = new pjvideo_stream_info();
		if (call == null) {
			hangupCall();
			finish();
		} else {
			// With no front camera its option button is removed, so the video options show only
			// the back and no-camera choices.
			if (!AndroidCameraConfiguration.hasFrontCamera()) {
				videoOptionsLayout.removeView(frontCamButton);
			}
					
			// Each camera found overwrites currentCamId, so it ends as the id of the last camera
			// scanned. Example: a back camera at index 0 and a front one at index 1 give backCamId
			// = cameras[0].id and frontCamId = currentCamId = cameras[1].id. A facing that is
			// never found keeps its id at -1.
			if (!CallManager.hasIncomingFlag) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				this.cameras = AndroidCameraConfiguration.retrieveCameras();
				for (int i = 0; i < cameras.length; i++) {
					Camera.getCameraInfo(i, info);
					if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						currentCamId = cameras[i].id;
						frontCamId = currentCamId;
					}
					else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
						currentCamId = cameras[i].id;
						backCamId = currentCamId;
					}
				}
			} 
			else {
				// Re-entry path: the ids come from the values onPause stored.
				currentCamId = CallManager.savedCurrentCamId;
				frontCamId = CallManager.savedFrontCamId;
				backCamId = CallManager.savedBackCamId;
			}
			
			GLSurfaceView video =(GLSurfaceView)	findViewById(ViewIds.VIDEO_VIEW);
			// GLSurfaceView needs the client version set before setRenderer is called.
			video.setEGLContextClientVersion(2);
			video.setOnClickListener(this);
	
			// The preview surface is drawn above the remote video surface.
			video.setZOrderOnTop(false); 
			previewSurface.setZOrderOnTop(true); 
	
			videoOptionsLayout.setVisibility(View.GONE);
	
			mDialpadDigits = (EditText) dialpadView.findViewById(ViewIds.DIALPAD_DIGITS);
			setupKeypad();
			Bundle bundle;
			// Saved state takes precedence over the intent extras.
			if (savedInstanceState != null) {
				bundle = savedInstanceState;
			} else {
				Intent intent = getIntent();
				bundle = intent.getExtras();
			}
			if (bundle!=null) {
				for (String key : bundle.keySet()) {
					log("onCreate","Key: "+ key + ", value: "+bundle.get(key)); 
				}
				// Whenever a bundle exists this replaces the id chosen above, with 0 as its
				// default.
				currentCamId = bundle.getInt(cameraIdKey, 0);
				if (bundle.containsKey(remoteIpKey)) {
					remoteIp = bundle.getString(remoteIpKey);
				}
				// Missing keys fall back to port 4000, bitrate 256 and speaker and microphone on.
				remotePort = bundle.getShort(remotePortKey, (short) 4000);
				localPort = bundle.getShort(localPortKey, (short) 4000);
				bitrate = bundle.getInt(bitrateKey, 256);
				
				speakerOn = bundle.getBoolean(speakerKey, true);
				microphoneOn = bundle.getBoolean(microphoneKey, true);
			} else {
				log("onCreate","No bundle to restore params from");
				// Without a bundle, the current audio route and mute state are taken as they are.
				speakerOn = CallAudioManager.isSpeakerOn();
				microphoneOn = !CallAudioManager.isMuted();
			}
	
				setInfoText();
		
				// toggleSpeaker flips the route, so it is called only when the actual state
				// differs from the wanted one.
				if (speakerOn) {
					if (! CallAudioManager.isSpeakerOn()) {
						CallAudioManager.toggleSpeaker();
					}
					speakerButton.setChecked(true);
				} else  {
					if (CallAudioManager.isSpeakerOn()) {
						CallAudioManager.toggleSpeaker();
					}
					speakerButton.setChecked(false);
	
					
				}
		
				// The mic button is checked when muted, so it is set to the opposite of
				// microphoneOn.
				if (microphoneOn) {
					CallAudioManager.unmute();
					micButton.setChecked(false);
				} else  {
					CallAudioManager.mute();
					micButton.setChecked(true);
				}
			
			// The first setup builds and parses the native stream arguments; re-entry only
			// restores the handle.
			if (!CallManager.hasIncomingFlag) {
				if (call != null) {
					pjsua.a(call.getCallIndex(), vsi);
					// A call without video starts with the camera off (-1) and the avatar in place
					// of the preview.
					if (!call.hasVideo() ) {
						currentCamId = -1;
						previewSurface.setVisibility(View.GONE);
						noCamAvatar.setVisibility(View.VISIBLE);
					} else {
						previewSurface.setVisibility(View.VISIBLE);
						noCamAvatar.setVisibility(View.GONE);
					}
				} else {
					currentCamId = -1;
					previewSurface.setVisibility(View.GONE);
					noCamAvatar.setVisibility(View.VISIBLE);
				}
	
				
				// The native side parses this list like a command line, so the first entry is a
				// program-name placeholder.
				List<String> args = new ArrayList<String>();
				args.add("prog_name");
				args.add("--verbose");
				args.add("--rc");
				args.add("--no-avpf");
	
				if (vsi != null) {
					args.add("--local");
					args.add(Integer.toString(vsi.b()));
					args.add("--remote");
					args.add(vsi.e() + ":" + vsi.c());
					args.add("--payload");
					args.add(Integer.toString(vsi.d()));
					
					args.add("--camera");
					args.add("Android" + Integer.toString(currentCamId));
					
					// The FEC flag is added only when vsi.f() returns 1, and the SRTP flag only
					// when vsi.g() returns 1, followed by the two values from vsi.h() and vsi.i().
					if (vsi.f() == 1){
						args.add("--fec");
					}
					
					if (vsi.g() == 1){
						args.add("--srtp");
						args.add(vsi.h());
						args.add(vsi.i());
					}
				}
	
				args.add("--device-rotation");
				// The display rotation constant is turned into degrees before it is sent as an
				// argument.
				args.add(Integer.toString(rotationToDegrees(getWindowManager().getDefaultDisplay().getRotation())));
				args.add("--bitrate");
				if (call != null) {
					// The call's bitrate is used only when it is strictly between 0 and
					// AppConfig.mediaBandwidth; otherwise the cap is used, and the value is then
					// multiplied by 1000. Example: a call bitrate of 384 with a cap of 512 gives
					// 384 and the argument "384000", while a call bitrate of 0 gives the cap.
					if(call.getBitrate() < AppConfig.mediaBandwidth && call.getBitrate() > 0 ) {
						this.bitrate = call.getBitrate();
					} else {
						this.bitrate = AppConfig.mediaBandwidth;
					}
					
					args.add(Integer.toString(1000*bitrate));
				}
	
				args.add("--width");
				args.add("1920");
				
				args.add("--height");
				args.add("1080");
				
				// The order is init, then parse, then set up the streams, and all three finish
				// before the stream thread below starts the loop.
				nativeHandle = initDefaultArgs();
				String[] arrayArgs = new String[args.size()];
				parseArgs(args.size(), args.toArray(arrayArgs), nativeHandle);
				
				setupMediaStreams(nativeHandle);
			} else {
				// Re-entry reuses the stream that is still running, and no new stream thread is
				// started.
				nativeHandle = CallManager.savedNativeHandle;
			}
			
			
			if (call != null) {
				// The timer counts from call.timestamp, so the shown time carries on across
				// re-entries instead of restarting at zero.
				callTimer.setBase(call.timestamp);
				callTimer.start();
			}
			startOrientationSensor();
			
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The wake lock is released in onDestroy only if it is still held.
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE, "VideoCall");
			mWakeLock.acquire();
			
			// All control panels start hidden; a tap on the video view shows the controls.
			controlsLayout.setVisibility(View.GONE);
			controlsOverlay.setVisibility(View.GONE);
			videoOptionsLayout.setVisibility(View.GONE);
			dialpadLayout.setVisibility(View.GONE);
			
			// These flags let the call screen show over the keyguard, turn the screen on and keep
			// it on.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			
			if (!CallManager.hasIncomingFlag) {
			// The thread holds streamLock through runLoop and clear, so stopVideoStream's block on
			// the same lock waits until clear has returned.
			streamThread = new Thread() {
				public void run() {
			        synchronized (streamLock) {
			        	log("onCreate","Starting mediastream !" + nativeHandle);
			    		runLoop(nativeHandle);
			    		log("onCreate","Mediastreamer ended");

			    		clear(nativeHandle);
			    		log("onCreate","Mediastreamer cleared");
					}	
				}
			};
			streamThread.start();
			}
			videoWindow = new AndroidVideoWindowImpl(video, previewSurface);
			videoWindow.setListener(new VideoWindowListener() {
				
				@Override
				public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView vv) {
					// The render surface is kept for resizePreview, given to the native stream,
					// and sent the current display rotation.
					if (call != null) {
						mVideoViewReady = vv;
						if (nativeHandle != 0) {
							setVideoWindowId(vw, nativeHandle);
						}
						setDeviceRotation(rotationToDegrees(getWindowManager().getDefaultDisplay().getRotation()), nativeHandle);

					}
				}
				
				@Override
				public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
				}
				
				@Override
				public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView vv) {
					// Once the preview surface is ready it is attached and the camera that matches
					// currentCamId is reopened; with currentCamId at -1 neither branch runs.
					if (call != null) {
						log("onVideoPreviewSurfaceReady","nativeObj: "+nativeHandle);
						if (nativeHandle != 0) {
							setVideoPreviewWindowId(previewSurface, nativeHandle);
							if (frontCamId >= 0 && currentCamId == frontCamId) {
								openFrontCam();
							} else if (backCamId >= 0 && currentCamId == backCamId) {
								openBackCam();
							}
						}
						// Set even when the handle is 0; resizePreview acts only once both this
						// and mVideoViewReady are set.
						mVideoCaptureViewReady = vv;
					}
				}
				@Override
				public void onVideoPreviewSurfaceDestroyed(
						AndroidVideoWindowImpl vw) {
				}
			});

			
			videoWindow.init();
			
			if (!CallManager.hasIncomingFlag) {
				// The no-camera image is written from a resource only when the file is missing and
				// the directory exists or can be made; an IOException is printed and the path is
				// still passed to the native side.
				NO_CAM_FILE_DIR = AppConfig.appName + '/' + "Images";
				NO_CAM_FILE_PATH = 
					Environment.getExternalStorageDirectory().toString()
					+ "/" + NO_CAM_FILE_DIR+"/"+NO_CAM_FILE_FULL_NAME;
				if (!FileUtils.fileExists(NO_CAM_FILE_PATH) && FileUtils.ensureDirectory(NO_CAM_FILE_DIR)) {
				    try {
	                    FileUtils.writeResourceTo(NO_CAM_FILE_NAME, NO_CAM_FILE_PATH);
                    } catch (IOException e) {
	                    e.printStackTrace();
                    }
				}
				msStaticImageSetDefaultImage(NO_CAM_FILE_PATH);
				currentCamId = -2;
				// The stream starts on the static image, and a camera is opened only afterwards,
				// if at all.
				disableCam();
				// With video pending, the front camera opens only when the call screen asked for it
				if (CallManager.getSingleCall().isVideoPending()) {
					CallManager.getSingleCall().setVideoPending(false);
					// The request is reset to -1 after use, so it opens the front camera only
					// once.
					if(InCallScreen.pendingCameraRequest == 1){
						openFrontCam();
						InCallScreen.pendingCameraRequest = -1;
					}
				} else {
					openFrontCam();
				}
			} else {
				// Re-entry reopens the saved camera, or falls back to the static image when
				// neither id matches.
				if (frontCamId >= 0 && currentCamId == frontCamId) {
					openFrontCam();
				} else if (backCamId >= 0 && currentCamId == backCamId) {
					openBackCam();
				} else {
					disableCam();
				}
			}
			// After this, recreations of the screen take the re-entry path until stopVideoStream
			// clears the flag.
			if (!CallManager.hasIncomingFlag) {
				CallManager.hasIncomingFlag = true;
			}
			
			previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * Called from onResume; the receivers are removed in onPause and the proximity listener in
	 * onStop.
	 */
	private void initReceiver() {
		registerReceiver(mReceiver, new IntentFilter(CallManager.phoneOffhookAction));
		registerReceiver(mReceiver, new IntentFilter(BuddyManager.BUDDY_PROFILE_UPDATED_ACTION));
		registerReceiver(mReceiver, new IntentFilter(BuddyManager.BUDDY_STATUS_CHANGED_ACTION));
		registerReceiver(mReceiver, new IntentFilter(CallManager.inCallScreenUpdateAction));
		mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * Reads the route instead of toggling it, so only the button changes.
	 */
	final void updateSpeaker() {
		speakerOn = CallAudioManager.isSpeakerOn();
		if (speakerOn) {
			speakerButton.setChecked(true);
		} else  {
			speakerButton.setChecked(false);
		}
	}
	
	/**
	 * Shows the resolved name of the incoming number for incoming calls and of the dialed number
	 * otherwise; with no call the text is left unchanged.
	 */
	final void setInfoText () {
		if (CallManager.getSingleCall() != null) {
			if (CallManager.getSingleCall().getDirection() == CallDirection.INCOMING) {
				infoText.setText(CallManager.resolveDisplayName(CallManager.getSingleCall().getIncomingNumber()));
			} else {
				infoText.setText(CallManager.resolveDisplayName(CallManager.getSingleCall().getDialedNumber()));
			}
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveParams(outState);
	}
	 
	/**
	 * Microphone and speaker are saved from CallAudioManager rather than from the fields, so the
	 * bundle holds the actual audio state.
	 */
	void saveParams(Bundle outState) {
		outState.putInt(cameraIdKey, currentCamId);
		outState.putString(remoteIpKey, remoteIp);
		outState.putShort(remotePortKey, remotePort);
		outState.putShort(localPortKey, localPort);
		outState.putInt(bitrateKey, bitrate);
		outState.putBoolean(microphoneKey, !CallAudioManager.isMuted());
		outState.putBoolean(speakerKey,	 CallAudioManager.isSpeakerOn());
	}
	
	/**
	 * The native stream is not stopped here; only hangupCall does that, so a recreated screen can
	 * reuse the saved handle.
	 */
	@Override
	protected void onDestroy() {
		log("onDestroy", "entered");
		stopDialerSession();
		stopOrientationSensor();
		
		// release the wake lock
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		
		if (!currentLang.isEmpty())
			Utils.applyLocale(currentLang);
		
		super.onDestroy();
	}
	
	/**
	 * Statistics are read through the handle first. Because streamLock is static, the wait below
	 * covers a stream thread started by any earlier instance of this screen.
	 */
	public void stopVideoStream() {
		CallStatistics.addVideoBytesSent(getSentVideoDataBytes(nativeHandle));
		CallStatistics.addVideoBytesReceived(getReceivedVideoDataBytes(nativeHandle));
		stopped = true;
		if (videoWindow!=null ) {
			videoWindow.release();
		}
		stopMediaStream();
		log("stopVideoStream","Waiting for complete destruction");
		
		// Waits until the stream thread has left the native loop
		synchronized (streamLock) {
			log("stopVideoStream","MediastreamerActivity destroyed");
			// The flag is cleared only after the lock is acquired, so the next call screen takes
			// the first-setup path only once the old loop has ended.
			CallManager.hasIncomingFlag = false;
		}
	}

	/**
	 * Does nothing until both surfaces are ready. The preview is pinned to the bottom left at
	 * 66x80 dp, or 176x148 dp on extra-large screens, with width and height swapped when the
	 * display is rotated 90 or 270 degrees.
	 */
	private void resizePreview() {
        log("resizePreview","entered");
		final int rotation = Compatibility.getRotation(((WindowManager)getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay());
		if(mVideoViewReady!=null && mVideoCaptureViewReady!=null) {
	        runOnUiThread(new Runnable() {
	        	public void run() {
	        		RelativeLayout.LayoutParams lparams = null;
	        		int previewWidth = 66;
	        		int previewHeight = 80;
	            
	        		if (Version.isXLargeScreen(getApplicationContext())) {
	        			previewWidth = 176; 
	        			previewHeight = 148;
	        		}
	        		
	                if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
	                	lparams = new RelativeLayout.LayoutParams(0, 0);
	                	lparams.height = dpToPixels(previewWidth);
	                	lparams.width = dpToPixels(previewHeight);
	                } else {
	                	lparams = new RelativeLayout.LayoutParams(0, 0);
	                	lparams.height = dpToPixels(previewHeight);
	                	lparams.width = dpToPixels(previewWidth);
	                }
	                lparams.setMargins(0, 0, 0, 0);
	                lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	                lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	                
	                mVideoCaptureViewReady.setLayoutParams(lparams);
	        	}
	        });
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		log("onConfigurationChanged", "entered");
		resizePreview();
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Scales by xdpi / 160 rather than by the reported density. Example: an xdpi of 320 gives 2.0,
	 * so 80 dp becomes 160 px after rounding.
	 */
	final int dpToPixels(int i) { 
		Resources r = getResources();
		float dpi = r.getDisplayMetrics().xdpi; 
		float density = dpi/160f; 
		return Math.round(density * (float) i); 
	} 
	
	/**
	 * Hides the controls and sets mLocked so that taps on the video view are ignored under the
	 * overlay.
	 */
	private void showLockOverlay() {
		if (mLockOverlay != null) {
			mLocked = true;
			controlsLayout.setVisibility(View.GONE);
			mLockOverlay.setVisibility(View.VISIBLE);
			mLockOverlay.bringToFront();
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	/**
	 * Brings the dialpad view back to the front when the overlay hides.
	 */
	private void hideLockOverlay() {
		if (mLockOverlay != null) {
			mLocked = false;
			mLockOverlay.setVisibility(View.GONE);
			dialpadView.bringToFront();
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
    /**
     * Receivers are registered before the call check; isCallPresent hangs up and finishes when no
     * live call remains.
     */
    @Override
    protected void onResume() {
        super.onResume();
        log("onResume", "entered");
        initReceiver();
		// The speaker and mic buttons are resynced with CallAudioManager each time the screen
		// resumes.
		if (isCallPresent()) {

			speakerOn = CallAudioManager.isSpeakerOn();
			if (speakerOn) {
				if (! CallAudioManager.isSpeakerOn()) {
					CallAudioManager.toggleSpeaker();
				}
				speakerButton.setChecked(true);
			} else  {
				if (CallAudioManager.isSpeakerOn()) {
					CallAudioManager.toggleSpeaker();
				}
				speakerButton.setChecked(false);
			}
			
			microphoneOn = !CallAudioManager.isMuted();
			if (microphoneOn) {
				CallAudioManager.unmute();
				micButton.setChecked(false);
			} else  {
				CallAudioManager.mute();
				micButton.setChecked(true);
			}		
		}
    }

	
    /**
     * The proximity listener is removed here and registered again by initReceiver in onResume.
     */
    @Override
    protected void onStop() {
		super.onStop();
		if (mSensorManager!=null){
			mSensorManager.unregisterListener(this);
		}
    }	
    
    /**
     * The handle and camera ids are stored in CallManager for the re-entry path of the next
     * onCreate.
     */
    @Override
    protected void onPause() {
        super.onPause();
        log("onPause", "entered");
        CallManager.savedNativeHandle = nativeHandle;
        CallManager.savedCurrentCamId = currentCamId;
        CallManager.savedFrontCamId = frontCamId;
        CallManager.savedBackCamId = backCamId;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the failure is only printed.
		try {
	        unregisterReceiver(mReceiver);
        } catch (Exception e) {
        	e.printStackTrace();
        }

    }

	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item counts as handled.
        return true;
    }

    /**
     * Defaults that stay in force unless a bundle supplies values; saveParams writes them back.
     */
    String remoteIp = "127.0.0.1";
    short remotePort = 0;
    short localPort = 0;
    int bitrate = 256;

	private void updateVideoCodec(String codec) {}
    
    /**
     * Any Throwable from loading is swallowed, so a missing library leaves no trace.
     */
    private static void loadOptionalLibrary(String s) {
		try {
			System.loadLibrary(s);
		} catch(Throwable e) {}
	}

    /**
     * -1 means no camera of that facing was found; for currentCamId, -1 means the camera is off.
     */
    int frontCamId = -1;
    int backCamId = -1;
    int currentCamId = 0;

	/**
	 * Unknown values fall through to 0, because the default label sits with ROTATION_0.
	 */
	static int rotationToDegrees(int rotation) {
		switch (rotation) {
		default:
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
	}
	/**
	 * Dispatches by view id; at most one branch runs for each click.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.VIDEO_VIEW) {
			// Tapping the video shows or hides the controls unless the screen is locked
			if (!mLocked) {
				if(controlsLayout.getVisibility() != View.GONE) {
					controlsLayout.setVisibility(View.GONE);
					controlsOverlay.setVisibility(View.GONE);
					videoOptionsLayout.setVisibility(View.GONE);
					dialpadLayout.setVisibility(View.GONE);
				} else {
					controlsLayout.setVisibility(View.VISIBLE);
					controlsOverlay.setVisibility(View.VISIBLE);
					dialpadButton.setChecked(false);
					videoMenuButton.setChecked(false);
				}
			}


		} else if (v.getId() == ViewIds.MIC_BUTTON) {
			
			// Muting goes through CallAudioManager; the toggle button flips its own checked state
			// on click.
			if (CallAudioManager.isMuted()) {
				CallAudioManager.unmute();
			} else  {
				CallAudioManager.mute();
			}
		} else if (v.getId() == ViewIds.SPEAKER_BUTTON) {
			
			CallAudioManager.toggleSpeaker();

		} else if (v.getId() == ViewIds.FRONT_CAM_BUTTON) {
			frontCamButton.setChecked(true);
			// The button is forced checked so that a repeated tap does not uncheck it, and the
			// camera is switched only when it differs.
			if(currentCamId != frontCamId) {
				openFrontCam();
			}
		} else if (v.getId() == ViewIds.BACK_CAM_BUTTON) {
			backCamButton.setChecked(true);
			if (currentCamId != backCamId) {
				openBackCam();
			}
		} else if (v.getId() == ViewIds.NO_CAM_BUTTON) {
			noCamButton.setChecked(true);
			if (currentCamId != -1) {
				disableCam();
			}
		} else if (v.getId() == ViewIds.DIALPAD_BUTTON) {
			toggleDialpad();
		} else if (v.getId() == ViewIds.HANGUP_BUTTON) {
				hangupCall();
		} else if (v.getId() == ViewIds.VIDEO_MENU_BUTTON) { // Video menu
			// The video options open only for an existing call that is not on hold.
			if (CallManager.getSingleCall() != null && !CallManager.getSingleCall().isOnHold()) {
				toggleVideoOptions();
			}
		}
	}
	
	/**
	 * The preview window is detached before changeCamera and attached again after it; openBackCam
	 * and disableCam follow the same order.
	 */
	final void openFrontCam() {
		noCamAvatar.setVisibility(View.GONE);
		previewSurface.setVisibility(View.VISIBLE);
		backCamButton.setChecked(false);
		noCamButton.setChecked(false);
		setVideoPreviewWindowId(null, nativeHandle);
		changeCamera(frontCamId, nativeHandle);
		setVideoPreviewWindowId(findViewById (ViewIds.PREVIEW_SURFACE), nativeHandle);
		currentCamId = frontCamId;
		if (CallManager.getSingleCall() != null) {
			CallManager.getSingleCall().setVideoActive(true);
		}
	}

	final void openBackCam() {
		
		noCamAvatar.setVisibility(View.GONE);
		previewSurface.setVisibility(View.VISIBLE);
		frontCamButton.setChecked(false);
		noCamButton.setChecked(false);
		setVideoPreviewWindowId(null, nativeHandle);
		changeCamera(backCamId, nativeHandle);
		setVideoPreviewWindowId(findViewById (ViewIds.PREVIEW_SURFACE), nativeHandle);
		currentCamId = backCamId;
		if (CallManager.getSingleCall() != null) {
			CallManager.getSingleCall().setVideoActive(true);
		}
	}

	/**
	 * Sets currentCamId to -1 before changeCamera so the native side gets -1 for the camera, then
	 * switches to the static image and marks the call's video inactive.
	 */
	private void disableCam() {
		backCamButton.setChecked(false);
		frontCamButton.setChecked(false);
		currentCamId = -1;
		
		setVideoPreviewWindowId(null, nativeHandle);
		changeCamera(currentCamId, nativeHandle);
		setVideoPreviewWindowId(findViewById (ViewIds.PREVIEW_SURFACE), nativeHandle);
		if (CallManager.getSingleCall() != null) {
			CallManager.getSingleCall().setVideoActive(false);
		}

		msStaticImageSetDefaultImage(NO_CAM_FILE_PATH);
		
		noCamAvatar.setVisibility(View.VISIBLE);
		previewSurface.setVisibility(View.GONE);
	}

	/**
	 * Showing the dialpad hides the video options, so at most one of the two panels is visible at
	 * a time.
	 */
	private void toggleDialpad() {
		if (dialpadLayout.getVisibility() == View.GONE) {
			dialpadLayout.setVisibility(View.VISIBLE);
			videoOptionsLayout.setVisibility(View.GONE);
		} else {
			dialpadLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * stopVideoStream blocks until the native loop has ended, so the SIP hangup and finish happen
	 * only after the stream is down.
	 */
	final void hangupCall() {
		
		if (infoText != null) {
			infoText.setText(getString(StringIds.CALL_ENDED));
		}
		if (callTimer != null) {
			callTimer.stop();
		}
		stopVideoStream();
		if (CallManager.getSingleCall() != null) {
			CallManager.hangupCall(CallManager.getSingleCall().getCallIndex(), null);
		}
		finish();
	}

	/**
	 * Opening the options hides the dialpad and checks the button for the current camera; any id
	 * other than -1 or frontCamId checks the back camera button.
	 */
	private void toggleVideoOptions() {
		if (videoOptionsLayout.getVisibility() == View.VISIBLE) {		
			videoOptionsLayout.setVisibility(View.GONE);
			noCamButton.setChecked(false);
			frontCamButton.setChecked(false);
			backCamButton.setChecked(false);
		} else {
			dialpadLayout.setVisibility(View.GONE);
			dialpadButton.setChecked(false);
			videoOptionsLayout.setVisibility(View.VISIBLE);
			videoOptionsLayout.bringToFront();
			if (currentCamId == -1) {
				noCamButton.setChecked(true);
			} else if(currentCamId == frontCamId) {
				frontCamButton.setChecked(true);
			} else {
				backCamButton.setChecked(true);
			}
			log("onClick","menu invisible");
		}
	}
	
	  /**
	   * DBG is false, so nothing is logged, but callers still build the message strings.
	   */
	  static void log(String method, String message) {
	        if (DBG) Log.d(LOG_TAG, CLASS_TAG + ' '  + method  + "(): " +message);
	  }
	
	  /**
	   * Touch listeners go on every key in mDisplayMap. If the ToneGenerator constructor throws,
	   * the generator stays null, local tones are skipped and DTMF is still sent to the call.
	   */
	  private void setupKeypad() {
		  
	    	View button;
	    	for (Integer keyId : (Set<Integer>) mDisplayMap.keySet() ) {
	    		button = dialpadView.findViewById(keyId);
	    		button.setOnTouchListener(this);
	    		button.setClickable(true);
	    	}
	    	
			synchronized (mToneGeneratorLock) {
				if (mToneGenerator == null) {
					try {
						mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC,
		                80);
					} catch(RuntimeException e) {
						mToneGenerator = null;
					}
				}
	        }

	}
	  
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// the call key is consumed, other keys are processed normally
        if (keyCode == KeyEvent.KEYCODE_CALL) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Volume keys adjust the ring stream for an incoming call and the call's stream for an active
	 * one, and are consumed in every state; BACK and MENU are also consumed, so this screen cannot
	 * be left with the back key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            log("onKeyDown", "Volume button pressed");
            int direction = ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                             ? AudioManager.ADJUST_LOWER
                             : AudioManager.ADJUST_RAISE);
            SipCall call = CallManager.getSingleCall();
            if (call != null) {
                if (call.getState() == CallState.INCOMING) {
                    CallAudioManager.adjustVolume(AudioManager.STREAM_RING, direction, AudioManager.FLAG_SHOW_UI);
                } else if (call.getState() == CallState.ACTIVE) {
                			
                	CallAudioManager.adjustVolume(CallAudioManager.getVolumeStream(), direction, AudioManager.FLAG_SHOW_UI);
                }
            }
            return true;
        case KeyEvent.KEYCODE_BACK:
           // Consume BACK key events
           return true;
        case KeyEvent.KEYCODE_MENU:
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Down sends the digit, while up and cancel stop the local tone.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        int viewId = v.getId();
        
        if (mDisplayMap.containsKey(viewId)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    processDtmf(((Character) mDisplayMap.get(viewId)).charValue());
                    break;
                case MotionEvent.ACTION_UP:
                	stopDtmfTone();
                    break;
                case MotionEvent.ACTION_CANCEL:
                	stopDtmfTone();
                    break;
            }
        }
		// Returns false so the touch still reaches the view's normal handling.
		return false;
	}
	
	  /**
     * Stop the tone if it is played.
     */
    void stopDtmfTone() {
        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                mToneGenerator.stopTone();
            }
        }
    }
    
	/**
	 * The generator is released and cleared, so later tone calls find it null and do nothing.
	 */
	public void stopDialerSession() {
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator!= null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
	}
	
	/**
	 * is12Key accepts 0 to 9, * and #, and every one of these is in mToneMap, so each accepted key
	 * is appended and sent.
	 */
	private final void processDtmf(char c) {
        if (PhoneNumberUtils.is12Key(c)) {
	            // Append the character to the dialed digits
	            if (mDialpadDigits!=null) {
	        		Editable digits = mDialpadDigits.getText();
	        			digits.append(c);
	            }
	
	            // Play the tone if it exists.
	            if (mToneMap.containsKey(c)) {
	                sendDtmf(c);
	            }
        }
    }
	  
	/**
     * Send the tone to the call and play it locally
     */
	void sendDtmf (char c) {
		// The call gets the digit even when no local generator exists; only the local tone needs
		// one.
		if (CallManager.getSingleCall() != null) {
			SipCall.playDtmf(c, CallManager.getSingleCall().getCallIndex());
		}
	    synchronized (mToneGeneratorLock) {
	    	if (mToneGenerator != null) {
	    		playTone((Integer)mToneMap.get(c));
	    	}
	    }
	}
	
	/**
	 * Silent and vibrate modes skip only the local tone, while the digit has already been sent to
	 * the call.
	 */
	void playTone(int tone) {
        AudioManager m_Audio_Manager = (AudioManager)AppConfig.context.getSystemService(Context.AUDIO_SERVICE);
        int m = m_Audio_Manager.getRingerMode();
        // no tone in silent or vibrate mode
        if ((m == AudioManager.RINGER_MODE_SILENT) || (m == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }

        synchronized (mToneGeneratorLock) {
            if (mToneGenerator != null) {
                // A pending stop is removed before the new tone starts, so a stop scheduled for an
                // earlier key cannot cut a fast second press short.
                toneHandler.removeMessages(STOP_TONE);
                mToneGenerator.startTone(tone);
                toneHandler.sendEmptyMessageDelayed(STOP_TONE, TONE_LENGTH_MS);
            }
        }
	}
    
	/**
     * Stops the local DTMF tone once its play time is over.
     */
  	Handler toneHandler = new Handler()
	{
		@Override
		public void handleMessage (Message msg)
		{
			// The handler is created with the activity on its thread, so the stop runs there,
			// under the same lock as every other generator access.
			switch (msg.what) {
				case STOP_TONE:
				   synchronized (mToneGeneratorLock) {
				        if (mToneGenerator != null) {
				            mToneGenerator.stopTone();
				        }
				    }
	                break;
				default: 
					break;
			}
		}
	};

	/**
	 * Returns true only for a call that is neither ended nor idle; otherwise it hangs up, finishes
	 * the screen and returns false.
	 */
	private boolean isCallPresent() {
		if (CallManager.getSingleCall() == null) {
			hangupCall();
			finish();
			return false;
		} else {
			if (CallManager.getSingleCall().getState() != CallState.CALL_ENDED && CallManager.getSingleCall().getState() != CallState.IDLE) {
				return true;
			} else {
				hangupCall();
				finish();
				return false;
			}
		}
	}

	//Proximity sensor code
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading of exactly 0 counts as near and shows the overlay only for an active call; any
        // other reading hides it.
        if (event.values[0] == 0f) {
			SipCall call = CallManager.getActiveCall();
        	if (call != null ) {
                if (call.getState() == CallState.ACTIVE) {
                	if (mLockOverlay!= null && !mLockOverlay.isShown()) 
                		showLockOverlay();
                }
        	}
        } else {
        	if (mLockOverlay!= null && mLockOverlay.isShown()) {
        		hideLockOverlay();
        	}
        }
    }

}
