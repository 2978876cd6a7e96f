/*
 * Presence states a buddy can have, with UNKNOWN as fallback.
 */
package unnamed;

public enum BuddyStatus
{
    OFFLINE, 
    ONLINE, 
    BE_RIGHT_BACK, 
    BUSY, 
    FREE_FOR_CHAT, 
    AWAY, 
    UNKNOWN;
}
