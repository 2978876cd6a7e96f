package tj.tcell.client.android.phone.common.ui.mediastream.video;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for the media streamer's video window (the native video renderer's Android side, which
 * draws the far end's video with OpenGL and shows the camera preview). It renders nothing: it
 * watches the two surfaces and hands each to the listener when it is created or destroyed, which
 * is what the screen waits for before it passes the windows to the native stream.
 */
public class AndroidVideoWindowImpl {

	/** Told when the rendering surface or the preview surface becomes ready or goes away. */
	public interface VideoWindowListener {
		void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

		void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

		void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

		void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
	}

	private final GLSurfaceView renderingSurface;
	private final SurfaceView previewSurface;
	private VideoWindowListener listener;
	private boolean released;

	private final SurfaceHolder.Callback renderingCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			renderingReady();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			VideoWindowListener l = listener;
			if (l != null && !released) {
				l.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
			}
		}
	};

	private final SurfaceHolder.Callback previewCallback = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			previewReady();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			VideoWindowListener l = listener;
			if (l != null && !released) {
				l.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
			}
		}
	};

	public AndroidVideoWindowImpl(GLSurfaceView renderingSurface, SurfaceView previewSurface) {
		this.renderingSurface = renderingSurface;
		this.previewSurface = previewSurface;
	}

	public void setListener(VideoWindowListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts watching both surfaces; a surface that already exists is handed over at once.
	 */
	public void init() {
		released = false;
		SurfaceHolder renderingHolder = renderingSurface.getHolder();
		renderingHolder.addCallback(renderingCallback);
		SurfaceHolder previewHolder = previewSurface.getHolder();
		previewHolder.addCallback(previewCallback);
		if (renderingHolder.getSurface() != null && renderingHolder.getSurface().isValid()) {
			renderingReady();
		}
		if (previewHolder.getSurface() != null && previewHolder.getSurface().isValid()) {
			previewReady();
		}
	}

	/** Stops watching the surfaces; the listener hears nothing more. */
	public void release() {
		released = true;
		renderingSurface.getHolder().removeCallback(renderingCallback);
		previewSurface.getHolder().removeCallback(previewCallback);
	}

	private void renderingReady() {
		VideoWindowListener l = listener;
		if (l != null && !released) {
			l.onVideoRenderingSurfaceReady(this, renderingSurface);
		}
	}

	private void previewReady() {
		VideoWindowListener l = listener;
		if (l != null && !released) {
			l.onVideoPreviewSurfaceReady(this, previewSurface);
		}
	}
}
