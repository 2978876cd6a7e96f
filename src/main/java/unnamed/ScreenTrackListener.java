package unnamed;

/**
 * Implemented by the first-launch host activity. Its fragments report the screen they show, and
 * the host's back key acts on that name.
 */
public interface ScreenTrackListener {

	void trackScreen(String currentScreen);
}
