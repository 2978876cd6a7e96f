/*
 * Orders chat messages by their timestamps, earliest first, for sorting untyped lists.
 */
package unnamed;

import java.util.Comparator;

final class ChatMessageTimeComparator
    implements Comparator
{

    ChatMessageTimeComparator()
    {
    }

    public int compare(Object first, Object second)
    {
        return compareTimes((ChatMessage)first, (ChatMessage)second);
    }

    public int compareTimes(ChatMessage first, ChatMessage second)
    {
        long firstTime = first.getTimestamp();
        long secondTime = second.getTimestamp();
        int i;
        // Returns -1, 0 or 1 by comparing directly, so the long difference is never narrowed to an
        // int; equal times give 0.
        if(firstTime < secondTime)
            i = -1;
        else
        if(firstTime > secondTime)
            i = 1;
        else
            i = 0;
        return i;
    }
}
