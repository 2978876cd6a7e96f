/*
 * Adapter that relays Composer callbacks to the VideoTranscoder's current TranscodeListener,
 * reading the listener field on every event, so a listener set or replaced during a run is used;
 * events are dropped while it is null.
 */
package unnamed;

class TranscoderCompositionListener implements CompositionCallback {

    final VideoTranscoder transcoder;

    TranscoderCompositionListener(VideoTranscoder transcoder) {
        this.transcoder = transcoder;
    }

    @Override
    public void onFinished() {
        if (transcoder.listener != null)
            transcoder.listener.onFinished();
    }

    /**
     * Idle has no TranscodeListener counterpart, so it is swallowed here.
     */
    @Override
    public void onIdle() {
    }

    @Override
    public void onStarted() {
        if (transcoder.listener != null)
            transcoder.listener.onStarted();
    }

    @Override
    public void onProgress(float progress) {
        if (transcoder.listener != null)
            transcoder.listener.onProgress(progress);
    }

    @Override
    public void onStopped() {
        if (transcoder.listener != null)
            transcoder.listener.onStopped();
    }

    @Override
    public void onError(Exception e) {
        if (transcoder.listener != null)
            transcoder.listener.onError(e);
    }
}
