/*
 * Keeps the app's chat state in memory and moves it between the SIP stack, the history store,
 * background tasks and the UI. Outgoing messages are built by createMessageItem, stored in the
 * static sessions map and in ImHistoryStore, then sent in one of three ways: as CPIM text with
 * IMDN headers through pjsua.im_send2, through GroupInfoActions for groups, or by upload tasks run
 * on the static executors. Incoming text, location and media arrive in the onIncoming methods.
 * These update the same sessions map, send delivery reports when the sender asks for them, raise
 * the unread state and announce each change with a broadcast intent named by one of the action
 * constants. Status callbacks and the read, search and remove methods later find messages in those
 * sessions by contact key and conversation id. The static synchronized methods share the class
 * lock, while the other methods reach the same static maps and counters without it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;

/**
 * Every member is static, so this state lives as long as the process and is shared by every
 * caller.
 */
public class ImManager {
    static final String logTag = AppConfig.appName;
    /**
     * Counts unread incoming messages: each stored incoming message adds one, and
     * updateUnreadBadge overwrites the value with the total it computes from the history store.
     */
    public static int unreadCount;
    /**
     * Written only through setUnreadIMPresent, which acts just when the value actually changes.
     */
    public static boolean unreadIMPresent;
    public static String defaultSender;
    /**
     * Maps a conversation key to its Conversation. For one-to-one chats the key is the normalized
     * contact id; sessions treated as ChatSession are put back under their chat id (see
     * removeIMItem). Several methods recreate the map when it is null, but getSession and the
     * search methods read it directly.
     */
    public static ConcurrentHashMap sessions = new ConcurrentHashMap();
    /**
     * Cleared and refilled by each searchSessions call, so two searches running at the same time
     * share and overwrite one map.
     */
    public static ConcurrentHashMap searchResults = new ConcurrentHashMap();
    public static String lastStatusText;
    /**
     * Holds the text of the most recent searchSessions call; null until the first search.
     */
    public static String lastSearchTerm = null;
    /**
     * Runs thumbnail and video downloads. Whenever it is found shut down or terminated, it is
     * replaced by a new two-thread pool before a task is submitted.
     */
    public static ExecutorService downloadExecutor = Executors.newFixedThreadPool(2);
    /**
     * Runs image uploads and video transcode tasks; it is recreated as a two-thread pool when
     * found shut down or terminated.
     */
    public static ExecutorService sendExecutor = Executors.newFixedThreadPool(2);
    /**
     * Starts with two threads, but startIncomingAudioDownload replaces it with a single-thread
     * executor once it has been shut down, so later incoming audio downloads then run one at a
     * time.
     */
    public static ExecutorService incomingAudioExecutor = Executors.newFixedThreadPool(2);
    /**
     * Single thread, so outgoing audio uploads run one after another in the order they were
     * submitted.
     */
    public static ExecutorService outgoingAudioExecutor = Executors.newSingleThreadExecutor();
    /**
     * Each action string is AppConfig.appTitle plus a fixed suffix, which ties the broadcasts to
     * this app; receivers must register with these constants rather than with literal text.
     */
    public static final String imReceivedAction = AppConfig.appTitle + "_IM_RECEIVED_ACTION";
    public static final String imAllReadAction = AppConfig.appTitle + "_ALL_IMS_READ_ACTION";
    public static final String imStatusReceivedAction = AppConfig.appTitle + "_IM_STATUS_RECEIVED_ACTION";
    /**
     * Unlike its neighbours, this suffix has no underscore after the title, so rebuilding the
     * string by pattern would not match; use the constant.
     */
    public static final String imProgressStatusReceivedAction = AppConfig.appTitle + "IM_PROGRESS_STATUS_RECEIVED_ACTION";
    public static final String imTypingStartAction = AppConfig.appTitle + "_IM_TYPING_START_ACTION";
    public static final String imTypingStopAction = AppConfig.appTitle + "_IM_TYPING_STOP_ACTION";
    public static final String imRemovedAction = AppConfig.appTitle + "_IM_REMOVED_ACTION";
    public static final String imRemovedAllAction = AppConfig.appTitle + "_IM_REMOVED_ALL_ACTION";
    public static final String imSessionClosedAction = AppConfig.appTitle + "_IM_SESSION_CLOSED_ACTION";
    public static final String imSessionBgSetAction = AppConfig.appTitle + "_IM_SESSION_BG_SET";
    public static final String imMediaAddedToGalleryAction = AppConfig.appTitle + "_IM_MEDIA_ADDED_TO_GALLERY";
    public static final String imMediaAddedToGalleryFailedAction = AppConfig.appTitle + "_IM_MEDIA_ADDED_TO_GALLERY_FAILED";
    public static final String audioItemCreatedAction = AppConfig.appTitle + "_AUDIO_ITEM_CREATED_ACTION";
    public static final String audioItemResendAction = AppConfig.appTitle + "_AUDIO_ITEM_RESEND_ACTION";
    public static final String audioPlayRequestReceivedAction = AppConfig.appTitle + "_AUDIO_PLAY_REQUEST_RECEIVED_ACTION";

    //group chat intents
    public static final String imAddPartSuccessAction = AppConfig.appTitle + "_IM_ADD_PART_SUCCESS";
    /**
     * Partner of imAddPartSuccessAction for a failed attempt to add a group participant; neither
     * constant is used in this class.
     */
    public static final String imAddPartFailAction = AppConfig.appTitle + "_IM_ADD_PART_FAIL";

    /**
     * Shared comparator instance for ordering chat messages by time; this class does not use it
     * itself.
     */
    public static Comparator itemComparator = new ChatMessageTimeComparator();

    /**
     * Builds the CPIM envelope used for every text-based send in this class: From/To, the IMDN
     * namespace, message id, an ISO-8601 send time and a disposition header, then a blank line,
     * then the content headers, another blank line and the body. Lines are separated by CRLF as
     * the format requires.
     */
    public static String buildImdnTextMessage(ChatEventType eventType, String from, String to, String currentImMsgId, String body, String mimeType) {

        String dispositionNotification = "";

        // Only a TEXT event asks for delivery and display notices. Typing, displayed and delivered
        // messages go out with an empty disposition value, so a receiver that checks for an empty
        // header, as the onIncoming methods do, sends no report back for a report.
        if (eventType == ChatEventType.TEXT) {
            dispositionNotification = "positive-delivery, display";
        }

        int bodyLength;
        try {
            // Content-length counts UTF-8 bytes, not chars: for the body "héllo", length() is 5
            // but the UTF-8 length is 6.
            bodyLength = body.getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the JVM, so this char-count fallback is reached only in
            // theory.
            bodyLength = body.length();
            e.printStackTrace();
        }

        // The send time is taken when the message is built, so a resend carries the resend time,
        // not the time of the first attempt.
        String message =
                "From: " + from + "\r\nTo: " + to + "\r\nNS: imdn <urn:ietf:params:imdn>"
                        + "\r\nimdn.Message-ID: " + currentImMsgId + "\r\nDateTime: "
                        + LocalizedTimeText.formatIso8601(System.currentTimeMillis())
                        + "\r\nimdn.Disposition-Notification: " + dispositionNotification
                        + "\r\n\r\nContent-type: " + mimeType + "\r\nContent-length: " + bodyLength
                        + "\r\n\r\n" + body;

        return message;
    }

    /**
     * Same envelope as buildImdnTextMessage, but a disposition is requested only for IMAGE events.
     */
    public static String buildImdnImageMessage(ChatEventType eventType, String from, String to, String currentImMsgId, String body, String mimeType) {

        String dispositionNotification = "";

        if (eventType == ChatEventType.IMAGE) {
            dispositionNotification = "positive-delivery, display";
        }

        // Uses the char count; for ASCII bodies such as Base64 this equals the byte count, but for
        // non-ASCII text it is smaller than the bytes actually sent.
        int bodyLength = body.length();

        String message =
                "From: " + from + "\r\nTo: " + to + "\r\nNS: imdn <urn:ietf:params:imdn>"
                        + "\r\nimdn.Message-ID: " + currentImMsgId + "\r\nDateTime: "
                        + LocalizedTimeText.formatIso8601(System.currentTimeMillis())
                        + "\r\nimdn.Disposition-Notification: " + dispositionNotification
                        + "\r\n\r\nContent-type: " + mimeType + "\r\nContent-length: " + bodyLength
                        + "\r\n\r\n" + body;

        return message;
    }

    /**
     * Same envelope with a disposition only for VIDEO events; the length is counted in chars, as
     * in the image builder.
     */
    public static String buildImdnVideoMessage(ChatEventType eventType, String from, String to, String currentImMsgId, String body, String mimeType) {

        String dispositionNotification = "";

        if (eventType == ChatEventType.VIDEO) {
            dispositionNotification = "positive-delivery, display";
        }

        int bodyLength = body.length();

        String message =
                "From: " + from + "\r\nTo: " + to + "\r\nNS: imdn <urn:ietf:params:imdn>"
                        + "\r\nimdn.Message-ID: " + currentImMsgId + "\r\nDateTime: "
                        + LocalizedTimeText.formatIso8601(System.currentTimeMillis())
                        + "\r\nimdn.Disposition-Notification: " + dispositionNotification
                        + "\r\n\r\nContent-type: " + mimeType + "\r\nContent-length: " + bodyLength
                        + "\r\n\r\n" + body;

        return message;
    }

    /**
     * Same envelope with a disposition only for AUDIO events; the length is counted in chars.
     */
    public static String buildImdnAudioMessage(ChatEventType eventType, String from, String to, String currentImMsgId, String body, String mimeType) {

        String dispositionNotification = "";

        if (eventType == ChatEventType.AUDIO) {
            dispositionNotification = "positive-delivery, display";
        }

        int bodyLength = body.length();

        String message =
                "From: " + from + "\r\nTo: " + to + "\r\nNS: imdn <urn:ietf:params:imdn>"
                        + "\r\nimdn.Message-ID: " + currentImMsgId + "\r\nDateTime: "
                        + LocalizedTimeText.formatIso8601(System.currentTimeMillis())
                        + "\r\nimdn.Disposition-Notification: " + dispositionNotification
                        + "\r\n\r\nContent-type: " + mimeType + "\r\nContent-length: " + bodyLength
                        + "\r\n\r\n" + body;

        return message;
    }

    /**
     * Same envelope with a disposition only for LOCATION events; the length is counted in chars.
     */
    public static String buildImdnLocationMessage(ChatEventType eventType, String from, String to, String currentImMsgId, String body, String mimeType) {

        String dispositionNotification = "";

        if (eventType == ChatEventType.LOCATION) {
            dispositionNotification = "positive-delivery, display";
        }

        int bodyLength = body.length();

        String message =
                "From: " + from + "\r\nTo: " + to + "\r\nNS: imdn <urn:ietf:params:imdn>"
                        + "\r\nimdn.Message-ID: " + currentImMsgId + "\r\nDateTime: "
                        + LocalizedTimeText.formatIso8601(System.currentTimeMillis())
                        + "\r\nimdn.Disposition-Notification: " + dispositionNotification
                        + "\r\n\r\nContent-type: " + mimeType + "\r\nContent-length: " + bodyLength
                        + "\r\n\r\n" + body;

        return message;
    }

    /**
     * Creates and stores the outgoing text item first, then sends it. One-to-one chats go over SIP
     * MESSAGE as CPIM; group chats go through GroupInfoActions. Returns the stored item, or null
     * when no account is current, in which case nothing is stored or sent.
     */
    public static ChatMessage sendText(String key, String body, boolean isGroup) {
        Account act = AccountManager.getCurrentAccount();
        ChatMessage ret = null;

        if (act != null) {

            // The item is stored in the session and history before any send attempt, so it stays
            // in the history store even if the send below fails.
            ret = createMessageItem(key, body, "", "", "", MessageType.TEXT, false, isGroup);

            if (!isGroup) {
                pj_str_t type = pjsua.pj_str_copy("message/cpim");
                // Both addresses in the CPIM envelope are the same fixed anonymous URI; the real
                // recipient goes to pjsua as the second im_send2 argument.
                String rawMsg = buildImdnTextMessage(ChatEventType.TEXT, "<sip:anonymous@anonymous.invalid>", "<sip:anonymous@anonymous.invalid>",
                        ret.getConversationId(), body, "text/plain; charset=utf-8");
                pj_str_t pjMsg = pjsua.pj_str_copy(rawMsg);

                // The conversation id is a generated timestamp id that must parse as an int,
                // otherwise Integer.valueOf throws out of this method after the item was already
                // stored.
                int result =
                        pjsua.im_send2(act.getAccountId(), BuddyManager.toPjString(key), type,
                                pjMsg, null, Integer.valueOf(ret.getConversationId())
                                        .intValue());
                if (result != pjsuaConstants.g) {
                    logError(logTag, "Error in pjsua.im_send2() with error code: " + result);
                }
            } else {
                // Groups receive the body as stored on the item, and the same conversation id as
                // the one-to-one path would use.
                GroupInfoActions.getInstance().sendTextMessage(key, ret.getConversationId(), ret.getBody());
            }
        }

        return ret;
    }

