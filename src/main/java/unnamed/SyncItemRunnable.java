/*
 * Passes its one buddy's URI to BuddyManager.blockContact. ThreadedSyncTask creates one of these
 * for each buddy, each on a new thread.
 */
package unnamed;

class SyncItemRunnable implements Runnable {

   final ThreadedSyncTask task;
   final Buddy item;

   SyncItemRunnable(ThreadedSyncTask syncTask, Buddy buddy) {
      task = syncTask;

      item = buddy;
   }

   @Override
   public void run() {
      BuddyManager.blockContact(item.getUri());
   }
}
