package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Fabric's {@code Fabric} entry point: {@code Fabric.with(context, kits...)} starts the
 * given kits once per process and {@code isInitialized()} tells whether that has happened. Only the
 * members the app calls. The real SDK is not served by any registry reachable here.
 */
public class Fabric {

	private static volatile Fabric singleton;

	private final Context context;
	private final Map<Class<? extends Kit>, Kit> kits = new LinkedHashMap<Class<? extends Kit>, Kit>();

	private Fabric(Context context) {
		this.context = context;
	}

	/**
	 * Starts the kits on first call; later calls return the running instance and ignore the kits
	 * they are given, as the real SDK does.
	 */
	public static Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			synchronized (Fabric.class) {
				if (singleton == null) {
					if (context == null) {
						throw new IllegalArgumentException("Context must not be null.");
					}
					Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
					Fabric fabric = new Fabric(app);
					if (kits != null) {
						for (Kit kit : kits) {
							if (kit != null && !fabric.kits.containsKey(kit.getClass())) {
								fabric.kits.put(kit.getClass(), kit);
								kit.start(app);
							}
						}
					}
					singleton = fabric;
				}
			}
		}
		return singleton;
	}

	public static boolean isInitialized() {
		return singleton != null;
	}

	/** The started kit of the given class, or null. */
	public static <T extends Kit> T getKit(Class<T> type) {
		Fabric fabric = singleton;
		return fabric == null ? null : type.cast(fabric.kits.get(type));
	}

	public Context getContext() {
		return context;
	}
}
