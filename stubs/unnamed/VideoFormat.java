package unnamed;

/**
 * Stand-in for the media composition library's output video format (part of the
 * {@link Composer} stand-in): codec, frame size, bit rate in kbit/s, frame rate and key frame
 * interval in seconds.
 */
public class VideoFormat {

    final String mimeType;
    final int width;
    final int height;
    int bitrate;
    int frameRate;
    int iFrameInterval;

    public VideoFormat(String mimeType, int width, int height) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }
}
