package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside media composition and transcoding library's composer, which decodes
 * an input file, draws its tracks and encodes them into an output file in the formats set. No
 * codec or renderer is at hand here, so the stand-in writes the input unchanged to the output, on
 * its own thread as the library does, and reports through the {@link CompositionCallback}:
 * onStarted, onProgress as the bytes are written, then onFinished and onStopped; a {@link #stop()}
 * before the end gives onStopped alone; a missing input or failed write gives onError.
 */
public class Composer {

    private static final int CHUNK = 64 * 1024;

    private final MediaSource mediaSource;
    private final CompositionCallback callback;
    private final List<VideoTrack> tracks = new ArrayList<VideoTrack>();
    private String inputPath;
    private String outputPath;
    private VideoFormat videoFormat;
    private AudioFormat audioFormat;
    private Thread worker;
    private volatile boolean stopRequested;

    public Composer(MediaSource mediaSource, CompositionCallback callback) {
        this.mediaSource = mediaSource;
        this.callback = callback;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setVideoFormat(VideoFormat videoFormat) {
        this.videoFormat = videoFormat;
    }

    public void setAudioFormat(AudioFormat audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    /** Starts the composition on its own thread; a second start does nothing. */
    public synchronized void start() {
        if (worker != null) {
            return;
        }
        stopRequested = false;
        worker = new Thread(new Runnable() {
            public void run() {
                compose();
            }
        }, "Composer");
        worker.start();
    }

    /**
     * Ends a running composition early; waits for it to end unless called from the composer's
     * own thread (from a callback).
     */
    public void stop() {
        Thread running;
        synchronized (this) {
            running = worker;
        }
        if (running == null) {
            return;
        }
        stopRequested = true;
        if (running != Thread.currentThread()) {
            try {
                running.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void compose() {
        InputStream in = null;
        OutputStream out = null;
        try {
            if (inputPath == null || outputPath == null) {
                throw new IOException("input and output paths must be set");
            }
            File input = new File(inputPath);
            if (!input.isFile()) {
                throw new IOException("no input file " + inputPath);
            }
            callback.onStarted();
            long total = input.length();
            long written = 0;
            in = new FileInputStream(input);
            out = new FileOutputStream(outputPath);
            byte[] buffer = new byte[CHUNK];
            int n;
            while (!stopRequested && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                written += n;
                callback.onProgress(total > 0 ? written / (float) total : 1f);
            }
            out.flush();
            boolean finished = !stopRequested;
            close(in);
            close(out);
            in = null;
            out = null;
            if (finished) {
                callback.onFinished();
            }
            callback.onStopped();
        } catch (IOException e) {
            close(in);
            close(out);
            callback.onError(e);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing more to do for a stream that is done with
            }
        }
    }
}
