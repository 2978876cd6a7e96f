package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.time.Duration;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import operator.OperatorServer;
import operator.Subscribers;
import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;
import tj.tcell.client.android.phone.common.ui.init.SplashScreenActivity;

/**
 * An image sent from a chat: uploaded to the file-transfer stand-in, its file-info carried to the
 * other subscriber in a message through the SIP stand-in, the message ending delivered to server.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMessageTest {

	/** Bodies of the messages that the SIP stand-in answered with 200. */
	private final List<String> sent = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		startServer();
		// the phone's contacts (none): the buddy list sync waits until they are loaded
		Robolectric.buildContentProvider(NoContacts.class).create(ContactsContract.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		for (int sound : new int[] {ResIdsColor.tertiaryId, ResIdsColor.quaternaryId}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(
					"android.resource://" + context.getPackageName() + "/" + sound)),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	@After
	public void tearDown() {
		OperatorServer.stop();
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

		assertTrue("sent", await(() -> item.getStatus() == MessageStatus.DELIVERED_TO_SERVER && !sent.isEmpty()));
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

	/** The device's contacts provider, with no contacts. */
	public static class NoContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(projection);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}
}
