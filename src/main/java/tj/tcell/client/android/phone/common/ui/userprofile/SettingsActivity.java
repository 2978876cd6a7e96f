/*
 * Runs the user's own profile and settings screen as a child of a Client parent activity: it shows
 * the names, phone and avatar, a set of toggles and link rows, and reacts to broadcasts, picked
 * photos and inline edits. onCreate builds and wires the views once. onStart rereads the locally
 * saved profile, refreshes every row, registers the broadcast receiver and hooks the parent's
 * touches; onStop undoes the receiver and touch hook and discards an open edit. A new avatar goes
 * from the gallery or camera (request 1347 or 1359) to the crop screen (1360), then is posted at
 * once or held in pendingAvatarUri until registration is full. The listener, receiver and task
 * classes reach private state through the static accessors at the end, and pickingImage is static,
 * so every instance shares it.
 */
package tj.tcell.client.android.phone.common.ui.userprofile;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.call.Client;
import tj.tcell.client.android.phone.common.ui.settings.view.InlineEditableSettingItem;
import tj.tcell.client.android.phone.common.ui.settings.view.SimpleSettingItem;
import tj.tcell.client.android.phone.common.ui.settings.view.ToggleableSettingItem;

import unnamed.AccountManager;
import unnamed.AppConfig;
import unnamed.CallManager;
import unnamed.ArrayIds;
import unnamed.RegistrationManager;
import unnamed.Buddy;
import unnamed.CfwMode;
import unnamed.ChatResources;
import unnamed.Utils;
import unnamed.ContactInfo;
import unnamed.BuddyManager;
import unnamed.ContactManager2;
import unnamed.CreditInfoManager;
import unnamed.LogFactory;
import unnamed.DeviceUtils;
import unnamed.SettingsKeyboardCallback;
import unnamed.ImActionNames;
import unnamed.ImageCache;
import unnamed.AppStarter;
import unnamed.ImageUtils;
import unnamed.LayoutIds;
import unnamed.AppLog;
import unnamed.NetworkStateManager;
import unnamed.OutsideTapDetector;
import unnamed.ProfileImageRunnable;
import unnamed.ProfileSettings;
import unnamed.ProfileUploadTask;
import unnamed.PhotoCleanupRunnable;
import unnamed.CallForwardAction;
import unnamed.RegistrationPhase;
import unnamed.ResourceLookup;
import unnamed.ServiceOptionClickListener;
import unnamed.SettingsAccountClickListener;
import unnamed.SettingsBroadcastReceiver;
import unnamed.SettingsConfirmClickListener;
import unnamed.SettingsDisableClickListener;
import unnamed.SettingsDismissListener;
import unnamed.SettingsDismissListener2;
import unnamed.SettingsEnableClickListener;
import unnamed.SettingsGoClickListener;
import unnamed.SettingsItemEditListener;
import unnamed.SettingsKeyListener;
import unnamed.SettingsKeyListener2;
import unnamed.SettingsLoadClickListener;
import unnamed.SettingsLoadingTask;
import unnamed.SettingsManager;
import unnamed.SettingsOptionClickListener2;
import unnamed.SettingsPickClickListener;
import unnamed.SettingsProfileAccessor;
import unnamed.SettingsSignOutClickListener;
import unnamed.SettingsSyncClickListener;
import unnamed.SettingsToggleListener;
import unnamed.EditResult;
import unnamed.SettingsViewClickListener;
import unnamed.SignOutTask;
import unnamed.SipMessageReceiver;
import unnamed.StringIds;
import unnamed.MessageDialog;
import unnamed.ViewIds;
import unnamed.TitleMessageDialog;

/**
 * Must run as a child activity, because onStart and onStop cast getParent() to Client.
 */
public class SettingsActivity extends FragmentActivity {
	/**
	 * Set to this in onCreate; openProfilePicture uses it as the Intent's context.
	 */
	Context context;
	private TextView titleView;
	private ImageView avatarView;
	private TextView phoneView;
	private SimpleSettingItem cfwItem;

	private SimpleSettingItem changeLanguageItem;

	private Button editButton;
	private Button cancelButton;
	private InlineEditableSettingItem nicknameItem;
	private InlineEditableSettingItem fullNameItem;
	private Button saveButton;
	private SimpleSettingItem aboutItem;
	private SimpleSettingItem usageStatsItem;
	private Button viewPhotoButton;
	private TextView addPhotoView;
	private SimpleSettingItem languageItem;
	private ToggleableSettingItem contactsJoinedItem;
	private SimpleSettingItem shareItem;
	private SimpleSettingItem blackListItem;
	private ToggleableSettingItem threeGItem;
	private SimpleSettingItem syncItem;
	private ToggleableSettingItem saveToGalleryItem;
	private ToggleableSettingItem premiumItem;
	private ToggleableSettingItem presenceItem;
	private TextView statusView;
	private TextView subtitleView;
	private TextView hintView;
	/**
	 * The inline item whose edit is open. onEditFinished sets it on STARTED and clears it on any
	 * other result; null means no edit is open, which commitEditing and onStop check.
	 */
	private InlineEditableSettingItem editingItem;
	/**
	 * Created once in onStart around the parent activity and kept across stop and start;
	 * onEditFinished replaces the views it watches for each edit.
	 */
	private OutsideTapDetector outsideTapDetector;
	/**
	 * Static, so all instances share it. While true, setAvatarBitmap ignores every bitmap, so
	 * nothing replaces the avatar during a pick. The two launchers set it; errors, cancels,
	 * savePickedPhoto and setAvatarDownloadPending clear it.
	 */
	private static boolean pickingImage = false;
	/**
	 * The force flag of the last reloadProfile call. refreshSettings replays it and
	 * isCreditErrorPending reads it.
	 */
	private boolean forceReload = false;
	/**
	 * Locally saved profile, read in onStart; a non-null value makes hasProfile true even before
	 * the server copy is loaded.
	 */
	private ContactInfo contactInfo;
	/**
	 * Cropped image uri kept while registration is not REGISTERED_FULL; updateEditability passes
	 * it to savePickedPhoto and clears it once editing is allowed.
	 */
	private Uri pendingAvatarUri;
	/**
	 * While true, a non-forced reloadProfile does nothing. Here only setCreditRequested sets it,
	 * and refreshSettings clears it after cancelling loadTask.
	 */
	private boolean loadingInProgress;
	private AsyncTask loadTask;
	/**
	 * Holds the language code last passed to refreshSettings, possibly null, not an account name;
	 * onStart compares it with the saved language to decide whether to redo all labels.
	 */
	private String lastAccountName;
	/**
	 * Kept so onDestroy can cancel a sign-out that is still running.
	 */
	private AsyncTask signOutTask;
	private SimpleSettingItem changePasswordItem;
	/**
	 * Supplies the phone number, names and profile flags that the refresh methods read.
	 */
	private SettingsProfileAccessor profileAccessor = new SettingsProfileAccessor(this);

