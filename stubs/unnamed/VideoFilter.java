package unnamed;

/**
 * Stand-in for the media composition library's video effect applied to each frame (part of the
 * {@link Composer} stand-in); the app sets none.
 */
public interface VideoFilter {
}
