/*
 * Background task created by DeleteGroupConfirmListener: doInBackground calls
 * BuddyManager.blockContact with that listener's chatId off the UI thread and returns null.
 * onPostExecute only defers to the base class, leaving the spinner for other code to close.
 */
package unnamed;

import android.os.AsyncTask;

class DeleteGroupChatTask extends AsyncTask<Void, Void, Void> {
    final DeleteGroupConfirmListener owner;

    DeleteGroupChatTask(DeleteGroupConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return deleteGroupChat(voids);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        postExecute(aVoid);
    }

    protected void postExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    protected Void deleteGroupChat(Void... voids) {
        BuddyManager.blockContact(this.owner.chatId);
        return null;
    }
}
