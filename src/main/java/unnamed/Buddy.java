/*
 * Represents one presence-list entry as a contact item, built from a native buddy record, a native
 * user profile, a native string or a plain string. Whenever a constructor gets input, it sets name
 * to the uri and contactId to BuddyManager.stripDomain(uri). Avatars live in the shared ImageCache
 * under ImageCache.keyFor(this), with a linked phone-book Contact as fallback. Presence, alias,
 * profile and the contact link are mutable: the avatar and group-fetch code update them through
 * the setters, and removeFromContact undoes a link.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.List;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjcommon_buddy;
import org.pjsip.pjsua.pjcommon_user_profile;

public class Buddy extends ContactItem implements Cloneable
{

    /**
     * The contact is cloned too, so the copy does not share a PhoneContactEntry with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        Buddy cloned = (Buddy) super.clone();
        if (contact != null)
        {
            cloned.contact = (Contact) contact.clone();
        }
        return cloned;
    }

    /**
     * Sums the lengths of name, contactId, uri, name2 and alias, skipping null ones; e.g. a name
     * of 8 chars, a contactId of 3 and a uri of 8, with null name2 and alias, gives 19.
     */
    public int getIdentityLength()
    {
        StringBuffer buffer = new StringBuffer();
        if (name != null)
            buffer.append(name);
        if (contactId != null)
            buffer.append(contactId);
        if (uri != null)
            buffer.append(uri);
        if (name2 != null)
            buffer.append(name2);
        if (alias != null)
            buffer.append(alias);
        return buffer.length();
    }

    private static final String logTag = AppConfig.appName;
    private String uri;
    private int priority;
    private String name2;
    private String alias;
    /**
     * Kept in step with statusIcon: the native-record constructor and setStatus both derive the
     * icon from this value.
     */
    private BuddyStatus status;
    private Drawable statusIcon;
    private Contact contact;
    private ProfileSettings profile;
    /**
     * True when the native record's f() flag equals 1.
     */
    private boolean subscribed;
    /**
     * Zero until setLastUpdateTime is called; getLastSeen returns it.
     */
    private long lastUpdateTime;
    /**
     * Written by both setComposing and setPendingUpdate.
     */
    private boolean pendingUpdate;
    private boolean blocked;
    private String contactId;

    /**
     * Bodies are empty, so the messages built for these calls are written nowhere.
     */
    private static void logDebug(String tag, String msg)
    {
    }

    private static void logWarning(String tag, String msg)
    {
    }

    /**
     * Copies the native record: d() into name2, e() into alias, c() into uri via toContactId, b()
     * into priority, h() into status and icon, i() into profile, and j() as this buddy's cached
     * avatar. A null profile leaves profile null, so getProfileInfo returns "".
     */
    public Buddy(pjcommon_buddy pjb)
    {
        super(ContactType.BUDDY);
        final pjcommon_user_profile profile = pjb.i();

        if (profile != null)
        {
            this.profile = new ProfileSettings(profile);
        }
        else
        {
            logWarning(logTag, "Buddy profile is null! uri: " + Utils.pjStrToString(pjb.c()));
        }
        name2 = Utils.pjStrToUtf8String(pjb.d());
        alias = Utils.pjStrToUtf8String(pjb.e());
        uri = BuddyManager.toContactId(pjb.c());
        priority = pjb.b();
        subscribed = pjb.f() == 1 ? true : false;
        status = BuddyManager.toPresence(pjb.h());
        statusIcon = BuddyManager.getPresenceIcon(status);
        setName(uri);
        setContactId(BuddyManager.stripDomain(uri));
        final Bitmap avatar = ImActionNames.convertPjAvatarToBitmap(pjb.j());
        ImageCache.getInstance().put(ImageCache.keyFor(this), avatar);
        logDebug(logTag, "uri: " + Utils.pjStrToString(pjb.c()));
    }

    /**
     * The uri comes from the profile's user agent; with a null profile, uri, name, contactId and
     * profile all stay null.
     */
    public Buddy(pjcommon_user_profile profile)
    {
        super(ContactType.BUDDY);
        if (profile != null)
        {
            this.profile = new ProfileSettings(profile);
            uri = this.profile.getUserAgent();
            setName(uri);
            setContactId(BuddyManager.stripDomain(uri));
        }

    }

    /**
     * With a null argument every identity field stays null and no profile is made.
     */
    public Buddy(pj_str_t uri)
    {
        super(ContactType.BUDDY);
        if (uri != null)
        {
            final String contactId = BuddyManager.toContactId(uri);
            setUri(contactId);
            setName(contactId);
            setContactId(BuddyManager.stripDomain(contactId));
        }
    }

    /**
     * Removes every "sip:" in the string, so "sip:100@host" is stored as uri and name "100@host".
     * Unlike the other constructors, this one gives the buddy an empty ProfileSettings whenever
     * uri is non-null.
     */
    public Buddy(String uri)
    {
        super(ContactType.BUDDY);
        if (uri != null)
        {
            final String str = uri.replace("sip:", "");
            setUri(str);
            setName(str);
            setContactId(BuddyManager.stripDomain(str));
            this.profile = new ProfileSettings();
        }
    }

    public ProfileSettings getProfile()
    {
        return profile;
    }

    public void setProfile(ProfileSettings profile)
    {
        this.profile = profile;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    /**
     * Registered means BuddyManager.displayNames has the uri as a key after stripSipPrefix and
     * with every < and > removed.
     */
    public boolean isRegistered()
    {
        return BuddyManager.displayNames.containsKey(BuddyManager.stripSipPrefix(uri).replace("<", "").replace(">", ""));
    }

    public void setSubscribed(boolean subscribed)
    {
        this.subscribed = subscribed;
    }

    public BuddyStatus getStatus()
    {
        return status;
    }

    /**
     * The icon is recomputed from the stored status on each call, so getStatusIcon matches the
     * latest value.
     */
    public void setStatus(BuddyStatus status)
    {
        if (status == BuddyStatus.AWAY || status == BuddyStatus.BE_RIGHT_BACK || status == BuddyStatus.BUSY
                || status == BuddyStatus.FREE_FOR_CHAT)
        {
            this.status = BuddyStatus.ONLINE;
        }

        this.status = status;
        this.statusIcon = BuddyManager.getPresenceIcon(this.status);
    }

    public String getUri()
    {
        return uri;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    /**
     * Looks in ImageCache first, then at the linked contact's avatar; returns null when neither
     * has one.
     */
    public Bitmap getAvatar()
    {
        Bitmap result = ImageCache.getInstance().get(ImageCache.keyFor(this));
        if (result == null)
        {
            if (contact != null && contact.getAvatar() != null)
            {
                result = contact.getAvatar();
            }
            else
            {
                result = null;
            }

        }
        return result;
    }

    public void setAvatar(Bitmap avatar)
    {
        ImageCache.getInstance().put(ImageCache.keyFor(this), avatar);
    }

    /**
     * A linked contact's non-null display name wins; otherwise name2, the native record's d()
     * string, which may be null.
     */
    public String getDisplayName()
    {
        if (contact != null)
        {
            final String display = contact.getDisplayName();
            if (display != null)
            {
                return display;
            }
        }
        return name2;
    }

    public void setName2(String name2)
    {
        this.name2 = name2;
    }

    public String getContactId()
    {
        return contactId;
    }

    /**
     * Same value as getContactId; GroupBuddyFetchTask strips phone formatting from it to match
     * device numbers.
     */
    @Override
    public String getContactKey()
    {
        return contactId;
    }

    /**
     * Returns the profile's STUN server string, or "" without a profile; GroupBuddyFetchTask
     * compares it as a second phone number.
     */
    public String getProfileInfo()
    {
        return getProfile() == null ? "" : getProfile().getStunServer();
    }

    public void setContactId(String contactId)
    {
        this.contactId = contactId;
    }

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime)
    {
        this.lastUpdateTime = lastUpdateTime;
    }

    public Contact getContact()
    {
        return contact;
    }

    public void setContact(Contact contact)
    {
        this.contact = contact;
    }

    /**
     * Clears the back-references from the contact's phone records whose entry has this buddy's name,
     * then detaches the contact.
     */
    public synchronized void removeFromContact()
    {
        if (getContact() != null)
        {
            List<ContactDetail> nums = getContact().getPhoneNumbers();
            // Only records whose entry has this buddy's name are cleared, so links to other
            // buddies on the same contact survive.
            for (ContactDetail rec : nums)
            {
                if (rec.getEntry() != null)
                    if (rec.getEntry().getName().equals(getName()))
                    {
                        rec.setEntry(null);
                    }
            }
            // The link is dropped even when no record matched.
            setContact(null);
        }
    }

    /**
     * Messages from a blocked buddy are dropped by the chat layer.
     */
    public boolean isBlocked()
    {
        return blocked;
    }

    /**
     * Set while the buddy's composing indication is on (the chat layer reads it from the typing
     * marker and clears it when the indication times out): the pending update that the chat
     * screen shows as typing.
     */
    public void setComposing(boolean composing)
    {
        this.pendingUpdate = composing;
    }

    public boolean isPendingUpdate()
    {
        return pendingUpdate;
    }

    /**
     * Writes the same flag as setComposing.
     */
    public void setPendingUpdate(boolean pendingUpdate)
    {
        this.pendingUpdate = pendingUpdate;
    }

    /*
     * The names that the buddy screens read these fields by.
     */
    public ProfileSettings getInfo()
    {
        return getProfile();
    }

    public String getAddress()
    {
        return getUri();
    }

    public Drawable getStatusIcon()
    {
        return statusIcon;
    }

    public Bitmap getPhoto()
    {
        return getAvatar();
    }

    /** Time of the last presence update, 0 if none came. */
    public long getLastSeen()
    {
        return getLastUpdateTime();
    }

    /** The number: the contact id is the URI without its domain. */
    public String getPhoneNumber()
    {
        return getContactId();
    }

    /** A buddy that is only known from a search or a request, not yet on the buddy list. */
    public boolean isPending()
    {
        // Pending means not found among the values of BuddyManager.buddies, so a buddy made from a
        // search or request stays pending until it is put there.
        return !BuddyManager.buddies.containsValue(this);
    }

    /** Set while the buddy is in a call; no presence event carries that here, so it stays off. */
    public boolean isOffTheHook()
    {
        return offTheHook;
    }

    private boolean offTheHook;
}