	/**
	 * Registered in onStart with the actions from registerStateReceivers and removed in onStop, so
	 * broadcasts reach this screen only while it is started.
	 */
	private BroadcastReceiver stateReceiver = new SettingsBroadcastReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Views are built once per instance; onStart and refreshSettings only change their
		// content.
		initViews();

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logScreen(this);

		if (contactsJoinedItem != null) {
			// The joined-contacts label shrinks from 16 to 13 for the language codes "ru" and
			// "tj"; any other code, such as "en", keeps 16.
			String language = AppConfig.appLanguage2.toLowerCase();
			float fontSize = 16;
			if (language.equals("ru") || language.equals("tj"))
				fontSize = 13;
			contactsJoinedItem.setLabelTextSize(fontSize);
		}
	}

	private void initViews() {

		// Must come first, because every findViewById below reads from this layout.
		setContentView(LayoutIds.d);

		nicknameItem = (InlineEditableSettingItem) findViewById(ViewIds.fl);
		// One listener instance serves both the nickname and the full-name items.
		SettingsItemEditListener listener = new SettingsItemEditListener(this);

		/*
		 * set profile height = width
		 */

		View header = findViewById(ViewIds.aN);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
		// Uses the full screen width in pixels, so a 1080-pixel-wide screen gives a header 1080
		// pixels tall, whatever height the layout declares.
		layoutParams.height = screenWidth;
		header.setLayoutParams(layoutParams);

		nicknameItem.setEditableItemListener(listener);
		nicknameItem.setEmptyTextResourceId(StringIds.ey);

		fullNameItem = (InlineEditableSettingItem) findViewById(ViewIds.fk);
		fullNameItem.setEditableItemListener(listener);
		fullNameItem.setEmptyTextResourceId(StringIds.gW);
		titleView = (TextView) findViewById(ViewIds.dJ);
		phoneView = (TextView) findViewById(ViewIds.dA);
		avatarView = (ImageView) findViewById(ViewIds.cU);
		avatarView.setOnClickListener(new SettingsLoadClickListener(this));
		editButton = (Button) findViewById(ViewIds.G);
		editButton.setOnClickListener(new SettingsAccountClickListener(this));
		cancelButton = (Button) findViewById(ViewIds.D);
		cancelButton.setOnClickListener(new SettingsDisableClickListener(this));
		saveButton = (Button) findViewById(ViewIds.E);
		saveButton.setOnClickListener(new SettingsEnableClickListener(this));
		addPhotoView = (TextView) findViewById(ViewIds.dl);
		addPhotoView.setOnClickListener(new SettingsPickClickListener(this));
		viewPhotoButton = (Button) findViewById(ViewIds.N);
		viewPhotoButton.setOnClickListener(new SettingsGoClickListener(this));

		threeGItem = (ToggleableSettingItem) findViewById(ViewIds.fb);
		cfwItem = (SimpleSettingItem) findViewById(ViewIds.ff);
		languageItem = (SimpleSettingItem) findViewById(ViewIds.fj);
		premiumItem = (ToggleableSettingItem) findViewById(ViewIds.fp);
		presenceItem = (ToggleableSettingItem) findViewById(ViewIds.fi);
		syncItem = (SimpleSettingItem) findViewById(ViewIds.fm);
		aboutItem = (SimpleSettingItem) findViewById(ViewIds.fd);
		usageStatsItem = (SimpleSettingItem) findViewById(ViewIds.fg);
		blackListItem = (SimpleSettingItem) findViewById(ViewIds.fq);
		changeLanguageItem = (SimpleSettingItem) findViewById(ViewIds.fe);
		contactsJoinedItem = (ToggleableSettingItem) findViewById(ViewIds.fh);
		saveToGalleryItem = (ToggleableSettingItem) findViewById(ViewIds.fn);
		shareItem = (SimpleSettingItem) findViewById(ViewIds.fc);
		changePasswordItem = (SimpleSettingItem) findViewById(ViewIds.fo);

		// One click listener is shared by these eight rows, so it must tell them apart by the view
		// it receives.
		SettingsViewClickListener clickListener = new SettingsViewClickListener(this);

		cfwItem.setOnClickListener(clickListener);
		languageItem.setOnClickListener(clickListener);
		aboutItem.setOnClickListener(clickListener);
		usageStatsItem.setOnClickListener(clickListener);
		blackListItem.setOnClickListener(clickListener);
		changeLanguageItem.setOnClickListener(clickListener);
		shareItem.setOnClickListener(clickListener);
		changePasswordItem.setOnClickListener(clickListener);

		// The credit row gets its own icon, red label text and a separate click listener on the
		// icon only.
		syncItem.getIconView().setImageResource(ChatResources.at);
		syncItem.getIconView().setBackgroundResource(ChatResources.a);
		syncItem.getLabelView().setTextColor(0xffff0000);
		syncItem.getIconView().setOnClickListener(new SettingsSyncClickListener(this));

		// All five toggles share one change listener, which receives the button whose state
		// changed.
		SettingsToggleListener toggleListener = new SettingsToggleListener(this);
		threeGItem.getCheckBox().setOnCheckedChangeListener(toggleListener);
		presenceItem.getCheckBox().setOnCheckedChangeListener(toggleListener);
		contactsJoinedItem.getCheckBox().setOnCheckedChangeListener(toggleListener);
		saveToGalleryItem.getCheckBox().setOnCheckedChangeListener(toggleListener);
		premiumItem.getCheckBox().setOnCheckedChangeListener(toggleListener);

		statusView = (TextView) findViewById(ViewIds.dB);
		subtitleView = (TextView) findViewById(ViewIds.dD);
		hintView = (TextView) findViewById(ViewIds.ds);
	}

	/**
	 * Forwards to the open edit and does nothing when none is open; the flag is passed through
	 * unchanged.
	 */
	public void commitEditing(boolean completed) {
		if (editingItem != null) {
			editingItem.commitEdit(completed);
		}
	}

	/**
	 * Starts a new SettingsLoadingTask unless one counts as running. force bypasses
	 * loadingInProgress and is remembered in forceReload. For example, loadingInProgress true with
	 * force false does nothing, while force true starts another task and loadTask then refers to
	 * the newest one.
	 */
	public void reloadProfile(boolean force) {
		if (force || !loadingInProgress) {
			forceReload = force;
			loadTask = new SettingsLoadingTask(this).execute(new Void[0]);
		}
	}

	/**
	 * Reapplies the locale and resets every text on the screen; onStart calls it when the saved
	 * language differs from lastAccountName. A null locale skips applyLocale but still resets the
	 * labels and records null.
	 */
	protected void refreshSettings(String locale) {
		if (locale != null) {
			Utils.applyLocale(locale);
		}

		lastAccountName = locale;

		threeGItem.resetLabel();
		shareItem.resetLabels();
		statusView.setText(StringIds.fm);
		subtitleView.setText(StringIds.fN);
		hintView.setText("");
		addPhotoView.setText(StringIds.aG);
		viewPhotoButton.setText(StringIds.bC);

		changeLanguageItem.resetLabels();
		cfwItem.resetLabels();
		fullNameItem.applyEmptyHint();
		nicknameItem.applyEmptyHint();

		cancelButton.setText(StringIds.bs);

		titleView.setText(StringIds.fZ);
		usageStatsItem.resetLabels();
		presenceItem.resetLabel();
		languageItem.resetLabels();
		languageItem.setRightLabelText(getLanguageName());
		premiumItem.resetLabel();
		syncItem.resetLabels();
		saveButton.setText(StringIds.eW);
		contactsJoinedItem.resetLabel();
		saveToGalleryItem.resetLabel();

		changePasswordItem.resetLabels();
		editButton.setText(StringIds.gg);

		aboutItem.resetLabels();
		blackListItem.resetLabels();

		// Cancelling the running load and clearing loadingInProgress lets the reloadProfile call
		// below start a fresh task even when forceReload is false.
		if (loadingInProgress && loadTask != null) {
			loadTask.cancel(true);
			loadingInProgress = false;
		}

		reloadProfile(forceReload);
	}

	/**
	 * Maps the static call-forwarding flags to a label. mediaFlag alone decides ALWAYS, because
	 * the first test holds whenever mediaFlag is true; ringingFlag true with mediaFlag false gives
	 * REGISTERED; both false gives DISABLED. For example, ringing true and media false returns
	 * StringIds.bk.
	 */
	private int getCfwStatusTextResId() {
		CfwMode mode;

		if ((CallManager.ringingFlag && CallManager.mediaFlag)
				|| CallManager.mediaFlag) {
			mode = CfwMode.ALWAYS;
		} else if (CallManager.ringingFlag) {
			mode = CfwMode.REGISTERED;
		} else {
			mode = CfwMode.DISABLED;
		}

		int statusTextResId;

		switch (mode) {
		case ALWAYS:
			statusTextResId = StringIds.bi;
			break;
		case DISABLED:
			statusTextResId = StringIds.bj;
			break;
		case REGISTERED:
			statusTextResId = StringIds.bk;
			break;
		default:
			statusTextResId = StringIds.bj;
			break;
		}
		return statusTextResId;
	}

	/**
	 * Finds the stored code in one string array and returns the display name from the parallel
	 * array at the same index. If langCodes[1] matches the stored code ignoring case, locals[1] is
	 * a resource entry name that ResourceLookup turns into an id, read through
	 * AppConfig.resources. No match returns an empty string.
	 */
	private String getLanguageName() {
		String lang = SettingsManager.getStringUpper("Language");
		String[] langCodes = getResources().getStringArray(ArrayIds.d);
		String[] locals = getResources().getStringArray(ArrayIds.e);

		for (int i = 0; i < langCodes.length; i++) {
			if (lang.equalsIgnoreCase(langCodes[i])) {
				int langStringId = ResourceLookup.getStringId(locals[i]);
				return AppConfig.resources.getString(langStringId);
			}
		}
		return ("");
	}

	/**
	 * Two-item list. The item listener gets the same array and the dialog, so it can act on the
	 * chosen position and close the dialog.
	 */
	public void showPhotoSourceDialog() {
		String[] arraySpinner = new String[] {
				getString(StringIds.fF), getString(StringIds.bC) };
		MessageDialog d = new MessageDialog(this,
				getString(StringIds.fn), "");
		d.addDismissButton(getString(StringIds.aN));

		d.addList(arraySpinner).setOnItemClickListener(
				new SettingsOptionClickListener2(this, d, arraySpinner));
		d.show();
	}

	/**
	 * The dialog is built here but handed to ProfileUploadTask, with its dismiss and key listeners
	 * attached before the task starts.
	 */
	public void uploadProfileWithDialog() {
		String message = getString(StringIds.cH);
		TitleMessageDialog d = new TitleMessageDialog(this, message, "");
		d.setOnDismissListener(new SettingsDismissListener(this));
		d.setOnKeyListener(new SettingsKeyListener(this));

		new ProfileUploadTask(this, d).execute(new Void[0]);
	}

	/**
	 * Handles four request codes: 1347 gallery pick, 1359 camera shot, 1360 crop result and 1361
	 * share chooser. Each image step either hands on to the crop screen or retries the last
	 * source.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 1347:

			if (resultCode == RESULT_OK) {
				try {
					Uri uri = data.getData();
					if (uri != null) {

						// Both checks show their own toast on failure; the retry reopens the
						// gallery, since imageCount still holds 1347.
						if (!isExistingFile(uri)) {
							retryLastImageAction();
							break;
						}

						if (!isAllowedFileType(uri)) {
							retryLastImageAction();
							break;
						}

						// Later steps work on the copy; when copying fails, the original uri is
						// not used.
						Uri copiedUri = ImageUtils.copyFileFromUri(this, uri);
						if (copiedUri != null) {
							uri = copiedUri;
						} else {
							Toast.makeText(this, StringIds.fR,
									Toast.LENGTH_SHORT).show();
							retryLastImageAction();
							break;
						}

						// Case 1360 reads fileUri after the crop, so it must be set before
						// cropImage starts.
						ImageUtils.fileUri = uri;
						// getPathFromUri supplies the media DATA path sent as image-path, and the
						// uri string goes along as image-uri.
						cropImage(getPathFromUri(uri), uri.toString());
					} else {
						Toast.makeText(this, StringIds.fR,
								Toast.LENGTH_SHORT).show();
						retryLastImageAction();
						break;
					}
				} catch (OutOfMemoryError e) {
					ImActionNames.avatarsEnabled = false;
					pickingImage = false;

					e.printStackTrace();
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(
									StringIds.fj),
							Toast.LENGTH_LONG).show();

				} catch (Exception e) {
					ImActionNames.avatarsEnabled = false;
					pickingImage = false;
					e.printStackTrace();

					// A missing file gets the same message as running out of memory; any other
					// exception gets a fixed short toast.
					if (e instanceof FileNotFoundException) {
						Toast.makeText(
								getApplicationContext(),
								getApplicationContext().getResources()
										.getString(StringIds.fj),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, "Dosya g\u00f6nderilemedi",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// A cancelled gallery pick only clears avatarsEnabled and does not retry.
				ImActionNames.avatarsEnabled = false;
			}

			break;

		case 1359:

			if (resultCode == RESULT_OK) {
				try {
					// The camera writes into mediaUri, the MediaStore row that launchCamera
					// inserted, so data is not read here.
					Uri uri = ImageUtils.mediaUri;
					if (uri != null) {
						ImageUtils.fileUri = uri;
						cropImage(getPathFromUri(uri), uri.toString());
					} else {
						Toast.makeText(this, StringIds.gx,
								Toast.LENGTH_SHORT).show();
						retryLastImageAction();
						break;
					}
				} catch (Exception e) {
					ImActionNames.avatarsEnabled = false;
					pickingImage = false;

					e.printStackTrace();
				}
			} else if (resultCode == RESULT_CANCELED) {
				// On cancel, the row inserted for the shot is deleted from the media store.
				ImActionNames.avatarsEnabled = false;
				pickingImage = false;

				if (ImageUtils.mediaUri != null) {
					ImageUtils.deleteMediaStoreImage(ImageUtils.mediaUri
							.toString());
				}
			}
			break;

		case 1360:

			if (resultCode == RESULT_OK) {
				// A finished crop clears avatarsEnabled, whatever comes next.
				ImActionNames.avatarsEnabled = false;

				// Only a result that carries image-path continues; without it, nothing else
				// happens.
				String imagePath = data.getStringExtra("image-path");
				if (imagePath != null) {
					Uri uri = ImageUtils.fileUri;
					LogFactory.log("----- Returned from crop image: " + uri);
					if (uri != null) {
						// Only full registration posts the avatar now, 50 ms later on this
						// thread's Handler; otherwise updateEditability picks up the uri from
						// pendingAvatarUri later.
						if (RegistrationManager.getRegistrationStatus() == RegistrationPhase.REGISTERED_FULL) {
							pendingAvatarUri = null;
							Handler h = new Handler();
							h.postDelayed(new ProfileImageRunnable(this, uri),
									50);
						} else {
							// upload once the registration is complete
							pendingAvatarUri = uri;
						}
					}
				}
			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled crop deletes the media row at fileUri and reopens the last source,
				// so the user picks again.
				Uri uri = ImageUtils.fileUri;
				if (uri != null) {
					ImageUtils.deleteMediaStoreImage(uri.toString());
				}

				pickingImage = false;
				retryLastImageAction();
			}
			break;

		case 1361:
			// Returning from the share chooser, whatever the result, turns notificationsEnabled
			// off again; openShareChooser turned it on.
			AppStarter.notificationsEnabled = false;
			break;
		}
	}

	/**
	 * Reopens the source that the launchers recorded in imageCount: 1359 opens the camera, 1347
	 * the gallery, and any other value does nothing.
	 */
	private void retryLastImageAction() {
		if (ImageUtils.imageCount == 1359) {
			launchCamera();
		} else if (ImageUtils.imageCount == 1347) {
			launchGalleryPicker();
		}
	}

	private void showMessageDialog(String message) {
		if (!isFinishing()) {
			new MessageDialog(this, message).show();
		}
	}

	/**
	 * Same shape as showPhotoSourceDialog, with ServiceOptionClickListener mapping the two
	 * positions.
	 */
	public void showServiceOptionsDialog() {
		String[] arraySpinner = new String[] { getString(StringIds.gy),
				getString(StringIds.fT) };
		MessageDialog d = new MessageDialog(this,
				getString(StringIds.fn), "");
		d.addDismissButton(getString(StringIds.aN));

		d.addList(arraySpinner).setOnItemClickListener(
				new ServiceOptionClickListener(this, d, arraySpinner));
		d.show();
	}

	/**
	 * Records 1347 in imageCount so retryLastImageAction can reopen the gallery, and sets
	 * pickingImage so avatar refreshes stay off during the pick.
	 */
	private void launchGalleryPicker() {
		ImActionNames.avatarsEnabled = true;
		ImageUtils.imageCount = 1347;
		pickingImage = true;
		Intent galleryIntent = new Intent(Intent.ACTION_PICK);
		galleryIntent.setType("image/*");

		// EXTRA_LOCAL_ONLY exists from API 11, so older devices get the plain pick intent.
		if (DeviceUtils.isApiLevelAtLeast(11)) {
			// request local image only
			galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		}

		startActivityForResult(galleryIntent, 1347);
	}

	/**
	 * Inserts an empty MediaStore image row first and gives its uri to the camera as EXTRA_OUTPUT,
	 * so the shot lands in that row. mediaUri and imageCount 1359 record it for onActivityResult
	 * and for retries.
	 */
	private void launchCamera() {
		ImActionNames.avatarsEnabled = true;
		pickingImage = true;

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "tempFile.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

		Uri imageUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		ImageUtils.mediaUri = imageUri;
		ImageUtils.imageCount = 1359;

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		startActivityForResult(cameraIntent, 1359);
	}

	/**
	 * Called with STARTED when an inline item opens for editing and with another result when the
	 * edit ends; only SAVED with loaded profile data writes the text back.
	 */
	public void onEditFinished(InlineEditableSettingItem item,
			EditResult result) {

		if (result == EditResult.STARTED) {
			editingItem = item;

			toggleKeyboard();
			// The detector's view set is rebuilt for each edit from the save button, the item's
			// text field and its edit button.
			outsideTapDetector.clearViews();
			outsideTapDetector.addView(saveButton);
			outsideTapDetector.addView(item.getEditText());
			outsideTapDetector.addView(item.getEditButton());

			cancelButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
			// While editing, cancel and save replace the edit button; the else branch swaps them
			// back.
			editButton.setVisibility(View.INVISIBLE);
		} else {
			editingItem = null;
			cancelButton.setVisibility(View.INVISIBLE);
			saveButton.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.VISIBLE);

			// Nickname text goes into setRegistrarUri and any other item's text into
			// setOutboundProxy, then setMyProfile stores the whole profile. Without loaded profile
			// data, the edit closes but the text is not kept.
			if (result == EditResult.SAVED && hasProfileData()) {
				ProfileSettings data = BuddyManager.myProfile
						.getProfile();
				if (item == nicknameItem) {
					data.setRegistrarUri(item.getEditText().getText()
							.toString());
				} else {
					data.setOutboundProxy(item.getEditText().getText()
							.toString());
				}
				BuddyManager.setMyProfile(data);
			}
		}
	}

	/**
	 * toggleSoftInput flips the keyboard state, showing it when hidden and hiding it when shown.
	 */
	private void toggleKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (mgr != null) {
			mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Runs on every return to the screen: rereads the saved profile, refreshes views and toggles,
	 * registers the receiver, hooks the parent's touches, then reapplies the language if it
	 * changed.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		contactInfo = BuddyManager.getSavedProfile();
		refreshProfileViews();
		refreshSettingStates();
		registerStateReceivers();

		// The detector is created once and reused; the parent's touch listener is set again on
		// each start because onStop clears it.
		if (outsideTapDetector == null) {
			outsideTapDetector = new OutsideTapDetector(getParent());
		}

		((Client) getParent()).setTouchListener(outsideTapDetector);
		outsideTapDetector.setListener(new SettingsKeyboardCallback(this));
		updateEditability();

		// Labels are redone when no language has been recorded yet, when none is saved, or when
		// the saved one differs. For example, lastAccountName "ru" with saved "en" calls
		// refreshSettings("en"), and a null saved language calls refreshSettings(null) on every
		// start.
		if (lastAccountName == null
				|| Utils.getSavedLanguage() == null
				|| !lastAccountName.equals(Utils.getSavedLanguage())) {
			refreshSettings(Utils.getSavedLanguage());
		}

		// The idle timeout is off while this screen is started; onStop schedules it again.
		MyApplication.cancelIdleTimeout(this);
	}

	@Override
	protected void onStop() {

		super.onStop();

		// unregisterReceiver throws when the receiver is not registered, so that failure is logged
		// and ignored.
		try {
			unregisterReceiver(stateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		((Client) getParent()).clearTouchListener();

		// An open edit is closed without saving when the screen stops.
		if (editingItem != null) {
			commitEditing(false);
		}

		MyApplication.scheduleIdleTimeout(this);
	}

	/**
	 * Without any profile the fields are cleared; otherwise names, avatar and phone are redrawn
	 * and the toggles refreshed as well.
	 */
	private void refreshProfileViews() {
		if (!hasProfile()) {
			clearProfileViews();
		} else {
			refreshNickname();
			refreshFullName();
			refreshAvatar();
			String phoneTextData = getPhoneText();
			if (phoneTextData != null) {
				phoneView.setText(phoneTextData);
			} else {
				phoneView.setText("");
			}

			refreshSettingStates();
		}
	}

	/**
	 * Derives premium and enabled from the profile, both false without one, starts a reload and a
	 * call-forwarding query where needed, then sets each toggle.
	 */
	private void refreshSettingStates() {
		boolean enabled;
		boolean premium;

		if (hasProfile()) {
			premium = profileAccessor.isPremium();
			enabled = profileAccessor.isEnabled();
			profileAccessor.isVerified();
		} else {
			premium = enabled = false;
		}

		if (hasProfileData()) {
			// A non-forced reload, so it is skipped while loadingInProgress is set.
			reloadProfile(false);
		}

		// When cfwQueryTimer is non-null, the label is drawn from the current CallManager flags
		// and no query is sent; otherwise a query goes out only with loaded profile data.
		if (CallManager.cfwQueryTimer != null) {
			updateCfwLabel(true);
		} else {
			if (hasProfileData()) {
				queryCfwStatus();
			}
		}

		// setChecked here also fires toggleListener whenever the state actually changes, just as a
		// tap would.
		threeGItem.getCheckBox().setChecked(SettingsManager.getAllowCallsOverThreeG());

		premiumItem.getCheckBox().setChecked(premium);
		// The premium toggle is disabled whenever the enabled flag is on, whatever its checked
		// state.
		premiumItem.setEnabled(!enabled);

		contactsJoinedItem.getCheckBox().setChecked(
				SettingsManager.getContactsJoined());
		saveToGalleryItem.getCheckBox().setChecked(SettingsManager.getSaveToGallery());

		languageItem.setRightLabelText(getLanguageName());
	}

	public String getPhoneText() {
		// Empty without a profile; otherwise whatever the accessor returns, and
		// refreshProfileViews also turns a null into empty text.
		return hasProfile() ? profileAccessor.getPhoneNumber() : "";
	}

	private static String stripDomain(String user) {
		if (user.contains("@")) {
			return user.split("@")[0];
		}
		return user;
	}

	/**
	 * Loaded profile data supplies the avatar directly. A profile object without that data falls
	 * back to ImageCache under keyFor(myProfile). With neither, null shows the placeholder.
	 */
	private void refreshAvatar() {
		Bitmap bitmap = null;

		if (hasProfileData()) {
			bitmap = BuddyManager.myProfile.getAvatar();
		} else if (BuddyManager.myProfile != null) {
			bitmap = ImageCache.getInstance().get(ImageCache.keyFor(BuddyManager.myProfile));
		}

		setAvatarBitmap(bitmap);
	}

	/**
	 * Does nothing at all while pickingImage is true. A bitmap fills the view with no padding and
	 * shows the view-photo button; null shows the placeholder, padded 50 dp above and 70 dp below,
	 * with the add-photo text instead.
	 */
	public void setAvatarBitmap(Bitmap avatarBitmap) {
		if (!pickingImage) {
			if (avatarBitmap != null) {
				avatarView.setImageBitmap(avatarBitmap);
				addPhotoView.setVisibility(View.INVISIBLE);
				avatarView.setPadding(0, 0, 0, 0);
				viewPhotoButton.setVisibility(View.VISIBLE);
			} else {
				avatarView.setImageResource(ChatResources.aE);
				avatarView.setPadding(0, Utils.dpToPixels(50.0F), 0,
						Utils.dpToPixels(70.0F));
				addPhotoView.setVisibility(View.VISIBLE);
				viewPhotoButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Empty string when there is no profile or no nickname, so the item always gets non-null text.
	 */
	private void refreshNickname() {
		String user = "";

		if (hasProfile()) {
			String nickname = profileAccessor.getNickname();
			if (!TextUtils.isEmpty(nickname)) {
				user = nickname;
			}
		}
		nicknameItem.setTextControlled(user);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (signOutTask != null) {
			// cancel(false) lets a running sign-out finish its background work while AsyncTask
			// calls onCancelled instead of onPostExecute; then the reference is dropped.
			signOutTask.cancel(false);
			signOutTask = null;
		}

		MyApplication.bringInCallToFront(this);
	}

	/**
	 * Same rule as refreshNickname, applied to the full name.
	 */
	private void refreshFullName() {
		String user = "";

		if (hasProfile()) {
			String fullName = profileAccessor.getFullName();
			if (!TextUtils.isEmpty(fullName)) {
				user = fullName;
			}
		}

		fullNameItem.setTextControlled(user);
	}

	/**
	 * True with either source, the server copy in BuddyManager.myProfile or the locally saved
	 * contactInfo; weaker than hasProfileData.
	 */
	private boolean hasProfile() {
		return (BuddyManager.myProfile != null && BuddyManager
				.myProfile.getProfile() != null)
				|| contactInfo != null;
	}

	/**
	 * True only when the loaded profile has a non-empty user agent. A profile whose getUserAgent()
	 * is "" passes hasProfile but fails here. This gates saving edits, reloads and the
	 * call-forwarding query.
	 */
	private boolean hasProfileData() {
		Buddy loadedProfile = BuddyManager.myProfile;
		return (loadedProfile != null && loadedProfile.getProfile() != null
				&& loadedProfile.getProfile().getUserAgent() != null && loadedProfile
					.getProfile().getUserAgent().length() > 0);
	}

	/**
	 * Sets the placeholder directly, bypassing setAvatarBitmap and its pickingImage check, and
	 * leaves the photo buttons as they are.
	 */
	private void clearProfileViews() {
		fullNameItem.setTextControlled("");
		nicknameItem.setTextControlled("");
		avatarView.setImageResource(ChatResources.aE);
		phoneView.setText("");
	}

	/**
	 * Collects every action the screen reacts to in one filter; called on each onStart and paired
	 * with the unregister in onStop.
	 */
	private void registerStateReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BuddyManager.USER_STATUS_CHANGED_ACTION);
		intentFilter.addAction(BuddyManager.USER_STATUS_CHANGE_FAILED_ACTION);
		intentFilter.addAction(ImActionNames.userAvatarDownloadedAction);
		intentFilter.addAction(BuddyManager.USER_PROFILE_UPDATED_ACTION);
		intentFilter.addAction(RegistrationManager.unregisteredAction);
		intentFilter
				.addAction(BuddyManager.USER_AVATAR_UPDATE_FAILED_ACTION);
		intentFilter
				.addAction(BuddyManager.USER_PROFILE_DOWNLOADED_ACTION);
		intentFilter.addAction(CallManager.callActionPreventOver3G);
		intentFilter.addAction(ContactManager2.ACTION_CONTACT_LIST_DOWNLOADED);
		intentFilter
				.addAction(ContactManager2.ACTION_CONTACT_LIST_DOWNLOAD_FAILED);
		intentFilter.addAction(CreditInfoManager.creditDisplayAction);
		intentFilter.addAction(CreditInfoManager.creditErrorAction);
		intentFilter.addAction(RegistrationManager.interactionStateChangeAction);
		intentFilter.addAction(SipMessageReceiver.CFW_REGISTERED_RESPONSE_ACTION);
		intentFilter.addAction(SipMessageReceiver.CFW_ALWAYS_RESPONSE_ACTION);
		intentFilter.addAction(CallManager.cfwInviteErrorAction);

		registerReceiver(stateReceiver, intentFilter);

	}

	/**
	 * Resolves the uri to a file path; an empty path and a path with no file show the same toast
	 * and return false.
	 */
	public boolean isExistingFile(Uri uri) {
		String realPath = ImageUtils.getFilePath(uri);
		if (TextUtils.isEmpty(realPath)) {
			Toast.makeText(this, StringIds.fP,
					Toast.LENGTH_SHORT).show();

			return false;
		}

		File file = new File(realPath);

		if (!file.exists()) {
			Toast.makeText(this, StringIds.fP,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * Returns the last dot-separated part of the last path segment: "/a/b/photo.v2.JPG" gives
	 * "JPG", a name with no dot gives the whole name ("/a/photo" gives "photo"), and a null path
	 * is caught and gives null.
	 */
	public static String getFileExtension(String path) {
		try {
			String[] pathSplit = path.split("/");
			String[] fileSplit = pathSplit[pathSplit.length - 1].split("\\.");
			return fileSplit[fileSplit.length - 1];
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Rejects an empty path, an empty extension and the five listed video extensions, ignoring
	 * case, each with the same toast; any other extension, such as "JPG" or "png", passes.
	 */
	public boolean isAllowedFileType(Uri uri) {
		String realPath = ImageUtils.getFilePath(uri);

		if (TextUtils.isEmpty(realPath)) {
			Toast.makeText(this, StringIds.fQ,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		String fileExtension = getFileExtension(realPath);

		if (!TextUtils.isEmpty(fileExtension)) {
			// video files are rejected
			if (fileExtension.equalsIgnoreCase("mp4")
					|| fileExtension.equalsIgnoreCase("3gp")
					|| fileExtension.equalsIgnoreCase("mkv")
					|| fileExtension.equalsIgnoreCase("webm")
					|| fileExtension.equalsIgnoreCase("ts")) {

				Toast.makeText(this, StringIds.fQ,
						Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			Toast.makeText(this, StringIds.fQ,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * Starts the crop screen for a scaled, square (1:1) result in the app's language; its result
	 * comes back as request 1360.
	 */
	private void cropImage(String imagePath, String mediaUri) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", imagePath);
		intent.putExtra("image-uri", mediaUri);
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("LangLocale", AppConfig.appLanguage2);
		startActivityForResult(intent, 1360);
	}

	/**
	 * Uses the app title and StringIds.gh as the text. The confirm button's listener gets the
	 * dialog so it can close it.
	 */
	private void showAppInfoDialog() {
		String appInfo = getString(StringIds.gh);
		MessageDialog d = new MessageDialog(this,
				AppConfig.appTitle, appInfo);

		d.addButton(getString(StringIds.gX)).setOnClickListener(
				new SettingsConfirmClickListener(this, d));

		d.addDismissButton(getString(StringIds.eI));
		d.show();
	}

	/**
	 * The dialog and its dismiss and key listeners are ready before the task starts, and the
	 * dialog is handed to SignOutTask.
	 */
	private void showSignOutProgress() {
		TitleMessageDialog d = new TitleMessageDialog(this,
				AccountManager.lastAccount,
				getString(StringIds.fB));
		d.setOnDismissListener(new SettingsDismissListener2(this));
		d.setOnKeyListener(new SettingsKeyListener2(this));
		signOutTask = new SignOutTask(this, d);
		signOutTask.execute(new Void[0]);
	}

	/** Asks before signing out; its confirm button starts the sign-out. */
	private void showSignOutConfirm() {
		MessageDialog d = new MessageDialog(this, AppConfig.appTitle, getString(StringIds.confirmLogout));
		d.addButton(getString(StringIds.ok)).setOnClickListener(new SettingsSignOutClickListener(this, d));
		d.addDismissButton(getString(StringIds.cancel));
		d.show();
	}

	/**
	 * Offers only the share targets accepted by createShareIntent. The first match becomes the
	 * chooser's main intent and the rest go in EXTRA_INITIAL_INTENTS. With no match, or no
	 * activity at all, nothing opens and notificationsEnabled stays true.
	 */
	private void openShareChooser() {
		List<Intent> targetShareIntents = new ArrayList<Intent>();

		AppStarter.notificationsEnabled = true;

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("*/*");
		String[] mimetypes = { "text/plain", "vnd.android-dir/mms-sms" };
		shareIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

		List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(
				shareIntent, 0);
		if (!resInfos.isEmpty()) {
			for (ResolveInfo info : resInfos) {
				String packageName = info.activityInfo.packageName.trim();
				String activityName = info.activityInfo.name.trim();

				Intent targetShareIntent = createShareIntent(packageName,
						activityName, mimetypes);
				if (targetShareIntent != null) {
					targetShareIntents.add(targetShareIntent);
				}
			}

			if (!targetShareIntents.isEmpty()) {
				Intent chooserIntent = Intent.createChooser(
						targetShareIntents.remove(0),
						getString(StringIds.gb));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targetShareIntents.toArray(new Parcelable[] {}));
				startActivityForResult(chooserIntent, 1361);
			}
		}
	}

	/**
	 * Returns a new list with each element lowercased, leaving the input as it is; every element
	 * must be a String or the cast throws.
	 */
	private List toLowerCaseList(List stringList) {
		ListIterator it = stringList.listIterator();
		List newList = new ArrayList();

		while (it.hasNext()) {
			Object element = it.next();
			newList.add(((String) element).toLowerCase());
		}
		return newList;
	}

	/**
	 * Builds an intent aimed at one activity only when its lowercased name is in the fixed list,
	 * which is lowercased too; otherwise returns null, and openShareChooser drops it. The intent
	 * carries the share text and subject strings.
	 */
	private Intent createShareIntent(String packageName, String activityName,
			String[] mimetypes) {
		String[] left = { "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias", // Facebook
				"com.twitter.android.composer.ComposerActivity", // Twitter
				"com.google.android.libraries.social.gateway.GatewayActivity", // Google+
				"com.vkontakte.android.SendActivity", // VK
				"ru.ok.android.ui.activity.ChooseImageUploadActivity", // Ok
				"com.google.android.apps.messaging.ui.conversationlist.ShareIntentActivity", // Messages
				"com.google.android.gm.composeactivitygmail", // Gmail
				"com.viber.voip", "com.viber.voip.welcomeshareactivity", // Viber
				"com.whatsapp.ContactPicker", // WhatsApp
				"com.android.mms.ui.ComposeMessageMms" }; // MMS

		Intent targetShareIntent = null;
		List leftList = Arrays.asList(left);
		leftList = toLowerCaseList(leftList);

		if (leftList.contains(activityName.toLowerCase())) {
			targetShareIntent = new Intent();
			targetShareIntent.setComponent(new ComponentName(packageName,
					activityName));
			targetShareIntent.setAction(Intent.ACTION_SEND);
			targetShareIntent.setType("*/*");

			targetShareIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

			targetShareIntent.putExtra(Intent.EXTRA_TEXT,
					getString(StringIds.gk));
			targetShareIntent.putExtra(Intent.EXTRA_SUBJECT,
					getString(StringIds.gj));
			targetShareIntent.setPackage(packageName);
		}
		return targetShareIntent;
	}

	/**
	 * These openers set FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the task comes back
	 * with the activities above it closed; openBalanceRecharge does not set it.
	 */
	private void openAboutPage() {
		Intent aboutPageIntent = new Intent(this, AboutActivity.class);
		aboutPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(aboutPageIntent);
	}

	private void openUsageStatistics() {
		Intent statisticPageIntent = new Intent(this, UsageStatisticsActivity.class);
		statisticPageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(statisticPageIntent);
	}

	private void openBlackList() {
		Intent blackListIntent = new Intent(this, BlackListActivity.class);
		blackListIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(blackListIntent);
	}

	public void openBalanceRecharge() {
		Intent rechargeIntent = new Intent(this, BalanceRechargeActivity.class);
		startActivity(rechargeIntent);
	}

	private void openChangeLanguage() {
		Intent languageIntent = new Intent(this, ChangeLanguageActivity.class);
		languageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(languageIntent);
	}

	private void openCfw() {
		Intent languageIntent = new Intent(this, CfwActivity.class);
		languageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(languageIntent);
	}

	private void openChangePassword() {
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Back is always consumed here, so it never finishes this activity: with presenceEnabled it
	 * sends the user to the home screen, otherwise it does nothing. Other keys get the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (AppConfig.presenceEnabled) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Decodes the picked image rotated, scales it, shows it at once and posts PhotoCleanupRunnable
	 * 20 ms later with a derived temp path. A null uri, a failed decode or a null bitmap returns
	 * with nothing changed.
	 */
	@SuppressWarnings("deprecation")
	private void savePickedPhoto(Uri uri) {

		if (uri != null) {
			Bitmap photo = null;
			try {

				photo = ImageUtils.loadRotatedBitmap(uri, true);
				if (photo == null)
					return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Example: "/pics/my photo.png" gives fileName "my photo.png", extension "png",
			// newFileName "my_photo" and newFilePath "/pics/my_photo_temp.jpg".
			String absFile = getPathFromUri(uri);
			if (absFile.startsWith("file://")) {
				absFile = absFile.replace("file://", "");
			}

			String[] pathSplit = absFile.split("/");
			String fileName = pathSplit[pathSplit.length - 1];
			String[] fileSplit = fileName.split("\\.");
			String fileExtension = fileSplit[fileSplit.length - 1];
			String newFileName = fileName.replace("." + fileExtension, "")
					.replace(" ", "_");
			String newFilePath = absFile.replace(fileName, "")
					+ newFileName
					+ "_temp.jpg";

			Bitmap resizedBitmap = ImageUtils.scaleToFit(photo);
			// pickingImage is cleared first; otherwise setAvatarBitmap would ignore the new
			// bitmap.
			pickingImage = false;
			setAvatarBitmap(resizedBitmap);
			
			Handler h = new Handler();
			h.postDelayed(new PhotoCleanupRunnable(SettingsActivity.this, newFilePath, resizedBitmap,
					uri), 20);
		}
	}

	/**
	 * Reads the DATA column of the first row through managedQuery, whose cursor the activity
	 * manages. The uri must resolve to at least one row, otherwise the cursor calls throw.
	 */
	public String getPathFromUri(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Only with a connected network: shows the row's loading state, marks the call listener as a
	 * query and places the query call. If placing fails, the label is cleared at once; without a
	 * network nothing changes.
	 */
	private void queryCfwStatus() {
		if (NetworkStateManager.isActiveNetworkConnected()) {
			cfwItem.setLoadingState(true);
			CallManager.callListener = CallForwardAction.QUERY_REGISTERED;
			boolean sentQuery = CallManager
					.placeCall(CallManager.localCfwQueryCode, this);
			if (!sentQuery) {
				updateCfwLabel(false);
			}
		}
	}

	/**
	 * Always ends the loading state. Success shows the label from getCfwStatusTextResId, failure
	 * an empty label.
	 */
	public void updateCfwLabel(boolean success) {
		cfwItem.setLoadingState(false);
		if (success) {
			cfwItem.setRightLabelTextResource(getCfwStatusTextResId());
		} else {
			cfwItem.setRightLabelText("");
		}
	}

	private void showInfoDialog() {
		String info = getString(StringIds.co);
		new MessageDialog(this, info).show();
	}

	/**
	 * Only REGISTERED_FULL enables the two edit buttons and the credit icon, and only then is a
	 * pending avatar passed on. Runs from onStart and onInteractionStateChanged.
	 */
	private void updateEditability() {
		RegistrationPhase status = RegistrationManager.getRegistrationStatus();
		boolean editAllowed = status == RegistrationPhase.REGISTERED_FULL;
		nicknameItem.getEditButton().setEnabled(editAllowed);
		fullNameItem.getEditButton().setEnabled(editAllowed);
		syncItem.getIconView().setEnabled(editAllowed);

		if (editAllowed && pendingAvatarUri != null) {
			LogFactory.log("Delayed avatar upload!!");
			savePickedPhoto(pendingAvatarUri);
			pendingAvatarUri = null;
		}
	}

	/**
	 * Passes the shown bitmap through a static field on ShowProfilePicture rather than the intent.
	 * The view-photo button that leads here is visible only after setAvatarBitmap has set a
	 * bitmap.
	 */
	public void openProfilePicture() {
		ShowProfilePicture.profileBitmap = ((BitmapDrawable) avatarView
				.getDrawable()).getBitmap();
		Intent intent = new Intent(context, ShowProfilePicture.class);
		startActivity(intent);
	}

	/*
	 * Access for the screen's listeners, receivers and tasks (unnamed.Settings*, ProfileUploadTask,
	 * ProfileImageRunnable, SignOutTask).
	 */

	/** True when the profile server's copy of the own profile is loaded. */
	public static boolean hasMyProfile(SettingsActivity activity) {
		return BuddyManager.myProfile != null && BuddyManager.myProfile.getProfile() != null;
	}

	/** The own profile as last saved on the phone, read in onStart; may be null. */
	public static ContactInfo getLocalProfile(SettingsActivity activity) {
		return activity.contactInfo;
	}

	/** The user part of a phone number or SIP address; null gives "". */
	public static String formatPhoneNumber(String number) {
		return number == null ? "" : stripDomain(number);
	}

	public static SimpleSettingItem getLanguageRow(SettingsActivity activity) {
		return activity.languageItem;
	}

	public static SimpleSettingItem getBlackListRow(SettingsActivity activity) {
		return activity.blackListItem;
	}

	public static ImageView getAvatarView(SettingsActivity activity) {
		return activity.avatarView;
	}

	public static SimpleSettingItem getStatisticsRow(SettingsActivity activity) {
		return activity.usageStatsItem;
	}

	public static SimpleSettingItem getCallForwardingRow(SettingsActivity activity) {
		return activity.cfwItem;
	}

	public static SimpleSettingItem getAboutRow(SettingsActivity activity) {
		return activity.aboutItem;
	}

	public static SimpleSettingItem getShareRow(SettingsActivity activity) {
		return activity.shareItem;
	}

	public static SimpleSettingItem getChangePasswordRow(SettingsActivity activity) {
		return activity.changePasswordItem;
	}

	public static SimpleSettingItem getSignOutRow(SettingsActivity activity) {
		return activity.changeLanguageItem;
	}

	/** The row that shows the credit; its icon refreshes it (startSync). */
	public static SimpleSettingItem getCreditRow(SettingsActivity activity) {
		return activity.syncItem;
	}

	public static ToggleableSettingItem getThreeGCallsRow(SettingsActivity activity) {
		return activity.threeGItem;
	}

	/** The presence toggle: checked hides the user (profile flag verify-server). */
	public static ToggleableSettingItem getVerifyServerRow(SettingsActivity activity) {
		return activity.presenceItem;
	}

	public static ToggleableSettingItem getContactsJoinedRow(SettingsActivity activity) {
		return activity.contactsJoinedItem;
	}

	public static ToggleableSettingItem getSaveToGalleryRow(SettingsActivity activity) {
		return activity.saveToGalleryItem;
	}

	/** The premium toggle (profile flag TLS, the last-seen time). */
	public static ToggleableSettingItem getTlsRow(SettingsActivity activity) {
		return activity.premiumItem;
	}

	public static void openLanguage(SettingsActivity activity) {
		activity.openChangeLanguage();
	}

	public static void openBlackList(SettingsActivity activity) {
		activity.openBlackList();
	}

	public static void openUsageStatistics(SettingsActivity activity) {
		activity.openUsageStatistics();
	}

	public static void openCallForwarding(SettingsActivity activity) {
		activity.openCfw();
	}

	public static void openAbout(SettingsActivity activity) {
		activity.openAboutPage();
	}

	public static void openShare(SettingsActivity activity) {
		activity.openShareChooser();
	}

	public static void openChangePassword(SettingsActivity activity) {
		activity.openChangePassword();
	}

	public static void confirmSignOut(SettingsActivity activity) {
		activity.showSignOutConfirm();
	}

	public static void signOut(SettingsActivity activity) {
		activity.showSignOutProgress();
	}

	/** The edit button: starts editing the nickname. */
	public static void openAccount(SettingsActivity activity) {
		activity.nicknameItem.toggleEditing();
	}

	public static void showMessage(SettingsActivity activity, String message) {
		activity.showMessageDialog(message);
	}

	public static void onUserStatusChanged(SettingsActivity activity) {
		activity.refreshSettingStates();
	}

	public static void onInteractionStateChanged(SettingsActivity activity) {
		activity.updateEditability();
	}

	public static void onProfileDownloaded(SettingsActivity activity) {
		activity.refreshProfileViews();
	}

	public static void refreshAvatar(SettingsActivity activity) {
		activity.refreshAvatar();
	}

	/** Clears (or sets) the flag under which avatar updates are held back. */
	public static void setAvatarDownloadPending(boolean pending) {
		// Static like the field, so it affects every instance; false lets setAvatarBitmap draw
		// again.
		pickingImage = pending;
	}

	/** Set while a credit query runs; a non-forced reload waits for it. */
	public static void setCreditRequested(SettingsActivity activity, boolean requested) {
		activity.loadingInProgress = requested;
	}

	/** A credit error is shown only for a query that the user asked for (a forced reload). */
	public static boolean isCreditErrorPending(SettingsActivity activity) {
		return activity.forceReload;
	}

	public static void showCreditError(SettingsActivity activity) {
		// Clearing forceReload keeps later errors silent until the next forced reload.
		activity.forceReload = false;
		activity.showInfoDialog();
	}

	public static void removeAvatar(SettingsActivity activity) {
		// Delegates to uploadProfileWithDialog and its ProfileUploadTask.
		activity.uploadProfileWithDialog();
	}

	public static void capturePhoto(SettingsActivity activity) {
		activity.launchCamera();
	}

	public static void choosePhoto(SettingsActivity activity) {
		activity.launchGalleryPicker();
	}

	public static void handlePickedImage(SettingsActivity activity, Uri uri) {
		// The same savePickedPhoto that updateEditability uses for a pending avatar.
		activity.savePickedPhoto(uri);
	}

	public void refreshCallForwarding(boolean success) {
		updateCfwLabel(success);
	}

	/** Ends the edit in progress: true saves it, false discards it. */
	public void setEditMode(boolean save) {
		commitEditing(save);
	}

	/** The view-photo button: shows the avatar full size. */
	public void goNext() {
		openProfilePicture();
	}

	/** Asks whether to remove the avatar; the answer runs removeAvatar. */
	public void confirmRemoveAvatar() {
		showAppInfoDialog();
	}

	/** Offers the photo sources: camera or gallery. */
	public void showImageSourceDialog() {
		showServiceOptionsDialog();
	}

	/** Offers to change or to remove the avatar. */
	public void showAvatarOptions() {
		showPhotoSourceDialog();
	}

	public void setAvatar(Bitmap bitmap) {
		setAvatarBitmap(bitmap);
	}

	/** The credit icon: queries the credit again (a forced reload). */
	public void startSync(boolean force) {
		reloadProfile(force);
	}
}
