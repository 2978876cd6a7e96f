package unnamed;

// Video track created with the source rotation.
public class RotatingVideoTrack extends VideoTrack {

    /**
     * Passes the rotation in degrees as read from metadata, e.g. 90, straight to VideoTrack.
     */
    public RotatingVideoTrack(int rotation, RenderTarget renderTarget) {
        super(rotation, renderTarget);
    }
}
