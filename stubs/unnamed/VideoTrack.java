package unnamed;

/**
 * Stand-in for the media composition library's video track (part of the {@link Composer}
 * stand-in): the input's video drawn on a render target, turned by the rotation of the source.
 */
public class VideoTrack {

    final int rotation;
    final RenderTarget renderTarget;
    TimeRange timeRange;

    /** @param rotation of the source in degrees (0, 90, 180, 270) */
    public VideoTrack(int rotation, RenderTarget renderTarget) {
        this.rotation = rotation;
        this.renderTarget = renderTarget;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }
}
