package unnamed;

/**
 * Message sink that logs each message as a warning under its own tag.
 */
class TaggedLogger implements MessageSink {

    private String tag;

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void log(String output) {
        // Every message goes out at WARN level, whatever its content.
        AppLog.w(tag, LogFactory.nullToText(output));
    }

}
