package unnamed;

/**
 * Stand-in for the media composition library's object factory (part of the {@link Composer}
 * stand-in).
 */
public class MediaFactory {

    public static RenderTarget createRenderTarget() {
        return new RenderTarget();
    }
}