    /**
     * Sends an existing item again with its original conversation id and body; no new item is
     * created. For one-to-one chats the recipient comes from the item's contact name and the key
     * argument is ignored; key is used only by the group path.
     */
    public static ChatMessage resendMessage(ChatMessage chatMessage, String key, boolean isGroup) {
        Account act = AccountManager.getCurrentAccount();

        if (act != null) {

            if (!isGroup) {
                pj_str_t type = pjsua.pj_str_copy("message/cpim");
                String rawMsg = buildImdnTextMessage(ChatEventType.TEXT, "<sip:anonymous@anonymous.invalid>", "<sip:anonymous@anonymous.invalid>",
                        chatMessage.getConversationId(), chatMessage.getBody(), "text/plain; charset=utf-8");
                pj_str_t pjMsg = pjsua.pj_str_copy(rawMsg);

                int result =
                        pjsua.im_send2(act.getAccountId(), BuddyManager.toPjString(chatMessage.getContactName()), type,
                                pjMsg, null, Integer.valueOf(chatMessage.getConversationId())
                                        .intValue());
                if (result != pjsuaConstants.g) {
                    logError(logTag, "Error in pjsua.im_send2() with error code: " + result);
                } else {
                    // ImHistoryStore.retryFailedMessage runs only when im_send2 returns
                    // pjsuaConstants.g; any other result leaves the stored record as it was.
                    ImHistoryStore.retryFailedMessage(chatMessage.getContactName(), chatMessage.getConversationId());
                }
            } else {
                GroupInfoActions.getInstance().sendMessageToSession(chatMessage, key);
            }
        }

        return chatMessage;
    }

    /**
     * Empties only the in-memory map; stored history is not touched, and nothing here reloads it.
     */
    public static void clearSessions() {
        if (sessions != null) {
            sessions.clear();
        }
    }

    /**
     * Only creates and stores the outgoing image item; no network call happens here, the upload is
     * started separately through uploadImage. Returns null when there is no active account id or
     * when imgItem is non-null.
     */
    public synchronized static ChatMessage sendImage(String buddyId, String body, byte[] data, String contentType,
                                                              long fileSize, FileTransfer imgItem) {

        ChatMessage ret = null;

        // This check uses the active account id, while the other send methods check
        // AccountManager.getCurrentAccount().
        if (AccountManager.getActiveAccountId() != null) {

            // Base64 flag 0 is Base64.DEFAULT, which breaks the output into lines, so the stored
            // body contains newline characters.
            String bodyTotal = FileTransfer.buildBody(body, Base64.encodeToString(data, 0), contentType, fileSize, "", "");

            if (imgItem == null) {
                ret = createMessageItem(buddyId, bodyTotal, "", "", "", MessageType.IMAGE, false, false);
            }
        }

        return ret;
    }

    /**
     * Creates and stores the outgoing video item with an embedded Base64 thumbnail; returns null
     * without an account or when imgItem is non-null.
     */
    public synchronized static ChatMessage sendVideo(String buddyId, String body, byte[] data, String contentType,
                                                              long fileSize, ThumbnailImageMessage imgItem, boolean useQualityLimit) {

        Account act = AccountManager.getCurrentAccount();
        ChatMessage ret = null;

        if (act != null) {

            String bodyTotal =
                    ThumbnailImageMessage.buildThumbnailBody(body, Base64.encodeToString(data, 0), contentType, fileSize, "", "");

            if (imgItem == null) {
                // useQualityLimit is passed as createMessageItem's isVideoRead argument, so it
                // ends up as the new video item's read flag.
                ret = createMessageItem(buddyId, bodyTotal, "", "", "", MessageType.VIDEO, useQualityLimit, false);
            }
        }

        return ret;
    }

    /**
     * Creates and stores the outgoing audio item; unlike image and video, no raw bytes are
     * embedded, only the body, type, size and duration. Returns null without an account or when
     * audioItem is non-null.
     */
    public synchronized static ChatMessage sendAudio(String buddyId, String body, String contentType,
                                                              long duration, long fileSize, AudioMessage audioItem, boolean isGroup, boolean playAfterSend) {

        Account act = AccountManager.getCurrentAccount();
        ChatMessage ret = null;

        if (act != null) {

            String bodyTotal =
                    AudioMessage.buildBody(body, contentType, fileSize, "", duration);

            if (audioItem == null) {
                ret = createMessageItem(buddyId, bodyTotal, "", "", "", MessageType.AUDIO, false, isGroup);
            }
        }

        return ret;
    }

    /**
     * Starts the upload for an image item on sendExecutor. The task is registered under the
     * conversation id plus "imageout", so a second upload for the same id replaces the earlier
     * registry entry without cancelling it.
     */
    public static synchronized void uploadImage(FileTransfer imgItem, byte[] data, boolean directSend) throws ConnectException {
        Account act = AccountManager.getCurrentAccount();
        if (act != null) {
            AsyncTask task = new UploadAudioBytesTask(imgItem, data, directSend);
            ImTaskManager.outgoingTasks.put(imgItem.getConversationId() + "imageout", task);

            // executeOnExecutor exists from API 11 on; older devices fall back to AsyncTask's
            // default execute.
            if (Build.VERSION.SDK_INT >= 11) {
                AppLog.i("ThreadPool", "Step send image on custom executor");
                // A shut-down pool cannot accept work, so a new one is created first; otherwise
                // executeOnExecutor would throw RejectedExecutionException.
                if (sendExecutor != null && (sendExecutor.isShutdown() || sendExecutor.isTerminated())) {
                    sendExecutor = Executors.newFixedThreadPool(2);
                }
                task.executeOnExecutor(sendExecutor, new Void[0]);
            } else {
                task.execute(new Void[0]);
            }
        }
    }

    /**
     * Starts an upload for an audio file on the single outgoing-audio thread. If the file at
     * filepath does not exist, the method returns without registering a task or telling the
     * caller.
     */
    public static synchronized void uploadAudio(AudioMessage audioItem, String filepath, boolean directSend) throws ConnectException {
        Account act = AccountManager.getCurrentAccount();

        if (act != null) {

            File audioFile = new File(filepath);
            if(audioFile.exists()) {
                AsyncTask task = new UploadAudioTask(AppConfig.context, audioItem, audioFile, directSend);
                // Registered under the conversation id plus "audioout", separate from the image
                // and video keys, so different media types for one id don't replace each other.
                ImTaskManager.outgoingTasks.put(audioItem.getConversationId() + "audioout", task);

                if (Build.VERSION.SDK_INT >= 11) {
                    if(outgoingAudioExecutor != null && (outgoingAudioExecutor.isShutdown() || outgoingAudioExecutor.isTerminated())){
                        outgoingAudioExecutor = Executors.newSingleThreadExecutor();
                    }
                    task.executeOnExecutor(outgoingAudioExecutor, new Void[0]);
                } else {
                    task.execute(new Void[0]);
                }
            }
        }
    }

    /**
     * Starts a VideoTranscodeTask for the file on sendExecutor, the same pool image uploads use,
     * so at most two image or video jobs run at once.
     */
    public static synchronized void uploadVideo(Context context, ThumbnailImageMessage imgItem, File file, boolean directSend) throws ConnectException {
        Account act = AccountManager.getCurrentAccount();
        if (act != null) {
            AsyncTask task = new VideoTranscodeTask(context, imgItem, file, directSend);
            ImTaskManager.outgoingTasks.put(imgItem.getConversationId() + "videoout", task);

            if (Build.VERSION.SDK_INT >= 11) {
                if (sendExecutor != null && (sendExecutor.isShutdown() || sendExecutor.isTerminated())) {
                    sendExecutor = Executors.newFixedThreadPool(2);
                }
                task.executeOnExecutor(sendExecutor, new Void[0]);
            } else {
                task.execute(new Void[0]);
            }
        }
    }

    /**
     * Sends a location item on a new thread created for each call rather than on an executor.
     * Items that are not LocationMessage or not OUTGOING are ignored. The pj strings are prepared
     * on the calling thread and handed to LocationSendTask.
     */
    public synchronized static void sendOutgoingLocation(final ChatMessage item, final boolean directSend) {
        if (item instanceof LocationMessage) {
            LocationMessage tmp = (LocationMessage) item;

            if (tmp.getDirection() == Direction.OUTGOING) {

                final pj_str_t pjCalleeId = BuddyManager.toPjString(item.getContactName());
                final pj_str_t pjContentType = pjsua.pj_str_copy("message/cpim");

                new Thread(new LocationSendTask(directSend, tmp, item, pjCalleeId, pjContentType)).start();
            }
        }
    }

