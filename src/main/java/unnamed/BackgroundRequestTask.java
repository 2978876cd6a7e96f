/*
 * Runs the unblock request for the contact held by a StartProgressClickListener off the UI thread.
 * The background step asks BuddyManager to unblock that contact's URI, and the post-execute step
 * only defers to the base AsyncTask behaviour.
 */
package unnamed;

import android.os.AsyncTask;

class BackgroundRequestTask extends AsyncTask<Void, Void, Void> {

  //~ Instance fields

  final StartProgressClickListener parent;

  //~ Constructors

  /**
   * Creates a new BackgroundRequestTask object.
   */
  BackgroundRequestTask(StartProgressClickListener parent) {
    this.parent = parent;
  }

  //~ Methods

  @Override protected Void doInBackground(Void... params) {
    return runRequest(params);
  }

  @Override protected void onPostExecute(Void result) {
    onResult(result);
  }

  protected Void runRequest(Void... arg) {
    // A null contact skips the request, so the task finishes without sending anything.
    if (parent.lookupNumber != null) {
      BuddyManager.unblockContact(
        parent.lookupNumber.getUri());
    }

    return null;
  }

  protected void onResult(Void result) {
    super.onPostExecute(result);
  }
}
