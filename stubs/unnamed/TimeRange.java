package unnamed;

/**
 * Stand-in for the media composition library's time range of a track (part of the
 * {@link Composer} stand-in), in microseconds; 0 to 0 takes the whole input.
 */
public class TimeRange {

    final long start;
    final long end;

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
