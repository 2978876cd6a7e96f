package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_rx_data;
import org.pjsip.pjsua.pjsip_status_code;
import org.pjsip.pjsua.pjsip_tx_data;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import operator.OperatorServer;
import operator.Subscribers;
import tj.tcell.client.android.phone.chigap.R;
import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;
import tj.tcell.client.android.phone.common.ui.camera.VideoCaptureActivity;
import tj.tcell.client.android.phone.common.ui.init.SplashScreenActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;
import tj.tcell.client.android.phone.common.ui.messaging.im.SelectGeoloc;
import tj.tcell.client.android.phone.common.ui.messaging.im.SendAudioIntentService;
import tj.tcell.client.android.phone.common.ui.messaging.im.ShowMediaActivity;

/**
 * An image sent from a chat: uploaded to the file-transfer stand-in, its file-info carried to the
 * other subscriber in a message through the SIP stand-in, the message ending delivered to server.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMessageTest {

	/** Bodies of the messages that the SIP stand-in answered with 200. */
	private final List<String> sent = new CopyOnWriteArrayList<String>();

	private final ProxySelector network = ProxySelector.getDefault();

	@Before
	public void setUp() throws Exception {
		startServer();
		// the device's network: map pictures come from the stand-in, other requests go direct
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(OperatorServer.STATIC_MAP_PATH.equals(uri.getPath()) ? new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(OperatorServer.HOST, OperatorServer.PORT)) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		// the phone's contacts (none): the buddy list sync waits until they are loaded
		Robolectric.buildContentProvider(TestPhone.NoContacts.class).create(ContactsContract.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		TestPhone.ringTones();
	}

	/** The chat screens that a test opened: the user leaves them before signing out. */
	private static final List<ActivityController<IMActivity>> chats = new ArrayList<ActivityController<IMActivity>>();

	@After
	public void tearDown() {
		// with its list laid out, a chat screen left open would draw its rows after sign-out had dropped the sessions
		for (ActivityController<IMActivity> chat : chats) {
			if (!chat.get().isFinishing()) {
				chat.pause().stop().destroy();
			}
		}
		chats.clear();
		// the app keeps its account between the tests of this class: each test signs in anew
		if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
			RegistrationManager.signOut();
			shadowOf(Looper.getMainLooper()).idle();
		}
		OperatorServer.stop();
		ProxySelector.setDefault(network);
	}

	@Test
	public void imageIsUploadedAndSentWithItsFileInfo() throws Exception {
		Subscribers.setPassword("992900000301", "Secret301");
		Subscribers.setPassword("992900000302", "Secret302");
		LoginAccountActivity activity = login("992900000301", "Secret301");
		assertTrue("registered", await(() -> RegistrationManager.registrationState == RegistrationState.REGISTERED
				&& activity.isFinishing() && "992900000301".equals(AccountManager.registeredAccount)));
		// listens to the stack's pager answers, as the app's own callback does
		pjsua.setCallbackObject(new SipCallback() {
			@Override
			public void on_pager_status2(int callId, pj_str_t to, pj_str_t body, int userData, pjsip_status_code status,
					pj_str_t reason, pjsip_tx_data tdata, pjsip_rx_data rdata, int accId) {
				if (status.a() == 200) {
					sent.add(Utils.pjStrToString(body));
				}
				super.on_pager_status2(callId, to, body, userData, status, reason, tdata, rdata, accId);
			}
		});

		// what IMActivity.storeImageMessage does with the picked image and its thumbnail
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		Files.write(image.toPath(), data);
		byte[] thumbnail = {1, 2, 3, 4};
		String contact = "992900000302@" + AppConfig.defaultContactDomain;
		FileTransfer item = (FileTransfer) ImManager.sendImage(contact, image.getPath(), thumbnail, "image/jpeg",
				data.length, null);
		assertNotNull(item);
		ImManager.uploadImage(item, Files.readAllBytes(image.toPath()), false);

		// delivered to the server, and then perhaps already reported delivered and displayed by the far end
		assertTrue("sent", await(() -> accepted(item) && !sent.isEmpty()));
		assertEquals(1, ImManager.getSession(contact).getMessages().size());
		String body = sent.get(0);
		assertTrue(body, body.contains("Content-type: application/vnd.gsma.rcs-ft-http+xml"));
		HashMap<String, String> info = XmlMetadataParser.parseFileInfo(body.substring(body.indexOf("<?xml")));
		assertEquals("5000", info.get("imageFileSize"));
		assertEquals("4", info.get("thumbNailFileSize"));
		assertEquals("image/jpeg", info.get("thumbNailContentType"));
		// the link in the message downloads the uploaded file
		HttpResponse download = HttpHelper.downloadWithProgress(info.get("imageFileDataUrl"),
				RuntimeEnvironment.getApplication(), false, null, null);
		assertEquals(200, download.getStatusCode());
		assertArrayEquals(data, download.getBodyBytes());
	}

	@Test
	public void receivedImagesShowThumbnailsAndPageFullScreen() throws Exception {
		signIn("992900000311");
		Subscribers.setPassword("992900000312", "Secret312");
		String chat = "992900000312@" + AppConfig.defaultContactDomain;
		ChatMessage first = receive("992900000312", "992900000311", "6001", upload(jpeg(40, 30), jpeg(8, 6), "one.jpg"));
		ChatMessage second = receive("992900000312", "992900000311", "6002", upload(jpeg(30, 40), jpeg(6, 8), "two.jpg"));
		assertTrue("downloaded", await(() -> first.getStatus() == MessageStatus.COMPLETED
				&& second.getStatus() == MessageStatus.COMPLETED));

		IMActivity im = openChat(chat);
		ImageView thumbnail = (ImageView) row(im, first).findViewById(ViewIds.image);
		assertTrue("thumbnail shown", await(() -> thumbnail.getDrawable() != null));
		thumbnail.performClick();
		Intent viewer = shadowOf(im).getNextStartedActivity();
		assertEquals(ShowMediaActivity.class.getName(), viewer.getComponent().getClassName());
		ActivityController<ShowMediaActivity> viewed = Robolectric.buildActivity(ShowMediaActivity.class, viewer).setup();
		ShowMediaActivity media = viewed.get();
		assertEquals(2, media.pagerAdapter.getCount());
		assertEquals(0, media.viewPager.getCurrentItem());
		ImageView page = (ImageView) media.viewPager.findViewById(ViewIds.mediaImage);
		assertTrue("picture shown", await(() -> page.getDrawable() != null));
		media.viewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2 / 2", ((TextView) media.findViewById(ViewIds.header_text)).getText().toString());
		// turned sideways, the screen is built again with its pages
		viewed.recreate();
		ImageView again = (ImageView) viewed.get().viewPager.findViewById(ViewIds.mediaImage);
		assertTrue("picture shown again", await(() -> again.getDrawable() != null));

		// a long press selects the row; its selection area then shows and a tap on it unselects it
		ListView list = (ListView) im.findViewById(ViewIds.message_list);
		list.getOnItemLongClickListener().onItemLongClick(list, row(im, first),
				im.messageAdapter.indexOfMessage(first.getConversationId()), 0);
		shadowOf(Looper.getMainLooper()).idle();
		TestPhone.assertShown(row(im, first), ViewIds.selectionArea);
		row(im, first).findViewById(ViewIds.selectionArea).performClick();
		assertFalse(ImManager.getSession(im.contactId).getParticipants().contains(first.getConversationId()));
	}

	@Test
	public void receivedRowsShowNoDeliveryIconsNorRetry() throws Exception {
		signIn("992900000411");
		Subscribers.setPassword("992900000412", "Secret412");
		String chat = "992900000412@" + AppConfig.defaultContactDomain;
		ChatMessage picture = receive("992900000412", "992900000411", "6101", upload(jpeg(40, 30), jpeg(8, 6), "three.jpg"));
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rcsenvelope><rcspushlocation id=\"d4e5f\" label=\"here\">"
				+ "<gp:geopriv><gp:location-info><gs:Circle><gml:pos>38.58-68.79</gml:pos><gs:radius>20.0</gs:radius>"
				+ "</gs:Circle></gp:location-info></gp:geopriv></rcspushlocation></rcsenvelope>";
		LocationMessage location = (LocationMessage) receive("992900000412", "992900000411", "6102",
				"application/vnd.gsma.rcspushlocation+xml", xml);
		assertTrue("downloaded", await(() -> picture.getStatus() == MessageStatus.COMPLETED
				&& location.getData() != null && location.getData().length > 0));

		// each row shows its picture, and none of the icons of a message sent or of a failed download
		IMActivity im = openChat(chat);
		for (ChatMessage message : new ChatMessage[] {picture, location}) {
			View row = row(im, message);
			TestPhone.assertShown(row, ViewIds.image);
			for (int icon : new int[] {ViewIds.bh, ViewIds.eK, ViewIds.bG, ViewIds.bc, ViewIds.errorIcon, ViewIds.retryButton}) {
				assertFalse(row.getResources().getResourceEntryName(icon), row.findViewById(icon).isShown());
			}
		}
	}

	@Test
	public void receivedVideoIsFetchedByRetry() throws Exception {
		signIn("992900000421");
		Subscribers.setPassword("992900000422", "Secret422");
		String chat = "992900000422@" + AppConfig.defaultContactDomain;
		byte[] clip = new byte[3000];
		for (int i = 0; i < clip.length; i++) {
			clip[i] = (byte) (i * 7);
		}
		// a received video comes with its thumbnail only: its row offers Retry to fetch it
		ThumbnailImageMessage video = (ThumbnailImageMessage) receive("992900000422", "992900000421", "6201",
				upload(clip, jpeg(8, 6), "clip.mp4", "video/mp4"));
		assertEquals(MessageStatus.FAIL, video.getStatus());
		IMActivity im = openChat(chat);
		TestPhone.assertShown(row(im, video), ViewIds.retryButton);
		row(im, video).findViewById(ViewIds.retryButton).performClick();

		// the file comes from its link and is kept for the message, and its row no longer offers Retry
		// (read from the store and the row as shown: a reload of the history may put a copy of the message in the list)
		assertTrue("downloaded " + ImTaskManager.incomingTasks.keySet(), await(() -> Utils.getMediaUri("6201") != null)
				|| await(() -> Utils.getMediaUri("6201") != null));
		assertArrayEquals(clip, Files.readAllBytes(new File(Uri.parse(Utils.getMediaUri("6201")).getPath()).toPath()));
		assertTrue("Retry gone", await(() -> !row(im, video).findViewById(ViewIds.retryButton).isShown()));

		// its picture opens the media viewer, whose play button hands the kept file to a player
		row(im, video).findViewById(ViewIds.image).performClick();
		ShowMediaActivity media = Robolectric.buildActivity(ShowMediaActivity.class, shadowOf(im).getNextStartedActivity()).setup().get();
		media.viewPager.findViewById(ViewIds.mediaPlayButton).performClick();
		Intent play = shadowOf(media).getNextStartedActivity();
		assertEquals(Utils.getMediaUri("6201"), play.getDataString());
		assertEquals("video/mp4", play.getType());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recordedAudioIsSentPlayedAndReceived() throws Exception {
		signIn("992900000321");
		Subscribers.setPassword("992900000322", "Secret322");
		listenToSentMessages();
		String chat = "992900000322@" + AppConfig.defaultContactDomain;
		IMActivity im = openChat(chat);
		View record = im.findViewById(ViewIds.record_button);

		// press and hold the mic: after a moment the recorder starts into a new file
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		TestPhone.assertShown(im.getWindow().getDecorView(), ViewIds.recording_bar, ViewIds.record_button);
		File recording = new File(im.lastMediaPath);
		Files.write(recording.toPath(), new byte[4000]); // what the microphone's encoder writes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.GONE, im.findViewById(ViewIds.recording_bar).getVisibility());

		// release sends it through the app's service
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SendAudioIntentService.class.getName(), service.getComponent().getClassName());
		new SendAudioService().handle(service);
		assertTrue("sent", await(() -> !sent.isEmpty()));
		AudioMessage audio = (AudioMessage) ImManager.getSession(chat).getMessages().get(0);
		assertTrue(accepted(audio));
		HashMap<String, String> info = XmlMetadataParser.parseFileInfo(sent.get(0).substring(sent.get(0).indexOf("<?xml")));
		assertEquals("4000", info.get("imageFileSize"));
		assertEquals("3", info.get("audioFileDuration"));
		// its row shows the recording's length, not its size
		assertEquals("00:03", ((TextView) row(im, audio).findViewById(ViewIds.audioDuration)).getText().toString());

		// its play button plays the recording
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(im, Uri.fromFile(recording)),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		row(im, audio).findViewById(ViewIds.playButton).performClick();
		assertTrue(im.mediaPlayer.isPlaying());

		// the same file info, sent by the contact, is downloaded and shows its length
		String body = sent.get(0).substring(sent.get(0).indexOf("<?xml"));
		AudioMessage incoming = (AudioMessage) receive("992900000322", "992900000321", "7001", body);
		assertTrue("downloaded", await(() -> incoming.getStatus() == MessageStatus.COMPLETED));
		assertArrayEquals(new byte[4000], Files.readAllBytes(new File(incoming.getMessageId()).toPath()));
		assertEquals("00:03", ((TextView) row(im, incoming).findViewById(ViewIds.audioDuration)).getText().toString());

		// a long press on its bubble opens the message's menu
		TestPhone.assertShown(row(im, incoming), ViewIds.eC);
		row(im, incoming).findViewById(ViewIds.eC).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		assertTrue(Arrays.asList(shadowOf(menu).getItems()).contains("Forward"));
	}

	@Test
	public void capturedVideoIsSent() throws Exception {
		signIn("992900000331");
		Subscribers.setPassword("992900000332", "Secret332");
		listenToSentMessages();
		Robolectric.buildContentProvider(MediaFiles.class).create(MediaStore.AUTHORITY);
		String chat = "992900000332@" + AppConfig.defaultContactDomain;
		IMActivity im = openChat(chat);

		// attach, "Photo or video": the options say what they open, the phone's camera or the chat's
		// own capture screen, which records into the file that the chat registered
		ResolveInfo photoApp = new ResolveInfo();
		photoApp.activityInfo = new ActivityInfo();
		photoApp.activityInfo.packageName = "camera";
		photoApp.activityInfo.name = "camera.Photo";
		shadowOf(im.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), photoApp);
		ListView options = attachOptions(im);
		assertEquals("Take a photo", options.getItemAtPosition(0));
		assertEquals("Record a video", options.getItemAtPosition(1));
		shadowOf(options).performItemClick(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(im).getNextStartedActivityForResult().intent.getAction());
		shadowOf(attachOptions(im)).performItemClick(1);
		Intent capture = shadowOf(im).getNextStartedActivityForResult().intent;
		assertEquals(VideoCaptureActivity.class.getName(), capture.getComponent().getClassName());
		VideoCaptureActivity camera = Robolectric.buildActivity(VideoCaptureActivity.class, capture).setup().get();
		Button button = (Button) camera.findViewById(R.id.capture_button);
		button.performClick();
		assertEquals(camera.getString(R.string.capture_stop), button.getText().toString());
		String clip = MediaUtils.getDataPath(camera, (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		byte[] data = new byte[7000];
		Files.write(new File(clip).toPath(), data); // what the camera's encoder writes
		// the clip's size and first frame, as the platform's retriever reads them from the file
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(clip, 1000000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		button.performClick();
		assertTrue(camera.isFinishing());
		shadowOf(im).receiveResult(capture, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

		assertTrue("sent", await(() -> !sent.isEmpty()));
		ThumbnailImageMessage video = (ThumbnailImageMessage) ImManager.getSession(chat).getMessages().get(0);
		assertTrue(accepted(video));
		HashMap<String, String> info = XmlMetadataParser.parseFileInfo(sent.get(0).substring(sent.get(0).indexOf("<?xml")));
		assertEquals("video/mp4", info.get("imageFileContentType"));
		assertEquals("image/jpeg", info.get("thumbNailContentType"));
		assertArrayEquals(data, HttpHelper.downloadWithProgress(info.get("imageFileDataUrl"), im, false, null, null)
				.getBodyBytes());
	}

	@Test
	public void refusedUploadShowsFailedAndResendDelivers() throws Exception {
		signIn("992900000341");
		Subscribers.setPassword("992900000342", "Secret342");
		listenToSentMessages();
		String chat = "992900000342@" + AppConfig.defaultContactDomain;
		IMActivity im = openChat(chat);
		File photo = new File(im.getCacheDir(), "photo.jpg");
		Files.write(photo.toPath(), jpeg(120, 90));

		OperatorServer.stop(); // the file-transfer server refuses the connection
		im.sendMediaFile(photo.getPath(), null, false);
		assertTrue("added", await(() -> ImManager.getSession(chat).getMessages().size() == 1));
		FileTransfer image = (FileTransfer) ImManager.getSession(chat).getMessages().get(0);
		assertTrue("failed", await(() -> image.getStatus() == MessageStatus.FAIL));
		assertEquals(MessageStatus.FAIL, ((ChatMessage) ImHistoryStore.loadSessionMessages("992900000341", chat).get(0)).getStatus());
		shadowOf(Looper.getMainLooper()).idle(); // the row's updates, then the row: it says it failed
		TestPhone.assertShown(row(im, image), ViewIds.statusButton, ViewIds.bc);
		assertTrue(sent.isEmpty());

		// the message menu's resend uploads the same item again
		startServer();
		im.resendMessage(image);
		assertTrue("sent", await(() -> accepted(image) && !sent.isEmpty()));
		assertEquals(1, ImManager.getSession(chat).getMessages().size());
	}

	@Test
	public void locationPickedOnTheMapIsSent() throws Exception {
		signIn("992900000351");
		Subscribers.setPassword("992900000352", "Secret352");
		listenToSentMessages();
		String chat = "992900000352@" + AppConfig.defaultContactDomain;
		IMActivity im = openChat(chat);
		deviceFix(im, 38.56, 68.77);

		// Play services are absent from the device: the chat shows their error instead of the map
		im.findViewById(ViewIds.location_button).performClick();
		assertPlayServicesMissing(im);

		// the map screen, as the chat opens it where they are present: the location client fails to
		// connect, so the map stays where it is and a tap picks the place
		SelectGeoloc picker = Robolectric.buildActivity(SelectGeoloc.class, new Intent(im, SelectGeoloc.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GoogleMap map = SelectGeoloc.getMap(picker);
		LatLng start = map.getCameraPosition().target;
		// a tap up and right of the centre moves the camera there; the device's geocoder knows no address
		View view = picker.getSupportFragmentManager().findFragmentById(ViewIds.map_fragment).getView();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getWidth() / 2 + 80, view.getHeight() / 2 - 40, 0));
		LatLng place = map.getCameraPosition().target;
		assertTrue(place.latitude > start.latitude && place.longitude > start.longitude);
		TextView address = (TextView) picker.findViewById(ViewIds.address_text);
		assertTrue("geocoded", await(() -> picker.getString(StringIds.addressUnavailable).equals(address.getText().toString())));
		picker.findViewById(ViewIds.select_button).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(im).callOnActivityResult(geolocRequest(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		// the chat adds the place with its map picture and sends it
		assertTrue("sent", await(() -> !sent.isEmpty()));
		LocationMessage location = (LocationMessage) ImManager.getSession(chat).getMessages().get(0);
		assertEquals(place.latitude, location.getLatitude(), 0);
		assertEquals(300, BitmapFactory.decodeByteArray(location.getData(), 0, location.getData().length).getWidth());
		assertTrue("delivered", await(() -> accepted(location)));
		HashMap<String, String> info = XmlMetadataParser.parseLocationInfo(sent.get(0).substring(sent.get(0).indexOf("<?xml")));
		assertEquals(place.latitude + "-" + place.longitude, info.get("locationLatLon"));
	}

	@Test
	public void receivedLocationShowsItsMapAndOpensThePlace() throws Exception {
		signIn("992900000361");
		Subscribers.setPassword("992900000362", "Secret362");
		String chat = "992900000362@" + AppConfig.defaultContactDomain;
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rcsenvelope><rcspushlocation id=\"a1b2c\" label=\"meeting"
				+ " location\"><gp:geopriv><gp:location-info><gs:Circle><gml:pos>38.58-68.79</gml:pos><gs:radius>20.0"
				+ "</gs:radius></gs:Circle></gp:location-info></gp:geopriv></rcspushlocation></rcsenvelope>";
		LocationMessage location = (LocationMessage) receive("992900000362", "992900000361", "8001",
				"application/vnd.gsma.rcspushlocation+xml", xml);
		assertEquals(38.58, location.getLatitude(), 0);
		// the map picture of the place is fetched and kept with the message
		assertTrue("map fetched", await(() -> location.getData() != null && location.getData().length > 0));

		IMActivity im = openChat(chat);
		View row = row(im, location);
		assertEquals("meeting location", ((TextView) row.findViewById(ViewIds.locationText)).getText().toString());
		ImageView map = (ImageView) row.findViewById(ViewIds.image);
		assertEquals(300, ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth());
		map.performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("geo:38.580000,68.790000?z=15&q=38.580000,68.790000(Location)", open.getData().toString());
	}

	@Test
	public void galleryVideoIsTranscodedAndSent() throws Exception {
		signIn("992900000371");
		Subscribers.setPassword("992900000372", "Secret372");
		listenToSentMessages();
		Robolectric.buildContentProvider(MediaFiles.class).create(MediaStore.AUTHORITY);
		String chat = "992900000372@" + AppConfig.defaultContactDomain;
		IMActivity im = openChat(chat);
		byte[] data = new byte[90000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, clip(im, data).getPath());
		Uri picked = im.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);

		// the attachment menu's file entry picks it from the gallery
		im.attachmentGrid.performItemClick(null, 2, 2);
		ShadowActivity.IntentForResult pick = shadowOf(im).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		shadowOf(im).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		// sent only once the transcoder's listener heard the end of its run
		assertTrue("sent", await(() -> !sent.isEmpty()));
		ThumbnailImageMessage video = (ThumbnailImageMessage) ImManager.getSession(chat).getMessages().get(0);
		assertTrue(accepted(video));
		// the transcoder's output (no external storage is mounted: in the app's files)
		File[] out = new File(im.getFilesDir(), "Telco/Telco Videos").listFiles();
		assertEquals(1, out.length);
		assertArrayEquals(data, Files.readAllBytes(out[0].toPath()));
		HashMap<String, String> info = XmlMetadataParser.parseFileInfo(sent.get(0).substring(sent.get(0).indexOf("<?xml")));
		assertEquals("video/mp4", info.get("imageFileContentType"));
		assertArrayEquals(data, HttpHelper.downloadWithProgress(info.get("imageFileDataUrl"), im, false, null, null)
				.getBodyBytes());
	}

	@Test
	public void refusedVideoUploadShowsFailed() throws Exception {
		signIn("992900000381");
		Subscribers.setPassword("992900000382", "Secret382");
		listenToSentMessages();
		String chat = "992900000382@" + AppConfig.defaultContactDomain;
		IMActivity im = openChat(chat);
		File clip = clip(im, new byte[3000]);

		OperatorServer.stop();
		im.sendMediaFile(clip.getPath(), null, true);
		assertTrue("added", await(() -> ImManager.getSession(chat).getMessages().size() == 1));
		ChatMessage video = (ChatMessage) ImManager.getSession(chat).getMessages().get(0);
		assertTrue("failed", await(() -> video.getStatus() == MessageStatus.FAIL));
		assertEquals(MessageStatus.FAIL, ((ChatMessage) ImHistoryStore.loadSessionMessages("992900000381", chat).get(0)).getStatus());
		assertTrue(sent.isEmpty());
	}

	@Test
	public void locationNeedsLocationServicesAndAPlace() throws Exception {
		signIn("992900000391");
		IMActivity im = openChat("992900000392@" + AppConfig.defaultContactDomain);
		ShadowLocationManager device = shadowOf((LocationManager) im.getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		// with location off the chat asks to turn it on instead of opening the map
		im.findViewById(ViewIds.location_button).performClick();
		assertEquals(im.getString(StringIds.enable_gps_prompt),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(null, shadowOf(im).getNextStartedActivityForResult());

		// on, but Play services are absent from the device: their error, no map
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		im.findViewById(ViewIds.location_button).performClick();
		assertPlayServicesMissing(im);

		// the map screen without a fix (its location client can't connect) and no place tapped: nothing to send
		SelectGeoloc picker = Robolectric.buildActivity(SelectGeoloc.class, new Intent(im, SelectGeoloc.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		picker.findViewById(ViewIds.select_button).performClick();
		assertEquals(picker.getString(StringIds.locationUnavailable), ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}

	@Test
	public void locationWithoutItsMapPictureIsNotSent() throws Exception {
		signIn("992900000401");
		listenToSentMessages();
		String chat = "992900000402@" + AppConfig.defaultContactDomain;
		IMActivity im = openChat(chat);
		// the place picked on the map screen (Play services are absent, so the chat can't open it itself)
		SelectGeoloc picker = Robolectric.buildActivity(SelectGeoloc.class, new Intent(im, SelectGeoloc.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View view = picker.getSupportFragmentManager().findFragmentById(ViewIds.map_fragment).getView();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getWidth() / 2, view.getHeight() / 2, 0));
		picker.findViewById(ViewIds.select_button).performClick();

		OperatorServer.stop(); // the map picture can't be had
		shadowOf(im).callOnActivityResult(geolocRequest(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue("done", await(() -> im.geolocTask.getStatus() == AsyncTask.Status.FINISHED && im.pendingTasks.isEmpty()));
		assertTrue(ImManager.getSession(chat) == null || ImManager.getSession(chat).getMessages().isEmpty());
		assertTrue(sent.isEmpty());
	}

	/** A clip of the data in the app's storage, with the size, length, rotation and frame that the platform reads from it. */
	private static File clip(Context context, byte[] data) throws IOException {
		File clip = new File(context.getExternalFilesDir(null), "clip" + data.length + ".mp4");
		Files.write(clip.toPath(), data);
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1000000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		return clip;
	}

	/** Play services' own error dialog is up (the device has neither them nor the store, so they read as unsupported), and no map screen was opened. */
	private static void assertPlayServicesMissing(IMActivity im) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(im.getString(com.google.android.gms.base.R.string.common_google_play_services_unsupported_text,
				im.getString(StringIds.app_name)), shadowOf(dialog).getMessage().toString());
		assertEquals(null, shadowOf(im).getNextStartedActivityForResult());
	}

	/** The request code under which the chat takes the map screen's place. */
	private static int geolocRequest() throws ReflectiveOperationException {
		java.lang.reflect.Field code = IMActivity.class.getDeclaredField("RESULT_GEOLOCATION");
		code.setAccessible(true);
		return code.getInt(null);
	}

	/** The device's own fix, from the network provider. */
	private static void deviceFix(Context context, double latitude, double longitude) {
		ShadowLocationManager device = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	/** The device's media store: keeps the rows that are inserted and opens the files they name. */
	public static class MediaFiles extends ContentProvider {
		private final List<ContentValues> rows = new CopyOnWriteArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			ContentValues row = rows.get((int) ContentUris.parseId(uri) - 1);
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			File file = new File(rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.DATA));
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Runs the audio service's work for an intent, as Android's worker thread would. */
	private static class SendAudioService extends SendAudioIntentService {
		void handle(Intent intent) {
			onHandleIntent(intent);
		}
	}

	/** Keeps the bodies of the messages that the SIP stand-in accepted, as the app's own callback sees them. */
	private void listenToSentMessages() {
		pjsua.setCallbackObject(new SipCallback() {
			@Override
			public void on_pager_status2(int callId, pj_str_t to, pj_str_t body, int userData, pjsip_status_code status,
					pj_str_t reason, pjsip_tx_data tdata, pjsip_rx_data rdata, int accId) {
				if (status.a() == 200) {
					sent.add(Utils.pjStrToString(body));
				}
				super.on_pager_status2(callId, to, body, userData, status, reason, tdata, rdata, accId);
			}
		});
	}

	/** Logs in as the number and loads the stored chats, as the sessions list does when it opens. */
	private LoginAccountActivity signIn(String number) throws Exception {
		Subscribers.setPassword(number, "Secret" + number);
		LoginAccountActivity activity = login(number, "Secret" + number);
		assertTrue("registered", await(() -> RegistrationManager.registrationState == RegistrationState.REGISTERED
				&& activity.isFinishing() && number.equals(AccountManager.registeredAccount)));
		ImHistoryStore.reloadAllChats();
		return activity;
	}

	/** A JPEG picture of the given size. */
	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** What the far end's app does first: uploads the file and its thumbnail, returns the file info. */
	private static String upload(byte[] file, byte[] thumbnail, String name) {
		return upload(file, thumbnail, name, "image/jpeg");
	}

	private static String upload(byte[] file, byte[] thumbnail, String name, String contentType) {
		HttpResponse response = HttpHelper.uploadMedia(AppConfig.ftHttpServerUrl, "443", name, contentType, name,
				file, thumbnail, RuntimeEnvironment.getApplication(), null);
		assertEquals(200, response.getStatusCode());
		return response.getBodyText();
	}

	/** The far end sends a message of the content type with the id; returns it once it is in the chat. */
	private static ChatMessage receive(String from, String to, String id, String contentType, String body)
			throws Exception {
		String cpim = "From: <sip:" + from + "@anonymous.invalid>\r\nTo: <sip:" + to + "@anonymous.invalid>"
				+ "\r\nNS: imdn <urn:ietf:params:imdn>\r\nimdn.Message-ID: " + id
				+ "\r\nDateTime: 2026-12-16T10:00:00Z\r\nimdn.Disposition-Notification: positive-delivery"
				+ "\r\n\r\nContent-type: " + contentType + "\r\nContent-length: " + body.length() + "\r\n\r\n" + body;
		assertTrue(pjsua.farEndMessage(from, to, "message/cpim", cpim));
		String chat = from + "@" + AppConfig.defaultContactDomain;
		assertTrue("received", await(() -> ImManager.getSession(chat) != null
				&& ImManager.getSession(chat).findMessage(id) != null));
		return ImManager.getSession(chat).findMessage(id);
	}

	private static ChatMessage receive(String from, String to, String id, String fileInfo) throws Exception {
		return receive(from, to, id, "application/vnd.gsma.rcs-ft-http+xml", fileInfo);
	}

	/** Opens the chat with the contact as the buddy screen does, once its list is loaded. */
	/** The chat's attach grid, "Photo or video": the list of the dialog that it opens. */
	private static ListView attachOptions(IMActivity im) {
		GridView grid = (GridView) im.findViewById(ViewIds.attachment_grid);
		if (grid.getVisibility() != View.VISIBLE) {
			im.findViewById(ViewIds.attach_toggle_button).performClick();
		}
		grid.performItemClick(null, 1, 1);
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(ViewIds.contentContainer);
		return (ListView) content.getChildAt(content.getChildCount() - 1);
	}

	private static IMActivity openChat(String contact) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // those of the sign-in
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMActivity.class).putExtra("contactId", contact);
		ActivityController<IMActivity> controller = Robolectric.buildActivity(IMActivity.class, intent).setup();
		chats.add(controller);
		IMActivity im = controller.get();
		assertTrue("list loaded", await(() -> im.messageAdapter != null));
		return im;
	}

	/** The list row that shows the message. */
	private static View row(IMActivity im, ChatMessage message) {
		ListView list = (ListView) im.findViewById(ViewIds.message_list);
		shadowOf(list).populateItems();
		int position = im.messageAdapter.indexOfMessage(message.getConversationId());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}


	/** Port 18080 may be held by another run for a while: retried for up to 2 min. */
	private static void startServer() throws InterruptedException {
		for (int i = 0; ; i++) {
			try {
				OperatorServer.start();
				return;
			} catch (RuntimeException e) {
				if (!(e.getCause() instanceof BindException) || i >= 600) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	private static LoginAccountActivity login(String number, String password) {
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginAccountActivity activity = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
		((EditText) activity.findViewById(ViewIds.accountInput)).setText(number);
		((EditText) activity.findViewById(ViewIds.passwordInput)).setText(password);
		activity.findViewById(ViewIds.loginButton).performClick();
		return activity;
	}

	/** Idles the main looper until the condition holds, at most about 5 s. */
	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			// the clock goes on too: the image loader hands its results on after a delay
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	/** Accepted by the server; the far end's receipts may already have followed. */
	private static boolean accepted(ChatMessage message) {
		return EnumSet.of(MessageStatus.DELIVERED_TO_SERVER, MessageStatus.RECEIVED_BY_ME,
				MessageStatus.DISPLAYED_ON_DEVICE).contains(message.getStatus());
	}
}
