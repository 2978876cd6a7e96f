package unnamed;

/**
 * Broadcast actions about screens coming and going, for the screens that refresh or close on
 * them. Named after the application title, like the other actions of the app.
 */
public class ActivityFlags {

	public static final String ACTION_ACTIVITY_STARTED = AppConfig.appTitle + "_ACTIVITY_STARTED_ACTION";
	public static final String ACTION_ACTIVITY_STOPPED = AppConfig.appTitle + "_ACTIVITY_STOPPED_ACTION";
	public static final String ACTION_FINISH_ACTIVITIES = AppConfig.appTitle + "_FINISH_ACTIVITIES_ACTION";
	public static final String ACTION_CLOSE_SCREENS = AppConfig.appTitle + "_CLOSE_SCREENS_ACTION";
}
