package unnamed;

/**
 * Stand-in for the media composition library's render target, the surface that a video track's
 * frames are drawn on before encoding (part of the {@link Composer} stand-in, which draws no
 * frames).
 */
public class RenderTarget {
}
