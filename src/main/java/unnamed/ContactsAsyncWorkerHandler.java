package unnamed;

import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;

/**
 * The worker side of ContactImageLoader: opens the photo of an ImageLoadRequest on the worker
 * thread and hands the request back to the loader, which applies it on its own thread.
 */
class ContactsAsyncWorkerHandler extends Handler {
	private final Handler resultHandler;

	ContactsAsyncWorkerHandler(Handler resultHandler, Looper looper) {
		super(looper);
		this.resultHandler = resultHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		ImageLoadRequest req = (ImageLoadRequest) msg.obj;
		// photo request
		if (msg.arg1 == 1 && req != null) {
			InputStream in = null;
			try {
				ContentResolver resolver = req.context.getContentResolver();
				in = resolver.openInputStream(req.uri);
				if (in != null) {
					req.drawable = Drawable.createFromStream(in, req.uri.toString());
				}
			} catch (Exception e) {
				req.drawable = null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}
		}
		Message reply = resultHandler.obtainMessage(msg.what);
		reply.arg1 = msg.arg1;
		reply.obj = req;
		reply.sendToTarget();
	}
}
