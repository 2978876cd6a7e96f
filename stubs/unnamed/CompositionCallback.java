package unnamed;

/**
 * Stand-in (with {@link Composer} and its companions) for the outside media composition and
 * transcoding library that the app's video transcoder drives: the events of one composition, as
 * the composer reports them from its own thread.
 */
public interface CompositionCallback {

    void onStarted();

    /** @param progress 0 to 1 */
    void onProgress(float progress);

    /** The whole input has been written to the output. */
    void onFinished();

    /** The composition has ended: after onFinished, or early after a stop. */
    void onStopped();

    void onIdle();

    void onError(Exception exception);
}
