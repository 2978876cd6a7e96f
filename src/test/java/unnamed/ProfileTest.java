/*
 * Exercises the profile screens of a registered account under Robolectric, with OperatorServer
 * running for the whole class and the pjsua layer holding the profile and avatar. Before each
 * test, registered signs ME in only when the static registration state is not REGISTERED, so a
 * test that logs out makes the next test sign in again. It then waits until the registration is
 * full, the profile is loaded and the contacts are read. waitFor pumps the main looper against a
 * ten-second deadline, settingsTab starts the settings tab as a child of the main screen, and
 * Gallery with photoInGallery gives the avatar tests a picture the picker can return.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua.pjsua;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import eu.janmuller.android.simplecropimage.CropImage;
import operator.OperatorServer;
import tj.tcell.client.android.phone.common.ui.accounts.LoginAccountActivity;
import tj.tcell.client.android.phone.common.ui.call.Client;
import tj.tcell.client.android.phone.common.ui.settings.view.InlineEditableSettingItem;
import tj.tcell.client.android.phone.common.ui.settings.view.SimpleSettingItem;
import tj.tcell.client.android.phone.common.ui.userprofile.ChangePasswordActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.SettingsActivity;
import tj.tcell.client.android.phone.common.ui.userprofile.ShowProfilePicture;
import tj.tcell.client.android.phone.common.ui.userprofile.UserProfileActivity;

/**
 * The profile and its settings with a registered account, the SIP stand-in keeping the profile:
 * the mood and display name (UserProfileActivity), the avatar (pick, crop, full size, save),
 * the notification, sound and vibrate switches, and the settings tab (SettingsActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * The only subscriber of this class; registered signs it in with "secret1".
	 */
	private static final String ME = "992901170001";

	/**
	 * The application context, used for strings, the cache directory and the gallery files.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		OperatorServer.start();
	}

	@AfterClass
	public static void stopServer() {
		OperatorServer.stop();
	}

	@Before
	public void registered() throws Exception {
		TestPhone.ringTones();
		// A test that logged out leaves the state UNREGISTERED, so the next test signs in again;
		// otherwise the registration from an earlier test is reused. The contacts provider is
		// replaced by one without contacts before the sign-in.
		if (RegistrationManager.registrationState != RegistrationState.REGISTERED) {
			Robolectric.buildContentProvider(TestPhone.NoContacts.class).create(ContactsContract.AUTHORITY);
			TestPhone.signIn(ME, "secret1");
		}
		// the SIP worker answers profile requests once the buddy list sync has the phone's contacts
		waitFor(() -> RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL
				&& BuddyManager.myProfile != null && BuddyManager.myProfile.getProfile() != null
				&& ContactManager2.contactsLoaded);
	}

	/**
	 * Polls every 20 ms, running the main looper's tasks between checks, and fails with "timed
	 * out" once 10 seconds pass without the condition holding. A last idle after success lets
	 * tasks posted meanwhile run before the test reads any views.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types text into the latest dialog's edit box and presses its positive button. */
	private static void enterInDialog(String text) {
		// The dialog's custom view is cast to EditText, so this works only for dialogs whose whole
		// view is an edit box.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText edit = (EditText) shadowOf(dialog).getView();
		edit.setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void moodAndDisplayNameAreKeptAndShownToBuddies() throws Exception {
		UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		screen.findViewById(ViewIds.mood_container).performClick();
		// The mood is entered with spaces around it; both the screen and the stored profile keep
		// the trimmed "Out for lunch".
		enterInDialog("  Out for lunch ");
		screen.findViewById(ViewIds.username_row).performClick();
		enterInDialog("Lola");
		// Idled so that the screen's update after the dialogs runs before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Out for lunch", ((TextView) screen.findViewById(ViewIds.mood_text)).getText().toString());
		assertEquals("Lola", ((TextView) screen.findViewById(ViewIds.username)).getText().toString());

		// kept: the profile server's copy, and a screen opened afterwards
		assertEquals("Out for lunch", new ProfileSettings(pjsua.f()).getMoodMessage());
		// A screen built afresh reads the same values, so they were stored and not only shown.
		UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		assertEquals("Out for lunch", ((TextView) again.findViewById(ViewIds.mood_text)).getText().toString());
		assertEquals("Lola", ((TextView) again.findViewById(ViewIds.username)).getText().toString());

		// shown to buddies: a fetch of the number's profile, as a buddy's phone makes it
		String uri = ME + "@" + AppConfig.defaultContactDomain;
		// Fetches the profile of ME's own URI as it would fetch a buddy's; the result lands in
		// avatarCache under the URI without "sip:".
		BuddyManager.checkBuddyUri("sip:" + uri);
		waitFor(() -> BuddyManager.avatarCache != null && BuddyManager.avatarCache.get(uri) != null);
		ProfileSettings seen = ((Buddy) BuddyManager.avatarCache.get(uri)).getProfile();
		assertEquals("Out for lunch", seen.getMoodMessage());
		assertEquals("Lola", BuddyManager.getProfileUsername(seen));
	}

	/** The profile's row that shows the title, as the screen shows its rows. */
	private static View rowTitled(View view, String title) {
		// Searches depth first for a TextView with the row_title id and the given text, and
		// returns its parent, the row that gets clicked; it returns null when no row carries that
		// title.
		if (view.getId() == ViewIds.row_title && title.equals(((TextView) view).getText().toString())) {
			return (View) view.getParent();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View row = rowTitled(((ViewGroup) view).getChildAt(i), title);
				if (row != null) {
					return row;
				}
			}
		}
		return null;
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		// the profile's rows open what they are titled
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		// Titles are read in the order of the id array, so the assertion ties each id to its
		// title, for example change_password_row to "Sign out now" and change_password_row2 to
		// "Log out".
		StringBuilder rows = new StringBuilder(((TextView) profile.findViewById(ViewIds.name_row)).getText());
		for (int row : new int[] { ViewIds.change_password_row, ViewIds.usage_row, ViewIds.change_password_row2 }) {
			rows.append(" [").append(((TextView) profile.findViewById(row).findViewById(ViewIds.row_title)).getText()).append(']');
		}
		assertEquals("Name [Sign out now] [Change password] [Log out]", rows.toString());
		// one Settings button shows at a time: it opens the settings panel, and the other closes it
		TextView open = profile.findViewById(ViewIds.edit_button);
		TextView close = profile.findViewById(ViewIds.save_button);
		assertEquals("Settings", open.getText().toString());
		// Before the panel opens, neither the closing button nor the info panel is shown.
		assertFalse(close.isShown() || profile.findViewById(ViewIds.info_panel).isShown());
		open.performClick();
		assertTrue(close.isShown() && !open.isShown() && profile.findViewById(ViewIds.info_panel).isShown());
		assertEquals("Settings", close.getText().toString());
		assertEquals("Account", ((TextView) profile.findViewById(ViewIds.logout_label)).getText().toString());
		// Rows are found by their title rather than by id, because an id's name can differ from
		// its row's title, as the row check above shows.
		rowTitled(profile.getWindow().getDecorView(), "Change password").performClick();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		((EditText) change.findViewById(ViewIds.PasswordChangeOld)).setText("secret1");
		((EditText) change.findViewById(ViewIds.PasswordChangeNew)).setText("secret9");
		((EditText) change.findViewById(ViewIds.PasswordChangeConfirm)).setText("secret9");
		// The old "secret1" and the new "secret9" are submitted, the new one twice; the screen
		// finishing shows the server accepted the change.
		change.findViewById(ViewIds.btnSubmit).performClick();
		waitFor(change::isFinishing);

		rowTitled(profile.getWindow().getDecorView(), "Log out").performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to log out?", shadowOf(question).getMessage().toString());
		// Confirming the log-out drops the registration to UNREGISTERED, and that is awaited
		// before the login screen is built.
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> RegistrationManager.registrationState == RegistrationState.UNREGISTERED);
		LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
		((EditText) login.findViewById(ViewIds.accountInput)).setText(ME);
		((EditText) login.findViewById(ViewIds.passwordInput)).setText("secret9");
		// The login with "secret9" succeeds only if the server kept the change, and the login
		// screen finishes once the registration is back.
		login.findViewById(ViewIds.loginButton).performClick();
		waitFor(() -> RegistrationManager.registrationState == RegistrationState.REGISTERED && login.isFinishing());
		assertEquals(ME, AccountManager.registeredAccount);
	}

	private static boolean checked(UserProfileActivity screen, int id) {
		return ((CheckBox) screen.findViewById(id)).isChecked();
	}

	@Test
	public void notificationSoundAndVibrateSwitchesAreKept() throws Exception {
		UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		screen.findViewById(ViewIds.edit_button).performClick(); // Settings opens the panel of switches
		TestPhone.assertShown(screen.getWindow().getDecorView(), ViewIds.mood_container, ViewIds.notify_row,
				ViewIds.about_row, ViewIds.language_row, ViewIds.sound_row, ViewIds.logout_row, ViewIds.gender_row);
		// All three switches start checked.
		assertTrue(checked(screen, ViewIds.notify_checkbox));
		assertTrue(checked(screen, ViewIds.sound_checkbox));
		assertTrue(checked(screen, ViewIds.vibrate_checkbox));
		// One click on each row flips its switch.
		screen.findViewById(ViewIds.notify_row).performClick();
		screen.findViewById(ViewIds.sound_row).performClick();
		// the vibrate row is hidden on this build (the screen hides it); its switch still works
		screen.findViewById(ViewIds.vibrate_row).performClick();
		// Idled so that saving the changed switches runs before the stored values are checked.
		shadowOf(Looper.getMainLooper()).idle();

		// kept: on the phone and on the profile server, and read back after a profile reload
		assertFalse(AppPreferences.isNotificationEnabled());
		// Notification and vibrate are checked in AppPreferences on the phone. Sound is checked in
		// the profile read from the server, and again after loadMyProfile reloads it.
		assertFalse(new ProfileSettings(pjsua.f()).isSoundEnabled());
		BuddyManager.loadMyProfile();
		assertFalse(BuddyManager.myProfile.getProfile().isSoundEnabled());
		assertFalse(AppPreferences.isVibrateEnabled());
		// A new screen shows all three switches off, read back from where they were stored.
		UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		assertFalse(checked(again, ViewIds.notify_checkbox));
		assertFalse(checked(again, ViewIds.sound_checkbox));
		assertFalse(checked(again, ViewIds.vibrate_checkbox));
	}

	/** The phone's media store: pictures kept as files, by row id, with their file path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Row id counter for inserted pictures; it is static, so ids keep rising across every
		 * insert in the JVM.
		 */
		private static int lastId;

		/**
		 * Maps a row id to "<id>.jpg" in a "gallery" folder of the cache directory, creating the
		 * folder when needed; photoInGallery writes row 100 there.
		 */
		static File file(Context context, String id) {
			File dir = new File(context.getCacheDir(), "gallery");
			dir.mkdirs();
			return new File(dir, id + ".jpg");
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers any query with one row. The DATA column holds the file path for the URI's
			// last segment, and every other requested column is 0. A missing file still yields a
			// path, which is how refusedPickAndCancelledCropReopenTheGallery hands the screen a
			// picture whose file is gone.
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = MediaStore.Images.Media.DATA.equals(projection[i])
						? file(getContext(), uri.getLastPathSegment()).getPath() : 0;
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// A new row gets the next id appended to the URI, and its file is where data written
			// through openOutputStream on that URI ends up.
			Uri row = Uri.withAppendedPath(uri, String.valueOf(++lastId));
			File f = file(getContext(), row.getLastPathSegment());
			// what the resolver's openOutputStream writes to (Robolectric routes it by URI)
			shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
				try {
					return new FileOutputStream(f);
				} catch (FileNotFoundException e) {
					throw new IllegalStateException(e);
				}
			});
			return row;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes by the id passed as the first selection argument. It reports 1 row when the
			// file was removed and 0 otherwise, including when no arguments are given.
			return args != null && file(getContext(), args[0]).delete() ? 1 : 0;
		}

		@Override
		public String getType(Uri uri) {
			// Every row is reported as a JPEG, whatever the URI.
			return "image/jpeg";
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates change nothing and report 0 rows.
			return 0;
		}
	}

	/** A 300 x 200 photo in the gallery, and no avatar yet; the photo's content URI. */
	private Uri photoInGallery() throws Exception {
		// Any avatar left by an earlier test is deleted on the server, and the download that then
		// finds none makes the phone drop its copy too.
		ImActionNames.deleteAvatar();
		ImActionNames.downloadUserAvatar(); // finds none, so the phone drops its copy
		// Registered under the "media" authority, which the MediaStore image URIs use.
		Robolectric.buildContentProvider(Gallery.class).create("media");
		// Row 100 of the external images URI; its last segment names the file written below.
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "100");
		// A plain red 300 x 200 picture, wider than it is tall, so the square crop shows in the
		// result.
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(Gallery.file(context, "100"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return uri;
	}

	@Test
	public void pickedPhotoIsCroppedShownAndSavedFullSize() throws Exception {
		Uri photo = photoInGallery();
		UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		screen.findViewById(ViewIds.avatar_row).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(0); // the gallery
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick returns row 100's URI as a gallery app would.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

		// the crop screen gets the copy and the square aspect
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		// The crop screen is built from the very intent the profile screen started.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		// The crop screen's save button is reached by its position in the layout: the second child
		// of the second child of the content's first child.
		Button save = (Button) ((ViewGroup) ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(1)).getChildAt(1);
		save.performClick();
		// The crop's result code and data are passed back the way the profile screen would receive
		// them.
		shadowOf(screen).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		// uploaded, downloaded back and shown
		ImageView avatar = screen.findViewById(ViewIds.avatar);
		// The avatar view's tag becomes "Avatar" once the picture is shown, so that tag is what
		// the wait checks.
		waitFor(() -> "Avatar".equals(avatar.getTag()));
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		// The bitmap is square although the photo was 300 x 200, which shows the crop was applied.
		assertEquals(shown.getWidth(), shown.getHeight());
		assertTrue(pjsua.g().toString().length() > 0);

		// the settings tab shows it too, and opens it full size
		SettingsActivity settings = settingsTab();
		assertEquals(View.VISIBLE, settings.findViewById(ViewIds.N).getVisibility());
		settings.findViewById(ViewIds.N).performClick();
		Intent full = shadowOf(settings).getNextStartedActivity();
		assertEquals(ShowProfilePicture.class.getName(), full.getComponent().getClassName());
		ShowProfilePicture picture = Robolectric.buildActivity(ShowProfilePicture.class, full).setup().get();
		Bitmap big = ((BitmapDrawable) ((ImageView) picture.findViewById(ViewIds.imViewProfilePicture)).getDrawable()).getBitmap();
		// The full-size screen shows a bitmap as wide as the one on the profile.
		assertEquals(shown.getWidth(), big.getWidth());

		// saved as a JPEG in the app's photo folder on the memory card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The folder under the external storage root where the saved file must appear; the storage
		// was set mounted just before.
		File folder = new File(Environment.getExternalStorageDirectory(), "Acme/Acme Photos");
		picture.findViewById(ViewIds.imViewSave).performClick();
		waitFor(() -> context.getString(StringIds.fileSaved).equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one file named Profile_Image_*.jpg must be there.
		File[] saved = folder.listFiles((dir, name) -> name.startsWith("Profile_Image_") && name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		byte[] head = Files.readAllBytes(saved[0].toPath());
		// JPEG files begin with the start-of-image marker FF D8, so the first two bytes check the
		// format; & 0xFF turns Java's signed bytes into values from 0 to 255.
		assertEquals(0xFF, head[0] & 0xFF);
		assertEquals(0xD8, head[1] & 0xFF);
	}

	@Test
	public void deletedAvatarIsGoneFromTheServerAndThePhone() throws Exception {
		// An 80 x 80 JPEG is uploaded directly and downloaded back, so the profile screen opens
		// with an avatar whose tag is "Avatar".
		File file = new File(context.getCacheDir(), "avatar.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		assertTrue(ImActionNames.uploadAvatar(file));
		ImActionNames.downloadUserAvatar();
		UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		ImageView avatar = screen.findViewById(ViewIds.avatar);
		assertEquals("Avatar", avatar.getTag());

		// the avatar's options: the first one deletes it
		screen.findViewById(ViewIds.avatar_row).performClick();
		// Item 0 of the avatar options deletes here, and the avatar's tag going back to null marks
		// the deletion as done.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> avatar.getTag() == null);
		assertEquals("", Utils.pjStrToString(pjsua.g()));
		// The profile held in BuddyManager loses its avatar, and a newly built screen shows none.
		assertEquals(null, BuddyManager.myProfile.getAvatar());
		UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		assertEquals(null, again.findViewById(ViewIds.avatar).getTag());
	}

	@Test
	public void settingsTabShowsNicknameNumberAndForwarding() throws Exception {
		// A value is written into the profile's registrar URI and saved back through setMyProfile;
		// the tab's editable item must then show it.
		ProfileSettings profile = BuddyManager.myProfile.getProfile();
		profile.setRegistrarUri("Nodira");
		BuddyManager.setMyProfile(profile);
		// forwarding when not signed in, as the server's answer to a query under 5 minutes ago left it
		CallManager.ringingFlag = true;
		CallManager.mediaFlag = false;
		CallManager.startCfwQueryTimer();

		SettingsActivity settings = settingsTab();
		assertEquals("Nodira", ((InlineEditableSettingItem) settings.findViewById(ViewIds.fl)).getEditText().getText().toString());
		// The number shown is ME, the signed-in account.
		assertEquals(ME, ((TextView) settings.findViewById(ViewIds.dA)).getText().toString());
		assertEquals("Call forwarding",
				((SimpleSettingItem) settings.findViewById(ViewIds.ff)).getLabelView().getText().toString());
		assertEquals(context.getString(StringIds.bk),
				((SimpleSettingItem) settings.findViewById(ViewIds.ff)).getRightLabelView().getText().toString());
		// The timer is reset afterwards so that later tests start with no recent query.
		CallManager.resetCfwQueryTimer();
	}

	@Test
	public void nameEditedOnTheSettingsTabIsSavedAndShown() throws Exception {
		SettingsActivity settings = settingsTab();
		EditText name = ((InlineEditableSettingItem) settings.findViewById(ViewIds.fl)).getEditText();
		// The field is editable only between the edit click and the save click. Saving writes its
		// text into the profile's registrar URI, the same value
		// settingsTabShowsNicknameNumberAndForwarding sets directly.
		assertFalse(name.isEnabled());
		assertEquals(View.INVISIBLE, settings.findViewById(ViewIds.E).getVisibility());
		assertEquals(View.INVISIBLE, settings.findViewById(ViewIds.D).getVisibility());
		settings.findViewById(ViewIds.G).performClick(); // Edit
		assertTrue(name.isEnabled());
		assertEquals(View.VISIBLE, settings.findViewById(ViewIds.E).getVisibility());
		name.setText("Farrukh");
		settings.findViewById(ViewIds.E).performClick(); // Save
		assertFalse(name.isEnabled());
		assertEquals("Farrukh", name.getText().toString());
		assertEquals("Farrukh", BuddyManager.myProfile.getProfile().getRegistrarUri());
	}

	@Test
	public void settingsTabLogsOutAfterAsking() throws Exception {
		SettingsActivity settings = settingsTab();
		SimpleSettingItem row = settings.findViewById(ViewIds.fe);
		TestPhone.assertShown(settings.getWindow().getDecorView(), ViewIds.fe);
		assertEquals("Log out", row.getLabelView().getText().toString());
		// The row only asks: the registration is still REGISTERED while the question shows, and
		// only the first button of its button row starts the log-out.
		row.performClick();
		Dialog question = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(StringIds.confirmLogout),
				((TextView) question.findViewById(ViewIds.message)).getText().toString().trim());
		assertEquals(RegistrationState.REGISTERED, RegistrationManager.registrationState);
		((ViewGroup) question.findViewById(ViewIds.buttonRow)).getChildAt(0).performClick(); // OK
		waitFor(() -> RegistrationManager.registrationState == RegistrationState.UNREGISTERED);
	}

	@Test
	public void settingsTabAsksTheServerForTheForwardingWithNoInCallScreen() throws Exception {
		// set outside the app; the app starts knowing nothing and with no recent query
		pjsua.serverForwarding(ME, AppConfig.hlrForwardingCode);
		// As in the forwarding screen tests, the server's forwarding is set directly and the app's
		// flags and timer are cleared, so the tab has to query the server.
		CallManager.ringingFlag = CallManager.mediaFlag = false;
		CallManager.resetCfwQueryTimer();
		try {
			SimpleSettingItem forwarding = settingsTab().findViewById(ViewIds.ff);
			// Waits for the query call to end and for the label to show the mode the server holds.
			waitFor(() -> pjsua.call_get_count() == 0
					&& context.getString(StringIds.bk).equals(forwarding.getRightLabelView().getText().toString()));
			// the query is a feature code call: it brings up no in-call screen
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				// Drains every recorded start; a null action reads as "null" and passes.
				assertFalse(String.valueOf(next.getAction()).endsWith(".action.INCALL"));
			}
		} finally {
			// Clears the server, the flags and the timer in finally, however the assertions ended.
			pjsua.serverForwarding(ME, null);
			CallManager.ringingFlag = CallManager.mediaFlag = false;
			CallManager.resetCfwQueryTimer();
		}
	}

	@Test
	public void refusedPickAndCancelledCropReopenTheGallery() throws Exception {
		Uri photo = photoInGallery();
		UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
		screen.findViewById(ViewIds.avatar_row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();

		// a picture whose file is gone
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(
				Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "300")));
		// The missing file gives an invalid-file toast, and the gallery pick is started again.
		assertEquals(context.getString(StringIds.err_invalid_file), ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

		// a cancelled crop
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// After a good pick the crop starts; cancelling it, with no data, also starts the gallery
		// pick again.
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
	}

	/** The main screen with its settings tab open. */
	private static SettingsActivity settingsTab() {
		// Builds the main screen, whose tab host holds the settings tab's spec.
		Client client = Robolectric.buildActivity(Client.class).setup().get();
		TabHost tabs = client.findViewById(android.R.id.tabhost);
		// the tab's content, started as the tab host starts it: a child of the main screen
		Intent content = shadowOf(shadowOf(tabs).getSpecByTag(Client.TAB_SETTINGS)).getContentAsIntent();
		// The intent is taken from the spec registered under Client.TAB_SETTINGS, so the settings
		// screen gets the same intent the tab host would give it.
		ActivityController<SettingsActivity> tab = Robolectric.buildActivity(SettingsActivity.class, content);
		// The parent is set before setup, so the tab's creation already sees the main screen as
		// its parent.
		shadowOf(tab.get()).setParent(client);
		SettingsActivity settings = tab.setup().get();
		// Idled so that work posted during setup has run before the tab is read.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}
}
