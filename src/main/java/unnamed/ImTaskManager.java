/*
 * Keeps static registries of running incoming and outgoing message tasks, keyed by message id plus
 * a media suffix, and cancels them for one message or all at once. Transfer code reports bytes
 * through the progress methods, which reach a task only while it is still registered here: the
 * update methods throttle, and the push methods forward every positive count. Other methods keep
 * per-contact background paths and mute values in shared preferences and find or refresh
 * conversations held in ImManager.sessions. The static synchronized methods share the class lock.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * Manages running message tasks. 
 */
public class ImTaskManager {
	
	/**
	 * Wrapped in Collections.synchronizedMap, so single calls are thread safe, but any iteration
	 * must hold the map's own lock, as cancelAllTasks does. Keys are a message id plus a suffix,
	 * such as "42image" for message 42.
	 */
	public static Map<String,AsyncTask<Void, Integer, ?>> incomingTasks = Collections.synchronizedMap(new HashMap<String,AsyncTask<Void, Integer, ?>>());
	/**
	 * Outgoing counterpart of incomingTasks, with keys ending in imageout, videoout or audioout;
	 * the same locking rule applies to iteration.
	 */
	public static Map<String,AsyncTask<?, Integer, String>> outgoingTasks = Collections.synchronizedMap(new HashMap<String,AsyncTask<?, Integer, String>>());
	
	/**
	 * A ConcurrentHashMap, so it rejects null keys and null values.
	 */
	public static Map<String,String> sessionCache = new ConcurrentHashMap<String,String>();
	
	public static String generateTimestampId(){
		return String.valueOf(Utils.nextUniqueId());
	}
	
	/**
	 * A random UUID in its standard 36-character text form.
	 */
	public static String generateUuid(){
		return String.valueOf(UUID.randomUUID());
	}
	
	/**
	 * removes tasks with given message id.
	 * 
	 * @param messageId
	 */
	public static void cancelIncomingTasks(String messageId){
			// Each of the three suffixes is handled the same way. A RUNNING task is cancelled with
			// interruption, while a pending or finished one is only dropped from the map. Message
			// id "42" maps to the keys "42image", "42thumb" and "42audioin", and absent keys are
			// skipped.
			if(incomingTasks.get(messageId+"image")!=null){
				if(incomingTasks.get(messageId+"image").getStatus()==Status.RUNNING){
					boolean isCancelled = incomingTasks.get(messageId+"image").cancel(true);
					AppLog.i("IM","STEP task cancelled: "+isCancelled);
				}
				incomingTasks.remove(messageId+"image");
			}
			if(incomingTasks.get(messageId+"thumb")!=null){
				if(incomingTasks.get(messageId+"thumb").getStatus()==Status.RUNNING){
					incomingTasks.get(messageId+"thumb").cancel(true);
				}
				incomingTasks.remove(messageId+"thumb");
			}
			if(incomingTasks.get(messageId+"audioin")!=null){
				if(incomingTasks.get(messageId+"audioin").getStatus()==Status.RUNNING){
					boolean isCancelled = incomingTasks.get(messageId+"audioin").cancel(true);
					AppLog.i("IM","STEP task cancelled: "+isCancelled);
				}
				incomingTasks.remove(messageId+"audioin");
			}
	}
	
	/**
	 * removes tasks with given message id.
	 * 
	 * @param messageId
	 */
	public static void cancelOutgoingTasks(String messageId){
		// Same pattern as cancelIncomingTasks, applied to the suffixes imageout, videoout and
		// audioout; only RUNNING tasks get cancel(true).
		if(outgoingTasks.get(messageId+"imageout")!=null){
			if(outgoingTasks.get(messageId+"imageout").getStatus()==Status.RUNNING){
				outgoingTasks.get(messageId+"imageout").cancel(true);
			}
			outgoingTasks.remove(messageId+"imageout");
		}
		if(outgoingTasks.get(messageId+"videoout")!=null){
			if(outgoingTasks.get(messageId+"videoout").getStatus()==Status.RUNNING){
				outgoingTasks.get(messageId+"videoout").cancel(true);
			}
			outgoingTasks.remove(messageId+"videoout");
		}
		if(outgoingTasks.get(messageId+"audioout")!=null){
			if(outgoingTasks.get(messageId+"audioout").getStatus()==Status.RUNNING){
				outgoingTasks.get(messageId+"audioout").cancel(true);
			}
			outgoingTasks.remove(messageId+"audioout");
		}
	}
	
