package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * Queues contact photo requests to a background worker thread and
 * applies the loaded images in handleMessage.
 */
public class ContactImageLoader extends Handler
{
	/**
	 * Created when the class loads. The no-argument Handler constructor binds it to that thread's
	 * Looper, so the class must first be used on a thread with a Looper, and results are applied
	 * there. The constructor also sets workerHandler before any load call.
	 */
	private static ContactImageLoader instance = new ContactImageLoader();
	private static Handler workerHandler;

	private ContactImageLoader()
	{
		// set up async worker thread
		HandlerThread thread = new HandlerThread("ContactsAsyncWorker");
		thread.start();
		workerHandler = new ContactsAsyncWorkerHandler(this, thread.getLooper());
	}
	
	
	final static public void loadImage(CallerInfo thiz,  Context context, ImageView image, Uri photoURI, int resourceId)
	{
		loadImageWithCallback(thiz, -1, null, null, context, image, photoURI, resourceId);
	}
	
	/**
	 * A null photoURI shows resourceId at once and queues nothing. msgType travels as msg.what and
	 * is passed back to the callback. A resourceId of -1 means no placeholder, so the view is
	 * hidden until the result arrives.
	 */
	final static public void loadImageWithCallback(CallerInfo callRecord, int msgType, 
													ImageLoadCallback callback, 
													Object token, Context context, ImageView image, 
													Uri photoURI, int resourceId)
	{
		if(photoURI == null)
		{
			image.setVisibility(View.VISIBLE);
			image.setImageResource(resourceId);
		}
		else
		{
			Message msg;
			
			ImageLoadRequest req = new ImageLoadRequest();
			req.token = token;
			req.context = context;
			req.imageView = image;
			req.uri = photoURI;
			req.resourceId = resourceId;
			req.callback = callback;
			req.contactRecord = callRecord;
	
			msg = workerHandler.obtainMessage(msgType);
			// photo request
			msg.arg1 = 1;
			msg.obj = req;
	
			if(resourceId != -1)
			{
				// set default image if not already set to something else
				image.setVisibility(View.VISIBLE);
				image.setImageResource(resourceId);
			}
			else
			{
				// hide until image loads
				image.setVisibility(View.INVISIBLE);
			}
			
			// Sent only after the placeholder is set, so the placeholder can never overwrite the
			// loaded image.
			workerHandler.sendMessage(msg);
		}
		
	}

	/**
	 * Only arg1 1 is handled. With no drawable, the view falls back to resourceId; if that is -1
	 * too, the view is left as it was, possibly invisible. photoLoaded is set whether or not a
	 * drawable arrived.
	 */
	@Override
	public void handleMessage(Message msg)
	{
		ImageLoadRequest req = (ImageLoadRequest) msg.obj;

		// all messages currently require the drawable and imageview in this implementation
		switch(msg.arg1)
		{
			// photo request
			case 1:
			
				boolean replacedDrawable = false;
				if(req.drawable != null)
				{
					// update the image
					req.imageView.setVisibility(View.VISIBLE);
					req.imageView.setImageDrawable((Drawable) req.drawable);
					if(req.contactRecord != null)
					{
						req.contactRecord.photo = (Drawable) req.drawable;
					}
					replacedDrawable = true;
				}
				else if(req.resourceId != -1)
				{
					req.imageView.setVisibility(View.VISIBLE);
					req.imageView.setImageResource(req.resourceId);
				}
				
				// make sure we note that we've loaded one at this point
				if(req.contactRecord != null)
				{
					req.contactRecord.photoLoaded = true;
				}
				
				if(req.callback != null)
				{
					req.callback.onImageLoaded(msg.what,  req.token, req.imageView, replacedDrawable);
				}
				break;

			default:
				break;
		}
	}
}
