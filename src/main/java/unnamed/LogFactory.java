package unnamed;

public class LogFactory {

  /**
   * Shared logger under the base tag; createLogger adds a space and the caller's tag.
   */
  private final static MessageSink logger = new TaggedLogger("Lumo");

    /**
     * Create logger with a specific tag.
     * @param tag appended to "Lumo " to form the logger's tag.
     */
    public static MessageSink createLogger(String tag) {
        return new TaggedLogger("Lumo " + tag);
    }

  public static void log(String message) { logger.log(message); }

  /**
   * A null message becomes "{null}", the same placeholder AppLog uses.
   */
  static String nullToText(String s) {
    return null == s ? "{null}" : s;
  }

}
