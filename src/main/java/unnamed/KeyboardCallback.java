package unnamed;

/**
 * Told by OutsideTapDetector when a tap lands outside every registered view, so that the
 * screen can leave its editing state (and the keyboard goes away).
 */
public interface KeyboardCallback {

	void onOutsideTap();
}
