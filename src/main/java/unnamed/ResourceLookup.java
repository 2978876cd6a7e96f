/*
 * Looks up Android resource ids by name in the app's package. getIdentifier returns 0 when nothing
 * matches, so openRawResourceByName then throws Resources.NotFoundException. Both static fields
 * are read from AppConfig when the class loads, so AppConfig must be set before first use.
 */
package unnamed;

import android.content.res.Resources;

import java.io.InputStream;

public class ResourceLookup {
	private static Resources resources = AppConfig.resources;
	private static String packageName = AppConfig.packageName;

	public static int getStringId(String key) {
		int id = resources.getIdentifier(key, "string", packageName);
		
		return id;
	}
	
	public static InputStream openRawResourceByName(String resourceName) {
		return resources.openRawResource(getRawId(resourceName));
	}
	
	public static int getRawId(String resourceName) {
		int id = resources.getIdentifier(resourceName, "raw", packageName);
		
		return id;
	}
}
