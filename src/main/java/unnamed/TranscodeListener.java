/*
 * Callback for transcoding progress; VideoTranscoder forwards its composer's events to it.
 */
package unnamed;

public interface TranscodeListener {

    void onStarted();

    void onProgress(float progress);

    void onError(Exception exception);

    void onFinished();

    void onStopped();
}
