/*
 * A group chat screen built on IMActivity, using its inherited message list, input field, selected
 * message and pending-task fields. On creation it fetches the emoticon helper and attaches
 * listeners to the secondary and video-call icons. The options menu offers history, secondary and
 * delete entries, and their visibility depends on whether stored history exists for this chat. It
 * overrides IMActivity's methods for attaching media, capturing video, calling, forwarding a
 * selected message and showing the participant count. Pausing releases the media player and clears
 * ImManager.defaultSender.
 */
package tj.tcell.client.android.phone.common.ui.messaging.im;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import tj.tcell.client.android.common.src.application.MyApplication;
import tj.tcell.client.android.phone.common.ui.camera.VideoCaptureActivity;
import tj.tcell.client.android.phone.common.ui.contacts.AddContactActivity;

import unnamed.AccountManager;
import unnamed.CallManager;
import unnamed.Utils;
import unnamed.ImManager;
import unnamed.Conversation;
import unnamed.ChatResources;
import unnamed.ChatStaticMapTask;
import unnamed.ImHistoryStore;
import unnamed.MessageDialog;
import unnamed.BuddyManager;
import unnamed.Direction;
import unnamed.EmoticonHelper;
import unnamed.FileTransfer;
import unnamed.GroupIMAddClickListener;
import unnamed.GroupIMClearNameListener;
import unnamed.ImOptionClickListener;
import unnamed.ThumbnailImageMessage;
import unnamed.LocationMessage;
import unnamed.AppLog;
import unnamed.MediaUtils;
import unnamed.MessageStatus;
import unnamed.StringIds;

public class GroupIMActivity extends IMActivity implements TextWatcher, View.OnClickListener {

