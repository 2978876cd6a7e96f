package unnamed;

/**
 * Sink for log messages.
 */
public interface MessageSink {

 /**
  * Handles one log message.
  */
 public void log(String message);
}
