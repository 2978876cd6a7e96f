package unnamed;

import android.net.Uri;
import android.os.AsyncTask;

import tj.tcell.client.android.phone.common.ui.call.TwelveKeyDialer;

/**
 * Loads a contact from a URI and hands it to the BuddyManager.
 */
public class UriLoadTask extends AsyncTask<Uri, String, Void> {

  //~ Instance fields

  final TwelveKeyDialer dialer;
  Contact loadedResult = null;

  //~ Constructors

  /**
   * Creates a new UriLoadTask object.
   */
  private UriLoadTask(TwelveKeyDialer tkd) {
    dialer = tkd;
  }

  /**
   * Creates a new UriLoadTask object.
   */
  public UriLoadTask(
    TwelveKeyDialer tkd, DialerPhoneStateListener listener) {
    this(tkd);
  }

  //~ Methods

  @Override protected Void doInBackground(Uri... params) {
    return loadPhoto(params);
  }

  @Override protected void onPostExecute(Void result) {
    handleResult(result);
  }

  protected Void loadPhoto(Uri... uris) {
    // Only the first URI is read, so at least one must be passed to execute.
    loadedResult = ContactManager2.fetchContactFromPhone(uris[0]);
    return null;
  }

  protected void handleResult(Void result) {
    super.onPostExecute(result);

    if (loadedResult != null) {
      BuddyManager.fetchGroupAsync(loadedResult);
    }
    // The loading flag is cleared whether or not a contact was found, so a failed load does not
    // leave it set.
    ContactManager2.loading = false;
  }
}
