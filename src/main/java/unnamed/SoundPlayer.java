/*
 * Plays a message sound through a static SoundPool shared by all callers. The pool is created on
 * the first play2 call. Loading is asynchronous, so that first request plays from the
 * load-complete listener rather than at once. playMessageThrottled drops requests that come within
 * one second of the last one that played.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {
	private static SoundPool soundPool;
	private static HashMap soundMap;

	/**
	 * Resolved when the class loads; it serves both as the raw resource id passed to load and as
	 * the soundMap key.
	 */
	public static int soundMessageId = ResourceLookup.getRawId("sound_message");
	
	private static long lastPlayTime = 0;
	
	public static void load(Context context) {
		
		// Allows up to two streams at once. soundMap maps a raw resource id to the sample id
		// returned by the pool's load.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		soundMap = new HashMap(1);
		
		soundMap.put(soundMessageId, soundPool.load(context, soundMessageId, 1));
	}

	public static boolean isUnloaded() {
		return soundPool == null;
	}
	
	public static SoundPool getSoundPool() {
		return soundPool;
	}
	
	public static HashMap getSoundMap() {
		return soundMap;
	}
	
	public static void playMessageThrottled(Context context) {

		long millis = System.currentTimeMillis();
		// The gap must be strictly over 1000 ms, e.g. calls at 0 and 800 ms play once, and a call
		// at 1200 ms plays again.
		if (millis - lastPlayTime > 1000) {
			play2(context, soundMessageId);
			lastPlayTime = millis;
		}
	}
	
	public static void play2(Context context, int id) {
		// Loads lazily on first play; that first sound plays once its sample has finished loading.
		if (isUnloaded()) {
			load(context);
			final Object wanted = getSoundMap().get(id);
			getSoundPool().setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					// Status 0 means the load succeeded, and matching the wanted sample id keeps
					// other samples from playing here.
					if (status == 0 && Integer.valueOf(sampleId).equals(wanted))
						pool.play(sampleId, 0.3f, 0.3f, 1, 0, 1f);
				}
			});
			return;
		}
		// Plays at 0.3 volume on both channels with priority 1, no loop and normal rate. Only
		// soundMessageId is in the map, so any other id gives null and unboxing throws
		// NullPointerException.
		getSoundPool().play((Integer)getSoundMap().get(id), 0.3f, 0.3f, 1, 0, 1f);
	}
}
