/*
 * Transcodes one input video file into an output file through a Composer. start checks both paths,
 * builds a MediaSource and a Composer wired to a TranscoderCompositionListener, reads the source
 * rotation, sets the H.264 video format, the AAC audio format and a rotating video track, and then
 * starts the composer. stop halts that composer once per start.
 */
package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class VideoTranscoder {

    /**
     * Read by TranscoderCompositionListener on each event; it may be null, in which case composer
     * events and start errors are not reported.
     */
    TranscodeListener listener;

    protected final String videoMimeType = "video/avc";

    /**
     * Not final, unlike the other format values, so a subclass may change it before configureVideo
     * runs.
     */
    protected int videoBitrate = 5000;

    protected final int frameRate = 30;

    protected final int iFrameInterval = 1;

    protected final String audioMimeType = "audio/mp4a-latm";

    protected final int audioSampleRate = 48000;

    protected final int audioChannels = 2;

    protected final int audioBitrate = 98304;

    protected VideoFilter videoFilter = null;

    protected AudioFilter audioFilter = null;

    /**
     * Landscape output size; setupTracks swaps it for sources rotated 90 or 270 degrees, giving
     * 480x640.
     */
    protected int outputWidth = 640;

    protected int outputHeight = 480;

    private String inputPath;

    private String outputPath;

    private MediaSource mediaSource;

    private Composer composer;

    /**
     * Set after a successful stop of the current composer, so later stop calls do nothing until
     * the next start.
     */
    private boolean stopped = false;

    private Context context;

    public VideoTranscoder(Context context) {
        this.context = context;
    }

    public void setInputPath(String path) {
        inputPath = path;
    }

    public void setListener(TranscodeListener transcodeListener) {
        this.listener = transcodeListener;
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    protected void configureVideo(Composer composer, int outputWidth,
            int outputHeight) {
        // Width and height come from the caller, already swapped for rotation; the bitrate, frame
        // rate and I-frame interval come from the instance fields.
        VideoFormat videoFormat = new VideoFormat(videoMimeType, outputWidth, outputHeight);

        videoFormat.setBitrate(videoBitrate);
        videoFormat.setFrameRate(this.frameRate);
        videoFormat.setIFrameInterval(this.iFrameInterval);

        composer.setVideoFormat(videoFormat);
    }

    protected void configureAudio(Composer composer) {
        AudioFormat audioFormat = new AudioFormat(this.audioMimeType,
                 this.audioSampleRate, this.audioChannels);

        audioFormat.setBitrate(this.audioBitrate);
        audioFormat.setChannelCount(this.audioChannels);

        composer.setAudioFormat(audioFormat);
    }

    protected void setupTracks(Composer composer) throws IOException {
        // Rotation is read first because it decides which way round the output dimensions go; a
        // failure here aborts setup before the composer gets any path.
        int rotation = readRotation();

        composer.setInputPath(inputPath);
        composer.setOutputPath(outputPath);

        // portrait sources swap the output dimensions
        if (rotation == 270 || rotation == 90)
            configureVideo(composer, outputHeight, outputWidth);
        else
            configureVideo(composer, outputWidth, outputHeight);

        configureAudio(composer);

        RotatingVideoTrack rotatingVideoTrack = new RotatingVideoTrack(rotation, MediaFactory.createRenderTarget());
        rotatingVideoTrack.setTimeRange(new TimeRange(0l, 0l));

        composer.addTrack(rotatingVideoTrack);
    }

    private int readRotation() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String rotationString;
        try {
            // An unreadable path throws here; start() catches it and tells the listener.
            retriever.setDataSource(inputPath);

            rotationString = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int rotation;

        // A missing rotation tag gives a null string, which parseInt rejects, so such sources and
        // any non-numeric value count as rotation 0 and keep the 640x480 output.
        try {
            rotation = Integer.parseInt(rotationString);
        } catch (Exception e) {
            rotation = 0;
            e.printStackTrace();
        }

        return rotation;
    }

    protected void startTranscode() throws IOException {
        this.mediaSource = new MediaSource(context);
        this.composer = new Composer(this.mediaSource,
                new TranscoderCompositionListener(this));
        // Reset for each new composer, so stop works again after an earlier stop.
        this.stopped = false;

        setupTracks(this.composer);
        this.composer.start();
    }

    public void start() {
        // Both paths are required. Only this check throws; any later failure is logged and
        // reported to the listener as an error.
        if (inputPath == null || outputPath == null)
            throw new IllegalStateException();

        try {
            startTranscode();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onError(e);
        }
    }

    public void stop() {
        // Ignored before start and after the current composer has been stopped.
        if (composer != null && !stopped) {
            LogFactory.log("-- before stop composer");
            composer.stop();
            // Set only after composer.stop returns, so an exception from it leaves stopped false
            // and a later stop tries again.
            stopped = true;
            LogFactory.log("-- after stop composer");
        }
    }
}
