package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.PjCamera;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import operator.Subscribers;
import tj.tcell.client.android.phone.common.ui.call.InCallScreen;
import tj.tcell.client.android.phone.common.ui.call.video.VideoCallActivityNew;
import tj.tcell.client.android.phone.common.ui.mediastream.MediastreamerActivity;

/**
 * Video calls with a registered account, the SIP stand-in playing the server and the far end, on
 * a device with a back camera (id 0) and a front camera (id 1): a call to a number is turned into
 * a video call with the in-call screen's video button, which brings up the video call screen
 * (the far end's video and the own preview); its menu switches the camera and turns video off
 * and on; its end button ends the call. An incoming video call is answered and brought to the
 * video call screen by the video button. The media stream screen, opened as the host opens it,
 * runs its stream, shows its controls, counts the video it sent and follows the phone's rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

	private static final String ME = "992901110011";
	private static final String PEER = "992901110012";

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void registered() throws Exception {
		TestPhone.ringTones();
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		if (RegistrationManager.registrationState != RegistrationState.REGISTERED) {
			Robolectric.buildContentProvider(TestPhone.NoContacts.class).create(ContactsContract.AUTHORITY);
			Subscribers.setPassword(ME, "secret1");
			Subscribers.setPassword(PEER, "secret2");
			TestPhone.signIn(ME, "secret1");
		}
		CallManager.reset();
	}

	@After
	public void noCallLeft() throws Exception {
		for (Object call : CallManager.callIdCallTable.values()) {
			CallManager.hangupCall(((SipCall) call).getCallIndex(), null);
		}
		waitFor(() -> pjsua.call_get_count() == 0);
		// a video screen that ended a call lets the next call's video screen open after 2 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity started for the class, taken from the activities that the app started. */
	private static Intent started(Class<?> activity) throws Exception {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getClassName().equals(activity.getName())) {
				found[0] = next;
			}
			if (next != null && next.getAction() != null && next.getAction().endsWith(".action.INCALL")
					&& activity == InCallScreen.class) {
				found[0] = next;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * The window system makes the view's surface and tells the view's listeners (a GL view's own
	 * render thread is left out: nothing draws here).
	 */
	private static void surfaceCreated(SurfaceView view) {
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(
				shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
			if (callback != view) {
				callback.surfaceCreated(view.getHolder());
			}
		}
	}

	/** The camera that the stack's capturer of capture device dev drives. */
	private static Camera cameraOf(int dev) {
		PjCamera capturer = (PjCamera) pjsua.h(dev);
		return capturer == null ? null : capturer.getCamera();
	}

	private static void click(VideoCallActivityNew screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A call to PEER from the contact's video call action, turned into video by the in-call
	 * screen's video button: the video call screen that this brings up, with its far-end surface
	 * made.
	 */
	private VideoCallActivityNew videoCall() throws Exception {
		return videoCallController().get();
	}

	/** The video call screen of videoCall(), with its controller. */
	private ActivityController<VideoCallActivityNew> videoCallController() throws Exception {
		waitFor(() -> CallManager.callStartTimer == null);
		assertTrue(CallManager.makeCall(PEER, context, true));
		InCallScreen inCall = Robolectric.buildActivity(InCallScreen.class, started(InCallScreen.class)).setup().get();
		waitFor(() -> CallManager.getActiveCall() != null && inCall.findViewById(ViewIds.swapButton).isEnabled());
		inCall.findViewById(ViewIds.swapButton).performClick();
		ActivityController<VideoCallActivityNew> controller = Robolectric
				.buildActivity(VideoCallActivityNew.class, started(VideoCallActivityNew.class)).setup();
		surfaceCreated(controller.get().findViewById(ViewIds.remoteVideoView));
		return controller;
	}

	@Test
	public void videoCallShowsBothWindowsAndEndsOnScreen() throws Exception {
		VideoCallActivityNew screen = videoCall();
		SipCall call = CallManager.getSingleCall();
		assertTrue(call.isVideoCall());
		assertEquals(PEER, ((TextView) screen.findViewById(ViewIds.statusText)).getText().toString());
		// the far end's video is shown; the call starts with the static image, without a preview
		assertTrue(pjsua.vid_win_shown(0));
		assertEquals("Static image generator", pjsua.farEndVideoSource(call.getCallIndex()));
		assertNotEquals(View.VISIBLE, screen.findViewById(ViewIds.localVideoView).getVisibility());

		click(screen, ViewIds.frontCameraToggle);
		SurfaceView local = screen.findViewById(ViewIds.localVideoView);
		assertEquals(View.VISIBLE, local.getVisibility());
		assertEquals("Front camera", pjsua.farEndVideoSource(call.getCallIndex()));
		Camera camera = cameraOf(0);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertSame(local.getHolder(), shadowOf(camera).getPreviewDisplay());
		assertTrue(shadowOf(camera).isPreviewing());

		// the controls come up with a tap on the far end's video; the end button ends the call
		click(screen, ViewIds.remoteVideoView);
		assertEquals(View.VISIBLE, screen.findViewById(ViewIds.controlsLayout).getVisibility());
		TestPhone.assertShown(screen.findViewById(ViewIds.portraitControls), ViewIds.endCallButton);
		screen.findViewById(ViewIds.portraitControls).findViewById(ViewIds.endCallButton).performClick();
		assertEquals(context.getString(StringIds.callEnded),
				((TextView) screen.findViewById(ViewIds.statusText)).getText().toString());
		assertTrue(screen.isFinishing());
		waitFor(() -> call.getState() == CallState.CALL_ENDED || call.getState() == CallState.IDLE);
		waitFor(() -> pjsua.call_get_count() == 0);
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void menuSwitchesFromFrontToBackCamera() throws Exception {
		VideoCallActivityNew screen = videoCall();
		SipCall call = CallManager.getSingleCall();
		click(screen, ViewIds.frontCameraToggle);
		Camera front = cameraOf(0);

		click(screen, ViewIds.menuButton);
		click(screen, ViewIds.backCameraToggle);
		assertEquals("Back camera", pjsua.farEndVideoSource(call.getCallIndex()));
		assertTrue(shadowOf(front).isReleased());
		Camera back = cameraOf(1);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// the back camera shows on the same preview
		assertSame(((SurfaceView) screen.findViewById(ViewIds.localVideoView)).getHolder(),
				shadowOf(back).getPreviewDisplay());
		assertTrue(shadowOf(back).isPreviewing());
		CallManager.hangupCall(call.getCallIndex(), null);
		waitFor(() -> pjsua.call_get_count() == 0);
	}

	@Test
	public void videoTurnsOffAndOnAgain() throws Exception {
		VideoCallActivityNew screen = videoCall();
		SipCall call = CallManager.getSingleCall();
		click(screen, ViewIds.frontCameraToggle);
		Camera front = cameraOf(0);

		click(screen, ViewIds.cameraOffToggle);
		assertEquals("Static image generator", pjsua.farEndVideoSource(call.getCallIndex()));
		assertTrue(shadowOf(front).isReleased());
		assertEquals(View.GONE, screen.findViewById(ViewIds.localVideoView).getVisibility());

		click(screen, ViewIds.frontCameraToggle);
		assertEquals("Front camera", pjsua.farEndVideoSource(call.getCallIndex()));
		assertEquals(View.VISIBLE, screen.findViewById(ViewIds.localVideoView).getVisibility());
		assertTrue(shadowOf(cameraOf(0)).isPreviewing());
		CallManager.hangupCall(call.getCallIndex(), null);
		waitFor(() -> pjsua.call_get_count() == 0);
	}

	@Test
	public void muteStaysOnWhenVideoScreenIsRecreated() throws Exception {
		ActivityController<VideoCallActivityNew> controller = videoCallController();
		SipCall call = CallManager.getSingleCall();
		click(controller.get(), ViewIds.remoteVideoView);
		controller.get().findViewById(ViewIds.portraitControls).findViewById(ViewIds.muteButton).performClick();
		assertTrue(CallAudioManager.isMuted());

		// the phone turns: the screen is made anew from its saved state
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ToggleButton mute = controller.get().findViewById(ViewIds.portraitControls).findViewById(ViewIds.muteButton);
		assertTrue(CallAudioManager.isMuted());
		assertTrue(mute.isChecked());
		CallManager.hangupCall(call.getCallIndex(), null);
		waitFor(() -> pjsua.call_get_count() == 0);
	}

	@Test
	public void videoScreenKeypadSendsDtmf() throws Exception {
		VideoCallActivityNew screen = videoCall();
		SipCall call = CallManager.getSingleCall();
		for (int key : new int[] { ViewIds.dialKeyFive, ViewIds.dialKeyStar }) {
			View button = screen.findViewById(key);
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		assertEquals("5*", ((TextView) screen.findViewById(ViewIds.dialInput)).getText().toString());
		assertEquals("5*", pjsua.farEndDtmf(call.getCallIndex()));
	}

	@Test
	public void screensWithoutCallCloseAtOnce() throws Exception {
		assertNull(CallManager.getSingleCall());
		assertTrue(Robolectric.buildActivity(VideoCallActivityNew.class).setup().get().isFinishing());
		MediastreamerActivity stream = Robolectric.buildActivity(MediastreamerActivity.class).setup().get();
		assertTrue(stream.isFinishing());
		assertFalse(CallManager.hasIncomingFlag);
	}

	@Test
	public void incomingVideoCallIsAnswered() throws Exception {
		int id = pjsua.farEndCall(PEER, true);
		InCallScreen screen = Robolectric.buildActivity(InCallScreen.class, started(InCallScreen.class)).setup().get();
		SipCall call = CallManager.getRingingIncomingCall();
		screen.findViewById(ViewIds.answerButton).performClick();
		waitFor(() -> call.getState() == CallState.ACTIVE && call.isVideoCall()
				&& screen.findViewById(ViewIds.swapButton).isEnabled());
		// the own camera goes to the far end
		assertEquals("Front camera", pjsua.farEndVideoSource(id));
		assertTrue(shadowOf(cameraOf(0)).isPreviewing());

		// the video button brings up the video call screen, as for a call made
		screen.findViewById(ViewIds.swapButton).performClick();
		VideoCallActivityNew video = Robolectric
				.buildActivity(VideoCallActivityNew.class, started(VideoCallActivityNew.class)).setup().get();
		assertEquals(PEER, ((TextView) video.findViewById(ViewIds.statusText)).getText().toString());

		pjsua.farEndHangup(id);
		waitFor(() -> call.getState() == CallState.IDLE);
		assertNull(cameraOf(0));
		CallHistoryManager.reloadCallHistory(new boolean[] { true });
		assertEquals(1, CallHistoryManager.getRecords(PEER).get(0).getCallType());
	}

	/** A running voice call to PEER. */
	private SipCall activeCall() throws Exception {
		waitFor(() -> CallManager.callStartTimer == null);
		assertTrue(CallManager.makeCall(PEER, context, false));
		waitFor(() -> CallManager.getActiveCall() != null);
		CallManager.hasIncomingFlag = false;
		return CallManager.getActiveCall();
	}

	@Test
	public void mediaStreamScreenShowsControlsAndCountsItsVideo() throws Exception {
		SipCall call = activeCall();
		CallManager.addVideoStream(call);
		waitFor(() -> pjsua.farEndVideoSource(call.getCallIndex()) != null);
		long sentBefore = CallStatistics.videoBytesSent;
		MediastreamerActivity screen = Robolectric.buildActivity(MediastreamerActivity.class).setup().get();
		// the stream captures from the front camera
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(PEER, ((TextView) screen.findViewById(ViewIds.INFO_TEXT)).getText().toString());

		View controls = screen.findViewById(ViewIds.CONTROLS_LAYOUT);
		assertEquals(View.GONE, controls.getVisibility());
		screen.findViewById(ViewIds.VIDEO_VIEW).performClick();
		assertEquals(View.VISIBLE, controls.getVisibility());
		screen.findViewById(ViewIds.VIDEO_MENU_BUTTON).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(ViewIds.VIDEO_OPTIONS_LAYOUT).getVisibility());
		screen.findViewById(ViewIds.BACK_CAM_BUTTON).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		screen.findViewById(ViewIds.NO_CAM_BUTTON).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(ViewIds.NO_CAM_AVATAR).getVisibility());
		assertEquals(View.GONE, screen.findViewById(ViewIds.PREVIEW_SURFACE).getVisibility());
		screen.findViewById(ViewIds.FRONT_CAM_BUTTON).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());

		// the camera's video goes out for a while; the bytes count once the stream stops
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TestPhone.assertShown(controls, ViewIds.HANGUP_BUTTON);
		screen.findViewById(ViewIds.HANGUP_BUTTON).performClick();
		assertEquals(context.getString(StringIds.CALL_ENDED),
				((TextView) screen.findViewById(ViewIds.INFO_TEXT)).getText().toString());
		assertTrue(CallStatistics.videoBytesSent > sentBefore);
		assertTrue(screen.isFinishing());
		waitFor(() -> pjsua.call_get_count() == 0);
	}

	@Test
	public void mediaStreamFollowsRotation() throws Exception {
		SipCall call = activeCall();
		ActivityController<MediastreamerActivity> controller = Robolectric.buildActivity(MediastreamerActivity.class).setup();
		MediastreamerActivity screen = controller.get();
		SurfaceView preview = screen.findViewById(ViewIds.PREVIEW_SURFACE);
		surfaceCreated(preview);
		surfaceCreated(screen.findViewById(ViewIds.VIDEO_VIEW));
		assertTrue(preview.getLayoutParams().width <= preview.getLayoutParams().height);

		// the display turns to landscape: the preview takes the landscape size
		shadowOf(screen.getWindowManager().getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_90);
		controller.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(preview.getLayoutParams().width > preview.getLayoutParams().height);
		CallManager.hangupCall(call.getCallIndex(), null);
		waitFor(() -> pjsua.call_get_count() == 0);
	}
}
