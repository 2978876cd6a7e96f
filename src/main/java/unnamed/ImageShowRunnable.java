package unnamed;

import java.io.File;

class ImageShowRunnable implements Runnable {

    ImageShowRunnable(ImageLoadTask task, String filePath) {
        this.task = task;
        this.path = filePath;
    }

    /**
     * Runs on the UI thread. Loads the file center-cropped into avatarImage with no animation.
     */
    @Override
    public void run() {
        File file = new File(path);
        ImageLoader.with(task.activity).load(file)
        .centerCrop().dontAnimate().into(task.activity.avatarImage);
    }

    final ImageLoadTask task;
    final String path;
}
