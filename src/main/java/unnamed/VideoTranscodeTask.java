/*
 * Uploads a video chat message and then records the result. On API 18 and above, when
 * message.isRead() is true, doInBackground first transcodes the file with VideoTranscoder. It
 * blocks on a monitor until the listener reports stop or error. It then reads the transcoded file,
 * or the original if none was produced, into memory and posts it to the file-transfer HTTP server.
 * Transcoding fills the first 35% of the progress bar and the upload fills the rest. onPostExecute
 * hands the status update and peer notification to a new thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;

public class VideoTranscodeTask extends AsyncTask<Void, Integer, String> {

    ThumbnailImageMessage message;
    VideoTranscoder transcoder;

    private File originalFile;
    private Context context;
    private long totalBytes;
    boolean groupChat;

    /**
     * Stays -1 when no response arrives; onPostExecute treats anything but 200 as failure.
     */
    int responseCode= -1;
    public int updateCount = 0;
    public long lastProgressTime;

    /**
     * Once true, onBytesSent maps upload progress into the part of the bar after the transcode
     * share.
     */
    AtomicBoolean transcodeStarted = new AtomicBoolean(false);
    private AtomicBoolean pendingFlag = new AtomicBoolean(false);
    private AtomicBoolean transcodeFinished = new AtomicBoolean(false);

    private Object lock = new Object();

    /**
     * Fraction of the progress bar given to transcoding; the upload fills the remaining 0.65.
     */
    private static float transcodeShare = 0.35f;

    File transcodedFile;

    /**
     * Returns the response body, which onPostExecute uses as the file URL. Returns null when the
     * task is cancelled, the file cannot be read or no response arrives.
     */
    protected String doInBackground(Void... arg0) {
        String requestId = null;
        if(Build.VERSION.SDK_INT>=18 && message.isRead())
            compressVideo();
        // When cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no status
        // update follows.
        if(!isCancelled()) {
            byte[] bytes = null;
            try{
                if(transcodedFile!=null){
                    LogFactory.log("zzzSending transcoded file");
                    byte[] bytes2 = Utils.readFileBytes(transcodedFile);
                    bytes = bytes2;
                }else{
                    LogFactory.log("zzzSending original file");
                    bytes = Utils.readFileBytes(originalFile);
                }
            }catch (Exception ex) {
            ex.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
            // Any reading failure, including an Error such as OutOfMemoryError on a large file,
            // leaves bytes null and ends the task with null.
            if (bytes == null)
                return requestId;
            // Saved before the upload because onBytesSent divides the sent count by it.
            totalBytes = bytes.length;
            String fileName = MediaUtils.getFileName(message.getMessageId());
            String basicAuth = MediaUtils.getFileName(message.getMessageId());
            // Passes this task along with the bytes; its public onBytesSent turns a sent-byte
            // count into progress.
            HttpResponse response = HttpHelper.uploadMedia(AppConfig.ftHttpServerUrl, "443", fileName, message.getMimeType(), basicAuth, bytes, message.getData(), AppConfig.context, this);
            if (response != null) {
                this.responseCode = response.getStatusCode();
                requestId = response.getBody();
            }
        }
        return requestId;
    }

    private void waitForTranscode(){
        synchronized (lock){
            // The flag is re-checked under the lock, so a finish signalled before waiting is not
            // missed. An interrupt only logs and keeps waiting, so only onStopped or onError end
            // this loop.
            while(!transcodeFinished.get()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The flag is set before taking the lock. A waiter that already saw false is inside wait and
     * gets the notifyAll, and one that has not checked yet will see true.
     */
    private void notifyTranscodeFinished(boolean success){
        LogFactory.log("Transcode finished!!!");
        transcodeFinished.set(true);
        synchronized (lock){
            lock.notifyAll();
        }
    }

    public VideoTranscodeTask(Context context, ThumbnailImageMessage message, File originalFile, boolean groupChat){
        this.message = message;
        this.originalFile = originalFile;
        this.context = context;
        this.groupChat = groupChat;

        message.setBytesSent(100);
    }

    /**
     * Runs on the background thread and returns only after the transcoder reports stop or error,
     * so doInBackground can then pick the file to send.
     */
    private void compressVideo(){

        LogFactory.log("Compressing...");

        transcoder = new VideoTranscoder(context);

        transcoder.setInputPath(originalFile.getAbsolutePath());


        final String outputPath = createOutputPath();
        transcoder.setOutputPath(outputPath);

        transcoder.setListener(new TranscodeListener() {

            @Override
            public void onStarted() {
                LogFactory.log("Transcode started");
                transcodeStarted.set(true);
            }

            @Override
            public void onFinished() {
                // Only logs; the output file and the completion signal come from onStopped.
                LogFactory.log("Transcode stopped");

            }

            @Override
            public void onProgress(float progress) {
                // Cancellation is checked on each progress callback and stops the transcoder, but
                // the wait still ends only when stop or error is reported.
                if (VideoTranscodeTask.this.isCancelled()) {
                    transcoder.stop();
                } else {
                    updateProgress(progress);
                }
            }

            @Override
            public void onStopped() {
                LogFactory.log("Transcode finished");
                // Assigned before the signal, so the waiting thread reads the new file after it
                // wakes.
                transcodedFile = new File(outputPath);
                // indicate that transcode was successful
                notifyTranscodeFinished(true);
            }

            @Override
            public void onError(Exception e) {
                LogFactory.log("Transcode error: " + e.toString());

                // transcodedFile stays null, so the original file is uploaded instead.
                notifyTranscodeFinished(false);
            }

        });
        transcoder.start();
        // Also set here, not only in onStarted, so upload progress uses the split whenever
        // transcoding was attempted.
        transcodeStarted.set(true);
        waitForTranscode();
    }


    /**
     * Builds a name such as ChatAppVideoComp_<millis>_.mp4 under Telco/Telco Videos. The directory
     * is on external storage when it is mounted and in the app's files directory otherwise, and it
     * is created first.
     */
    private String createOutputPath(){
        String timeStamp  = String.valueOf(System.currentTimeMillis());
        timeStamp += "_";
        String comp = "VideoComp_";
        String phrase = "ChatApp"+comp+timeStamp+".mp4";
        String filePath;



        if(Utils.isExternalStorageMounted()){
            String outgoingDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Telco/Telco Videos/";
            ImManager.ensureDirectoryExists(outgoingDirectory);
            filePath = outgoingDirectory;
        } else{
            String outgoingDirectory = context.getFilesDir().getAbsolutePath()+"/Telco/Telco Videos/";
            ImManager.ensureDirectoryExists(outgoingDirectory);
            filePath = outgoingDirectory;
        }

        File recordedFile = new File(filePath, phrase);
        return recordedFile.getAbsolutePath();
    }

    /**
     * outputPath is the response body from doInBackground, not a local path. The session, database
     * and network work below runs off the UI thread.
     */
    protected void onPostExecute(final String outputPath) {
        super.onPostExecute(outputPath);

        //update the message status in the current session and in the database
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.i("Send video", "STEP image video chat/to uri: " + message.getContactName());
                AppLog.i("Send video", "STEP image video group chat: " + groupChat);
                Conversation videofilesession = ImManager.getSession(message.getContactName());
                ArrayList<ChatMessage> videofileTedmessages = videofilesession.getMessages();
                if (outputPath != null && responseCode == 200) {
                    for (int f = 0; f < videofileTedmessages.size(); f++) {
                        ChatMessage fi = videofileTedmessages.get(f);
                        if (message.getConversationId().equalsIgnoreCase(fi.getConversationId())) {
                            ThumbnailImageMessage file = (ThumbnailImageMessage) fi;
                            file.setStatus(MessageStatus.DELIVERED_TO_SERVER);
                            videofileTedmessages.remove(fi);
                            videofileTedmessages.add(f, fi);
                            videofilesession.setMessages(videofileTedmessages);
                            ImManager.sessions.put(file.getContactName(), videofilesession);
                            //update local db
                            ImHistoryStore.updateMessageStatus(file);

                            Utils.sendImActionBroadcast(ImManager.imStatusReceivedAction);

                            //send imdn cpim message
                            int cpimResult;
                            // One-to-one chats notify the contact's SIP URI with a CPIM body
                            // carrying the URL and drop the "videoout" task. Group chats go
                            // through GroupInfoActions.sendImage.
                            if (!groupChat) {
                                pj_str_t sip = BuddyManager.toPjString(message.getContactName());
                                pj_str_t content_type = pjsua.pj_str_copy("message/cpim");
                                ImTaskManager.outgoingTasks.remove(message.getConversationId() + "videoout");
                                //Create IMDN message
                                pj_str_t body = pjsua.pj_str_copy(ImManager.buildImdnVideoMessage(ChatEventType.VIDEO, "<sip:anonymous@anonymous.invalid>", "<sip:anonymous@anonymous.invalid>", message.getConversationId(), outputPath, "application/vnd.gsma.rcs-ft-http+xml"));
                                cpimResult = pjsua.im_send2(AccountManager.getCurrentAccount().getAccountId(), sip, content_type, body, null, Integer.valueOf(message.getConversationId()));
                            } else {
                                cpimResult = GroupInfoActions.getInstance().sendImage(message.getContactName(), outputPath, message.getConversationId());
                            }
                            if (cpimResult != pjsuaConstants.g) {
                                AppLog.e("IMManager", "Send video results with an error: " + cpimResult);
                            }
                            break;
                        }
                    }
                } else {
                    for (int f = 0; f < videofileTedmessages.size(); f++) {
                        ChatMessage fi = videofileTedmessages.get(f);
                        if (message.getConversationId().equalsIgnoreCase(fi.getConversationId())) {
                            fi.setStatus(MessageStatus.FAIL);
                            videofileTedmessages.remove(fi);
                            videofileTedmessages.add(f, fi);
                            videofilesession.setMessages(videofileTedmessages);
                            ImManager.sessions.put(fi.getContactName(), videofilesession);
                            //update local db
                            ImHistoryStore.updateMessageStatus(fi);
                            Intent fileIntent = new Intent(ImManager.imStatusReceivedAction);
                            fileIntent.putExtra("imItemId", message.getConversationId());
                            AppConfig.context.sendBroadcast(fileIntent);
                            // On failure the pending "videoout" task is removed for group and
                            // one-to-one chats alike.
                            ImTaskManager.outgoingTasks.remove(message.getConversationId() + "videoout");
                            break;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Throttles to one broadcast per 333 ms: after one at t=1000, a call at t=1200 is dropped and
     * one at t=1334 goes through. Transcoder progress is scaled by 0.35, so 0.5 shows as 0.175.
     */
    private void updateProgress(float progressFloat) {
        long now = System.currentTimeMillis();
        //update at most 3 times a second
        if(lastProgressTime > (now - 333))
            return;
        lastProgressTime = now;
        float progress = transcodeShare * progressFloat;
        message.setProgressRatio(progress);
        Utils.sendMessageIdBroadcast(ImManager.imProgressStatusReceivedAction,  message.getConversationId());
    }

    /**
     * Not throttled. With totalBytes 1000 and 500 sent, the ratio is 0.35 + 0.65 × 0.5 = 0.675
     * once transcoding started, otherwise 0.5.
     */
    public void onBytesSent(long count) {
        updateCount++;
        float share = 1f - transcodeShare;
        float countFraction = count/(float)totalBytes;
        float progress;
        if(transcodeStarted.get()){
            progress = transcodeShare + share * countFraction;
            message.setProgressRatio(progress);
        }else{
            progress = countFraction;
            message.setProgressRatio(progress);
        }
        Utils.sendMessageIdBroadcast(ImManager.imProgressStatusReceivedAction,  message.getConversationId());
    }
}
