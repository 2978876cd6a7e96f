/*
 * Shows the image-load-error toast on the UI thread for an ImageLoadTask whose background decode
 * ran out of memory.
 */
package unnamed;

import android.widget.Toast;

class ImageErrorToastRunnable implements Runnable {
    ImageErrorToastRunnable(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(task.activity,
                task.activity.getResources().getString(StringIds.imageLoadError),
                Toast.LENGTH_SHORT).show();
    }

    final ImageLoadTask task;
}
