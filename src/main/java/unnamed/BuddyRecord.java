/*
 * Plain holder for one buddy's name, URI, availability, priority and hidden flag, returned by
 * BuddyManager.queryContact; it has no setters, so same-package code writes the fields directly.
 */
package unnamed;

public class BuddyRecord
{
    String name;
    String uri;
    boolean available;
    int priority;
    boolean hidden;

    public BuddyRecord()
    {
        super();
        hidden = false;
    }

    public String getUri()
    {
        return uri;
    }

    public int getPriority()
    {
        return priority;
    }

    public String getName()
    {
        return name;
    }

    public boolean isHidden()
    {
        return hidden;
    }

    public boolean isAvailable()
    {
        return available;
    }
}
