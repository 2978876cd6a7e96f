package unnamed;

/**
 * Stand-in for the media composition library's audio effect applied to each buffer (part of the
 * {@link Composer} stand-in); the app sets none.
 */
public interface AudioFilter {
}
