package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import operator.Subscribers;
import tj.tcell.client.android.phone.common.ui.call.InCallScreen;

/**
 * What the tests share: the app's ring tones made known to Robolectric's media player, a phone
 * without contacts, an account signed in with the SIP stand-in, the text of the app's last dialog,
 * the in-call screen that the app starts, and the check that views show.
 */
public final class TestPhone {

	private TestPhone() {
	}

	/** The views of these ids show on the open screen, laid out as Robolectric lays it out: with a width and a height. */
	public static void assertShown(View screen, int... ids) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : ids) {
			View view = screen.findViewById(id);
			assertTrue(screen.getResources().getResourceEntryName(id) + " " + view.getWidth() + "x" + view.getHeight(),
					view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
		}
	}

	/** Robolectric's media player plays only the sources it is told of: the app's ring tones. */
	public static void ringTones() {
		Context context = RuntimeEnvironment.getApplication();
		for (int sound : new int[] { ResIdsColor.tertiaryId, ResIdsColor.quaternaryId }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(
					"android.resource://" + context.getPackageName() + "/" + sound)),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
	}

	/**
	 * Signs the number in once per test class, as the main screen's start does: settings, error
	 * texts and stored accounts, then the registration, waited for as the app's registering threads
	 * wait. The password becomes the one the operator issued for the number.
	 */
	public static void signIn(String number, String password) throws Exception {
		if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
			return;
		}
		// the main screen starts it and hands itself on (Play services, absent here, show their error on it)
		RegistrationManager.initialize(RuntimeEnvironment.getApplication(), Robolectric.buildActivity(Activity.class).setup().get(), true);
		Subscribers.setPassword(number, password);
		Account account = new Account();
		account.setUsername(number);
		account.setPassword(password);
		account.setEnabled(true);
		if (AccountManager.accounts == null) {
			AccountManager.accounts = new ConcurrentHashMap<String, Account>();
		}
		AccountManager.accounts.put(number, account);
		new Thread(() -> RegistrationManager.registerAccount(number)).start();
		Callable<Boolean> registered = () -> RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL;
		long end = System.currentTimeMillis() + 10000;
		while (!registered.call()) {
			assertTrue("not registered", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's dialog that shows last, as it reads: its message, then each button's text in brackets. */
	public static String shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		StringBuilder sb = new StringBuilder(((TextView) dialog.findViewById(ViewIds.message)).getText().toString().trim());
		ViewGroup buttons = dialog.findViewById(ViewIds.buttonRow);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			sb.append(" [").append(((TextView) buttons.getChildAt(i)).getText()).append(']');
		}
		return sb.toString();
	}

	/** The in-call screen that the app starts for a call (waited for, at most 5 s), built from the intent it sent. */
	public static InCallScreen inCallScreen() throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getAction() != null && next.getAction().endsWith(".action.INCALL")) {
				return Robolectric.buildActivity(InCallScreen.class, next).setup().get();
			}
			if (next == null) {
				assertTrue("no in-call screen", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		}
	}

	/** The phone's contacts provider, holding no contacts: the buddy list sync waits for them to be read. */
	public static class NoContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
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
}
