package unnamed;

/**
 * Stand-in for the media composition library's output audio format (part of the
 * {@link Composer} stand-in): codec, sample rate, channel count and bit rate in bit/s.
 */
public class AudioFormat {

    final String mimeType;
    final int sampleRate;
    int channelCount;
    int bitrate;

    public AudioFormat(String mimeType, int sampleRate, int channelCount) {
        this.mimeType = mimeType;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }
}