	public static void cancelAllTasks(){
		try{
			if(incomingTasks != null && incomingTasks.size() > 0){
				// Iterating a synchronizedMap's values view needs the map's lock; otherwise a
				// concurrent put or remove could end the loop with a
				// ConcurrentModificationException.
				synchronized (incomingTasks) {
					for(AsyncTask<Void, Integer, ?> task : incomingTasks.values()){
						if(task.getStatus() == Status.RUNNING){
							task.cancel(true);
						}
					}
				}
				// Clearing after the loop also drops pending and finished tasks, not just the
				// cancelled ones.
				incomingTasks.clear();
			}
			if(outgoingTasks != null && outgoingTasks.size() > 0){
				synchronized (outgoingTasks) {
					for(AsyncTask<?, Integer, String> task : outgoingTasks.values()){
						if(task.getStatus() == Status.RUNNING){
							task.cancel(true);
						}
					}
				}
				outgoingTasks.clear();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Forwards only a positive byte count for a task still registered in outgoingTasks, so reports
	 * from a task already removed by a cancel are ignored. The integer quotient of bytes over the
	 * divisor for that task type must exceed the task's counter. With a divisor of 1000 and a
	 * counter of 2, 2999 bytes gives 2 and is skipped, while 3000 gives 3 and is forwarded.
	 */
	public synchronized static void updateOutgoingTaskProgress(final int bytesSent, final AsyncTask<?, Integer, String> task){
		if(bytesSent > 0 && task != null && outgoingTasks.containsValue(task)){
			if(task instanceof UploadAudioBytesTask){
				final UploadAudioBytesTask audioBytesTask = (UploadAudioBytesTask)task;
				if(bytesSent / HttpHelper.mediumTimeout > audioBytesTask.progressCount){
					audioBytesTask.updateProgress(bytesSent);
				}
			} else if(task instanceof VideoTranscodeTask){
				final VideoTranscodeTask videoTask = (VideoTranscodeTask)task;
				if(bytesSent / HttpHelper.longTimeout > videoTask.updateCount){
					videoTask.onBytesSent(bytesSent);
				}
			} else if(task instanceof UploadAudioTask){
				final UploadAudioTask audioTask = (UploadAudioTask)task;
				if(bytesSent / HttpHelper.shortTimeout > audioTask.progressCount){
					audioTask.updateProgress(bytesSent);
				}
			}
		}
	}
	
	/**
	 * Unthrottled variant of updateOutgoingTaskProgress. UploadAudioTask is not handled here and
	 * gets no update.
	 */
	public synchronized static void pushOutgoingProgress(final int bytesSent, final AsyncTask<?, Integer, String> task){
		if(bytesSent > 0 && task != null && outgoingTasks.containsValue(task)){
			if(task instanceof UploadAudioBytesTask){
				final UploadAudioBytesTask audioBytesTask = (UploadAudioBytesTask)task;
				audioBytesTask.updateProgress(bytesSent);
			} else if(task instanceof VideoTranscodeTask){
				final VideoTranscodeTask videoTask = (VideoTranscodeTask)task;
				videoTask.onBytesSent(bytesSent);
			}
		}
	}
	
	/**
	 * Applies the same registration check and quotient throttle as updateOutgoingTaskProgress to
	 * incomingTasks, using a different divisor for each download type; it does not take the class
	 * lock.
	 */
	public static void updateIncomingTaskProgress(final int bytesSent, final AsyncTask task){
		if(bytesSent > 0 && task != null && incomingTasks.containsValue(task)){
			if(task instanceof DownloadImageTask){
				final DownloadImageTask imageTask = (DownloadImageTask)task;
				if(bytesSent / HttpHelper.mediumTimeout > imageTask.progressCount){
					imageTask.updateProgress(bytesSent);
				}
				
			} else if(task instanceof DownloadVideoContentTask){
				final DownloadVideoContentTask videoTask = (DownloadVideoContentTask)task;
				if(bytesSent / HttpHelper.maxTimeout > videoTask.progressCount){
					videoTask.updateProgress(bytesSent);
				}
			} else if(task instanceof ReceiveAudioTask){
				final ReceiveAudioTask audioTask = (ReceiveAudioTask)task;
				if(bytesSent / HttpHelper.shortTimeout > audioTask.progressCount){
					audioTask.updateProgress(bytesSent);
				}
			}
		}
	}
	
	/**
	 * Forwards every positive count without throttling; only image and video downloads are
	 * handled, so ReceiveAudioTask gets nothing here.
	 */
	public static void pushIncomingProgress(final int bytesSent, final AsyncTask task){
		if(bytesSent > 0 && task != null && incomingTasks.containsValue(task)){
			if(task instanceof DownloadImageTask){
				final DownloadImageTask imageTask = (DownloadImageTask)task;
				imageTask.updateProgress(bytesSent);
				
			} else if(task instanceof DownloadVideoContentTask){
				final DownloadVideoContentTask videoTask = (DownloadVideoContentTask)task;
				videoTask.updateProgress(bytesSent);
			}
		}
	}
	
	/**
	 * The preference write happens off the calling thread, and completion is signalled by the
	 * task's broadcast rather than by a return value.
	 */
	public static void saveBackgroundImage(final String path, final String contactId){
		final SaveBackgroundImageTask task = new SaveBackgroundImageTask(path, contactId);
		task.execute();
	}

	/**
	 * Reads the same preference file SaveBackgroundImageTask writes, keyed by contact id; returns
	 * null when no path was saved.
	 */
	public static String getBackgroundImagePath(String contactId){
		final Context context = AppConfig.context;
		final SharedPreferences shared = context.getSharedPreferences("com.argela.tcell_PREF_NAME_FOR_IM_BACKGROUND", Activity.MODE_PRIVATE);
		final String imagepath = shared.getString(contactId, null);
		AppLog.i("IM","STEP use as back image retreived path: "+imagepath);
		return imagepath;
	}
	
	public static void removeBackgroundImagePref(String contactId){
		final Context context = AppConfig.context;
		final SharedPreferences sharedPreferences = context.getSharedPreferences("com.argela.tcell_PREF_NAME_FOR_IM_BACKGROUND", Activity.MODE_PRIVATE);
		if (contactId != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.remove(contactId);
			// apply() writes to disk in the background and, unlike commit(), gives no success
			// result. A null contact id leaves the preferences untouched.
			editor.apply();
		}
	}
	
	/**
	 * Besides removing the saved path, this ends the contact's session. It removes the
	 * conversation from ImManager.sessions, recalculates the unread badge and sends the
	 * session-closed broadcast, in that order.
	 */
	public static void deleteBackgroundImage(String contactId){
		removeBackgroundImagePref(contactId);
		ImManager.sessions.remove(contactId);
		ImManager.updateUnreadBadge();
		Utils.sendBroadcastAction(ImManager.imSessionClosedAction);
	}
	
	/**
	 * Performs exactly the same steps as deleteBackgroundImage.
	 */
	public static void dropBackgroundImage(String contactId){
		removeBackgroundImagePref(contactId);
		ImManager.sessions.remove(contactId);
		ImManager.updateUnreadBadge();
		Utils.sendBroadcastAction(ImManager.imSessionClosedAction);
	}
	
	
	
	/**
	 * A null value is stored as "unmute", the same default getMuteSetting returns for a missing
	 * key. commit() writes synchronously. A NullPointerException, for example from an unset
	 * AppConfig.context, is caught and printed, and nothing is written.
	 */
	public static void setMuteSetting(String preferenceName, String userId, String value){
		SharedPreferences shared;
		try{
			Context context = AppConfig.context;
    		shared = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
    		SharedPreferences.Editor edit = shared.edit();
    		if(value == null){
    		    value = "unmute";
    		}
    		edit.putString(userId, value);
    		edit.commit();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the key first and the preference file name second, the reverse of setMuteSetting.
	 * Returns "unmute" when the key is absent, and null only when a NullPointerException was
	 * caught.
	 */
	public static String getMuteSetting(String muteSetting, String preferenceName){
		String value = null;
		SharedPreferences shared;
		try{
			Context context = AppConfig.context;
    		shared = context.getSharedPreferences(preferenceName, Activity.MODE_PRIVATE);
    		value = shared.getString(muteSetting, "unmute");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static Conversation selectSessionByType(String AdrSessionKey,String GrpSessionKey){
		Conversation c = null;
		Iterator iterator = ImManager.sessions.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			if (((Conversation) ImManager.sessions.get(key)).getAddress()!=null){
				if (((Conversation) ImManager.sessions.get(key)).getAddress().equals("Group")) {
					c = (Conversation) ImManager.sessions.get(GrpSessionKey);
				} else {
					c = (Conversation) ImManager.sessions.get(AdrSessionKey);
				}
			}
			break;
		}
		
		return c;
		
	}
	/**
	 * Scans each conversation and returns the first whose message-by-id map contains dbId, or null
	 * when none does.
	 */
	public static Conversation findSessionByKey(String dbId){
		Conversation conversation = null;
		Iterator iterator = ImManager.sessions.values().iterator();
        Conversation c;
        while(iterator.hasNext()){
        	 c=(Conversation)iterator.next();
             if(c.getMessagesById().containsKey(dbId)){
             	conversation = c;
             	break;
             }
        }
        return conversation;
	}
	/**
	 * Passes the session's message list through ImManager.prepareItemList and stores the session
	 * back under the same key; an unknown key does nothing. The class lock keeps two refreshes
	 * from interleaving.
	 */
	public static synchronized void refreshSession(String sessionKey) {
		Conversation session = (Conversation) ImManager.sessions.get(sessionKey);
		if(session != null){
			ArrayList<ChatMessage> allmessages = session.getMessages();
			allmessages = ImManager.prepareItemList(allmessages);
			session.setMessages(allmessages);
			ImManager.sessions.put(sessionKey, session);
		}
	}
}