	/**
	 * Static bridge for outside listeners. startRecording opens AddContactActivity prefilled with
	 * the given number and does nothing when the number is null or empty.
	 */
	public static void triggerOpenAddContact(GroupIMActivity activity, String value) {
		activity.startRecording(value);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// startLocationPicker starts no picker. It only stores the emoticon helper and sets click
		// listeners on the secondary and video-call icons.
		startLocationPicker();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logScreen(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		if (messageList.getAdapter().getCount() <= 0) {
            menu.getItem(2).setVisible(false);
        } else {
        	menu.getItem(2).setVisible(false);
        }
		// Item 0 (history) is shown only when stored history exists for this chat; item 1 stays
		// hidden in both cases.
		if (this.openLocationSettings()) {
			menu.getItem(0).setVisible(true);
			menu.getItem(1).setVisible(false);
		} else {
			menu.getItem(0).setVisible(false);
			menu.getItem(1).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Each item's id equals its position 0 to 2. onPrepareOptionsMenu looks items up by index
		// and onOptionsItemSelected switches on ids, so both rely on this.
		menu.add(0, 0, 0, StringIds.menu_option_history).setIcon(ChatResources.ic_menu_history);
		menu.add(0, 1, 1, StringIds.menu_option_secondary).setIcon(ChatResources.ic_menu_secondary);
		menu.add(0, 2, 2, StringIds.menu_option_delete).setIcon(ChatResources.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case 0:
				// With stored history dialog 2 is shown, otherwise dialog 1. Removing first forces
				// a fresh build, and the isFinishing check avoids showing a dialog on a closing
				// activity.
				if (this.openLocationSettings()) {
					if (!this.isFinishing()) {
						removeDialog(2);
						showDialog(2);
					}
				} else {
					if (!this.isFinishing()) {
						removeDialog(1);
						showDialog(1);
					}
				}
				break;
			case 1:
				
				break;
			case 2:
				this.deleteChatAndFinish();
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.releasePlayer();
		// Clearing the shared static means ImManager has no default sender while this screen is
		// paused.
		ImManager.defaultSender = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.scheduleIdleTimeout(this);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void showAttachOptions() {
		// The message text is empty, so the dialog shows only the title and a two-entry list:
		// index 0 records a video and index 1 picks one. ImOptionClickListener receives both the
		// activity and the dialog.
		final MessageDialog dialog = new MessageDialog(this, this.getString(StringIds.attach_options_title), "");
		dialog.addList(new String[] {
			this.getString(StringIds.attach_option_record), this.getString(StringIds.attach_option_pick)
		}).setOnItemClickListener(new ImOptionClickListener(this, dialog));
		dialog.setCancelable(true);
		dialog.show();
	}
	
	@Override
	public void openVideoCapture() {
		final Intent videoIntent = new Intent(this, VideoCaptureActivity.class);
		File captureFile;
		// With external storage mounted, the file goes in the public Tcell Videos folder and is
		// named like MyTcellVideo_<millis>_.mp4. Otherwise a generated mp4 name is used under the
		// app's private files directory.
		if (Utils.isExternalStorageMounted()) {
			videoFileName = "MyTcellVideo_" + String.valueOf(System.currentTimeMillis()) + "_.mp4";
			final String destination = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tcell/Tcell Videos/";
			// The directory is created before the File is built, so the capture has a folder to
			// write into.
			ImManager.ensureDirectoryExists(destination);
			captureFile = new File(destination, videoFileName);
		} else {
			videoFileName = Utils.generateMediaFileName(MediaUtils.toExtension("mp4"));
			final String destination = this.getFilesDir().getAbsolutePath() + "/Tcell/Tcell Videos/";
			ImManager.ensureDirectoryExists(destination);
			captureFile = new File(destination, videoFileName);
		}
		try {
			final ContentValues values = new ContentValues();
	    	values.put(MediaStore.Video.Media.TITLE, "VideoTitle");
	    	values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
	    	values.put(MediaStore.Video.Media.DATA, captureFile.getPath());
			// In both branches the row is inserted under the external video content URI with DATA
			// set to captureFile's path. The returned URI becomes the capture output target.
			videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
			// In MediaStore's EXTRA_VIDEO_QUALITY convention, 1 requests high quality and 0 low.
			videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// resolveActivity returns null when nothing can handle the intent, and
			// startActivityForResult would throw in that case. Request code 25 identifies the
			// result when it returns.
			if (videoIntent.resolveActivity(this.getPackageManager()) != null) {
				this.startActivityForResult(videoIntent, 25);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	void sendChatMessage(final String phoneNumber, final boolean video) {
    	// An empty number shows dialog 13 instead of calling. Otherwise CallManager places a voice
    	// or video call, depending on the flag.
    	if (phoneNumber.length() == 0) {
    		if (!isFinishing()) {
    			showDialog(13);
    		}
    	} else {
    		if (!CallManager.makeCall(phoneNumber, appContext, video)) {}
    	}
	}

	private void startLocationPicker() {
		emoticonHelper = EmoticonHelper.getInstance();
		secondaryIcon.setOnClickListener(new GroupIMAddClickListener(this));
		videoCallIcon.setOnClickListener(new GroupIMClearNameListener(this));
	}
	
	private void startRecording(final String phoneNumber) {
		if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber)) {
			final Intent intent = new Intent(this, AddContactActivity.class);
			intent.putExtra(AddContactActivity.phoneNumberExtra, phoneNumber);
			this.startActivity(intent);
		}
	}

	/**
	 * Forwards the message chosen earlier. Images and file transfers are resent through
	 * sendMediaFile with the current input text, and location messages go through a
	 * ChatStaticMapTask. selectedMessage is cleared afterwards in every case, so one selection is
	 * sent at most once.
	 */
	@Override
	public void sendPendingItem() {
		if (selectedMessage != null) {
			if (selectedMessage instanceof ThumbnailImageMessage || selectedMessage instanceof FileTransfer) {
				// The input text is captured before it is cleared and then passed to
				// sendMediaFile.
				final String value = messageInput.getText().toString();
				messageInput.getText().clear();
				final ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				// The clipboard is emptied first. For a completed incoming item it then holds that
				// item's message id while sendMediaFile runs; outgoing items leave it empty.
				clipboard.setText("");
				try {
					AppLog.i("IM", "STEP context msg stat: " + selectedMessage.getStatus());
					AppLog.i("IM", "STEP context msg type: " + selectedMessage.getDirection());
					// Incoming media is forwarded only once its status is COMPLETED. Otherwise a
					// short toast reports that it is not downloaded, and nothing is sent.
					if (selectedMessage.getDirection() == Direction.INCOMING) {
						if (selectedMessage.getStatus() == MessageStatus.COMPLETED) {
							if (selectedMessage instanceof ThumbnailImageMessage) {
								clipboard.setText(((ThumbnailImageMessage)selectedMessage).getMessageId());
							} else if (selectedMessage instanceof FileTransfer) {
								clipboard.setText(((FileTransfer)selectedMessage).getMessageId());
							}
							this.sendMediaFile(value, null, true);
						} else {
							Toast.makeText(getApplicationContext(), this.getResources().getString(StringIds.message_not_downloaded), Toast.LENGTH_SHORT).show();
						}
					} else {
						this.sendMediaFile(value, null, true);
					}
				} catch (final OutOfMemoryError e) {
					e.printStackTrace();
				} catch (final NullPointerException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			} else if (selectedMessage instanceof LocationMessage) {
				try {
					messageInput.getText().clear();
					final ChatStaticMapTask task = new ChatStaticMapTask(this, "");
					task.execute((LocationMessage)selectedMessage);
					// The running task is kept in pendingTasks, keyed by the message's
					// conversation id.
					pendingTasks.put(selectedMessage.getConversationId(), task);
				} catch (final RejectedExecutionException e) {
					e.printStackTrace();
				}
			}
			// Reached for every message type, so a selection that is neither media nor location is
			// dropped without any notice.
			selectedMessage = null;
		}
	}

	@Override
	public void updateMessageCount() {
		final Conversation session = ImManager.getSession(contactId);
		messageCountView.setText(String.valueOf(session.getParticipants().size()));
	}

	/**
	 * True when ImHistoryStore holds messages under the key "im_", the registered account, "_" and
	 * contactId passed through BuddyManager.stripDomain.
	 */
	private boolean openLocationSettings() {
		return ImHistoryStore.hasMessages("im_" + AccountManager.registeredAccount + "_" + BuddyManager.stripDomain(contactId));
	}
	
}
