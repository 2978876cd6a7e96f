/*
 * Loads the image file into the avatar view with Picasso, center-cropped to the view's size and
 * without fading, on the UI thread after ImageLoadTask has decoded it once.
 */
package unnamed;

import java.io.File;

import com.squareup.picasso.Picasso;

class ImageShowRunnable implements Runnable {

    ImageShowRunnable(ImageLoadTask task, String filePath) {
        this.task = task;
        this.path = filePath;
    }

    @Override
    public void run() {
        File file = new File(path);
        Picasso.with(task.activity).load(file)
        .centerCrop().fit().noFade().into(task.activity.avatarImage);
    }

    final ImageLoadTask task;
    final String path;
}
