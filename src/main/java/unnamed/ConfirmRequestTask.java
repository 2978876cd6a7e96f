/*
 * Background half of ConfirmClickListener4. Off the UI thread it asks BuddyManager to unblock the
 * URI of the listener's contact, skipping the call when that contact is null, and does nothing
 * further once finished.
 */
package unnamed;

import android.os.AsyncTask;

class ConfirmRequestTask extends AsyncTask<Void, Void, Void> {

  //~ Instance fields

  final ConfirmClickListener4 parent;

  //~ Constructors

  /**
   * Creates a new ConfirmRequestTask object.
   */
  ConfirmRequestTask(ConfirmClickListener4 parent) {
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
