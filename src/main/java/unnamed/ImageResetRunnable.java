/*
 * Clears the avatar view with a transparent color resource when no background image file exists.
 */
package unnamed;

class ImageResetRunnable implements Runnable {
    ImageResetRunnable(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.avatarImage.setImageResource(android.R.color.transparent);
    }

    final ImageLoadTask task;
}
