/*
 * Background task that looks up one buddy record by key through BuddyManager.queryContact and
 * returns it as its result.
 */
package unnamed;

final class PresenceInfoLoader extends RechargeTaskBase
{
    final String key;

    PresenceInfoLoader(String key)
    {
        super();
        this.key = key;
    }

    @Override
    public Object runTask()
    {
        return loadInfo();
    }

    public BuddyRecord loadInfo()
    {
        return BuddyManager.queryContact(key);
    }
}
