/*
 * Keeps the video call activity's output surface in step with the SurfaceHolder lifecycle: the
 * surface is stored when it is created or changed and cleared when it is destroyed, and the video
 * stream starts only on creation.
 */
package unnamed;

import android.view.SurfaceHolder;

import tj.tcell.client.android.phone.common.ui.call.video.VideoCallActivityNew;

public class VideoSurfaceCallback implements SurfaceHolder.Callback {

    final VideoCallActivityNew activity;

    public VideoSurfaceCallback(VideoCallActivityNew activity) {
        this.activity = activity;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        VideoCallActivityNew.setVideoSurface(activity, null);
        VideoCallActivityNew.runClearVideoWindow(activity);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is stored before the stream starts, so runStartVideoStream runs with the new
        // surface already set.
        VideoCallActivityNew.setVideoSurface(activity, holder.getSurface());
        VideoCallActivityNew.runStartVideoStream(activity);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        VideoCallActivityNew.setVideoSurface(activity, holder.getSurface());
    }
}