    /**
     * Starts downloading an incoming audio item. A non-audio argument fails the cast, and that
     * exception is caught and printed, so the call has no effect. The autoDownload flag is not
     * read.
     */
    public synchronized static void startIncomingAudioDownload(ChatMessage tmp, boolean autoDownload) {
        AudioMessage oi = null;

        try {
            oi = (AudioMessage) tmp;

            AppLog.i("Audio", "STEP audio start @startIncomingAudioDownload item ref: " + oi.toString());
            // Only INCOMING items whose getSentTimeText() is non-null are downloaded; anything
            // else is skipped silently.
            if (oi.getDirection() == Direction.INCOMING && oi.getSentTimeText() != null) {

                AsyncTask task = new ReceiveAudioTask(oi);
                // Registered under the conversation id plus "audioin", so the incoming registry
                // can hold it next to a thumbnail task for the same id.
                ImTaskManager.incomingTasks.put(oi.getConversationId() + "audioin", task);

                if (Build.VERSION.SDK_INT >= 11) {
                    // The replacement is a single-thread executor, unlike the two-thread pool the
                    // field starts with.
                    if(incomingAudioExecutor!= null && (incomingAudioExecutor.isShutdown() || incomingAudioExecutor.isTerminated())){
                        incomingAudioExecutor = Executors.newSingleThreadExecutor();
                    }
                    task.executeOnExecutor(incomingAudioExecutor, new Void[0]);
                } else {
                    task.execute(new Void[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the download task for an incoming image or video message. The ThumbnailImageMessage
     * test comes first, so a message matching both types takes the video path. Only
     * RejectedExecutionException is caught here.
     */
    public synchronized static void startIncomingMedia(ChatMessage tmp, boolean autoDownload) {
        try {
            FileTransfer oi = null;

            if (tmp instanceof ThumbnailImageMessage) {

                ThumbnailImageMessage oi2 = (ThumbnailImageMessage) tmp;
                // Nothing is downloaded for items without a thumbnail name or that are not
                // INCOMING.
                if (oi2.getDirection() == Direction.INCOMING && oi2.getThumbnailName() != null) {

                    // With autoDownload the video task runs with false. Without it, a task runs
                    // with true only when the item has no data yet; when data is present the full
                    // content download starts at once.
                    if (autoDownload) {
                        AsyncTask task = new DownloadVideoTask(oi2, false);
                        // The key ends in "thumb"; it is the same key the FileTransfer branch
                        // uses, so for one conversation id the later task replaces the earlier
                        // entry.
                        ImTaskManager.incomingTasks.put(oi2.getConversationId()+"thumb", task);

                        if (Build.VERSION.SDK_INT >= 11) {
                            if(downloadExecutor != null && (downloadExecutor.isShutdown() || downloadExecutor.isTerminated())){
                                downloadExecutor = Executors.newFixedThreadPool(2);
                            }
                            task.executeOnExecutor(downloadExecutor, new Void[0]);
                        } else {
                            task.execute(new Void[0]);
                        }

                    } else {
                        if (oi2.getData() == null) {
                            AsyncTask task = new DownloadVideoTask(oi2, true);
                            ImTaskManager.incomingTasks.put(oi2.getConversationId()+"thumb", task);

                            if (Build.VERSION.SDK_INT >= 11) {
                                if(downloadExecutor != null && (downloadExecutor.isShutdown() || downloadExecutor.isTerminated())){
                                    downloadExecutor = Executors.newFixedThreadPool(2);
                                }
                                task.executeOnExecutor(downloadExecutor, new Void[0]);
                            } else {
                                task.execute(new Void[0]);
                            }
                        } else {
                            startVideoImageDownload(oi2);
                        }
                    }
                }

            } else if (tmp instanceof FileTransfer) {

                // Image path: a DownloadThumbTask fetches the thumbnail; onIncomingMedia waits on
                // the item's lock until that task has set the thumbnail flag.
                oi = (FileTransfer) tmp;
                AppLog.i("IMActvity", "STEP receive media object @startIncomingMedia: " + oi.toString());
                if (oi.getDirection() == Direction.INCOMING && oi.getThumbnailName() != null) {

                    AsyncTask task = new DownloadThumbTask(oi);
                    ImTaskManager.incomingTasks.put(oi.getConversationId()+"thumb", task);

                    if (Build.VERSION.SDK_INT >= 11) {
                        if(downloadExecutor != null && (downloadExecutor.isShutdown() || downloadExecutor.isTerminated())){
                            downloadExecutor = Executors.newFixedThreadPool(2);
                        }
                        task.executeOnExecutor(downloadExecutor, new Void[0]);
                    } else {
                        task.execute(new Void[0]);
                    }
                }
            }
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the full content download for a video item on downloadExecutor; a null item is
     * ignored. The "image" key suffix keeps this task apart from the thumbnail task of the same
     * conversation.
     */
    public static void startVideoImageDownload(ThumbnailImageMessage oi) {
        if (oi != null) {
            try {
                AsyncTask task = new DownloadVideoContentTask(oi);
                ImTaskManager.incomingTasks.put(oi.getConversationId() + "image", task);

                if (Build.VERSION.SDK_INT >= 11) {
                    if (downloadExecutor != null && (downloadExecutor.isShutdown() || downloadExecutor.isTerminated())) {
                        downloadExecutor = Executors.newFixedThreadPool(2);
                    }
                    task.executeOnExecutor(downloadExecutor, new Void[0]);
                } else {
                    task.execute(new Void[0]);
                }
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the folder for saved images, on external storage when isSDPresent is true and in
     * app-private storage otherwise. If the usable space there is below size bytes, a "not enough
     * space" toast is shown and null is returned; for example size 5000000 with 4000000 usable
     * gives null.
     */
    public static String getImageDirectory(boolean isSDPresent, long size) {
        String dir = null;
        if (isSDPresent) {

            if (Environment.getExternalStorageDirectory().getUsableSpace() < size) {
                Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(StringIds.notEnoughSpace), Toast.LENGTH_SHORT).show();
            } else {
                // The returned path ends with a slash, and the folder is not created here; callers
                // run ensureDirectoryExists.
                dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Acme/Acme Photos/";
            }
        } else {

            if (AppConfig.context.getFilesDir().getUsableSpace() < size) {
                Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(StringIds.notEnoughSpace), Toast.LENGTH_SHORT).show();
            } else {
                dir = AppConfig.context.getFilesDir().getAbsolutePath() + "/Acme/Acme Photos/";
            }
        }

        return dir;
    }

    /**
     * Same space check and storage choice as getImageDirectory, but for the audio folder.
     */
    public static String getAudioDirectory(boolean isSDPresent, long size) {
        String dir = null;
        if (isSDPresent) {

            if (Environment.getExternalStorageDirectory().getUsableSpace() < size) {
                Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(StringIds.notEnoughSpace), Toast.LENGTH_SHORT).show();
            } else {
                dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Acme/Acme Audios/";
            }
        } else {

            if (AppConfig.context.getFilesDir().getUsableSpace() < size) {
                Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(StringIds.notEnoughSpace), Toast.LENGTH_SHORT).show();
            } else {
                dir = AppConfig.context.getFilesDir().getAbsolutePath() + "/Acme/Acme Audios/";
            }
        }

        return dir;
    }

    /**
     * Same space check and storage choice as getImageDirectory, but for the video folder.
     */
    public static String getVideoDirectory(boolean isSDPresent, long size) {
        String dir = null;
        if (isSDPresent) {

            if (Environment.getExternalStorageDirectory().getUsableSpace() < size) {
                Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(StringIds.notEnoughSpace), Toast.LENGTH_SHORT).show();
            } else {
                dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Acme/Acme Videos/";
            }
        } else {

            if (AppConfig.context.getFilesDir().getUsableSpace() < size) {
                Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(StringIds.notEnoughSpace), Toast.LENGTH_SHORT).show();
            } else {
                dir = AppConfig.context.getFilesDir().getAbsolutePath() + "/Acme/Acme Videos/";
            }
        }

        return dir;
    }

    /**
     * Copies the stream into memory, picks a unique file name, points the item and its history
     * record at the new path, writes the file and optionally hands it to the media scanner.
     * Returns only the new file name, or null when the chosen storage lacks space.
     */
    public static String saveImage(ByteArrayInputStream uri, FileTransfer itemToSave) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        try {
            // Reads 1024 bytes at a time until end of stream; an IOException is printed and
            // whatever was read so far is kept and saved.
            while ((read = uri.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        boolean isSDPresent = Utils.isExternalStorageMounted();
        byte[] data = baos.toByteArray();
        // The free-space check uses the exact byte count of the data about to be written.
        String path = getImageDirectory(isSDPresent, data.length);
        if (path == null) {
            return null;
        }
        // The name comes from the current message id through MediaUtils.getFileName; the extension
        // defaults to jpg when that name has no dot.
        String fileName = MediaUtils.getFileName(itemToSave.getMessageId());

        String encKey = "jpg";

        if (fileName.contains(".")) {
            // Only the first two dot-separated parts are used: "photo.png" becomes "photo" and
            // "png", while "a.b.c" keeps "a" and "b" and drops "c".
            String[] parts = fileName.split("\\.");
            fileName = parts[0];
            encKey = parts[1];
        }
        // Adding the current millisecond time keeps repeated saves apart: "photo" with "png" at
        // time 12345 becomes "photo_12345.png".
        fileName = fileName + "_" + String.valueOf(System.currentTimeMillis()) + "." + encKey;

        ensureDirectoryExists(path);

        File targetFile = new File(path, fileName);

        // From here on the item's message id holds the full target path, which getMediaItems later
        // checks with File.exists().
        itemToSave.setMessageId(targetFile.getPath());

        String bodyTotal = Base64.encodeToString(itemToSave.getData(), 0);
        // The body is rebuilt from the item's own data and metadata, so it carries the new path
        // together with the item's existing thumbnail name and URL.
        itemToSave.setBody(FileTransfer.buildBody(itemToSave.getMessageId(), bodyTotal, itemToSave.getMimeType(), itemToSave.getFileSize(), itemToSave.getThumbnailName(), itemToSave.getThumbnailUrl()));

        // The history record is updated with the new path before the bytes are written; a failed
        // write below is only printed and does not undo this update.
        ImHistoryStore.updateMessage(itemToSave);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(targetFile);
            fos.write(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Records the file path under the conversation id; removeIMItem later removes this entry
        // through Utils.removeFileStoragePreference.
        Utils.storeFileUri(itemToSave.getConversationId(), targetFile.getPath());
        // The gallery step depends only on the user setting; it runs even if the write above
        // failed.
        if (SettingsManager.getSaveToGallery()) {
            startSaveImageToGallery(targetFile.getPath(), AppConfig.context);
        } else {
            AppLog.i("IM", "STEP save image disabled");
        }

        return fileName;
    }

    /**
     * Asks the system media scanner to index the file by broadcasting
     * ACTION_MEDIA_SCANNER_SCAN_FILE with its file Uri, and returns that Uri. The file is not
     * copied.
     */
    public static Uri startSaveImageToGallery(String path, Context context) {
        Uri uri = null;
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);

        return uri;
    }

    /**
     * Saves incoming audio the same way saveImage saves images, with "mp4" as the default
     * extension and an audio body built by AudioMessage.buildBody. Returns the new file name, or
     * null when reading failed or space is short.
     */
    public static String saveAudio(ByteArrayInputStream uri, AudioMessage itemToSave) {
        BufferedOutputStream bos = null;

        boolean isSDPresent = Utils.isExternalStorageMounted();
        byte[] data = null;

        try {
            // A null stream, an out-of-memory error or an IOException are all caught here and
            // leave data null.
            data = Utils.readStreamBytes(uri);
        } catch (NullPointerException e){
            e.printStackTrace();
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed read shows the same "not enough space" toast as a full disk, because both cases
        // end with no file.
        if(data == null){
            Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(StringIds.notEnoughSpace), Toast.LENGTH_SHORT).show();
            return null;
        }

        String path = getAudioDirectory(isSDPresent, data.length);
        if (path == null) {
            return null;
        }
        String fileName = MediaUtils.getFileName(itemToSave.getMessageId());

        String encKey = "mp4";

        if (fileName.contains(".")) {
            String[] parts = fileName.split("\\.");
            fileName = parts[0];
            encKey = parts[1];
        }
        fileName = fileName + "_" + String.valueOf(System.currentTimeMillis()) + "." + encKey;

        ensureDirectoryExists(path);

        File targetFile = new File(path, fileName);

        itemToSave.setMessageId(targetFile.getPath());

        // The rebuilt body keeps the item's sent-time text and end time, so only the path part of
        // the body changes.
        String bodyTotal = AudioMessage.buildBody(itemToSave.getMessageId(), itemToSave.getMimeType(), itemToSave.getFileSize(), itemToSave.getSentTimeText(), itemToSave.getEndTime());
        itemToSave.setBody(bodyTotal);

        ImHistoryStore.updateMessage(itemToSave);

        try {
            bos = new BufferedOutputStream(new FileOutputStream(targetFile));
            bos.write(data);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Utils.storeFileUri(itemToSave.getConversationId(), targetFile.getPath());

        // Audio uses the same media-scanner broadcast as images when the gallery setting is on.
        if (SettingsManager.getSaveToGallery()) {
            startSaveImageToGallery(targetFile.getPath(), AppConfig.context);
        } else {
            AppLog.i("IM", "STEP save video disabled");
        }

        return fileName;
    }

    /**
     * Saves incoming video bytes like saveAudio, but rebuilds the body with
     * FileTransfer.buildBody, so the item's Base64 data and thumbnail fields are kept in it.
     */
    public static String saveVideo(ByteArrayInputStream uri, ThumbnailImageMessage itemToSave) {

        boolean isSDPresent = Utils.isExternalStorageMounted();
        byte[] data = null;

        try {
            data = Utils.readStreamBytes(uri);
        } catch (NullPointerException e){
            e.printStackTrace();
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(data == null){
            Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(StringIds.notEnoughSpace), Toast.LENGTH_SHORT).show();
            return null;
        }

        String path = getVideoDirectory(isSDPresent, data.length);
        if (path == null) {
            return null;
        }
        String fileName = MediaUtils.getFileName(itemToSave.getMessageId());

        String encKey = "mp4";

        if (fileName.contains(".")) {
            String[] parts = fileName.split("\\.");
            fileName = parts[0];
            encKey = parts[1];
        }
        fileName = fileName + "_" + String.valueOf(System.currentTimeMillis()) + "." + encKey;

        ensureDirectoryExists(path);

        File targetFile = new File(path, fileName);

        itemToSave.setMessageId(targetFile.getPath());

        // Base64.DEFAULT again inserts line breaks into the encoded data placed in the body.
        String bodyTotal = Base64.encodeToString(itemToSave.getData(), 0);
        itemToSave.setBody(FileTransfer.buildBody(itemToSave.getMessageId(), bodyTotal, itemToSave.getMimeType(), itemToSave.getFileSize(), itemToSave.getThumbnailName(), itemToSave.getThumbnailUrl()));

        ImHistoryStore.updateMessage(itemToSave);

        BufferedOutputStream bos = null;
        try {
            FileOutputStream fos = new FileOutputStream(targetFile);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Utils.storeFileUri(itemToSave.getConversationId(), targetFile.getPath());

        if (SettingsManager.getSaveToGallery()) {
            startSaveImageToGallery(targetFile.getPath(), AppConfig.context);
        } else {
            AppLog.i("IM", "STEP save video disabled");
        }

        return fileName;
    }

    /**
     * Creates and stores an outgoing location item whose body holds the Base64 of the item's data,
     * its latitude, longitude, altitude and accuracy, and an empty label. Returns null without a
     * current account; nothing is sent from here.
     */
    public synchronized static ChatMessage sendLocation(String key, LocationMessage body, boolean isGroup) {
        Account act = AccountManager.getCurrentAccount();
        ChatMessage ret = null;

        if (act != null) {

            String bodyTotal =
                    LocationMessage.buildBody(Base64.encodeToString(body.getData(), 0),
                            body.getLatitude(),
                            body.getLongitude(),
                            body.getAltitude(),
                            body.getAccuracy(),
                            "");

            ret = createMessageItem(key, bodyTotal, "", "", "", MessageType.LOCATION, false, isGroup);
        }

        return ret;
    }

    /**
     * Builds an outgoing message of the requested type, appends it to the session for key
     * (creating the session when missing), stores the session in the map and inserts the item into
     * history. The to and from arguments are used only when a new group session has to be created.
     * When isGroup is true the session must be a ChatSession, or the cast further down throws.
     */
    public static ChatMessage createMessageItem(String key, String body, String to, String from,
                                                          String subject, MessageType type, boolean isVideoRead, boolean isGroup) {

        Conversation session = null;
        ArrayList items = null;

        if (sessions == null) {
            sessions = new ConcurrentHashMap();
        }

        // An existing session is reused whatever isGroup says; a group session is created only
        // when no session exists under key yet.
        session = (Conversation) sessions.get(key);
        if (session == null) {
            if(!isGroup) {
                session = new Conversation();
            }
            else{
                // A new group session is created through GroupInfoActions from to, key and from,
                // with the two flags fixed as true and false.
                session = GroupInfoActions.getInstance().createGroupSessionWithUri(to, key, "", from, true, false);
            }
            items = new ArrayList();
        } else {
            items = session.getMessages();
        }

        ChatMessage ret = new ChatMessage();

        // TEXT, IMAGE, LOCATION, VIDEO and AUDIO each get their own subclass; any other type keeps
        // the plain ChatMessage created above, with no type set.
        if (type == MessageType.TEXT) {
            ret = new ChatMessage();
            ret.setType(MessageType.TEXT);
        } else if (type == MessageType.IMAGE) {
            ret = new FileTransfer();
            ret.setType(MessageType.IMAGE);
        } else if (type == MessageType.LOCATION) {
            ret = new LocationMessage();
            ret.setType(MessageType.LOCATION);
        } else if (type == MessageType.VIDEO) {
            ret = new ThumbnailImageMessage();
            ret.setType(MessageType.VIDEO);
            // Only video items take the read flag from isVideoRead; for other types the argument
            // is ignored.
            ret.setRead(isVideoRead);
        } else if (type == MessageType.AUDIO) {
            ret = new AudioMessage();
            ret.setType(MessageType.AUDIO);
        }

        // The thread id is the caller's own address: the profile's SIP URI when a profile object
        // exists, then the profile URI, and otherwise the registered account joined with the
        // default contact domain.
        if(BuddyManager.myProfile != null){
            if(BuddyManager.myProfile.getProfile() != null){
                ret.setThreadId(BuddyManager.myProfile.getProfile().getSipUri());
            } else {
                ret.setThreadId(BuddyManager.myProfile.getUri());
            }
            ret.setRecipientName(BuddyManager.myProfile.getUri());
        } else {
            String account = AccountManager.registeredAccount + "@" + AppConfig.defaultContactDomain;
            ret.setThreadId(account);
            ret.setRecipientName(account);
        }
        ret.setExpired(false);
        ret.setRecipientName("");
        ret.setBody(body);
        ret.setStatus(MessageStatus.PENDING);
        ret.setSubject(BuddyManager.getBuddyDisplayName(key));
        ret.setContactName(key);
        ret.setDirection(Direction.OUTGOING);
        // Outgoing items start as delivered, so setSessionRead skips them and they are never
        // reported as displayed.
        ret.setDelivered(true);

        // A fresh item gets a new timestamp id when its conversation id is null or empty; sendText
        // and the report methods later parse this id as an int.
        if(ret.getConversationId() == null){
            ret.setConversationId(ImTaskManager.generateTimestampId());
        }
        else{
            if(TextUtils.isEmpty(ret.getConversationId())){
                ret.setConversationId(ImTaskManager.generateTimestampId());
            }
        }
        long now = System.currentTimeMillis();
        ret.setTimestamp(now);

        // Checked before the session's end time moves, so the item is compared with the previous
        // marked item. With no earlier end time it is marked as sent and the end time becomes now.
        if (shouldSendNotification(key, now)) {
            ret.setSent(true);
            session.setEndTime(now);
        }

        // Group items use the session subject as sender and the owner id as recipient.
        if (isGroup) {
            ChatSession gs = (ChatSession) session;
            gs.setAddress("Group");
            ret.setSender(gs.getSubject());
            ret.setRecipient(gs.getOwnerId());
            // The direction was set to OUTGOING above, so this branch always runs: a group of 3
            // members gives retry count 3 and maximum retries 3.
            if(ret.getDirection() == Direction.OUTGOING || ret.getDirection() == Direction.OG_WITH_TIMESTAMP) {
                ret.setRetryCount(gs.getMembers().size());
                ret.setMaxRetries(gs.getMembers().size());
            }

        } else {
            // One-to-one sessions are addressed by the contact key, which searchSessions and
            // removeIMItem rely on.
            session.setAddress(ret.getContactName());
        }

        items.add(ret);
        // The preview and the start time are set from the newest item, and sortSessionsByLastTime
        // orders sessions by this start time.
        session.setPreview(ret.getType(), ret.getBody());
        session.setStartTime(now);
        session.setMessages(items);

        sessions.put(key, session);

        CallStatistics.recordMessageSent();
        // The history insert comes last, after the in-memory session has been updated and the
        // statistics counted.
        ImHistoryStore.insertMessage(ret);

        return ret;
    }

    /**
     * Sends a typing notice to the buddy as a CPIM message whose body is the typing marker string
     * and whose id is "-1". Because the event is TYPING, the disposition header is empty and no
     * report comes back.
     */
    public static void sendTypingNotification(String buddyId) {
        Account act = AccountManager.getCurrentAccount();

        if (act != null) {
            pj_str_t type = pjsua.pj_str_copy("message/cpim");
            String rawMsg = buildImdnTextMessage(ChatEventType.TYPING, "<sip:anonymous@anonymous.invalid>", "<sip:anonymous@anonymous.invalid>",
                    "" + -1, "acme_tn", "text/plain; charset=utf-8");

            pj_str_t pjMsg = pjsua.pj_str_copy(rawMsg);
            int result =
                    pjsua.im_send2(act.getAccountId(), BuddyManager.toPjString(buddyId), type,
                            pjMsg, null, -1);
            if (result != pjsuaConstants.g) {
                logError(logTag, "Error in pjsua.im_send2() with error code: " + result);
            }
        }
    }

    /**
     * Handles an incoming CPIM text. A marker body only toggles the typing state; any other body
     * is stored as a new incoming message, may trigger a delivery report, raises the unread state,
     * plays a sound or vibrates according to the ringer mode, and is broadcast. Messages from a
     * blocked buddy are dropped before any of this.
     */
    public static void onIncomingText(String contactId, CpimMessage cpim) {
        String msg = cpim.getBody();

        // The raw contact id is normalized so it matches the keys used by BuddyManager.buddies and
        // the sessions map.
        String formattedContactId = BuddyManager.toContactId(pjsua.pj_str_copy(contactId));

        String msisdn = "";
        if (formattedContactId.contains("@")) {
            String[] arr = formattedContactId.split("@");
            if (arr.length > 0) {
                msisdn = arr[0];
            }
        }

        // A sender that is not a known buddy is not filtered; only a known, blocked buddy ends the
        // method.
        if (BuddyManager.buddies != null) {
            Buddy buddy = (Buddy) BuddyManager.buddies.get(formattedContactId);

            if (buddy != null) {
                if (!buddy.isBlocked()) {
                    // The composing flag follows the last body: the marker sets it, and any real
                    // message clears it.
                    if (msg.equalsIgnoreCase("acme_tn")) {
                        buddy.setComposing(true);
                    } else {
                        buddy.setComposing(false);
                    }
                    BuddyManager.buddies.put(formattedContactId, buddy);
                } else {
                    return;
                }
            }
        }

        // Every real message also sends a typing-stop broadcast, so the UI ends the typing
        // indicator when the text arrives.
        if (msg.equalsIgnoreCase("acme_tn")) {
            broadcastTypingStart(formattedContactId);
        } else {

            broadcastTypingStop(formattedContactId);

            //Start Chat Message
            Conversation session = null;
            ArrayList items = null;

            if (sessions == null) {
                sessions = new ConcurrentHashMap();
            }

            session = (Conversation) sessions.get(formattedContactId);
            if (session == null) {
                session = new Conversation();
                items = new ArrayList();
            } else {
                items = session.getMessages();
            }

            ChatMessage item = new ChatMessage();
            // For incoming items the thread id holds the sender's display name, while outgoing
            // items store the user's own address there.
            item.setThreadId(BuddyManager.getBuddyDisplayName(formattedContactId));
            item.setExpired(false);
            // The sender's id goes into the recipient name field; reports and displayed notices
            // are later sent to this value.
            item.setRecipientName(formattedContactId);
            item.setBody(msg);
            item.setStatus(MessageStatus.RECEIVED_BY_ME);
            if(BuddyManager.myProfile != null){
                if(BuddyManager.myProfile.getProfile() != null){
                    item.setSubject(BuddyManager.myProfile.getProfile().getSipUri());
                } else {
                    item.setSubject(BuddyManager.myProfile.getUri());
                }
            }
            // The contact name holds the user's own address: the profile URI when it is non-empty,
            // otherwise the username joined with the primary domain.
            if (BuddyManager.myProfile != null) {
                if (TextUtils.isEmpty(BuddyManager.myProfile.getUri())) {
                    item.setContactName(BuddyManager.getMyUsername() + "@" + AppConfig.defaultDomainPrimary);
                } else {
                    item.setContactName(BuddyManager.myProfile.getUri());
                }
            } else {
                item.setContactName(BuddyManager.getMyUsername() + "@" + AppConfig.defaultDomainPrimary);
            }
            item.setDirection(Direction.INCOMING);
            // An undelivered incoming item counts as unread until setSessionRead or setIMItemRead
            // marks it delivered.
            item.setDelivered(false);

            // The conversation id is the sender's IMDN message id; it is null when the header is
            // missing, and the later equalsIgnoreCase lookups on that item would then throw.
            String ref = cpim.getHeader("imdn.Message-ID");
            item.setConversationId(ref);

            String notifyId = cpim.getHeader("imdn.Disposition-Notification");

            if (!TextUtils.isEmpty(notifyId)) {

                // A delivery report goes straight back to the sender when the header asks for
                // positive delivery.
                if (notifyId.contains("positive-delivery")) {
                    logStep("onIncomingIM", "send delivery report for msgId: " + ref);
                    sendDeliveredReport(item.getConversationId(), item.getRecipientName());
                }
                if (notifyId.contains("display")) {
                    logStep("onIncomingIM", "display notif requested. imItemId: " + item.getConversationId());
                    // Archived marks "display notice requested"; the read methods send the
                    // displayed report only for items with this flag.
                    item.setArchived(true);
                } else {
                    logStep("onIncomingIM", "display notif not requested");
                }
            }

            String dateTime = cpim.getHeader("DateTime");

            // The message time comes from the sender's DateTime header, not from the local clock.
            long time = Utils.parseIsoDateTime(dateTime);

            item.setTimestamp(time);

            // The time gap is checked against the session's previous end time before the item is
            // added.
            if (shouldSendNotification(formattedContactId, time)) {
                item.setSent(true);
                session.setEndTime(time);
            }

            item.setType(MessageType.TEXT);
            items.add(item);
            session.setAddress(item.getRecipientName());
            session.setPreview(item.getType(), item.getBody());
            session.setStartTime(time);
            session.setMessages(items);
            sessions.put(formattedContactId, session);
            CallStatistics.recordMessageReceived();
            ImHistoryStore.insertMessage(item);


            // The counter is incremented here and later replaced by updateUnreadBadge with the
            // total from the history store.
            unreadCount++;
            setUnreadIMPresent(true);

            // "audio" is the value of Context.AUDIO_SERVICE. In silent mode nothing plays; in
            // vibrate mode the phone vibrates 500 ms; in any other mode the throttled message
            // sound is played.
            int soundOption =
                    ((AudioManager) AppConfig.context.getSystemService("audio"))
                            .getRingerMode();

            if (soundOption != AudioManager.RINGER_MODE_SILENT) {
                if (soundOption == AudioManager.RINGER_MODE_VIBRATE) {
                    Vibrator vibrate = (Vibrator) AppConfig.context.getSystemService("vibrator");
                    vibrate.vibrate(500l);
                } else {
                    SoundPlayer.playMessageThrottled(AppConfig.context);
                }

            }

            // Receivers get the new item's IMDN id as the String extra "imItemId".
            Intent HomeScreen = new Intent(imReceivedAction);
            HomeScreen.putExtra("imItemId", item.getConversationId());
            AppConfig.context.sendBroadcast(HomeScreen);

        }
    }

    /**
     * Handles an incoming location message like onIncomingText, but parses the body as location
     * metadata and finally starts a map snapshot for the stored item. It is synchronized, so it
     * shares the class lock with the send and download starters.
     */
    public synchronized static void onIncomingLocation(String contactId, CpimMessage cpim) {
        String msg = cpim.getBody();

        String formattedContactId = BuddyManager.toContactId(pjsua.pj_str_copy(contactId));
        if (BuddyManager.buddies != null) {
            Buddy buddy = (Buddy) BuddyManager.buddies.get(formattedContactId);

            if (buddy != null) {
                if (!buddy.isBlocked()) {
                    if (msg.equalsIgnoreCase("acme_tn")) {
                        buddy.setComposing(true);
                        logStep("onIncomingIM", "buddy is typing");
                    } else {
                        buddy.setComposing(false);
                        logStep("onIncomingIM", "buddy is not typing");
                    }
                    BuddyManager.buddies.put(formattedContactId, buddy);
                } else {
                    return;
                }

            }
        }

        if (msg.equalsIgnoreCase("acme_tn")) {
            broadcastTypingStart(formattedContactId);
        } else {

            broadcastTypingStop(formattedContactId);

            //Start Chat Message
            Conversation session = null;
            ArrayList items = null;

            if (sessions == null) {
                sessions = new ConcurrentHashMap();
            }

            session = (Conversation) sessions.get(formattedContactId);
            if (session == null) {
                session = new Conversation();
                items = new ArrayList();
            } else {
                items = session.getMessages();
            }

            LocationMessage item = new LocationMessage();
            item.setThreadId(BuddyManager.getBuddyDisplayName(formattedContactId));
            item.setExpired(false);
            item.setRecipientName(formattedContactId);

            HashMap parsedLocationMap = XmlMetadataParser.parseLocationInfo(msg);

            // without parsed location info the raw body is kept
            String locationJsonString = msg;
            if (parsedLocationMap != null) {

                String parsedLatLon = (String) parsedLocationMap.get("locationLatLon");

                // An empty latitude/longitude value marks the item FAIL and stores an empty body.
                if (parsedLatLon.isEmpty()) {
                    item.setStatus(MessageStatus.FAIL);
                    locationJsonString = "";
                } else {
                    try {
                        // The value is split on the '-' that follows a digit and the first two parts
                        // are trimmed and parsed. For example, "48.1 - 11.5" gives latitude 48.1 and
                        // longitude 11.5, and "48.1--11.5" longitude -11.5. Altitude is always 0. A
                        // value with fewer than two parts gives an empty body.
                        locationJsonString = LocationMessage.buildBody("",
                                Double.parseDouble(parsedLatLon.split("(?<=\\d)\\s*-")[0].trim()),
                                Double.parseDouble(parsedLatLon.split("(?<=\\d)\\s*-")[1].trim()),
                                0,
                                Float.parseFloat((String) parsedLocationMap.get("locationAcc")),
                                (String) parsedLocationMap.get("locationLabel"));
                    } catch (NumberFormatException | NullPointerException e) {
                        e.printStackTrace();
                        locationJsonString = "";
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        locationJsonString = "";
                    }

                }

            }

            item.setBody(locationJsonString);

            // A FAIL status set during parsing is kept; every other parsed item becomes
            // RECEIVED_BY_ME.
            if (item.getStatus() != MessageStatus.FAIL)
                item.setStatus(MessageStatus.RECEIVED_BY_ME);
            if(BuddyManager.myProfile != null){
                if(BuddyManager.myProfile.getProfile() != null){
                    item.setSubject(BuddyManager.myProfile.getProfile().getSipUri());
                } else {
                    item.setSubject(BuddyManager.myProfile.getUri());
                }
            }
            if (BuddyManager.myProfile != null) {
                if (TextUtils.isEmpty(BuddyManager.myProfile.getUri())) {
                    item.setContactName(BuddyManager.getMyUsername() + "@" + AppConfig.defaultDomainPrimary);
                } else {
                    item.setContactName(BuddyManager.myProfile.getUri());
                }
            } else {
                item.setContactName(BuddyManager.getMyUsername() + "@" + AppConfig.defaultDomainPrimary);
            }

            item.setDirection(Direction.INCOMING);
            item.setDelivered(false);

            String ref = cpim.getHeader("imdn.Message-ID");
            item.setConversationId(ref);

            String notifyId = cpim.getHeader("imdn.Disposition-Notification");

            if (!TextUtils.isEmpty(notifyId)) {

                if (notifyId.contains("positive-delivery")) {
                    logStep("onIncomingIM", "send delivery report for msgId: " + ref);
                    sendDeliveredReport(item.getConversationId(), item.getRecipientName());
                }
                if (notifyId.contains("display")) {
                    logStep("onIncomingIM", "display notif requested. imItemId: " + item.getConversationId());
                    item.setArchived(true);
                } else {
                    logStep("onIncomingIM", "display notif not requested");
                }
            }

            String dateTime = cpim.getHeader("DateTime");

            long time = Utils.parseIsoDateTime(dateTime);

            item.setTimestamp(time);

            if (shouldSendNotification(formattedContactId, time)) {
                item.setSent(true);
                session.setEndTime(time);
            }

            item.setType(MessageType.LOCATION);
            items.add(item);
            session.setAddress(item.getRecipientName());
            session.setPreview(item.getType(), item.getBody());
            session.setStartTime(time);
            session.setMessages(items);
            sessions.put(formattedContactId, session);
            CallStatistics.recordMessageReceived();
            ImHistoryStore.insertMessage(item);

            unreadCount++;
            setUnreadIMPresent(true);

            Intent HomeScreen = new Intent(imReceivedAction);
            HomeScreen.putExtra("imItemId", item.getConversationId());
            AppConfig.context.sendBroadcast(HomeScreen);

            // The snapshot thread starts only after the item is stored and broadcast.
            startIncomingLocationProcessing(item, formattedContactId);

        }
    }

    /**
     * Starts a MapSnapshotLoader on a new thread for each incoming LocationMessage; other items
     * and outgoing locations are ignored.
     */
    public synchronized static void startIncomingLocationProcessing(ChatMessage msg, String contactId) {

        if (msg instanceof LocationMessage) {
            LocationMessage lm = (LocationMessage) msg;
            if (lm.getDirection() == Direction.INCOMING) {
                new Thread(new MapSnapshotLoader(lm, contactId)).start();
            }
        }
    }

    /**
     * Handles an incoming file notice for image, video or audio content. The body is parsed as
     * file metadata, an incoming item pointing into app-private storage is built, the download is
     * started, and the item is stored and broadcast; for images and videos this happens only after
     * the thumbnail step has signalled. Parsing failures show a toast, and content types other
     * than image, video and audio are dropped without a message.
     */
    public static void onIncomingMedia(String contactId, CpimMessage cpim) {
        String msg = cpim.getBody();

        String formattedContactId = BuddyManager.toContactId(pjsua.pj_str_copy(contactId));
        if (BuddyManager.buddies != null) {
            // Buddies are found through findBuddy here, while the text and location handlers read
            // the buddies map directly.
            Buddy buddy = BuddyManager.findBuddy(formattedContactId);

            if (buddy != null) {
                if (!buddy.isBlocked()) {
                    if (msg.equalsIgnoreCase("acme_tn")) {
                        buddy.setComposing(true);
                    } else {
                        buddy.setComposing(false);
                    }
                    BuddyManager.buddies.put(formattedContactId, buddy);
                } else {
                    return;
                }

            }
        }

        if (msg.equalsIgnoreCase("acme_tn")) {
            broadcastTypingStart(formattedContactId);
        } else {

            broadcastTypingStop(formattedContactId);

            //Start; Chat message is a file or image

            Conversation session = null;
            ArrayList items = null;

            if (sessions == null) {
                sessions = new ConcurrentHashMap();
            }

            session = getSession(formattedContactId);
            if (session == null) {
                session = new Conversation();
                items = new ArrayList();
            } else {
                items = session.getMessages();
            }

            // A null result means the metadata could not be parsed; the else branch at the end
            // then shows the "media receive failed" toast.
            HashMap parsedFileMap = XmlMetadataParser.parseFileInfo(msg);


            if(parsedFileMap!= null) {

                // The checks run in this order: image, then video, then audio. For example
                // "image/jpeg" takes the first branch, "video/mp4" the second, "audio/aac" the
                // third, and "application/pdf" none.
                if (((String) parsedFileMap.get("imageFileContentType")).contains("image")) {

                    FileTransfer item = new FileTransfer();
                    item.setThreadId(BuddyManager.getBuddyDisplayName(formattedContactId));
                    item.setExpired(false);
                    item.setRecipientName(formattedContactId);
                    // incomingFileName strips any directory part from the sender's name, so the
                    // local path stays directly inside the app's files directory.
                    String path = AppConfig.context.getFilesDir().getPath() + "/" + incomingFileName((String) parsedFileMap.get("imageFileName"));
                    // The file size must be a decimal number; otherwise Long.parseLong throws out
                    // of this method before anything is stored.
                    String bodyTotal = FileTransfer.buildBody(path, "", (String) parsedFileMap.get("imageFileContentType"), Long.parseLong(((String) parsedFileMap.get("imageFileSize"))), (String) parsedFileMap.get("thumbNailDataUrl"), (String) parsedFileMap.get("imageFileDataUrl"));
                    item.setBody(bodyTotal);

                    item.setStatus(MessageStatus.RECEIVED_BY_ME);
                    if(BuddyManager.myProfile != null){
                        if(BuddyManager.myProfile.getProfile() != null){
                            item.setSubject(BuddyManager.myProfile.getProfile().getSipUri());
                        } else {
                            item.setSubject(BuddyManager.myProfile.getUri());
                        }
                    }
                    if (BuddyManager.myProfile != null) {
                        if (TextUtils.isEmpty(BuddyManager.myProfile.getUri())) {
                            item.setContactName(BuddyManager.getMyUsername() + "@" + AppConfig.defaultDomainPrimary);
                        } else {
                            item.setContactName(BuddyManager.myProfile.getUri());
                        }
                    } else {
                        item.setContactName(BuddyManager.getMyUsername() + "@" + AppConfig.defaultDomainPrimary);
                    }
                    item.setDirection(Direction.INCOMING);
                    item.setDelivered(false);

                    String ref = cpim.getHeader("imdn.Message-ID");
                    item.setConversationId(ref);

                    String notifyId = cpim.getHeader("imdn.Disposition-Notification");

                    if (!TextUtils.isEmpty(notifyId)) {
                        if (notifyId.contains("positive-delivery")) {
                            sendDeliveredReport(item.getConversationId(), item.getRecipientName());
                        }
                        if (notifyId.contains("display")) {
                            item.setArchived(true);
                        }
                    }

                    String dateTime = cpim.getHeader("DateTime");

                    long time = Utils.parseIsoDateTime(dateTime);

                    item.setTimestamp(time);

                    if (shouldSendNotification(formattedContactId, time)) {
                        item.setSent(true);
                        session.setEndTime(time);
                    }

                    item.setType(MessageType.IMAGE);
                    item.setThumbnail(false);

                    // With autoDownload true a FileTransfer gets a DownloadThumbTask; the wait
                    // below depends on that task signalling item.lock.
                    startIncomingMedia(item, true);

                    AppLog.i("IMActvity", "STEP receive media object @onIncomingIM: " + item.toString());

                    // waits until the download task has fetched the thumbnail
                    synchronized (item.lock) {
                        // If the thumbnail flag is already set when the lock is taken, there is no
                        // wait. Otherwise a single wait is made and the flag is not checked again,
                        // so an interrupt or wakeup continues with storing straight away.
                        if (!item.isThumbnail()) {
                            try {
                                item.lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        items.add(item);
                        session.setAddress(item.getRecipientName());
                        session.setPreview(item.getType(), item.getBody());
                        session.setStartTime(time);
                        session.setMessages(items);
                        sessions.put(formattedContactId, session);
                        CallStatistics.recordMessageReceived();
                        ImHistoryStore.insertMessage(item);

                        unreadCount++;
                        setUnreadIMPresent(true);

                        Intent HomeScreen = new Intent(imReceivedAction);
                        HomeScreen.putExtra("imItemId", item.getConversationId());
                        AppConfig.context.sendBroadcast(HomeScreen);
                    }
                } else if (((String) parsedFileMap.get("imageFileContentType")).contains("video")) {

                    ThumbnailImageMessage item = new ThumbnailImageMessage();
                    item.setThreadId(BuddyManager.getBuddyDisplayName(formattedContactId));
                    item.setExpired(false);
                    item.setRecipientName(formattedContactId);
                    String path = AppConfig.context.getFilesDir().getPath() + "/" + incomingFileName((String) parsedFileMap.get("imageFileName"));
                    String bodyTotal = FileTransfer.buildBody(path, "", (String) parsedFileMap.get("imageFileContentType"), Long.parseLong(((String) parsedFileMap.get("imageFileSize"))), (String) parsedFileMap.get("thumbNailDataUrl"), (String) parsedFileMap.get("imageFileDataUrl"));
                    item.setBody(bodyTotal);

                    // Incoming videos start with status FAIL, unlike images and audio, which start
                    // as RECEIVED_BY_ME.
                    item.setStatus(MessageStatus.FAIL);

                    if(BuddyManager.myProfile != null){
                        if(BuddyManager.myProfile.getProfile() != null){
                            item.setSubject(BuddyManager.myProfile.getProfile().getSipUri());
                        } else {
                            item.setSubject(BuddyManager.myProfile.getUri());
                        }
                    }
                    if (BuddyManager.myProfile != null) {
                        if (TextUtils.isEmpty(BuddyManager.myProfile.getUri())) {
                            item.setContactName(BuddyManager.getMyUsername() + "@" + AppConfig.defaultDomainPrimary);
                        } else {
                            item.setContactName(BuddyManager.myProfile.getUri());
                        }
                    } else {
                        item.setContactName(BuddyManager.getMyUsername() + "@" + AppConfig.defaultDomainPrimary);
                    }
                    item.setDirection(Direction.INCOMING);
                    item.setDelivered(false);

                    String ref = cpim.getHeader("imdn.Message-ID");
                    item.setConversationId(ref);

                    String notifyId = cpim.getHeader("imdn.Disposition-Notification");

                    if (!TextUtils.isEmpty(notifyId)) {

                        if (notifyId.contains("positive-delivery")) {
                            sendDeliveredReport(item.getConversationId(), item.getRecipientName());
                        }
                        if (notifyId.contains("display")) {
                            item.setArchived(true);
                        }
                    }

                    String dateTime = cpim.getHeader("DateTime");

                    long time = Utils.parseIsoDateTime(dateTime);

                    item.setTimestamp(time);

                    if (shouldSendNotification(formattedContactId, time)) {
                        item.setSent(true);
                        session.setEndTime(time);
                    }

                    item.setType(MessageType.VIDEO);

                    // A ThumbnailImageMessage with autoDownload true goes to DownloadVideoTask
                    // with false; the wait below depends on that task signalling item.lock.
                    startIncomingMedia(item, true);

                    synchronized (item.lock) {
                        if (!item.isThumbnail()) {
                            try {
                                AppLog.i("IMActvity", "STEP img video download waiting...");
                                item.lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        items.add(item);
                        session.setAddress(item.getRecipientName());
                        session.setPreview(item.getType(), item.getBody());
                        session.setStartTime(time);
                        session.setMessages(items);

                        sessions.put(formattedContactId, session);
                        CallStatistics.recordMessageReceived();
                        ImHistoryStore.insertMessage(item);

                        unreadCount++;
                        setUnreadIMPresent(true);

                        Intent HomeScreen = new Intent(imReceivedAction);
                        HomeScreen.putExtra("imItemId", item.getConversationId());
                        AppConfig.context.sendBroadcast(HomeScreen);
                    }
                } else if(((String) parsedFileMap.get("imageFileContentType")).contains("audio")){

                    AudioMessage item = new AudioMessage();
                    item.setThreadId(BuddyManager.getBuddyDisplayName(formattedContactId));
                    item.setExpired(false);
                    item.setRecipientName(formattedContactId);
                    String path = AppConfig.context.getFilesDir().getPath() + "/" + incomingFileName((String) parsedFileMap.get("imageFileName"));
                    // The sender gives the duration in seconds, and it is stored in milliseconds:
                    // "12" becomes 12000. Both the size and the duration must parse as longs, or
                    // this method throws.
                    String bodyTotal = AudioMessage.buildBody(path, (String) parsedFileMap.get("imageFileContentType"), Long.parseLong(((String) parsedFileMap.get("imageFileSize"))), (String) parsedFileMap.get("imageFileDataUrl"), Long.parseLong(((String) parsedFileMap.get("audioFileDuration")))*1000l);
                    item.setBody(bodyTotal);

                    item.setStatus(MessageStatus.RECEIVED_BY_ME);

                    if(BuddyManager.myProfile != null){
                        if(BuddyManager.myProfile.getProfile() != null){
                            item.setSubject(BuddyManager.myProfile.getProfile().getSipUri());
                        } else {
                            item.setSubject(BuddyManager.myProfile.getUri());
                        }
                    }
                    if (BuddyManager.myProfile != null) {
                        if (TextUtils.isEmpty(BuddyManager.myProfile.getUri())) {
                            item.setContactName(BuddyManager.getMyUsername() + "@" + AppConfig.defaultDomainPrimary);
                        } else {
                            item.setContactName(BuddyManager.myProfile.getUri());
                        }
                    } else {
                        item.setContactName(BuddyManager.getMyUsername() + "@" + AppConfig.defaultDomainPrimary);
                    }
                    item.setDirection(Direction.INCOMING);
                    item.setDelivered(false);

                    String ref = cpim.getHeader("imdn.Message-ID");
                    item.setConversationId(ref);

                    String notifyId = cpim.getHeader("imdn.Disposition-Notification");

                    if (!TextUtils.isEmpty(notifyId)) {

                        if (notifyId.contains("positive-delivery")) {
                            sendDeliveredReport(item.getConversationId(), item.getRecipientName());
                        }
                        if (notifyId.contains("display")) {
                            item.setArchived(true);
                        }
                    }

                    String dateTime = cpim.getHeader("DateTime");

                    long time = Utils.parseIsoDateTime(dateTime);

                    item.setTimestamp(time);

                    if (shouldSendNotification(formattedContactId, time)) {
                        item.setSent(true);
                        session.setEndTime(time);
                    }

                    item.setType(MessageType.AUDIO);

                    // waits until the history has been loaded
                    synchronized (ImHistoryStore.historyLock) {
                        try {
                            // Waits in a loop until ImHistoryStore.loading becomes true; some
                            // other code must set it and notify historyLock, otherwise this thread
                            // blocks. An interrupt ends the wait early.
                            while (!ImHistoryStore.loading) {
                                ImHistoryStore.historyLock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    items.add(item);
                    session.setAddress(item.getRecipientName());
                    session.setPreview(item.getType(), item.getBody());
                    session.setStartTime(time);
                    session.setMessages(items);

                    sessions.put(formattedContactId, session);
                    CallStatistics.recordMessageReceived();
                    ImHistoryStore.insertMessage(item);

                    unreadCount++;
                    setUnreadIMPresent(true);

                    Intent HomeScreen = new Intent(imReceivedAction);
                    HomeScreen.putExtra("imItemId", item.getConversationId());
                    AppConfig.context.sendBroadcast(HomeScreen);

                    // The audio download starts only after the item is stored and broadcast;
                    // startIncomingAudioDownload skips it when getSentTimeText() is null.
                    startIncomingAudioDownload(item, true);
                }
            } else{
                // The toast call is guarded because AppConfig.context may be null when this runs.
                try {
                    Toast.makeText(AppConfig.context, AppConfig.context.getResources().getString(StringIds.mediaReceiveFailed), Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decides whether a message at time should be marked as sent, which starts a new timestamp
     * group. The answer is true when there is no session map, no session for the contact, or no
     * end time yet, and otherwise only when at least imTimestampInterval minutes have passed since
     * the session's end time.
     */
    public static boolean shouldSendNotification(String contactId, long time) {
        boolean ret = true;
        if (sessions != null) {
            Conversation session = (Conversation) sessions.get(contactId);
            if(session == null){
                ret = true;
            }
            else{
                if(session.getEndTime() == null){
                    ret = true;
                }
                else{
                    // With an interval of 5, the limit is 300000 ms: a message 299999 ms after the
                    // end time gives false, and one at 300000 ms gives true.
                    if (time - session.getEndTime() >= AppConfig.imTimestampInterval * 60 * 1000) {
                        ret = true;
                    }
                    else{
                        ret = false;
                    }
                }
            }
        } else
            ret = true;

        return ret;
    }

    /**
     * Holds the "any unread" flag and acts only on a change. Going from true to false clears the
     * message notification and broadcasts imAllReadAction; going to true only stores the flag.
     */
    public static void setUnreadIMPresent(boolean present) {

        logStep("setUnreadIMPresent", "unreadIMPresent: " + unreadIMPresent + ", newState: " + present);

        if (present != unreadIMPresent) {
            unreadIMPresent = present;

            if (!unreadIMPresent) {
                logStep("setUnreadIMPresent", "all IMs are read");
                NotificationHelper.clearMessageNotification();
                Utils.sendBroadcastAction(imAllReadAction);
            }
        }
    }

    /**
     * Returns the TEXT items whose body contains the search text, checked case-sensitively.
     * Without isGroup every session is searched; with it only ChatSession instances are. The
     * HashSet removes duplicates, so the result has no particular order.
     */
    public static ArrayList searchIMItems(String text, boolean isGroup) {
        long time = System.currentTimeMillis();
        HashSet<ChatMessage> collection = new HashSet<>();

        for (Conversation session : (Collection<Conversation>) sessions.values()) {

            if (!isGroup) {
                ArrayList items = session.getMessages();
                for (int i = 0; i < items.size(); i++) {
                    ChatMessage imItem = (ChatMessage) items.get(i);
                    MessageType type = imItem.getType();
                    if (type == MessageType.TEXT) {
                        if (imItem.getBody().contains(text)) {
                            collection.add(imItem);
                        }
                    }

                }
            } else {
                if (session instanceof ChatSession) {
                    ArrayList items = session.getMessages();

                    for (ChatMessage message : (ArrayList<ChatMessage>) items) {
                        MessageType imItem = message.getType();
                        if (imItem == MessageType.TEXT) {
                            if (message.getBody().contains(text)) {
                                collection.add(message);
                            }
                        }
                    }
                }
            }

        }

        AppLog.i("Test", ">> Test execution time of searchAndSortTheIMItemList is: " + String.valueOf(System.currentTimeMillis() - time));

        return new ArrayList<ChatMessage>(collection);
    }

    /**
     * Fills searchResults with sessions that match the text and returns them ordered by start
     * time, newest first. Without isGroup, sessions whose isBlocked() is false are matched on the
     * contact's display name, phone numbers or address, and the other sessions, cast to
     * ChatSession, on the owner id or their members. With isGroup only sessions whose isBlocked()
     * is true are checked. lastSearchTerm is updated at the end.
     */
    public static ArrayList searchSessions(String text, boolean isGroup) {

        long time = System.currentTimeMillis();

        searchResults.clear();

        // all sessions
        Collection<Conversation> collSessions = sessions.values();
        Iterator<Conversation> iterSessions = collSessions.iterator();

        while (iterSessions.hasNext()) {
            Conversation session = iterSessions.next();

            if (!isGroup) {
                if (!session.isBlocked()) {
                    Contact settings = session.getSettings();
                    if (settings != null) {
                        // Display names and addresses are compared case-insensitively; phone
                        // numbers are compared as plain substrings.
                        if (settings.getDisplayName().toLowerCase().contains(text.toLowerCase())) {
                            searchResults.put(session.getAddress(), session);
                            continue;
                        }
                        List<ContactDetail> value = settings.getPhoneNumbers();
                        for (int i = 0; i < value.size(); i++) {
                            if (value.get(i).getNumber().contains(text)) {
                                searchResults.put(session.getAddress(), session);
                            }
                        }
                        // When contact settings exist, the address is never tested, even if
                        // neither the name nor a number matched.
                        continue;
                    }
                    if (session.getAddress().toLowerCase().contains(text.toLowerCase())) {
                        searchResults.put(session.getAddress(), session);
                    }
                    continue;
                }

                // Sessions that reach this point are cast to ChatSession and stored under their
                // chat id instead of their address.
                ChatSession cs = (ChatSession) session;
                if (cs.getOwnerId().toLowerCase().contains(text.toLowerCase())) {
                    searchResults.put(cs.getChatId(), cs);
                    continue;
                }
                List<String> members = cs.getMembers();

                // Each member is matched through the buddy's contact name, its phone numbers or
                // its URI; for a member without a buddy entry, the member string itself is
                // compared.
                for (int i = 0; i < members.size(); i++) {
                    String member = members.get(i);

                    Buddy buddy = BuddyManager.getBuddy(member);

                    if (buddy != null) {
                        Contact settings = buddy.getContact();
                        if (settings != null) {
                            if (settings.getDisplayName().toLowerCase().contains(text.toLowerCase())) {
                                searchResults.put(cs.getChatId(), cs);
                            } else {
                                List<ContactDetail> recs = settings.getPhoneNumbers();
                                for (int j = 0; j < recs.size(); j++) {
                                    if (recs.get(j).getNumber().contains(text)) {
                                        searchResults.put(cs.getChatId(), cs);
                                    }
                                }
                            }
                        } else {
                            if (buddy.getUri().toLowerCase().contains(text.toLowerCase())) {
                                searchResults.put(cs.getChatId(), cs);
                            }
                        }
                    } else {
                        if (member.toLowerCase().contains(text.toLowerCase())) {
                            searchResults.put(cs.getChatId(), cs);
                        }
                    }
                }

            } else {

                if (session.isBlocked()) {
                    ChatSession cs = (ChatSession) session;
                    // In group mode the owner id must equal the text, ignoring case; a partial
                    // match is not enough, unlike the other branch.
                    if (cs.getOwnerId().toLowerCase().equals(text.toLowerCase())) {
                        searchResults.put(session.getAddress(), session);
                        continue;
                    }
                    List<String> members = cs.getMembers();

                    // Members without a buddy entry are skipped here, and matches are stored under
                    // the session address.
                    for (int i = 0; i < members.size(); i++) {
                        Buddy buddy = BuddyManager.getBuddy(members.get(i));
                        if (buddy == null) {
                            continue;
                        }
                        Contact settings = buddy.getContact();
                        if (settings != null) {
                            if (settings.getDisplayName().toLowerCase().contains(text.toLowerCase())) {
                                searchResults.put(session.getAddress(), session);
                            } else {
                                List<ContactDetail> recs = settings.getPhoneNumbers();
                                for (int j = 0; j < recs.size(); j++) {
                                    if (recs.get(j).getNumber().contains(text)) {
                                        searchResults.put(session.getAddress(), session);
                                    }
                                }
                            }
                        } else {
                            if (buddy.getUri().toLowerCase().contains(text.toLowerCase())) {
                                searchResults.put(session.getAddress(), session);
                            }
                        }
                    }
                }
            }
        }

        lastSearchTerm = text;
        AppLog.i("Test", ">> Test execution time of searchAndSortTheSessionList is: " + String.valueOf(System.currentTimeMillis() - time));
        return sortSessionsByLastTime(searchResults);
    }

    /**
     * Marks the date separators on the list in place and returns the same list.
     */
    public static ArrayList prepareItemList(ArrayList itemList) {
        return markDateSeparators(itemList);
    }

    /**
     * Orders the map's sessions by start time, newest first. Sessions are grouped by start time in
     * a Hashtable, the keys are sorted in reverse, and the groups are joined: start times 100,
     * 300, 300 and 200 give both 300 sessions, then 200, then 100. Sessions that share a start
     * time stay in hash order.
     */
    public static ArrayList sortSessionsByLastTime(Map map) {

        Map<Long, ArrayList<Conversation>> treeMap = new Hashtable();

        Set<Map.Entry> set = map.entrySet();
        Iterator<Map.Entry> iterator = set.iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            Conversation mc = (Conversation) entry.getValue();

            Long key = (Long) mc.getStartTime();

            // Sessions with a null start time are left out of the result entirely.
            if (key != null) {
                ArrayList sessionList = null;
                if (!treeMap.containsKey(key)) {
                    sessionList = new ArrayList();
                } else {
                    sessionList = treeMap.get(key);
                }

                sessionList.add(mc);

                treeMap.put(key, sessionList);
            }

        }

        Vector keys = new Vector(treeMap.keySet());
        Collections.sort(keys, Collections.reverseOrder());

        Enumeration e = keys.elements();
        Object k;
        ArrayList valueList = new ArrayList();
        while (e.hasMoreElements()) {
            k = e.nextElement();
            valueList.addAll(treeMap.get((Long) k));
        }

        return valueList;
    }


    /**
     * Builds the same newest-first list as sortSessionsByLastTime, but over the whole sessions
     * map, and skips every session whose isBlocked() is false. Unread counts are not read here.
     */
    public static ArrayList getUnreadSessionsSorted() {

        Map<Long, ArrayList<Conversation>> treeMap = new Hashtable();

        Set<Map.Entry> set = sessions.entrySet();
        Iterator<Map.Entry> iterator = set.iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = iterator.next();
            Conversation mc = (Conversation) entry.getValue();

            if (!mc.isBlocked()) {
                continue;
            }

            Long key = (Long) mc.getStartTime();

            if (key != null) {
                ArrayList sessionList = null;
                if (!treeMap.containsKey(key)) {
                    sessionList = new ArrayList();
                } else {
                    sessionList = treeMap.get(key);
                }

                sessionList.add(mc);

                treeMap.put(key, sessionList);
            }
        }

        Vector keys = new Vector(treeMap.keySet());
        Collections.sort(keys, Collections.reverseOrder());

        Enumeration e = keys.elements();
        Object k;
        ArrayList valueList = new ArrayList();
        while (e.hasMoreElements()) {
            k = e.nextElement();
            valueList.addAll(treeMap.get((Long) k));
        }

        return valueList;
    }

    /**
     * Recomputes the unread total by asking the history store for each session key, stores it in
     * unreadCount, broadcasts a badge update of type "msg", and sets the unread flag, which clears
     * the notification when the total falls to zero.
     */
    public static void updateUnreadBadge() {
        int messageCount = 0;
        boolean hasUnreadMess = false;

        if (sessions != null) {
            Iterator i = sessions.entrySet().iterator();
            for (Object k : ((ConcurrentHashMap) sessions).keySet()) {
                // Each key means one history-store query, so the cost grows with the number of
                // sessions.
                int unreadCount = getUnreadCount((String) k);
                if (unreadCount > 0) {
                    messageCount += unreadCount;
                    hasUnreadMess = true;
                }
            }
        }

        if (messageCount > 0) {
            unreadCount = messageCount;
        } else {
            unreadCount = 0;
        }

        Intent BadgeUpdate = new Intent(SipMessageReceiver.SHOW_BADGE_ACTION);
        BadgeUpdate.putExtra("badgeType", "msg");
        AppConfig.context.sendBroadcast(BadgeUpdate);

        ImManager.setUnreadIMPresent(hasUnreadMess);
    }

    /**
     * Returns the number of unread messages in the history store for one session key, using the
     * active account id; a missing session gives 0. Sessions whose isBlocked() is true use the
     * incoming-only query.
     */
    public static int getUnreadCount(String address) {
        int messageCount = 0;

        if (sessions != null) {
            Conversation session = (Conversation) ImManager.sessions.get(address);
            if (session != null) {

                if (!session.isBlocked()) {
                    messageCount =
                            ImHistoryStore.countUnreadFrom(AccountManager.getActiveAccountId(), address);
                } else {
                    messageCount = ImHistoryStore.countUnreadIncoming(AccountManager.getActiveAccountId(), address);
                }
            }
        }

        return messageCount;
    }

    /**
     * Marks every undelivered message in the session as delivered, sends a displayed report for
     * those that asked for one, and updates the unread flag in history. Returns the session, or
     * null when none exists for the address. Already delivered items, such as all outgoing ones,
     * are skipped.
     */
    public static Conversation setSessionRead(String address) {

        long time = System.currentTimeMillis();

        Conversation session = (Conversation) ImManager.sessions.get(address);

        if (session != null) {
            ArrayList items = session.getMessages();
            for (int i = 0; i < items.size(); i++) {
                ChatMessage imItem = (ChatMessage) items.get(i);

                if (imItem.isDelivered())
                    continue;

                imItem.setDelivered(true);

                // Removing the item and putting it back at i keeps the list size and the index, so
                // the loop can go on from i + 1.
                items.remove(imItem);
                items.add(i, imItem);

                // A displayed report is sent only when the sender asked for one, a profile exists
                // and the user's status is not OFFLINE; otherwise no report is sent for this item
                // later, because it is already marked delivered.
                if (imItem.isArchived()
                        && BuddyManager.myProfile != null
                        && BuddyManager.myProfile.getStatus() != BuddyStatus.OFFLINE) {
                    if (!session.isBlocked()) {
                        sendDisplayedReport(imItem.getConversationId(),
                                imItem.getRecipientName());
                    } else {

                        GroupInfoActions.getInstance().sendDeliveryReport(imItem.getConversationId(),
                                imItem.getRecipientName(), address, "displayed");
                    }
                }


                // One-to-one items update the unread flag directly; the other sessions update it
                // by recipient.
                if (!session.isBlocked()) {
                    ImHistoryStore.updateUnreadFlag(imItem);
                } else {
                    ImHistoryStore.updateUnreadByRecipient(imItem);
                }

            }

            session.setMessages(items);
            ImManager.sessions.put(address, session);
        }

        AppLog.i("Test", ">> Test execution time of setSessionRead is: " + String.valueOf(System.currentTimeMillis() - time));


        return session;
    }

    /**
     * Marks every message with the given id in one session as read and sends its displayed report.
     * There is no delivered check here, so calling it again for the same id sends the report
     * again.
     */
    public synchronized static void setIMItemRead(String imItemId, String address) {

        long time = System.currentTimeMillis();

        Conversation session = (Conversation) ImManager.sessions.get(address);

        if (session != null) {
            ArrayList items = session.getMessages();
            for (int i = 0; i < items.size(); i++) {
                ChatMessage imItem = (ChatMessage) items.get(i);
                // The loop does not stop at the first match, so every item with this id, compared
                // ignoring case, is processed.
                if (imItem.getConversationId().equalsIgnoreCase(imItemId)) {

                    imItem.setDelivered(true);
                    // an der Stelle i muss das Listenelement durch das neu
                    // manipulierte ersetzt werden!
                    items.remove(imItem);
                    items.add(i, imItem);
                    if (imItem.isArchived()
                            && BuddyManager.myProfile != null
                            && BuddyManager.myProfile.getStatus() != BuddyStatus.OFFLINE) {
                        if (!session.isBlocked()) {
                            sendDisplayedReport(imItemId,
                                    imItem.getRecipientName());
                        } else {

                            GroupInfoActions.getInstance().sendDeliveryReport(imItemId,
                                    imItem.getRecipientName(), address, "displayed");
                        }
                    }


                    if (!session.isBlocked()) {
                        ImHistoryStore.updateUnreadFlag(imItem);
                    } else {
                        ImHistoryStore.updateUnreadByRecipient(imItem);
                    }
                }
            }

            session.setMessages(items);
            ImManager.sessions.put(address, session);
        }

        AppLog.i("Test", ">> Test execution time of setIMItemRead is: " + String.valueOf(System.currentTimeMillis() - time));
    }

    /**
     * Deletes a session's messages from the history table named "im_" plus the registered account
     * plus the key without its domain. Each id whose delete returns 1 is also removed from memory,
     * and a single imRemovedAllAction broadcast follows. The session must exist, or reading its
     * participants throws.
     */
    public static void removeSessionItems(String key) {

        String dbId = "im_" + AccountManager.registeredAccount + "_" + BuddyManager.stripDomain(key);

        Conversation session = getSession(key);
        // The loop treats each value in the participants set as a message id for deletion.
        Set<String> items = session.getParticipants();

        Iterator<String> iter = items.iterator();

        while (iter.hasNext()) {
            String imItemId = iter.next();

            int res = ImHistoryStore.deleteHistory(dbId, imItemId);
            if (res == 1) {
                // Passing true as isSessionItem suppresses the per-item removal broadcast, so
                // listeners get only the one broadcast at the end.
                ImManager.removeIMItem(imItemId, true, false);
            }
        }

        Utils.sendBroadcastAction(imRemovedAllAction);
    }

    /**
     * Removes the first message with the given id, compared ignoring case, from each session that
     * has one, and deletes its stored file preference. Unless isSessionItem is true, it broadcasts
     * imRemovedAction with the close flag. The session's preview and times are moved to its new
     * last item.
     */
    public static void removeIMItem(String imItemId, boolean isSessionItem, boolean close) {

        long time = System.currentTimeMillis();

        Set<Map.Entry> sessionEntries = ImManager.sessions.entrySet();
        Iterator<Map.Entry> sessionIter = sessionEntries.iterator();

        Collection<Conversation> sessList = ImManager.sessions.values();

        Iterator<Conversation> it = sessList.iterator();

        while (it.hasNext()) {
            Conversation session = it.next();

            ArrayList items = session.getMessages();

            for (int i = 0; i < items.size(); i++) {
                ChatMessage imItem = (ChatMessage) items.get(i);
                if (imItem.getConversationId().equalsIgnoreCase(imItemId)) {
                    // item is removed and not only the status is changed
                    items.remove(i);
                    Utils.removeFileStoragePreference(imItem.getConversationId());
                    if (!isSessionItem) {
                        Utils.sendImBroadcastWithFlag(imRemovedAction, close);
                    }

                    // With items left, the start time, end time and preview are taken from the
                    // last remaining item; for example removing the newest of three messages moves
                    // all three to the second one.
                    if (items.size() >= 1) {
                        ChatMessage lastItem =
                                (ChatMessage) items.get(items.size() - 1);
                        if (lastItem != null) {
                            session.setEndTime(lastItem.getTimestamp());
                            session.setStartTime(lastItem.getTimestamp());

                            session.setPreview(lastItem.getType(), lastItem.getBody());
                        }

                        session.setMessages(items);
                        if (!session.isBlocked()) {
                            ImManager.sessions.put(session.getAddress(), session);
                        } else {
                            ChatSession s = (ChatSession) session;
                            ImManager.sessions.put(s.getChatId(), session);
                        }
                    } else {
                        if (!session.isBlocked()) {
                            ImManager.sessions.put(session.getAddress(), session);
                        } else {
                            ChatSession s = (ChatSession) session;

                            ImManager.sessions.put(s.getChatId(), session);
                        }
                    }

                    // This break leaves only the inner loop; the remaining sessions are still
                    // searched for the same id.
                    break;
                }
            }

        }

        AppLog.i("Test", ">> Test execution time of removeIMItem is: " + String.valueOf(System.currentTimeMillis() - time));
    }

    /**
     * Sends an IMDN "displayed" notice for imdnMsgId to contactId over SIP MESSAGE, wrapped in a
     * CPIM envelope with a fresh timestamp id. Nothing is sent when no account is current.
     */
    public static void sendDisplayedReport(String imdnMsgId, String contactId) {
        logStep("sendDisplayedMsg", "messageId: " + imdnMsgId);

        Account act = AccountManager.getCurrentAccount();

        if (act != null) {

            int accountId = act.getAccountId();

            pj_str_t pjCalleeId = BuddyManager.toPjString(contactId);
            pj_str_t pjContentType = pjsua.pj_str_copy("message/cpim");

            String bodyTotal = ImdnXml.buildDisplayNotification(imdnMsgId, "displayed");
            String imMsgId = ImTaskManager.generateTimestampId();

            // The DISPLAYED event leaves the disposition header empty, so the notice itself asks
            // for no further report.
            pj_str_t pjImdnMessage = pjsua.pj_str_copy(buildImdnTextMessage(ChatEventType.DISPLAYED,
                    "<sip:anonymous@anonymous.invalid>", "<sip:anonymous@anonymous.invalid>", imMsgId, bodyTotal, "message/imdn+xml"));

            // The fresh id must parse as an int, or Integer.parseInt throws before anything is
            // sent.
            int res = pjsua.im_send2(accountId, pjCalleeId, pjContentType, pjImdnMessage, null, Integer.parseInt(imMsgId));
            if (res != pjsuaConstants.g) {
                logError(logTag, "Error in pjsua.im_send2() with error code: " + res);
            }

        }
    }

    /**
     * Same as sendDisplayedReport, but sends an IMDN "delivered" notice; the onIncoming methods
     * call it when the sender asked for positive delivery.
     */
    public static void sendDeliveredReport(String imdnMsgId, String contactId) {
        logStep("sendDeliveredMsg", "messageId: " + imdnMsgId);

        Account act = AccountManager.getCurrentAccount();

        if (act != null) {

            int accountId = act.getAccountId();

            pj_str_t pjCalleeId = BuddyManager.toPjString(contactId);
            pj_str_t pjContentType = pjsua.pj_str_copy("message/cpim");

            String bodyTotal = ImdnXml.buildDeliveryNotification(imdnMsgId, "delivered");
            String imMsgId = ImTaskManager.generateTimestampId();

            pj_str_t pjImdnMessage = pjsua.pj_str_copy(buildImdnTextMessage(ChatEventType.DELIVERED,
                    "<sip:anonymous@anonymous.invalid>", "<sip:anonymous@anonymous.invalid>", imMsgId, bodyTotal, "message/imdn+xml"));

            int res = pjsua.im_send2(accountId, pjCalleeId, pjContentType, pjImdnMessage, null, Integer.parseInt(imMsgId));
            if (res != pjsuaConstants.g) {
                logError(logTag, "Error in pjsua.im_send2() with error code: " + res);
            }

        }
    }

    /**
     * Applies the result of a send to the matching stored message: response 200 gives
     * DELIVERED_TO_SERVER, and any other code gives FAIL. The session is looked up by msgId, and
     * the item by a conversation id equal to requestId written in decimal.
     */
    public static void onSendStatusChanged(String msgId, int requestId, int responseCode) {
        MessageStatus status = MessageStatus.FAIL;

        if (responseCode == 200) {
            status = MessageStatus.DELIVERED_TO_SERVER;
        }

        // request id 100 is used for group name changes
        if (requestId == 100) {
            // This branch works on the group and the subject last stored in GroupInfoActions, not
            // on msgId; the group's owner id is replaced with that subject even when the response
            // failed.
            ChatSession s = (ChatSession) getSession(GroupInfoActions.lastContributionId);
            if (s != null) {
                s.setOwnerId(GroupInfoActions.lastSubject);
                GroupInfoActions.getInstance()
                        .updateMessage(s, s.getSessionId());
            }

            if (responseCode == 200) {
                Utils.sendImBroadcastWithContact(GroupInfoActions.ACTION_CHANGE_NAME_SUCCESS, GroupInfoActions.lastContributionId);
            } else {
                Utils.sendImBroadcastWithContact(GroupInfoActions.ACTION_CHANGE_NAME_FAIL, GroupInfoActions.lastContributionId);
            }
        } else {

            // For every request id other than 100, msgId is used as the session key.
            Conversation session = (Conversation) getSession(msgId);

            if (session != null) {
                ArrayList items = session.getMessages();
                for (int i = 0; i < items.size(); i++) {
                    ChatMessage imItem = (ChatMessage) items.get(i);

                    // Outgoing FileTransfer and ThumbnailImageMessage items are skipped, so a send
                    // result never changes their status here.
                    if ((imItem instanceof FileTransfer && (imItem.getDirection() == Direction.OUTGOING || imItem.getDirection() == Direction.OG_WITH_TIMESTAMP))
                            || (imItem instanceof ThumbnailImageMessage && (imItem.getDirection() == Direction.OUTGOING || imItem.getDirection() == Direction.OG_WITH_TIMESTAMP))) {
                        continue;
                    }

                    if (imItem.getConversationId().equalsIgnoreCase(String.valueOf(requestId))) {
                        imItem.setStatus(status);

                        items.remove(imItem);
                        items.add(i, imItem);

                        session.setMessages(items);
                        sessions.put(msgId, session);

                        ImHistoryStore.updateMessageStatus(imItem);

                        Intent HomeScreen = new Intent(imStatusReceivedAction);
                        // Here "imItemId" is sent as an int extra, while the other status
                        // broadcasts send it as a String, so receivers have to read it
                        // accordingly.
                        HomeScreen.putExtra("imItemId", requestId);
                        AppConfig.context.sendBroadcast(HomeScreen);

                        break;
                    }
                }
            }
        }
    }

    /**
     * Marks the item with the given id in the sender's session as DISPLAYED_ON_DEVICE and saves
     * that status. The status broadcast is sent whenever the session exists, even if no item
     * matched.
     */
    public static void onItemDelivered(String senderFullName, String imItemId) {

        MessageStatus status = MessageStatus.DISPLAYED_ON_DEVICE;

        AppLog.i("IM", "STEP im item delivered received: " + imItemId);
        Conversation session = (Conversation) getSession(senderFullName);

        if (session != null) {
            ArrayList items = session.getMessages();
            for (int i = 0; i < items.size(); i++) {
                ChatMessage imItem = (ChatMessage) items.get(i);
                if (imItem.getConversationId().equalsIgnoreCase(String.valueOf(imItemId))) {
                    imItem.setStatus(status);

                    items.remove(imItem);
                    items.add(i, imItem);

                    session.setMessages(items);
                    sessions.put(senderFullName, session);

                    ImHistoryStore.updateMessageStatus(imItem);
                    break;
                }
            }

            Intent HomeScreen = new Intent(imStatusReceivedAction);
            HomeScreen.putExtra("imItemId", imItemId);
            AppConfig.context.sendBroadcast(HomeScreen);
        }
    }

    /**
     * Marks the item as RECEIVED_BY_ME, unless it is already DISPLAYED_ON_DEVICE, so a late
     * delivery notice cannot move a displayed item back. The broadcast is sent whenever the
     * session exists.
     */
    public static void onItemReceived(String senderFullName, String imItemId) {

        MessageStatus status = MessageStatus.RECEIVED_BY_ME;

        Conversation session = getSession(senderFullName);

        if (session != null) {
            ArrayList items = session.getMessages();
            for (int i = 0; i < items.size(); i++) {
                ChatMessage imItem = (ChatMessage) items.get(i);

                if (imItem.getConversationId().equalsIgnoreCase(imItemId) && imItem.getStatus() != MessageStatus.DISPLAYED_ON_DEVICE) {
                    imItem.setStatus(status);

                    items.remove(imItem);
                    items.add(i, imItem);

                    session.setMessages(items);
                    sessions.put(senderFullName, session);

                    ImHistoryStore.updateMessageStatus(imItem);
                    break;
                }
            }

            Intent HomeScreen = new Intent(imStatusReceivedAction);
            HomeScreen.putExtra("imItemId", imItemId);
            AppConfig.context.sendBroadcast(HomeScreen);
        }
    }

    /**
     * Replaces the stored item that has the same conversation id in the contact's session with the
     * given object, and saves its status to history. When no session or no match exists, nothing
     * changes.
     */
    public static void updateItem(ChatMessage item) {
        Conversation session = getSession(item.getContactName());

        if (session != null) {
            ArrayList items = session.getMessages();
            for (int i = 0; i < items.size(); i++) {
                ChatMessage imItem = (ChatMessage) items.get(i);
                if (imItem.getConversationId().equalsIgnoreCase(String.valueOf(item.getConversationId()))) {

                    items.remove(imItem);
                    // The passed object takes the old one's place in the list, so later lookups
                    // see this instance.
                    items.add(i, item);

                    session.setMessages(items);
                    sessions.put(item.getContactName(), session);

                    ImHistoryStore.updateMessageStatus(item);
                    break;
                }
            }
        }
    }

    /**
     * checks for messages which were sent on different days and marks them as
     * "date separator"
     */
    public static ArrayList markDateSeparators(ArrayList items) {

        // Starting from time 0 (the epoch) means the first item falls on a different day and is
        // always marked, unless it lies on that same day.
        long previousTime = 0;

        for (int i = 0; i < items.size(); i++) {
            ChatMessage item = (ChatMessage) items.get(i);
            long currentTime = item.getTimestamp();

            Calendar currentCalendar =
                    Calendar.getInstance();
            currentCalendar.setTimeInMillis(currentTime);
            Calendar previousCalendar =
                    Calendar.getInstance();
            previousCalendar.setTimeInMillis(previousTime);

            boolean ret = false;
            // Days are compared by year and day of year in the default time zone: items at 23:59
            // and 00:01 on the next day are split, while two items at 08:00 and 22:00 on one day
            // are not.
            if (currentCalendar.get(Calendar.YEAR) == previousCalendar
                    .get(Calendar.YEAR)) {
                if (currentCalendar.get(Calendar.DAY_OF_YEAR) == previousCalendar
                        .get(Calendar.DAY_OF_YEAR))
                    ret = false;
                else
                    ret = true;
            } else
                ret = true;

            // The sent flag also serves as the date-separator marker, and it is overwritten for
            // every item in the list.
            if (ret) {
                item.setSent(true);
            } else {
                item.setSent(false);
            }

            previousTime = currentTime;
        }

        return items;
    }

    /**
     * Returns the image and video items of a contact's session for a media gallery: incoming items
     * only when COMPLETED, outgoing ones whatever their status, and in both cases only if a set
     * file path still exists. An unknown contact gives an empty list.
     */
    public synchronized static ArrayList getMediaItems(String contactId) {
        ArrayList rets = new ArrayList();

        Conversation session = getSession(contactId);
        if (session == null) {
            return rets;
        }

        for (int i = 0; i < session.getMessages().size(); i++) {
            ChatMessage imItem = (ChatMessage) session.getMessages().get(i);
            MessageType type = imItem.getType();

            if (type == MessageType.IMAGE) {
                if (imItem.getDirection() == Direction.INCOMING || imItem.getDirection() == Direction.IC_WITH_TIMESTAMP) {
                    if (imItem.getStatus() == MessageStatus.COMPLETED) {
                        if (imItem instanceof FileTransfer) {
                            FileTransfer im = (FileTransfer) imItem;
                            if (im.getMessageId() != null) {
                                File file = new File(im.getMessageId());
                                if (!file.exists()) {
                                    continue;
                                }
                            }
                        }

                        rets.add(imItem);
                    }
                }
                if (imItem.getDirection() == Direction.OUTGOING || imItem.getDirection() == Direction.OG_WITH_TIMESTAMP) {

                    if (imItem instanceof FileTransfer) {
                        FileTransfer im = (FileTransfer) imItem;
                        if (im.getMessageId() != null) {
                            File file = new File(im.getMessageId());
                            if (!file.exists()) {
                                continue;
                            }
                        }
                    }

                    rets.add(imItem);
                }
            } else if (type == MessageType.VIDEO) {
                if (imItem.getDirection() == Direction.INCOMING || imItem.getDirection() == Direction.IC_WITH_TIMESTAMP) {
                    if (imItem.getStatus() == MessageStatus.COMPLETED) {
                        if (imItem instanceof ThumbnailImageMessage) {
                            ThumbnailImageMessage im = (ThumbnailImageMessage) imItem;
                            if (im.getMessageId() != null) {
                                File file = new File(im.getMessageId());
                                if (!file.exists()) {
                                    continue;
                                }
                            }
                        }

                        rets.add(imItem);
                    }
                }
                if (imItem.getDirection() == Direction.OUTGOING || imItem.getDirection() == Direction.OG_WITH_TIMESTAMP) {

                    if (imItem instanceof ThumbnailImageMessage) {
                        ThumbnailImageMessage im = (ThumbnailImageMessage) imItem;
                        if (im.getMessageId() != null) {
                            File file = new File(im.getMessageId());
                            if (!file.exists()) {
                                continue;
                            }
                        }
                    }

                    rets.add(imItem);
                }
            }
        }

        // The list holds the same message objects as the session, so marking separators here also
        // changes their sent flags inside the session.
        return markDateSeparators(rets);
    }

    /**
     * Returns the position of msgId in the media list built by getMediaItems, comparing with
     * TextUtils.equals, which treats two nulls as equal; -1 when absent. The media list is rebuilt
     * on each call.
     */
    public static int findItemIndex(String msgId, String contactId) {
        int index = -1;

        ArrayList rets = getMediaItems(contactId);

        if (rets != null) {

            for (int i = 0; i < rets.size(); i++) {
                ChatMessage imItem = (ChatMessage) rets.get(i);
                String id = imItem.getConversationId();
                if (TextUtils.equals(id, msgId)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Broadcasts imTypingStartAction with the contact id as the "contactId" extra.
     */
    public static void broadcastTypingStart(String contactId) {
        logStep("startIcTypingMessageTimer", "contactId: " + contactId);

        Intent HomeScreen = new Intent(imTypingStartAction);
        HomeScreen.putExtra("contactId", contactId);
        AppConfig.context.sendBroadcast(HomeScreen);
    }

    /**
     * Broadcasts imTypingStopAction with the contact id as the "contactId" extra.
     */
    public static void broadcastTypingStop(String contactId) {
        logStep("stopIcTypingMessageTimer", "contactId: " + contactId);

        Intent HomeScreen = new Intent(imTypingStopAction);
        HomeScreen.putExtra("contactId", contactId);
        AppConfig.context.sendBroadcast(HomeScreen);
    }

    private static void logStep(String key, String msg) {
    }

    static void logError(String key, String msg) {
    }

    /**
     * Reads the session map directly without a null check, unlike the methods that recreate the
     * map.
     */
    public static Conversation getSession(String contactId) {
        return (Conversation) sessions.get(contactId);
    }

    /**
     * Keeps only the last path segment of a name sent by the other side, so it cannot point
     * outside the target folder. Backslashes are treated as separators first: "..\\x\\pic.jpg"
     * gives "pic.jpg". A null name returns null.
     */
    private static String incomingFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        String name = new File(fileName.replace('\\', '/')).getName();
        // A bare "." or ".." would refer to a folder, so it becomes an empty name.
        if (name.equals(".") || name.equals("..")) {
            return "";
        }
        return name;
    }

    /**
     * Drops a session's contact settings when its contact name is no longer in
     * ContactManager2.contactsById. Sessions without settings are given the address "Group" when
     * isBlocked() is true and otherwise keep their own address.
     */
    public static void refreshSessionTitles(){
        if(sessions != null) {
            for(Conversation session : (Collection<Conversation>) sessions.values()){
                if(session.getSettings() != null) {
                    if (!ContactManager2.contactsById.containsKey(session.getSettings().getName())) {
                        session.setSettings(null);
                    }
                } else {
                    if(session.getAddress() != null) {
                        if(session.isBlocked()){
                            session.setAddress("Group");
                        } else {
                            session.setAddress(session.getAddress());
                        }
                    }
                }
            }
        }
    }

    /**
     * Prepares a failed image transfer for another attempt by clearing the bytes-sent count and
     * setting its step to 0; any other item is left as it is.
     */
    public static void retryFailedImage(ChatMessage item) {

        if (item.getStatus() == MessageStatus.FAIL && item instanceof FileTransfer) {
            ((FileTransfer) item).resetBytesSent();
            ((FileTransfer)item).setStep(0);
        }
    }

    /**
     * Creates the folder and any missing parents; if that fails, the IOException is only printed,
     * so callers go on and the file write later fails in its own try block.
     */
    public static void ensureDirectoryExists(String imageDirectory) {
        File directory = new File(imageDirectory);

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                try {
                    throw new IOException();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs a SaveImageToGalleryTask on AsyncTask's default executor, not on one of this class's
     * pools.
     */
    public static void startBackgroundTask(String path, boolean toast) {
        new SaveImageToGalleryTask(path, toast).execute();
    }

    /**
     * Resets every other audio item in the contact's session by setting its start time to 0 and
     * clearing its retracted and flagged flags, then sends a local audio-play broadcast. The
     * session must exist, and every item typed AUDIO must be an AudioMessage for the cast.
     */
    public static void resetAudioItems(String contactId, AudioMessage item) {
        Conversation session = getSession(contactId);

        ArrayList items = session.getMessages();

        for (int i = 0; i < session.getMessages().size(); i++) {
            ChatMessage imItem = (ChatMessage) items.get(i);
            MessageType type = imItem.getType();

            // The item passed in is matched by conversation id and left unchanged.
            if (type == MessageType.AUDIO && !imItem.getConversationId().equals(item.getConversationId())) {
                AudioMessage audioItem = (AudioMessage) imItem;
                audioItem.setStartTime(0);
                audioItem.setRetracted(false);
                audioItem.setFlagged(false);
            }
        }

        Utils.sendLocalBroadcast(audioPlayRequestReceivedAction);
    }
}
