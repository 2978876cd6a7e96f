package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Loads an app drawable by its resource name.
 */
public class IconLoader {

	/** The drawable named name, or null when the app has no drawable of that name. */
	public static Drawable load(String name) {
		Resources res = AppConfig.context.getResources();
		int id = res.getIdentifier(name, "drawable", AppConfig.context.getPackageName());
		if (id == 0) {
			return null;
		}
		return res.getDrawable(id);
	}
}
