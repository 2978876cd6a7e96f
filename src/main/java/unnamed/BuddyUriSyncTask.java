/*
 * Sends the chat ids of every blocked conversation to the native layer as one array, after waiting
 * on GroupInfoActions.LOCK when ImHistoryStore.loading is false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsua;

final class BuddyUriSyncTask implements Runnable
{
    public void run()
    {
        synchronized (GroupInfoActions.LOCK)
        {
            // Waits once, not in a loop, for a notify on the lock; an interrupt is printed and the
            // task goes on.
            if (!ImHistoryStore.loading)
            {
                try
                {
                    GroupInfoActions.LOCK.wait();
                }
                catch (final InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }

        final ArrayList<String> uris = new ArrayList<String>();
        for (final Conversation session : (Collection<Conversation>) ImManager.sessions.values())
        {
            if (session.isBlocked())
            {
                // Each blocked session is cast to ChatSession to get its chat id.
                final ChatSession chatSession = (ChatSession) session;
                uris.add(chatSession.getChatId());
            }
        }
        final pj_str_t[] uriPjStr = new pj_str_t[uris.size()];
        for (int i = 0; i < uris.size(); i++)
        {
            try
            {
                uriPjStr[i] = pjsua.pj_str_copy(uris.get(i));
            }
            catch (final ArrayIndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }
        }

        // With no blocked sessions the native call gets an empty array and a count of 0.
        pjsua.a(uriPjStr, uriPjStr.length);
    }
}
