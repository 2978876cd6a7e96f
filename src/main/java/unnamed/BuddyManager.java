/*
 * Keeps the app's in-memory buddy state in step with the pjsua presence stack. It loads the user's
 * own profile, rebuilds the buddies map from the stack's buddy list, and turns the stack's buddy,
 * group, block, search and avatar events into updates of static maps plus broadcast actions for
 * the UI. Request methods such as addBuddy, deleteGroup or setPresenceStatus call into pjsua and
 * broadcast a failure when the returned status differs from pjsua.g, while the on... handlers
 * receive change events carrying a status and update the maps. New entries reach the stack's buddy
 * list only after a match against phone contacts through matchBuddy or linkBuddyToGroups, and both
 * return false until ContactManager2.contactsLoaded is set. A separate HTTP path builds an XML
 * list of phone numbers, posts it to a server and parses the returned user elements to learn which
 * numbers belong to registered users.
 */
package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pj_time_val;
import org.pjsip.pjsua.pjcommon_buddy;
import org.pjsip.pjsua.pjcommon_presence_buddy_list_change_event_type;
import org.pjsip.pjsua.pjcommon_presence_group_list_change_event_type;
import org.pjsip.pjsua.pjcommon_presence_status;
import org.pjsip.pjsua.pjcommon_user_profile;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsuaConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every member is static, so the maps and fields below form one process-wide state shared by UI
 * code and the threads that deliver stack events.
 */
public class BuddyManager {

    /**
     * The user's own entry; null until loadMyProfile or ensureMyProfile creates it.
     * updateOwnSipUri and onUserProfileUpdated dereference it without a check, so they may only
     * run once it exists.
     */
    public static Buddy myProfile;

    private static final String appName = AppConfig.appName;
    /**
     * Raw map of Buddy entries. Lookups go through toContactId, which strips the sip: prefix,
     * while refreshBuddyList and onBuddyAdded insert under getUri(), so both forms must agree for
     * a lookup to hit. refreshBuddyList swaps in a whole new map, so a reference taken earlier
     * keeps the old entries.
     */
    public static ConcurrentHashMap buddies = new ConcurrentHashMap();

    // synchronized map of blocked uris to display names
    public static Map displayNames = Collections.synchronizedMap(new HashMap());

    /**
     * Actions used in broadcasts.
     */
    public static final String BUDDY_LIST_DOWNLOADED_ACTION = AppConfig.appTitle + "_BUDDY_LIST_DOWNLOADED_ACTION";
    /**
     * Every action is the app title followed by a fixed suffix; receivers must register for
     * exactly this string.
     */
    public static final String BUDDY_LIST_DOWNLOAD_FAILED_ACTION = AppConfig.appTitle + "_BUDDY_LIST_DOWNLOAD_FAILED_ACTION";
    public static final String BUDDY_ADDED_ACTION = AppConfig.appTitle + "_BUDDY_ADDED_ACTION";
    public static final String BUDDY_ADD_FAILED_ACTION = AppConfig.appTitle + "_BUDDY_ADD_FAILED_ACTION";
    public static final String BUDDY_DELETED_ACTION = AppConfig.appTitle + "_BUDDY_DELETED_ACTION";
    public static final String BUDDY_DELETE_FAILED_ACTION = AppConfig.appTitle + "_BUDDY_DELETE_FAILED_ACTION";
    public static final String BUDDY_SET_BLOCK_ACTION = AppConfig.appTitle + "_BUDDY_SET_BLOCK_ACTION";
    public static final String BUDDY_SET_BLOCK_FAILED_ACTION = AppConfig.appTitle + "_BUDDY_SET_BLOCK_FAILED_ACTION";
    public static final String BUDDY_SET_DISPLAY_NAME_ACTION = AppConfig.appTitle + "_BUDDY_SET_DISPLAY_NAME_ACTION";
    public static final String BUDDY_SET_DISPLAY_NAME_FAILED_ACTION = AppConfig.appTitle + "_BUDDY_SET_DISPLAY_NAME_FAILED_ACTION";
    public static final String BUDDY_MOVED_TO_GROUP_ACTION = AppConfig.appTitle + "_BUDDY_MOVED_TO_GROUP_ACTION";
    public static final String BUDDY_MOVE_TO_GROUP_FAILED_ACTION = AppConfig.appTitle + "_BUDDY_MOVE_TO_GROUP_FAILED_ACTION";
    public static final String BUDDY_ADD_REQUEST_RECEIVED_ACTION = AppConfig.appTitle + "_BUDDY_ADD_REQUEST_RECEIVED_ACTION";
    public static final String BUDDY_ADD_REQUEST_ACCEPTED_ACTION = AppConfig.appTitle + "_BUDDY_ADD_REQUEST_ACCEPTED_ACTION";
    public static final String BUDDY_ADD_REQUEST_ACCEPT_FAILED_ACTION = AppConfig.appTitle + "_BUDDY_ADD_REQUEST_ACCEPT_FAILED_ACTION";
    public static final String BUDDY_ADD_REQUEST_REJECTED_ACTION = AppConfig.appTitle + "_BUDDY_ADD_REQUEST_REJECTED_ACTION";
    public static final String BUDDY_ADD_REQUEST_REJECT_FAILED_ACTION = AppConfig.appTitle + "_BUDDY_ADD_REQUEST_REJECT_FAILED_ACTION";
    public static final String BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION = AppConfig.appTitle + "_BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION";
    public static final String BUDDY_GET_PROFILE_AND_AVATAR_FAILED_ACTION = AppConfig.appTitle + "_BUDDY_GET_PROFILE_AND_AVATAR_FAILED_ACTION";
    public static final String USER_STATUS_CHANGED_ACTION = AppConfig.appTitle + "_USER_STATUS_CHANGED_ACTION";
    public static final String USER_STATUS_CHANGE_FAILED_ACTION = AppConfig.appTitle + "_USER_STATUS_CHANGE_FAILED_ACTION";
    public static final String USER_AVATAR_UPDATED_ACTION = AppConfig.appTitle + "_USER_AVATAR_UPDATED_ACTION";
    public static final String USER_AVATAR_UPDATE_FAILED_ACTION = AppConfig.appTitle + "_USER_AVATAR_UPDATE_FAILED_ACTION";

    /**
     * Group actions, sent by the group handlers below after loadGroupList has refreshed
     * groupNames.
     */
    public static final String GROUP_ADDED_ACTION = AppConfig.appTitle + "_GROUP_ADDED_ACTION";
    public static final String GROUP_ADD_FAILED_ACTION = AppConfig.appTitle + "_GROUP_ADD_FAILED_ACTION";
    public static final String GROUP_DELETED_ACTION = AppConfig.appTitle + "_GROUP_DELETED_ACTION";
    public static final String GROUP_AND_BUDDIES_DELETED_ACTION = AppConfig.appTitle + "_GROUP_AND_BUDDIES_DELETED_ACTION";
    public static final String GROUP_DELETE_FAILED_ACTION = AppConfig.appTitle + "_GROUP_DELETE_FAILED_ACTION";
    public static final String GROUP_RENAMED_ACTION = AppConfig.appTitle + "_GROUP_RENAMED_ACTION";
    public static final String GROUP_RENAME_FAILED_ACTION = AppConfig.appTitle + "_GROUP_RENAME_FAILED_ACTION";

    public static final String SEARCH_RESULT_RECEIVED_ACTION = AppConfig.appTitle + "_SEARCH_RESULT_RECEIVED_ACTION";
    public static final String BUDDY_PROFILE_UPDATED_ACTION = AppConfig.appTitle + "_BUDDY_PROFILE_UPDATED_ACTION";
    public static final String BUDDY_STATUS_CHANGED_ACTION = AppConfig.appTitle + "_BUDDY_STATUS_CHANGED_ACTION";
    public static final String USER_PROFILE_UPDATED_ACTION = AppConfig.appTitle + "_USER_PROFILE_UPDATED_ACTION";
    public static final String USER_PROFILE_DOWNLOADED_ACTION = AppConfig.appTitle + "_USER_PROFILE_DOWNLOADED_ACTION";
    public static final String FRIEND_REQUEST_FILE_READ_ACTION = AppConfig.appTitle + "_FRIEND_REQUEST_FILE_READ_ACTION";
    public static final String SUBSCRIBER_LIST_DOWNLOAD_FAILED_ACTION = AppConfig.appTitle + "_SUBSCRIBER_LIST_DOWNLOAD_FAILED_ACTION";
    public static final String SUBSCRIBER_LIST_DOWNLOADED_ACTION = AppConfig.appTitle + "_SUBSCRIBER_LIST_DOWNLOADED_ACTION";

    /**
     * Sent by onBlockListChanged after displayNames has been updated, or when that update is
     * refused.
     */
    public static final String BLACK_LIST_UPDATED_ACTION = AppConfig.appTitle + "_BLACK_LIST_UPDATED_ACTION";
    public static final String BLACK_LIST_UPDATE_FAILED_ACTION = AppConfig.appTitle + "_BLACK_LIST_UPDATE_FAILED_ACTION";

    /**
     * A second buddy source offered by the contact filter menu; none is set up, so the menu
     * offers only its default entry.
     */
    public static String alternateSource;

    /**
     * Only the servlet path; queryContact prefixes it with AppConfig.httpProfileManager to form
     * the full address.
     */
    static String getBaseUrl() {
        return AppConfig.subscriberCheckServlet;
    }

    /**
     * Post-login buddy sync. status is compared with pjsua.g to choose between the refresh path
     * and the path that starts the background task and reports failure.
     */
    public static void syncBuddyList(int status) {

        // we must wait for phone contacts to be loaded for this code to run
        long start = System.currentTimeMillis();
        LogFactory.log("333 Entering lock " + Thread.currentThread());

        // Holding AppStarter.initLock for the whole sync makes concurrent calls run one after
        // another. initLock.wait() releases the monitor while waiting, so whichever thread sets
        // contactsLoaded must notify on this same lock for the loop to wake.
        synchronized (AppStarter.initLock) {

            LogFactory.log("333 Entered at: " + (System.currentTimeMillis() - start));

            // The flag is re-checked after each wake-up, so a wake-up that comes before contacts
            // are loaded just waits again.
            while (!ContactManager2.contactsLoaded) {
                try {
                    AppStarter.initLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restoring the interrupt flag lets the caller see the interruption; the sync
                    // is dropped without any broadcast.
                    Thread.currentThread().interrupt();
                    return;
                }
            }

            LogFactory.log("333 Passed wait at: " + (System.currentTimeMillis() - start));

            // Order matters here: display names and the buddy map are rebuilt before
            // BUDDY_LIST_DOWNLOADED_ACTION goes out, so receivers read the new data.
            // sendGroupChatSessionList only starts a thread and returns at once.
            if (status == pjsua.g) {

                sendGroupChatSessionList();

                loadDisplayNames();

                refreshBuddyList();

                // report to UI
                try {
                    Utils.sendBroadcastAction(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION);

                    try {
                        // Cancels Utils.backgroundTask if one is set; false lets a task that is
                        // already running finish instead of being interrupted.
                        if (Utils.backgroundTask != null)
                            Utils.backgroundTask.cancel(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // With the discoveryExistKey flag unset, the full contact fetch runs
                    // unconditionally and the sync time is saved; otherwise the interval check
                    // below decides.
                    if (!SettingsManager.getPrefixedBoolean(BuddyManager.discoveryExistKey)) {
                        fetchGroupAsync(null);
                        Utils.saveLastSyncTime();
                    } else {
                        long delay = AppConfig.contactSyncInterval;

                        // A zero interval falls back to 1800, compared with diff below in the same
                        // unit.
                        if (delay == 0) delay = 1800;

                        // diff is the gap to the current millisecond clock divided by 1000. With
                        // delay 1800, a gap of 1,900,000 gives diff 1900 and forces a fetch; a gap
                        // of 1,000,000 gives 1000 and falls through to the change check.
                        Long lastSync = Long.decode(SettingsManager.getPrefixedString(BuddyManager.lastDiscoveryTimeKey));
                        Long diff = (System.currentTimeMillis() - lastSync) / 1000;

                        // diff >= 0 sends a stored time that lies ahead of the clock to the else
                        // branch, where only a change in the saved records triggers a fetch.
                        if (diff >= 0 && diff > delay) {
                            fetchGroupAsync(null);
                            Utils.saveLastSyncTime();
                        } else {
                            try {
                                // saveRecordsIfChanged decides whether a fetch is needed; an
                                // IOException skips the fetch and leaves the last sync time as it
                                // was.
                                boolean exist = Utils.saveRecordsIfChanged();

                                if (exist) {
                                    fetchGroupAsync(null);
                                    Utils.saveLastSyncTime();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The failure path still broadcasts BUDDY_LIST_DOWNLOAD_FAILED_ACTION even
                    // when starting the background task throws.
                    Utils.startBackgroundTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // report to UI
                Utils.sendBroadcastAction(BUDDY_LIST_DOWNLOAD_FAILED_ACTION);
            }
        }
        LogFactory.log("333 Exited at: " + (System.currentTimeMillis() - start));

    }

    /**
     * Profile load and avatar download run in sequence on the calling thread; an IOException from
     * the download is only logged and does not undo the profile load.
     */
    public static void loadProfile() {
        // retrieve user's profile
        loadMyProfile();
        // download avatar
        try {
            if (false) throw (IOException) null;
            ImActionNames.downloadUserAvatar();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcast: BUDDY_STATUS_CHANGED_ACTION
     *
     * @param buddyToUpdate
     */
    public static void onBuddyPresenceChanged(pjcommon_buddy buddyToUpdate) {

        // Only buddies already in the map are updated; presence for a contact id not in buddies is
        // dropped without a broadcast.
        String contactId = toContactId(buddyToUpdate.c());

        Buddy buddy = null;

        if (buddies != null) {
            buddy = (Buddy) buddies.get(contactId);
        }

        if (buddy != null) {
            buddy.setStatus(toPresence(buddyToUpdate.h()));

            // set last active timestamp
            pj_time_val tval = new pj_time_val();
            tval = buddyToUpdate.g();
            // The stored time is g().b() * 1000 + g().c(); for example 12 and 345 give 12345.
            long tm = tval.b() * 1000;
            tm += tval.c();
            buddy.setLastUpdateTime(tm);

            // put back in main list
            buddies.put(contactId, buddy);

            // report to UI
            Utils.sendBroadcastAction(BUDDY_STATUS_CHANGED_ACTION);

            // A buddy with a profile whose voicemail uri field is empty triggers checkBuddyUri; a
            // buddy with no profile at all is not checked here.
            if (buddy.getProfile() != null) {
                String info = buddy.getProfile().getVoicemailUri();
                if (TextUtils.isEmpty(info)) checkBuddyUri(buddy.getUri());
            }
        }
    }

    /**
     * Routes buddy-list events to their handlers by event type; any event type not listed is
     * ignored.
     */
    public static void onBuddyListChanged(pjcommon_presence_buddy_list_change_event_type what,
                                          pjcommon_buddy buddy, int status) {

        switch (what) {

            case BuddyList_Event_Added:
                onBuddyAdded(buddy, status);
                break;

            case BuddyList_Event_Deleted:
                onBuddyDeleted(buddy, status);
                break;

            case BuddyList_Event_SetBlock:
                onBuddyBlockChanged(buddy, status);
                break;

            case BuddyList_Event_SetDisplayName:
                onBuddyDisplayNameChanged(buddy, status);
                break;

            case BuddyList_Event_MoveToGroup:
                onBuddyMovedToGroup(buddy, status);
                break;
        }
    }

    /**
     * Replaced by an empty table on every resetPendingBuddies call.
     */
    public static Hashtable pendingBuddies;

    // the hits of the last buddy search, by uri, that the search screen lists (friend requests
    // are kept apart, in foundContacts)
    public static Hashtable searchResults;

    /**
     * result is handed straight to pjsua.search_result_count and pjsua.search_result, and
     * SEARCH_RESULT_RECEIVED_ACTION is sent after searchResults is replaced.
     */
    public static void resetPendingBuddies(int result) {
        pendingBuddies = new Hashtable();
        // result is the finished search's id: its hits, read from the stack, replace the earlier ones
        Hashtable hits = new Hashtable();
        // Hits are keyed by getName(), so two hits with the same name leave only the later one in
        // the table.
        for (int i = 0; i < pjsua.search_result_count(result); ++i) {
            Buddy hit = new Buddy(pjsua.search_result(result, i));
            hits.put(hit.getName(), hit);
        }
        // Assigning only after the loop means that if a hit constructor throws, searchResults
        // keeps the previous hits rather than a partly filled table.
        searchResults = hits;
        Utils.sendBroadcastAction(SEARCH_RESULT_RECEIVED_ACTION);
    }

    /**
     * Broadcast: USER_PROFILE_UPDATED_ACTION
     *
     * @param state
     */
    public static void onUserProfileUpdated(int state) {
        // Needs myProfile with a profile, since both this call and the next line dereference it.
        // Timestamps are enabled only when isTlsEnabled is true and isVerifyServer is false:
        // true/false enables, true/true or false/anything disables.
        updateOwnSipUri();

        StackManager.setAccountTimestampEnabled(
                myProfile.getProfile().isTlsEnabled() && !myProfile.getProfile().isVerifyServer());

        // report to UI
        Utils.sendBroadcastAction(USER_PROFILE_UPDATED_ACTION);
    }

    /**
     * Refreshes all buddy avatars
     *
     * @param state
     */
    public static void onProfileDownloaded(int state) {
        // state is not used; every change of profile simply refreshes all buddy avatars.
        ImActionNames.refreshAllBuddyAvatars();
    }

    /**
     * Broadcast: USER_AVATAR_UPDATE_FAILED_ACTION
     *
     * @param what
     */
    public static void onAvatarUploaded(int what) {

        // A value equal to pjsuaConstants.g leads to a fresh avatar download; any other value
        // sends the failure broadcast. No success broadcast is sent from this method.
        if (what == pjsuaConstants.g) {
            // download avatar
            try {
                if (false) throw (IOException) null;
                ImActionNames.downloadUserAvatar();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // report to UI
            Utils.sendBroadcastAction(USER_AVATAR_UPDATE_FAILED_ACTION);
        }
    }

    /**
     * Dispatches group list change events
     *
     * @param what
     * @param groupNameToUpdate
     */
    public static void onGroupListChanged(pjcommon_presence_group_list_change_event_type what,
                                          pj_str_t groupNameToUpdate, int status) {

        // convert group name from PJ to String
        String groupName = Utils.pjStrToUtf8String(groupNameToUpdate);

        // GroupList_Event_Deleted goes to the handler that also removes the group's buddies, and
        // GroupList_Event_DeletedGroupOnly to the one that moves them to 'contacts'; any other
        // type is ignored.
        switch (what) {

            case GroupList_Event_Added:
                onGroupAdded(groupName, status);
                break;

            case GroupList_Event_Deleted:
                onGroupAndBuddiesDeleted(groupName, status);
                break;

            case GroupList_Event_DeletedGroupOnly:
                onGroupDeleted(groupName, status);
                break;

            case GroupList_Event_Renamed:
                onGroupRenamed(groupName, status);
                break;
        }
    }

    /**
     * @param deletedBuddy
     */
    public static void removeBuddyFromRoster(pjcommon_buddy deletedBuddy) {

        // retrieve deleted buddy details
        onBuddyDetailsReceived(deletedBuddy);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public static Hashtable foundContacts;

    // buddies received with profile and avatar, by contact id
    public static Hashtable avatarCache;

    /**
     * @param uri
     * @param profile
     */
    public static void addFoundContact(pj_str_t uri, pjcommon_user_profile profile, pj_str_t avatar) {
        // A profile, when present, takes precedence over the bare uri for building the entry; the
        // avatar is converted only when one is given.
        Buddy buddy;
        if (profile != null) buddy = new Buddy(profile);
        else buddy = new Buddy(uri);

        if (avatar != null) {
            buddy.setAvatar(ImActionNames.convertPjAvatarToBitmap(avatar));
        }

        // Created lazily here; removeFoundContact and discardSearchResult read foundContacts
        // without a null check, so they expect an earlier addFoundContact call.
        if (foundContacts == null) foundContacts = new Hashtable();

        // Keyed by getName(), while the removal methods look up toContactId(uri), so both must
        // produce the same string for a later removal to find the entry.
        foundContacts.put(buddy.getName(), buddy);

        Utils.sendBroadcastAction(BUDDY_ADD_REQUEST_RECEIVED_ACTION);
    }

    /**
     * @param uri
     */
    public static void removeFoundContact(pj_str_t uri, int status) {
        // A null uri does nothing. The entry is removed first, and it is added on the stack only
        // when its numbers match a phone contact; strict false checks the match without linking
        // the buddy to the contact records.
        if (uri != null) {
            String contactId = toContactId(uri);

            Buddy foundContact = (Buddy) foundContacts.get(contactId);

            foundContacts.remove(contactId);

            // add as buddy if it matches a phone contact
            if (foundContact != null) {
                boolean exist = linkBuddyToGroups(foundContact, false);
                if (exist) {
                    addBuddy(contactId);
                }
            }
        }
    }

    /**
     * @param uri
     */
    public static void discardSearchResult(pj_str_t uri, int status) {
        // Unlike removeFoundContact, no buddy is ever added, and the rejection broadcast goes out
        // for any non-null uri whether or not an entry existed.
        if (uri != null) {
            String contactId = toContactId(uri);
            foundContacts.remove(contactId);
            Utils.sendBroadcastAction(BUDDY_ADD_REQUEST_REJECTED_ACTION);
        }
    }

    /**
     * Broadcast: BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION
     * Retrieve buddy details
     *
     * @param buddyToGet
     * @param profile
     */
    public static synchronized void onBuddyAvatarReceived(pj_str_t buddyToGet,
                                                          pjcommon_user_profile profile,
                                                          pj_str_t avatarToGet) {

        // The method is synchronized, so two calls never interleave the lazy creation of
        // avatarCache or the map update below.
        if (avatarCache == null) {
            avatarCache = new Hashtable();
        }

        Buddy buddy;

        // A profile, when present, is used to build the entry; otherwise the bare uri is used and
        // the buddy starts without profile data.
        if (profile != null)
            buddy = new Buddy(profile);
        else
            buddy = new Buddy(buddyToGet);

        if (buddy != null) {

            String contactId = buddy.getName();
            logDebug("onBuddyProfileAvatarReceived", "contactId: " + contactId);

            // An empty contact id skips the cache, the map update and the broadcast; only a debug
            // log call is made.
            if (!TextUtils.isEmpty(contactId)) {

                // add avatar to buddy if any
                buddy.setAvatar(ImActionNames.convertPjAvatarToBitmap(avatarToGet));

                // captures buddy to cache
                avatarCache.put(contactId, buddy);

                // The cache entry is written before the map is checked, so the cache holds every
                // buddy received, including those not on the list.
                if (buddies != null) {
                    // For a known buddy only the profile and avatar are copied over; its status,
                    // alias and other fields stay as they were.
                    if (buddies.containsKey(contactId)) {
                        // get complete buddy and update
                        Buddy existingBuddy = (Buddy) buddies.get(contactId);
                        // update profile
                        existingBuddy.setProfile(buddy.getProfile());
                        // set avatar
                        existingBuddy.setAvatar(buddy.getAvatar());

                        // put back
                        buddies.put(contactId, existingBuddy);

                        // update contacts list if it contains this contact
                        String number = contactId;

                        // The user part is taken for the phone lookup: '5551234@host' gives
                        // '5551234', and an id without @ is used whole.
                        if (contactId.contains("@")) {
                            String[] data = contactId.split("@");
                            if (data.length > 0) number = data[0];
                        }

                        // Phone-contact records whose attached entry has this contact id are
                        // pointed at existingBuddy, so those records hold the same object as the
                        // map.
                        Contact cachedEntry = ContactManager2.findContactByNumber(number);

                        if (cachedEntry != null) {
                            List<ContactDetail> records = cachedEntry.getPhoneNumbers();
                            for (ContactDetail record : records) {
                                if (record.getEntry() != null) {
                                    Buddy entry = record.getEntry();
                                    if (entry.getContactId().equals(
                                            number)) {
                                        record.setEntry(existingBuddy);
                                    }
                                }
                            }
                        }
                    } else {
                        // share profile & avatars where available
                        if (buddy.getProfile() != null && linkBuddyToGroups(buddy, true)) {
                            // A buddy not yet in the map is added on the stack only when it has a
                            // profile and matches a phone contact; strict true attaches it to the
                            // matching records before the add.
                            addBuddy(buddy.getName());
                        }
                    }
                }
                // report to UI
                Intent intent = new Intent(BuddyManager.BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION);
                // The broadcast carries the id as the contactId extra and goes out for known and
                // new buddies alike, whether or not addBuddy was called.
                intent.putExtra("contactId", contactId);
                AppConfig.context.sendBroadcast(intent);
            } else {
                logDebug("onBuddyProfileAvatarReceived", "buddy contactId is empty or null");
            }
        } else {
            logDebug("onBuddyProfileAvatarReceived", "buddy is null");
        }
    }

    /**
     * Builds the map for the display names
     */
    public static void loadDisplayNames() {
        // The map is only created when null; existing entries are kept and overwritten key by key.
        if (displayNames == null) {
            displayNames = Collections.synchronizedMap(new HashMap());
        }

        // Each of the pjsua.k() profiles maps its cleaned b() string to its cleaned c() string:
        // '<sip:user1>' becomes 'user1', and 'sip:user2@host' becomes 'user2@host' and then
        // 'user2' through stripDomain.
        for (int i = 0; i < pjsua.k(); ++i) {
            pjcommon_user_profile profile = pjsua.c(i);

            String username = Utils.pjStrToString(profile.b());
            String domain = Utils.pjStrToString(profile.c());

            // strip the 'sip:' part from the username, if present
            username = username.replace("sip:", "");
            username = username.replace("<", "");
            username = username.replace(">", "");

            // strip the 'sip:' part from the domain, if present
            domain = domain.replace("sip:", "");
            domain = domain.replace("<", "");
            domain = domain.replace(">", "");

            if (domain.contains("@")) domain = stripDomain(domain);
            displayNames.put(username, domain);
        }
    }

    /**
     * block 0 removes the uri's entry from displayNames; any other value stores a name taken from
     * pjsua.c(buddyId), where buddyId comes from pjsua.h(buddyUri).
     */
    public static synchronized void onBlockListChanged(pj_str_t buddyUri, int block, int status, int code) {

        String blockedList = Utils.pjStrToString(buddyUri);    //blockedList id/buddyUri

        // report to UI
        if (status == pjsua.g) {
            if (block == 0) {
                displayNames.remove(BuddyManager.stripSipPrefix(blockedList));
            } else {
                int buddyId = pjsua.h(buddyUri);

                // A negative id ends the method with the failure broadcast and leaves displayNames
                // unchanged.
                if (buddyId < 0) {
                    Utils.sendBroadcastAction(BLACK_LIST_UPDATE_FAILED_ACTION);
                    return;
                }

                pjsua.c(buddyId);
                pjcommon_user_profile profile = pjsua.c(buddyId);

                // The name is cleaned like the domain in loadDisplayNames: '<sip:user3@host>' ends
                // as 'user3'.
                String displayName2 = Utils.pjStrToString(profile.c());


                displayName2 = displayName2.replace("sip:", "");
                displayName2 = displayName2.replace("<", "");
                displayName2 = displayName2.replace(">", "");

                if (displayName2.contains("@")) {
                    displayName2 = stripDomain(displayName2);
                }

                // stripSipPrefix keeps the text after the first 'sip:', so '<sip:123@host>'
                // becomes '123@host>', and the two replaces below give the key '123@host'.
                blockedList = BuddyManager.stripSipPrefix(blockedList);

                blockedList = blockedList.replace("<", "");
                blockedList = blockedList.replace(">", "");

                displayNames.put(blockedList, displayName2);
            }
            // Sent for both blocking and unblocking once status equals pjsua.g.
            Utils.sendBroadcastAction(BLACK_LIST_UPDATED_ACTION);
        } else {
            Utils.sendBroadcastAction(BLACK_LIST_UPDATE_FAILED_ACTION);
        }
    }

    /**
     * Both request methods and onBlockListChanged are static synchronized, so they share the class
     * lock and never run at the same time; the id gets a sip: prefix before the call.
     */
    public static synchronized void blockContact(String id) {
        pj_str_t tmp = pjsua.pj_str_copy(toSipUri(id));
        pjsua.a(tmp, (byte[]) null);
    }

    public static synchronized void unblockContact(String id) {
        pj_str_t tmp = pjsua.pj_str_copy(toSipUri(id));
        pjsua.b(tmp, (byte[]) null);
    }

    /**
     * The key is looked up as given, so callers must pass the cleaned form (no sip:, no angle
     * brackets) that loadDisplayNames and onBlockListChanged store.
     */
    public static boolean hasDisplayName(String contact) {
        return displayNames.containsKey(contact);
    }

    /**
     * Broadcast: BUDDY_ADD_FAILED_ACTION
     * Add buddy by URI
     *
     * @param uri
     */
    public static void addBuddy(String uri) {
        // Every buddy is sent with an empty string and the group name 'contacts'; toPjString adds
        // sip:, so uri must be given without it.
        try {
            pj_str_t buddyUri = toPjString(uri);
            pj_str_t group = pjsua.pj_str_copy("");
            pj_str_t groupName = pjsua.pj_str_copy("contacts");

            // Adding oneself is skipped silently; the comparison uses myProfile.getUri() as is, so
            // it only matches when uri has that same form.
            if (myProfile != null && ((myProfile.getUri()).equals(uri))) {
                return;
            }
            int status = pjsua.a(buddyUri, group, groupName);

            // Only an immediate rejection is broadcast here; success is not broadcast by this
            // method.
            if (status != pjsua.g) {
                // buddy Add failed
                Utils.sendBroadcastAction(BUDDY_ADD_FAILED_ACTION);
            }
        } catch (Exception e) {
            // Any exception, such as one from a null myProfile.getUri(), is logged and swallowed
            // without a broadcast.
            e.printStackTrace();
        }
    }

    /**
     * Add a group of buddies
     *
     * @param uris
     */
    public static void addBuddies(List uris) {
        // Empty strings are skipped; a null element makes isEmpty throw a NullPointerException
        // that ends the loop.
        for (int i = 0; i < uris.size(); i++) {
            if (!((String) uris.get(i)).isEmpty()) {
                addBuddy((String) uris.get(i));
            }
        }
    }

    /**
     * Broadcast: BUDDY_ADDED_ACTION | BUDDY_ADD_FAILED_ACTION
     *
     * @param buddyToAdd
     */
    private static void onBuddyAdded(pjcommon_buddy buddyToAdd, int status) {

        // When status differs from pjsua.g nothing happens at all, not even a failure broadcast.
        if (status == pjsua.g) {
            Buddy buddy = new Buddy(buddyToAdd);

            if (buddies == null) buddies = new ConcurrentHashMap();

            if (buddy != null && buddy.getUri() != null) {
                // A buddy whose numbers match no phone contact is taken off the stack again
                // through removeBuddy rather than kept.
                boolean exist = linkBuddyToGroups(buddy, true);

                if (exist) {

                    // Only when getContactsJoined() is true is the buddy put in the map, marked
                    // recently joined and a refresh scheduled; otherwise only the added broadcast
                    // is sent.
                    if (SettingsManager.getContactsJoined()) {
                        buddies.put(buddy.getUri(), buddy);

                        try {
                            if (false) throw (CloneNotSupportedException) null;
                            ContactListManager.markRecentlyJoined(buddy);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                        // schedule contact list refresh
                        Utils.scheduleTask(buddies);
                    }

                    // report to UI
                    Intent intent = new Intent(BUDDY_ADDED_ACTION);
                    // Receivers read the added buddy's uri from the extra_buddy_uri extra.
                    intent.putExtra("extra_buddy_uri", buddy.getUri());
                    Utils.sendBroadcastIntent(intent);
                } else
                    removeBuddy(buddy.getUri());
            } else {
                // Reached when the new buddy has no uri.
                Utils.sendBroadcastAction(BUDDY_ADD_FAILED_ACTION);
            }
        }

    }

    /**
     * Remove buddy by URI
     *
     * @param uri
     * @return the pjsua status, or -1 if the number is not unique
     */
    public static int removeBuddy(String uri) {
        // The uniqueness check runs before pjsua.e, and the recently-joined mark is cleared only
        // when pjsua.e returns pjsua.g.
        int status;
        if (!ContactManager2.isUniqueNumber(uri)) return -1;

        status = pjsua.e(toPjString(uri));
        if (status == pjsua.g) {
            ContactListManager.removeRecentlyJoined(uri);
        }

        return status;
    }

    /**
     * Delete a group of buddies
     *
     * @param uris
     */
    public static void removeBuddies(ArrayList uris) {

        // Each uri is removed on its own; the returned statuses, including -1, are ignored.
        for (int i = 0; i < uris.size(); i++) {
            if (!((String) uris.get(i)).isEmpty()) {
                removeBuddy((String) uris.get(i));
            }
        }
    }

    /**
     * Broadcast: BUDDY_DELETED_ACTION
     *
     * @param buddy
     */
    private static void onBuddyDeleted(pjcommon_buddy buddy, int status) {

        if (status == pjsua.g) {

            String contactId = toContactId(buddy.c());
            Buddy buddyToDelete = (Buddy) buddies.get(contactId);

            // Before the buddy leaves the map, if an IM session exists under its name, its
            // voicemail uri is cached under the name trimmed and stripped of sip:, so '
            // sip:123@host' is stored as '123@host'. This step needs the buddy to have a profile.
            if (buddyToDelete != null && ImManager.getSession(buddyToDelete.getName()) != null) {
                ImTaskManager.sessionCache.put(buddyToDelete.getName().trim().replace("sip:", ""), buddyToDelete.getProfile().getVoicemailUri());
            }

            if (buddyToDelete != null) {
                // ContactManager2 is told first, then the entry is dropped and the remaining map
                // passed to scheduleTask.
                ContactManager2.refreshBuddyStatus(contactId);
                buddies.remove(contactId);

                // reschedule
                Utils.scheduleTask(buddies);
            }
            // report to UI
            Utils.sendBroadcastAction(BUDDY_DELETED_ACTION);
        }
    }

    /**
     * Broadcast: BUDDY_SET_BLOCK_ACTION | BUDDY_SET_BLOCK_FAILED_ACTION
     *
     * @param buddyToUpdate
     */
    private static void onBuddyBlockChanged(pjcommon_buddy buddyToUpdate, int status) {

        if (status == pjsua.g) {

            String contactId = toContactId(buddyToUpdate.c());
            Buddy buddy = (Buddy) buddies.get(contactId);

            if (buddy != null) {

                // subscribed is true only when f() equals 1; any other value clears it.
                boolean subscribed = (buddyToUpdate.f() == 1) ? true : false;

                buddy.setSubscribed(subscribed);

                // put into list again map
                buddies.put(contactId, buddy);

                // report to UI
                Utils.sendBroadcastAction(BUDDY_SET_BLOCK_ACTION);
            }
        } else {
            Utils.sendBroadcastAction(BUDDY_SET_BLOCK_FAILED_ACTION);
        }
    }

    /**
     * Avatar first, then profile; both work from the raw stack buddy.
     */
    private static void onBuddyDetailsReceived(pjcommon_buddy pjBuddy) {
        // update buddy avatar
        ImActionNames.updateBuddyAvatar(pjBuddy);

        // update profile
        updateBuddyProfile(pjBuddy);
    }

    private static void updateBuddyProfile(pjcommon_buddy pjBuddy) {
        Buddy existingBuddy = getBuddy(pjBuddy);

        if (existingBuddy != null) {
            pjcommon_user_profile profile = pjBuddy.i();

            if (profile != null) {
                // The profile is replaced only when the timestamp parsed from profile.m() is
                // strictly greater than the stored getDnsServer() value: 200 over 150 updates, 150
                // over 150 does not.
                String updatedTime = Utils.pjStrToString(profile.m());
                ProfileSettings existingProfile = existingBuddy.getProfile();

                if (existingProfile != null) {
                    String updatedTime2 = existingProfile.getDnsServer();
                    // If either string is empty nothing changes; a non-numeric value makes
                    // Long.parseLong throw NumberFormatException out of this method.
                    if (!TextUtils.isEmpty(updatedTime) && !TextUtils.isEmpty(updatedTime2)) {
                        long tUpdatedTime = Long.parseLong(updatedTime);
                        long tUpdatedTime2 = Long.parseLong(updatedTime2);

                        if (tUpdatedTime > tUpdatedTime2) {
                            // update buddy profile
                            existingBuddy.setProfile(new ProfileSettings(profile));
                            // put back
                            buddies.put(existingBuddy.getUri(), existingBuddy);

                            // report to UI
                            Utils.sendBroadcastAction(BUDDY_PROFILE_UPDATED_ACTION);
                        } else {
                            logDebug("updateBuddyProfile", "No need to update profile!");
                        }

                    }
                }

            }

        }

    }

    /**
     * Broadcast: BUDDY_SET_DISPLAY_NAME_ACTION | BUDDY_SET_DISPLAY_NAME_FAILED_ACTION
     *
     * @param buddyToUpdate
     */
    private static void onBuddyDisplayNameChanged(pjcommon_buddy buddyToUpdate, int status) {

        if (status == pjsua.g) {

            String contactId = toContactId(buddyToUpdate.c());
            Buddy buddy = (Buddy) buddies.get(contactId);
            // The display name is decoded as UTF-8 and stored through setName2 only for a buddy
            // already in the map.
            String displayName = Utils.pjStrToUtf8String(buddyToUpdate.d());

            if (buddy != null) {

                buddy.setName2(displayName);

                // put into list again map
                buddies.put(contactId, buddy);

                // report to UI
                Utils.sendBroadcastAction(BUDDY_SET_DISPLAY_NAME_ACTION);
            }
        } else {
            Utils.sendBroadcastAction(BUDDY_SET_DISPLAY_NAME_FAILED_ACTION);
        }
    }

    /**
     * Adds the group; broadcasts GROUP_ADD_FAILED_ACTION on failure
     *
     * @param candidateName
     */
    public static void verifyGroup(String candidateName) {

        // Only an immediate rejection is broadcast here; the success broadcast comes from
        // onGroupAdded.
        int status = pjsua.g(pjsua.pj_str_copy(candidateName));

        if (status != pjsuaConstants.g) {
            // add group failed
            Utils.sendBroadcastAction(GROUP_ADD_FAILED_ACTION);
        }
    }

    /**
     * Broadcast: GROUP_ADDED_ACTION | GROUP_ADD_FAILED_ACTION
     *
     * @param groupToAdd
     */
    private static void onGroupAdded(String groupToAdd, int status) {

        // Groups are reloaded before the broadcast so receivers find the new group in groupNames.
        if (status == pjsuaConstants.g) {
            loadGroupList();
            // report to UI
            Utils.sendBroadcastAction(GROUP_ADDED_ACTION);
        } else {
            // add group failed
            Utils.sendBroadcastAction(GROUP_ADD_FAILED_ACTION);
        }
    }

    /**
     * Broadcast: GROUP_DELETE_FAILED_ACTION
     *
     * @param buddyGroupName
     */
    public static void deleteGroup(String buddyGroupName, boolean removeAll) {

        // removeAll chooses pjsuaConstants.h, otherwise pjsuaConstants.i, as the second argument.
        int status = pjsua.a(
                pjsua.pj_str_copy(buddyGroupName), (removeAll) ? pjsuaConstants.h : pjsuaConstants.i);

        if (status != pjsuaConstants.g) {
            // delete group failed
            logDebug("deleteGroup", "status: " + status);
            Utils.sendBroadcastAction(GROUP_DELETE_FAILED_ACTION);
        }
    }

    /**
     * Broadcast: GROUP_DELETED_ACTION | GROUP_DELETE_FAILED_ACTION
     *
     * @param groupToDeleteOnly
     */
    private static void onGroupDeleted(String groupToDeleteOnly, int status) {

        // Buddies of the removed group are relabelled to 'contacts' before the group list is
        // reloaded.
        if (status == pjsuaConstants.g) {

            // modify buddy's group property to default 'contacts'
            ContactListManager.updateBuddyGroupName(groupToDeleteOnly, "contacts");

            // reload groups
            loadGroupList();

            // report to UI
            Utils.sendBroadcastAction(GROUP_DELETED_ACTION);

        } else {
            // delete group failed
            Utils.sendBroadcastAction(GROUP_DELETE_FAILED_ACTION);
        }
    }

    /**
     * Broadcast: GROUP_AND_BUDDIES_DELETED_ACTION | GROUP_DELETE_FAILED_ACTION
     *
     * @param groupToDelete
     */
    private static void onGroupAndBuddiesDeleted(String groupToDelete, int status) {

        if (status == pjsuaConstants.g) {

            // The group name is handed to removeBuddyByName, then groups are reloaded.
            ContactListManager.removeBuddyByName(groupToDelete);

            // reload groups
            loadGroupList();

            // report to UI
            Utils.sendBroadcastAction(GROUP_AND_BUDDIES_DELETED_ACTION);

        } else {
            // delete group failed
            Utils.sendBroadcastAction(GROUP_DELETE_FAILED_ACTION);
        }
    }

    /**
     * Broadcast: GROUP_RENAMED_ACTION | GROUP_RENAME_FAILED_ACTION
     *
     * @param groupRenamed
     */
    private static void onGroupRenamed(String groupRenamed, int status) {

        if (status == pjsuaConstants.g) {

            // groupRenamed is the new name. Its index in the stack's current list is found, and
            // the old name at that index is read from groupIndexMap, which still holds the list
            // from before the reload. If the map has 2 → 'work' and the stack now lists 'office'
            // at index 2, buddies in 'work' become 'office'; only then is groupIndexMap rebuilt.
            int groupIndex = getGroupIndex(groupRenamed);

            // modify buddy's group property to renamed group
            ContactListManager.updateBuddyGroupName
                    ((String) groupIndexMap.get(groupIndex), groupRenamed);

            // reload groups
            loadGroupList();

            // report to UI
            Utils.sendBroadcastAction(GROUP_RENAMED_ACTION);

        } else {
            // rename group failed
            Utils.sendBroadcastAction(GROUP_RENAME_FAILED_ACTION);
        }
    }

    private static int getGroupIndex(String targetGroup) {

        logDebug("getGroupList", "entered");

        // clear and create a fresh list
        groupNames = new ArrayList();

        int count = pjsua.j();
        int index = -1;

        // loop over `count` number of groups
        for (int i = 0; i < count; ++i) {
            String groupName = Utils.pjStrToUtf8String(pjsua.b(i));
            // The match ignores case and the last matching index wins; -1 means no group matched.
            if (targetGroup.equalsIgnoreCase(groupName)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Broadcast: BUDDY_MOVED_TO_GROUP_ACTION | BUDDY_MOVE_TO_GROUP_FAILED_ACTION
     *
     * @param buddyToUpdate
     */
    private static void onBuddyMovedToGroup(pjcommon_buddy buddyToUpdate, int status) {
        if (status == pjsua.g) {

            String contactId = toContactId(buddyToUpdate.c());
            // The group name from e() is stored on the buddy through setAlias.
            String buddyGroupName = Utils.pjStrToUtf8String(buddyToUpdate.e());
            Buddy buddy = (Buddy) buddies.get(contactId);

            if (buddy != null) {

                buddy.setAlias(buddyGroupName);

                // put into list again map
                buddies.put(contactId, buddy);

                // report to UI
                Utils.sendBroadcastAction(BUDDY_MOVED_TO_GROUP_ACTION);
            }
        } else {
            Utils.sendBroadcastAction(BuddyManager.BUDDY_MOVE_TO_GROUP_FAILED_ACTION);
        }
    }

    /**
     * Broadcast: BUDDY_ADD_REQUEST_REJECT_FAILED_ACTION on failure
     *
     * @param uri
     */
    public static void rejectAddRequest(String uri) {

        // Only an immediate rejection is broadcast; success sends nothing from here.
        int status = pjsua.d(toPjString(uri));

        if (status != pjsuaConstants.g) {
            logDebug("rejectAddRequest", "status: " + status);
            Utils.sendBroadcastAction(BUDDY_ADD_REQUEST_REJECT_FAILED_ACTION);
        }
    }

    public static boolean subscribePresence(String uri) {
        LogFactory.log("Subscribe for presence, user: " + uri);

        // Returns true only when pjsua.f returns pjsua.g; uri is passed as given, without adding
        // sip:.
        int pjStatus = pjsua.f(pjsua.pj_str_copy(uri));
        return pjStatus == pjsua.g;
    }

    public static synchronized void sendGroupChatSessionList() {
        AppLog.i("Test", ">> Test @sendGroupChatSessionList");
        // Synchronized only around starting the thread; BuddyUriSyncTask runs on its own thread,
        // so its work may finish after the caller's next steps.
        new Thread(new BuddyUriSyncTask()).start();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    // group names
    public static ArrayList groupNames;

    // group index to group name
    public static Hashtable groupIndexMap;

    public static synchronized void refreshBuddyList() {

        long start = System.currentTimeMillis();
        LogFactory.log("---- Get buddy list deletion trigger!! " + Thread.currentThread());

        // The list is built in a fresh map and swapped in at the end, so lookups during the loop
        // still see the previous list.
        ConcurrentHashMap<String, Buddy> tmpBuddies = new ConcurrentHashMap<String, Buddy>();
        int bnum = pjsua.i();
        ArrayList deletionTrigger = new ArrayList();
        Buddy mProfile = myProfile;
        Buddy newBuddy;
        // The own entry is skipped by comparing with myProfile.getName(), or, before the profile
        // exists, with registeredAccount@defaultContactDomain.
        String myUri = (mProfile != null) ? mProfile.getName() :
                AccountManager.registeredAccount + "@" + AppConfig.defaultContactDomain;

        ContactMatcher matcher = new ContactMatcher();
        // prepare() runs once before the loop so every buddy is matched against the same prepared
        // data.
        matcher.prepare();

        for (int j = 0; j < bnum; ++j) {
            pjcommon_buddy buddy = pjsua.a(j);
            if (buddy != null) {
                newBuddy = new Buddy(buddy);
                if (newBuddy != null && newBuddy.getUri() != null) {
                    if (!myUri.equals(newBuddy.getUri())) {
                        // Matched buddies go to the new map; unmatched ones are queued and removed
                        // from the stack after the swap. Before contacts load, matchBuddy returns
                        // false for every buddy and all would be queued, which is why
                        // syncBuddyList waits for contactsLoaded first.
                        if (matchBuddy(matcher, newBuddy, true)) {
                            tmpBuddies.put(newBuddy.getUri(), newBuddy);

                        } else {
                            deletionTrigger.add(newBuddy.getUri());
                        }
                    }
                }
            }
        }

        // The scheduled task receives the new map before the static field is replaced.
        Utils.scheduleTask(tmpBuddies);

        // update list
        buddies = tmpBuddies;

        // perform removal here
        if (deletionTrigger.size() > 0) {
            // Removal goes through removeBuddy, so a number shared by several phone contacts stays
            // on the stack.
            removeBuddies(deletionTrigger);
        }

        LogFactory.log("---- Get buddy list deletion exited : " + deletionTrigger.size() + " time: " + (System.currentTimeMillis() - start));
    }

    private static void loadGroupList() {

        logDebug("getGroupList", "entered");

        // clear and create a fresh list
        groupNames = new ArrayList();
        // Empty names are left out of groupNames, but their index is not reused, so map keys keep
        // the stack's indices.
        groupIndexMap = new Hashtable();

        int count = pjsua.j();

        // loop over `count` number of groups
        for (int i = 0; i < count; ++i) {
            String groupName = Utils.pjStrToUtf8String(pjsua.b(i));
            if (!TextUtils.isEmpty(groupName)) {
                groupNames.add(groupName);
                groupIndexMap.put(i, groupName);
            }
        }

        // make sure the default 'contacts' group exists
        if (!groupNames.contains("contacts")) {
            // If 'contacts' is missing it is requested and added locally at index count, one past
            // the last stack index, without waiting for the result.
            verifyGroup("contacts");
            groupNames.add("contacts");
            // add to group index map
            groupIndexMap.put(count, "contacts");
        }
    }

    /**
     * This function strips the domain part returning only the user or local part.
     *
     * @param string
     * @return
     */
    public static String stripDomain(String string) {

        String tmp = string;
        try {
            // Returns the text before the first @: 'a@b@c' gives 'a', '@host' gives '', and null
            // or text without @ comes back unchanged. For '@' alone, split returns an empty array,
            // the index throws, the catch swallows it and '@' is returned.
            if (tmp != null) if (tmp.contains("@")) tmp = tmp.split("@")[0];
        } catch (Throwable tr) {

        }
        return tmp;
    }

    /**
     * Broadcast: USER_PROFILE_DOWNLOADED_ACTION
     * Get user profile
     */
    public static void loadMyProfile() {
        // update own sip profile
        pjcommon_user_profile profile = pjsua.f();
        if (profile != null) {

            // The first load wraps the profile in a new Buddy; later loads only replace its
            // ProfileSettings, so status and other Buddy fields survive.
            if (myProfile == null) {
                myProfile = new Buddy(profile);
            } else {
                ProfileSettings userProf = new ProfileSettings(profile);
                myProfile.setProfile(userProf);

            }
            updateOwnSipUri();

            // Only when isVerifyServer is false: timestamps are reset if the saved setting differs
            // from isTlsEnabled, and presence is set online. With isVerifyServer true neither step
            // runs.
            if (!myProfile.getProfile().isVerifyServer()) {
                boolean lastSeenTime = SettingsManager.getLastSeenTimeEnabled();

                if (lastSeenTime != myProfile.getProfile().isTlsEnabled()) {
                    StackManager.setAccountTimestampEnabled(
                            myProfile.getProfile().isTlsEnabled() && !myProfile.getProfile().isVerifyServer());
                }
                setPresenceStatus(BuddyStatus.ONLINE);
            }

            // Preferences are written first, then the full profile as JSON.
            saveProfileSettings();

            saveProfile(myProfile.getProfile());

            // report to UI
            Utils.sendBroadcastAction(USER_PROFILE_DOWNLOADED_ACTION);
        } else {
            logWarning(appName, "User profile could not be retrieved!");
        }
    }

    public static void updateOwnSipUri() {
        String realName = getProfileUsername(myProfile.getProfile());

        if (!TextUtils.isEmpty(realName)) {

            // % is encoded first so the %XX codes added afterwards are not encoded again: 'a@b'
            // becomes 'a%40b', whereas doing @ before % would give 'a%2540b'.
            realName = realName.replace("%", "%25")
                    .replace("@", "%40")
                    .replace("<", "%3C")
                    .replace(">", "%3E")
                    .replace("\\", "%5C")
                    .replace("\"", "%22");

            // After Utils.quote, the name is followed by a space and the own contact uri in angle
            // brackets before being passed to pjsua.k.
            realName = Utils.quote(realName);

            pj_str_t uri2 = pjsua.pj_str_copy(realName + " <" + getMyContactUri() + ">");
            pjsua.k(uri2);
        }
    }

    public static String getProfileUsername(ProfileSettings profile) {
        // Needs a non-null profile whose getRegistrarUri() is non-null, since trim() is called on
        // it.
        return profile.getRegistrarUri().trim();
    }

    public static void setMyProfile(ProfileSettings profile) {

        logDebug("setMyProfile", "entered");

        pjcommon_user_profile buddy = new pjcommon_user_profile();

        String authPassword = profile.getAuthPassword();
        String realmName = profile.getRealmName();
        String registrarUri = profile.getRegistrarUri();
        String userAgent = profile.getUserAgent();
        String voicemailUri = profile.getVoicemailUri();
        String turnUsername = profile.getStunServer();
        String turnPassword = profile.getTurnServer();
        String realmMask = profile.getRealm();
        String enabledFlag = profile.getEnabledFlag();
        String email = profile.getEmail();

        // Every string field goes through pj_str_copy, with null replaced by '', so the native
        // profile never receives a missing string.
        buddy.c(pjsua.pj_str_copy((authPassword != null) ? authPassword : ""));
        buddy.d(pjsua.pj_str_copy((realmName != null) ? realmName : ""));
        buddy.m(pjsua.pj_str_copy((registrarUri != null) ? registrarUri : ""));
        buddy.a(pjsua.pj_str_copy((userAgent != null) ? userAgent : ""));
        buddy.b(pjsua.pj_str_copy((voicemailUri != null) ? voicemailUri : ""));
        buddy.g(pjsua.pj_str_copy((turnUsername != null) ? turnUsername : ""));
        buddy.f(pjsua.pj_str_copy((turnPassword != null) ? turnPassword : ""));
        buddy.e(pjsua.pj_str_copy((realmMask != null) ? realmMask : ""));
        // Only the exact string 'true' sets 1; 'True' or 'yes' give 0.
        buddy.g((enabledFlag != null && enabledFlag.equals("true")) ? 1 : 0);
        buddy.h(profile.isTlsEnabled() ? 1 : 0);
        buddy.i(profile.isVerifyServer() ? 1 : 0);
        buddy.j(pjsua.pj_str_copy(email != null ? email : ""));
        buddy.d(profile.getMaxCalls());
        buddy.c(profile.getKeepAliveInterval());
        buddy.f(profile.getSessionTimeout());
        buddy.k(pjsua.pj_str_copy(profile.getTransport() == null ? "" : profile.getTransport()));
        buddy.l(pjsua.pj_str_copy(profile.getSipDomain() == null ? "" : profile.getSipDomain()));
        buddy.e(profile.getTransportType());
        buddy.a(profile.getRtpPortEnd());
        buddy.b(profile.getRtpPortStart());
        buddy.h(pjsua.pj_str_copy(profile.getCodecList() == null ? "" : profile.getCodecList()));
        buddy.i(pjsua.pj_str_copy(profile.getAuthUsername() == null ? "" : profile.getAuthUsername()));
        buddy.n(pjsua.pj_str_copy(profile.getOutboundProxy() == null ? "" : profile.getOutboundProxy()));

        int status = pjsua.a(buddy);

        // The profile is saved locally only when pjsua.a returns pjsua.g; a rejected profile
        // leaves the stored copy unchanged.
        if (status == pjsua.g) {

            saveProfile(profile);

        }
    }

    private static void saveProfile(ProfileSettings profile) {
        // Stored under 'user_prof_' plus getUserAgent(), while getSavedProfile reads 'user_prof_'
        // plus myProfile.getUri(), so the two meet only when those strings agree.
        String key = "user_prof_"
                + profile.getUserAgent();

        ContactInfo info = ContactInfo.fromRecord(profile);

        try {
            SettingsManager.putString(key, info.toJson());
        } catch (JSONException e) {
            // A JSON failure is logged and nothing is stored.
            e.printStackTrace();
        }
    }

    public static ContactInfo getSavedProfile() {
        String key = "user_prof_";
        ContactInfo info = null;

        // Returns null when myProfile or its uri is missing, or when the stored JSON cannot be
        // parsed.
        if (myProfile != null && myProfile.getUri() != null) {
            key += myProfile.getUri();

            String json = SettingsManager.getString2(key);
            try {
                info = ContactInfo.fromJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return info;
    }

    /**
     * Broadcast: USER_STATUS_CHANGED_ACTION | USER_STATUS_CHANGE_FAILED_ACTION
     *
     * @param presence
     */
    public static void setPresenceStatus(BuddyStatus presence) {

        pjcommon_presence_status pjPresence = toPjPresence(presence);

        // The stack is called even when myProfile is null, but then nothing is stored or
        // broadcast.
        int status = pjsua.a(pjPresence);

        if (myProfile != null) {
            if (status == pjsua.g) {
                myProfile.setStatus(presence);

                // report to UI
                Utils.sendBroadcastAction(USER_STATUS_CHANGED_ACTION);
                // The presence is persisted as its localized text, which parsePresenceStatus maps
                // back to the same value.
                SettingsManager.putPrefixedString("status", BuddyManager.presenceToText(presence));

            } else {
                // failed to set presence
                Utils.sendBroadcastAction(BuddyManager.USER_STATUS_CHANGE_FAILED_ACTION);
            }
        }
    }

    /**
     * Searches through buddies
     *
     * @param keyword
     * @return
     */
    public static ArrayList searchBuddies(String keyword) {
        ArrayList buddiesList = new ArrayList();

        if (buddies != null) {
            for (Buddy lBuddy : (Collection<Buddy>) buddies.values()) {
                String tel = lBuddy.getContactKey();
                String voicemail = lBuddy.getProfileInfo();
                // A buddy is added at most once: after a match on getContactKey, continue skips
                // the getProfileInfo check.
                if (!TextUtils.isEmpty(tel)) {
                    if (Utils.isSameNumberIgnoringFormat(tel, keyword)) {
                        buddiesList.add(lBuddy);
                        continue;
                    }
                }
                if (!TextUtils.isEmpty(voicemail)) {
                    if (Utils.isSameNumberIgnoringFormat(voicemail, keyword)) {
                        buddiesList.add(lBuddy);
                    }
                }
            }
        }
        return buddiesList;
    }

    /**
     * Find buddy by name
     *
     * @param name
     * @return
     */
    public static Buddy findBuddyByName(String name) {
        // The first match wins, comparing the user part of the voicemail uri, then of the user
        // agent, with isSameNumberIgnoringFormat. ConcurrentHashMap has no fixed iteration order,
        // so with several matches any one may be returned.
        if (buddies != null) {
            for (Buddy lBuddy : (Collection<Buddy>) buddies.values()) {

                String voicemail = null;
                String myuri = null;

                ProfileSettings profile = lBuddy.getProfile();

                if (profile != null) {
                    voicemail = profile.getVoicemailUri();
                    myuri = profile.getUserAgent();
                }

                if (!TextUtils.isEmpty(voicemail)) {
                    // '555@host' gives '555'; '@host' gives '' and is skipped by the check below.
                    voicemail = voicemail.split("@")[0];
                    if (!TextUtils.isEmpty(voicemail)) {
                        if (Utils.isSameNumberIgnoringFormat(voicemail, name)) {
                            return lBuddy;
                        }
                    }
                }
                if (!TextUtils.isEmpty(myuri)) {
                    myuri = myuri.split("@")[0];
                    if (!TextUtils.isEmpty(myuri)) {
                        if (Utils.isSameNumberIgnoringFormat(myuri, name)) {
                            return lBuddy;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches a buddy based on PJ id (sip uri)
     *
     * @param pjBuddy
     * @return
     */
    public static Buddy getBuddy(pjcommon_buddy pjBuddy) {
        // The id is stripped of sip: so it has the form used for lookups in buddies; an empty id
        // returns null without touching the map.
        String strBuddy = toContactId(pjBuddy.c());

        Buddy buddy = null;

        if (!TextUtils.isEmpty(strBuddy) && buddies != null) {
            buddy = (Buddy) buddies.get(strBuddy);
        }

        return buddy;
    }

    /**
     * Convert java string to pj_str_t
     * This method will wrap the buddy number in a sip: prefix
     *
     * @param uri
     * @return
     */
    public static pj_str_t toPjString(String uri) {
        // The prefix is always added, so 'sip:x' would become 'sip:sip:x'.
        return pjsua.pj_str_copy("sip:" + uri);
    }

    /**
     * Convert PJ string to java string with 'sip:' prefix stripped out
     *
     * @param id a pjSIP string with or without sip: prefix
     * @return a java string with prefix (sip:) stripped out if present
     */
    public static String toContactId(pj_str_t id) {
        return stripSipPrefix(Utils.pjStrToString(id));
    }

    public static String extractUri(String line) {
        String userNumber = "";

        if (line != null && line.length() > 0) {
            // Takes the text between the first and second colon, minus angle brackets:
            // 'sip:123@host>' gives '123@host', 'sip:1@h:99' gives '1@h', and text without a colon
            // gives ''.
            String[] parts = line.split(":");

            if (parts.length >= 2) {
                userNumber = parts[1].replaceAll("<", "").replaceAll(">", "");
            }
        }

        return userNumber;
    }

    /**
     * Returns a contact id with sip: prefix
     *
     * @param id
     * @return
     */
    public static String toSipUri(String id) {
        return "sip:" + id;
    }

    /**
     * Strips sip: prefix from uri
     *
     * @param uri
     * @return
     */
    public static String stripSipPrefix(String uri) {
        // Keeps the text after the first 'sip:' up to any second one: '<sip:123@host>' gives
        // '123@host>'. Null throws NullPointerException, and a string that is just 'sip:' leaves
        // nothing at index 1 and throws too.
        return uri.contains("sip:") ? uri.split("sip:")[1] : uri;
    }

    public static String getMyContactUri() {
        String username = getMyUsername();
        if (!TextUtils.isEmpty(username)) {
            // Built from the url-encoded account username and AppConfig.defaultDomainPrimary; null
            // when no username is known.
            return "sip:" + username + "@" + AppConfig.defaultDomainPrimary;
        }
        return null;
    }

    /**
     * Gets the system Account username
     *
     * @return the url-encoded username of the current account, if known, otherwise null
     */
    public static String getMyUsername() {
        Account account = AccountManager.getCurrentAccount();
        String name = null;
        if (account != null && !TextUtils.isEmpty(account.getUsername())) {
            name = Utils.urlEncode(account.getUsername());
        }
        return name;
    }

    /**
     * Extracts name, surname from buddy profile
     *
     * @return
     */
    public static String getDisplayName(ProfileSettings profile) {
        String displayName;
        String name = null;
        String surname = null;
        String domain = null;

        if (profile != null) {
            // get user details from representative buddy profile
            name = profile.getAuthPassword();
            surname = profile.getRealmName();
            // user part of the profile uri
            domain = stripDomain(profile.getUserAgent());
        } else {
            logDebug("getNameSurnameForBuddy", "buddy profile is null");
        }

        if (!TextUtils.isEmpty(name)) {
            if (!TextUtils.isEmpty(surname)) {
                displayName = name + " " + surname;
            } else {
                displayName = name;
            }
        } else {
            if (!TextUtils.isEmpty(surname)) {
                displayName = surname;
            } else {
                displayName = domain;
            }
        }

        return displayName;
    }

    /**
     * Returns Enum corresponding to the display string that represents presence status
     *
     * @param presenceState
     * @return
     */
    public static BuddyStatus parsePresenceStatus(String presenceState) {
        BuddyStatus presence;

        // Matching ignores case and compares against localized strings; '' gives UNKNOWN, any
        // other unrecognized text gives OFFLINE, and null throws NullPointerException.
        if (presenceState.equalsIgnoreCase(AppConfig.resources.getString(StringIds.statusOnline))) {
            presence = BuddyStatus.ONLINE;
        } else if (presenceState.equalsIgnoreCase(AppConfig.resources.getString(StringIds.statusOffline))) {
            presence = BuddyStatus.OFFLINE;
        } else if (presenceState.equalsIgnoreCase(AppConfig.resources.getString(StringIds.statusAway))) {
            presence = BuddyStatus.AWAY;
        } else if (presenceState.equalsIgnoreCase(AppConfig.resources.getString(StringIds.statusBusy))) {
            presence = BuddyStatus.BUSY;
        } else if (presenceState.equalsIgnoreCase(AppConfig.resources.getString(StringIds.statusBeRightBack))) {
            presence = BuddyStatus.BE_RIGHT_BACK;
        } else if (presenceState.equalsIgnoreCase(AppConfig.resources.getString(StringIds.statusFreeForChat))) {
            presence = BuddyStatus.FREE_FOR_CHAT;
        } else if (presenceState.equalsIgnoreCase("")) {
            presence = BuddyStatus.UNKNOWN;
        } else {
            presence = BuddyStatus.OFFLINE;
        }

        return presence;
    }

    /**
     * Returns the sting associated with the enum
     *
     * @param status enum
     * @return string representation of the status enum
     */
    public static String presenceToText(BuddyStatus status) {
        String presence;

        // Inverse of parsePresenceStatus: every value round-trips as long as the localized strings
        // are non-empty and differ from one another.
        if (status == BuddyStatus.ONLINE) {
            presence = AppConfig.resources.getString(StringIds.statusOnline);
        } else if (status == BuddyStatus.OFFLINE) {
            presence = AppConfig.resources.getString(StringIds.statusOffline);
        } else if (status == BuddyStatus.AWAY) {
            presence = AppConfig.resources.getString(StringIds.statusAway);
        } else if (status == BuddyStatus.BE_RIGHT_BACK) {
            presence = AppConfig.resources.getString(StringIds.statusBeRightBack);
        } else if (status == BuddyStatus.BUSY) {
            presence = AppConfig.resources.getString(StringIds.statusBusy);
        } else if (status == BuddyStatus.FREE_FOR_CHAT) {
            presence = AppConfig.resources.getString(StringIds.statusFreeForChat);
        } else if (status == BuddyStatus.UNKNOWN) {
            presence = "";
        } else {
            presence = AppConfig.resources.getString(StringIds.statusOffline);
        }

        return presence;
    }

    /**
     * Maps enumeration of presence status to PJ values, and return enum
     *
     * @param pjPresence
     * @return
     */
    public static BuddyStatus toPresence(pjcommon_presence_status pjPresence) {

        BuddyStatus pstatus;

        // A null argument throws NullPointerException at the switch; the default branch maps any
        // further enum value to OFFLINE.
        switch (pjPresence) {

            case PJCOMMON_PS_AWAY:
                pstatus = BuddyStatus.AWAY;
                break;

            case PJCOMMON_PS_BE_RIGHT_BACK:
                pstatus = BuddyStatus.BE_RIGHT_BACK;
                break;

            case PJCOMMON_PS_BUSY:
                pstatus = BuddyStatus.BUSY;
                break;

            case PJCOMMON_PS_FREE_FOR_CHAT:
                pstatus = BuddyStatus.FREE_FOR_CHAT;
                break;

            case PJCOMMON_PS_OFFLINE:
                pstatus = BuddyStatus.OFFLINE;
                break;

            case PJCOMMON_PS_ONLINE:
                pstatus = BuddyStatus.ONLINE;
                break;

            case PJCOMMON_PS_UNKNOWN:
                pstatus = BuddyStatus.UNKNOWN;
                break;

            default:
                pstatus = BuddyStatus.OFFLINE;
                break;
        }

        return pstatus;
    }

    /**
     * Maps to PJ presence values enumeration
     *
     * @param presence
     * @return
     */
    public static pjcommon_presence_status toPjPresence(BuddyStatus presence) {

        pjcommon_presence_status ppStatus;

        // Null and any unlisted value both fall back to OFFLINE.
        if (presence != null) {
            switch (presence) {
                case AWAY:
                    ppStatus = pjcommon_presence_status.PJCOMMON_PS_AWAY;
                    break;

                case BE_RIGHT_BACK:
                    ppStatus = pjcommon_presence_status.PJCOMMON_PS_BE_RIGHT_BACK;
                    break;

                case BUSY:
                    ppStatus = pjcommon_presence_status.PJCOMMON_PS_BUSY;
                    break;

                case FREE_FOR_CHAT:
                    ppStatus = pjcommon_presence_status.PJCOMMON_PS_FREE_FOR_CHAT;
                    break;

                case OFFLINE:
                    ppStatus = pjcommon_presence_status.PJCOMMON_PS_OFFLINE;
                    break;

                case ONLINE:
                    ppStatus = pjcommon_presence_status.PJCOMMON_PS_ONLINE;
                    break;

                case UNKNOWN:
                    ppStatus = pjcommon_presence_status.PJCOMMON_PS_UNKNOWN;
                    break;

                default:
                    ppStatus = pjcommon_presence_status.PJCOMMON_PS_OFFLINE;
                    break;
            }
        }
        // default to offline
        else {
            ppStatus = pjcommon_presence_status.PJCOMMON_PS_OFFLINE;
        }

        return ppStatus;
    }

    /**
     * Retrieve icon for the presence status
     *
     * @param status
     * @return
     */
    public static Drawable getPresenceIcon(BuddyStatus status) {

        logDebug("getIconForPresenceStatus", "entered. status: " + status);

        Drawable presenceIcon;

        // The same drawable is returned for every status; status only reaches logDebug, which does
        // nothing.
        presenceIcon = AppConfig.resources.getDrawable(DrawableRes.presenceIcon);

        return presenceIcon;
    }

    /**
     * Get buddy display name
     */
    public static String getBuddyDisplayName(String uri) {

        // The fallback is the user part, so '123@host' gives '123'; the map is looked up with uri
        // as given, so it must be in the stripped key form.
        String displayName = uri.split("@")[0];   // if could not get display name, just pick user number

        if (buddies != null) {
            Buddy buddy = (Buddy) buddies.get(uri);
            if (buddy != null) {
                // found buddy, then pick display name
                displayName = ContactListManager.getDisplayName(buddy);
            }
        }

        return displayName;
    }

    public static Buddy getBuddy(String uri) {

        Buddy buddy = null;
        if (buddies != null) {
            // Same plain lookup as findBuddy below: the key must be the stripped contact id, and
            // null comes back when the map is null or has no entry.
            buddy = (Buddy) buddies.get(uri);
        }

        return buddy;
    }

    /**
     * Find Buddy by uri
     *
     * @param buddyId
     * @return
     */
    public static Buddy findBuddy(String buddyId) {
        Buddy matchingBuddy = null;
        if (buddies != null) {
            matchingBuddy = (Buddy) buddies.get(buddyId);
        }
        return matchingBuddy;
    }

    /**
     * Uses the uri as fall back if display name not recognized
     *
     * @param buddyId
     * @return
     */
    public static String getDisplayNameOrId(String buddyId) {
        // A buddy that is not found keeps the full buddyId; the part before @ is used only when
        // the profile yields an empty name, so '123@host' then gives '123'.
        String storedBuddyName = buddyId;

        if (buddies != null) {
            Buddy buddy = (Buddy) buddies.get(buddyId);
            if (buddy != null && buddy.getProfile() != null) {
                storedBuddyName = BuddyManager.getDisplayName(buddy.getProfile());
            }
        }

        if (TextUtils.isEmpty(storedBuddyName)) {
            storedBuddyName = buddyId.split("@")[0];
        }

        return storedBuddyName;
    }

    public static void checkBuddyUri(String buddyToGet) {

        // The uri is trimmed but no sip: is added; only an immediate rejection is broadcast.
        int status = pjsua.c(pjsua.pj_str_copy(buddyToGet.trim()));

        if (status != pjsua.g) {
            Utils.sendBroadcastAction(BUDDY_GET_PROFILE_AND_AVATAR_FAILED_ACTION);
        }
    }

    /**
     * Just ensures myProfile exists
     */
    public static void ensureMyProfile() {
        String contactId = getMyContactUri();
        // Creates a placeholder from the contact uri only when none exists and a username is
        // known; a later loadMyProfile keeps this object and only sets its profile.
        if (!TextUtils.isEmpty(contactId)) {
            if (myProfile == null) {
                myProfile = new Buddy(pjsua.pj_str_copy(contactId));
            }
        }
    }

    public static void saveProfileSettings() {
        if (myProfile != null) {
            ProfileSettings profile = myProfile.getProfile();
            if (profile != null) {
                // isTlsEnabled is stored under lastSeenTimeEnabled. Boolean.parseBoolean ignores
                // case, so 'TRUE' stores true for allowSearchOption, while setMyProfile accepts
                // only the exact 'true'.
                SettingsManager.putPrefixedBoolean(
                        "lastSeenTimeEnabled",
                        profile.isTlsEnabled());
                SettingsManager.putPrefixedBoolean(
                        "allowSearchOption",
                        Boolean.parseBoolean(profile.getEnabledFlag()));
            }
        }
    }

    public static String getMyUserPart() {
        String voicemail = "";
        if (myProfile != null) {
            ProfileSettings profile = myProfile.getProfile();
            if (profile != null) {
                // Part of the voicemail uri before the first @, or the whole value when it has no
                // @; '' without a profile, and a null voicemail uri throws.
                voicemail = profile.getVoicemailUri().contains("@") ?
                        profile.getVoicemailUri().split("@")[0] :
                        profile.getVoicemailUri();
            }
        }
        return voicemail;
    }

    private static String buildContactsXml(String number) {
        Document doc = null;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            doc = docBuilder.newDocument();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Element root = doc.createElement("users");
        doc.appendChild(root);

        // A single number yields a users root with at most one user element carrying tel; a number
        // that does not match Patterns.PHONE after stripping formatting yields an empty root.
        String pattern = android.util.Patterns.PHONE.pattern();

        //strip number of formatting
        number = Utils.stripPhoneFormatting(number).trim();

        // build xml sub tree
        if (number.matches(pattern)) {
            Element child = doc.createElement("user");
            child.setAttribute("tel", number);
            root.appendChild(child);
        }

        return XmlFormatter.documentToString(doc);
    }

    public static RechargeTaskBase startSearch(String number, ResultCallback callback) {
        PresenceInfoLoader task = new PresenceInfoLoader(number);
        // The callback is set before execute so it is in place before the task starts; the task is
        // returned so the caller can keep or cancel it.
        task.setCallback(callback);
        task.execute();
        return task;
    }

    /**
     * Posts the number to the server to check if it exists within the system
     * @param number
     * @return
     */
    static BuddyRecord queryContact(String number) {

        String xmlData = buildContactsXml(number);

        StringBuilder url = new StringBuilder(AppConfig.httpProfileManager + getBaseUrl());
        String userId = myProfile != null ? myProfile.getName() : AccountManager.registeredAccount + "@" + AppConfig.defaultContactDomain;
        // The caller's own id, myProfile.getName() or the account fallback, is appended as the uri
        // query parameter.
        url.append("?&uri=").append(userId);

        HttpResponse response = HttpHelper.postXmlBytes(url.toString(), xmlData.getBytes(), AppConfig.context);

        BuddyRecord record = new BuddyRecord();
        record.name = number;

        // A null response marks the number unavailable; any response, even a non-200, sets
        // available and stores the status code in priority.
        if (response == null) {
            record.available = false;
            return record;
        } else {
            record.available = true;
            record.priority = response.getStatusCode();
        }

        // Only a 200 with a body is parsed; a parse failure sets hidden false. Each user element
        // sets hidden true and uri to its uri attribute, so with several the last one iterated
        // wins, and an empty list leaves hidden at its default.
        if (response.getStatusCode() == 200 && response.getBody() != null) {

            String xmlResponse = response.getBody();
            HashMap map = parseUsersXml(xmlResponse);

            if (map == null) {
                record.hidden = false;
                return record;
            }

            for (Object obj : map.keySet()) {
                String contactId = (String) map.get(obj);

                record.hidden = true;
                record.uri = contactId;
                record.name = number;
            }
        }
        return record;
    }

    /**
     * Starts the background fetch of buddy information for phone contacts
     * @param contact if provided, only loads that contact's information
     */
    public static void fetchGroupAsync(Contact contact) {
        GroupBuddyFetchTask task = null;
        try {
            // A null contact makes the task cover all phone contacts; a refused or failed start is
            // logged and nothing is fetched.
            task = new GroupBuddyFetchTask(contact);

            // if arg is null then target all contacts, otherwise get buddy info for entry
            task.execute();

        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    static String buildPhoneXml(Contact contact) {
        Document doc = null;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            doc = docBuilder.newDocument();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        Element root = doc.createElement("users");
        doc.appendChild(root);

        String pattern = android.util.Patterns.PHONE.pattern();

        String number;
        // build xml sub tree
        if (contact == null) {
            // add all numbers
            Collection<Contact> candidates = ContactManager2.contactsById.values();
            for (Contact entry : candidates) {
                List<ContactDetail> nums = entry.getPhoneNumbers();
                for (ContactDetail record : nums) {
                    // number may contain invalid characters, therefore it must be stripped of formatting
                    number = record.getNumber();
                    number = Utils.stripPhoneFormatting(number).trim();

                    if (number.matches(pattern)) {
                        Element child = doc.createElement("user");
                        child.setAttribute("tel", number);
                        root.appendChild(child);
                    }
                }
            }
        } else {
            List<ContactDetail> nums = contact.getPhoneNumbers();
            for (ContactDetail record : nums) {

                number = record.getNumber();
                number = Utils.stripPhoneFormatting(number).trim();

                if (number.matches(pattern)) {
                    Element child = doc.createElement("user");
                    child.setAttribute("tel", number);
                    root.appendChild(child);
                }
            }
        }

        Transformer tf = null;
        try {
            tf = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        }
        StringWriter out = new StringWriter();
        StreamResult result = new StreamResult(out);

        try {
            // A default Transformer writes the whole document, XML declaration included, into the
            // StringWriter returned below.
            tf.transform(new DOMSource(doc), result);
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return out.toString();
    }

    static HashMap parseUsersXml(String page) {

        // Returns null on any parse failure; otherwise maps the tel of each direct child user
        // element (tag compared ignoring case) to its uri. getAttribute returns '' for a missing
        // attribute, and a repeated tel keeps the last uri.
        HashMap<String, String> map = new HashMap<String, String>();
        // response has xml data
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = null;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(page));

            doc = builder.parse(is);
            // normalize() merges adjacent text nodes before the children are walked.
            doc.getDocumentElement().normalize();

        } catch (ParserConfigurationException e) {
            System.out.println("XML parse error: " + e.getMessage());
            return null;
        } catch (SAXException e) {
            System.out.println("Wrong XML file structure: " + e.getMessage());
            return null;
        } catch (IOException e) {
            System.out.println("I/O exeption: " + e.getMessage());
            return null;
        } catch (NullPointerException e) {
            System.out.println("I/O exeption: " + e.getMessage());
            return null;
        }


        if (doc != null) {

            Element root = doc.getDocumentElement();

            NodeList users = root.getChildNodes();

            for (int i = 0; i < users.getLength(); i++) {
                Node user = users.item(i);
                if (user instanceof Element) {
                    Element contact = (Element) user;
                    if (contact.getTagName().equalsIgnoreCase("user")) {
                        map.put(contact.getAttribute("tel"), contact.getAttribute("uri"));
                    }
                }
            }
        }

        return map;
    }

    public static boolean linkBuddyToGroups(Buddy buddy, boolean strict) {

        boolean exist = false;

        // Returns false until contacts are loaded. Each phone record is compared first with the
        // buddy's contact key and then with its profile info. Every matching record is linked, not
        // just the first, so buddy.setContact ends on the last matching contact.
        if (ContactManager2.contactsLoaded) {
            // scan all entries to match
            String profileInfo = Utils.stripPhoneFormatting(buddy.getProfileInfo());

            String key = buddy.getContactKey();
            key = Utils.stripPhoneFormatting(key);

            for (Contact entry : ContactManager2.contactsById.values()) {
                for (ContactDetail record : entry.getPhoneNumbers()) {

                    if (Utils.isSameNumber(record.getNormalizedNumber(), key)) {
                        // activate contact by adding buddy info

                        if (strict) {
                            record.setEntry(buddy);
                            buddy.setContact(entry);
                        }

                        exist = true;
                    } else if (Utils.isSameNumber(record.getNormalizedNumber(), profileInfo)) {

                        if (strict) {
                            record.setEntry(buddy);
                            buddy.setContact(entry);
                        }

                        exist = true;
                    }
                }
            }
        }

        return exist;
    }

    public static boolean matchBuddy(ContactMatcher matcher, Buddy buddy, boolean strict) {

        // Returns false for every buddy until contacts are loaded, whatever the matcher would say.
        if (!ContactManager2.contactsLoaded) return false;

        return matcher.match(buddy, strict);

    }

    /**
     * Checks if a buddy with the given number exists
     * @param id
     * @return true if buddy list already contains a similar entry
     */
    static boolean hasBuddy(String id) {

        if (buddies != null) {
            // Matches on either the contact key or the profile info using isSameNumber; false when
            // the map is null or empty.
            for (Buddy buddy : (Collection<Buddy>) buddies.values()) {
                if (Utils.isSameNumber(buddy.getContactKey(), id)
                        || Utils.isSameNumber(buddy.getProfileInfo(), id)) {
                    return true;
                }
            }

            return false;

        } else return false;
    }

    /**
     * Settings keys read by syncBuddyList for the discovery flag and the last sync time.
     */
    public static final String discoveryExistKey = AppConfig.appTitle + "_discoveryExist";
    public static final String lastDiscoveryTimeKey = AppConfig.appTitle + "_lastDiscoveryTime";

    /**
     * Both logging helpers have empty bodies, so every call to them has no effect.
     */
    private static void logDebug(String method, String msg) {
    }

    private static void logWarning(String method, String msg) {
    }

    public static int retryCount = 0;

    /** Labels of the profile screen's option list; rebuilt by onLanguageChanged. */
    public static ArrayList<String> optionItems = new ArrayList<String>();

    /** Input filters of the mood editor: at most moodTextMaxCharsAllowed characters. */
    public static android.text.InputFilter[] moodInputFilters() {
        // A new array is built on each call, holding one LengthFilter with
        // AppConfig.moodTextMaxCharsAllowed.
        return new android.text.InputFilter[] { new android.text.InputFilter.LengthFilter(AppConfig.moodTextMaxCharsAllowed) };
    }

    /** Filters of the view that shows the mood: the same limit as its editor. */
    public static android.text.InputFilter[] moodViewFilters() {
        return moodInputFilters();
    }

    /** Input filters of the display name editor: at most displayNameMaxChars characters. */
    public static android.text.InputFilter[] displayNameInputFilters() {
        return new android.text.InputFilter[] { new android.text.InputFilter.LengthFilter(AppConfig.displayNameMaxChars) };
    }

    /** The user's own presence as text, "" before the own profile is loaded. */
    public static String getStatusText() {
        // The own status shown as text through presenceToText, so UNKNOWN also gives ''.
        if (myProfile == null || myProfile.getStatus() == null) {
            return "";
        }
        return presenceToText(myProfile.getStatus());
    }

    /** Rebuilds the language-dependent option labels in the current language. */
    public static void onLanguageChanged() {
        // The list is cleared and refilled in place, so code holding the same list reference sees
        // the new labels.
        optionItems.clear();
        for (String value : AppConfig.resources.getStringArray(ArrayIds.setting_warning_array_values)) {
            optionItems.add(LabelFormatter.format(value));
        }
    }

    /*
     * Names that the buddy screens use for the broadcasts above.
     */
    public static final String ACTION_REQUEST_ADDED = BUDDY_ADD_REQUEST_RECEIVED_ACTION;
    /**
     * Several names share one action string: ACTION_BUDDY_ADDED, buddyAddedAction and
     * subscribeAction are all BUDDY_ADDED_ACTION, so a receiver registered for any of them
     * receives the same broadcasts.
     */
    public static final String ACTION_REQUEST_REMOVED = BUDDY_ADD_REQUEST_REJECTED_ACTION;
    public static final String ACTION_REQUEST_UPDATED = BUDDY_ADD_REQUEST_ACCEPTED_ACTION;
    public static final String ACTION_BUDDY_ADDED = BUDDY_ADDED_ACTION;
    public static final String ACTION_BUDDY_REMOVED = BUDDY_DELETED_ACTION;
    public static final String ACTION_BUDDY_CHANGED = BUDDY_PROFILE_UPDATED_ACTION;
    public static final String buddyAddedAction = BUDDY_ADDED_ACTION;
    public static final String buddyRemovedAction = BUDDY_DELETED_ACTION;
    public static final String avatarChangedAction = ImActionNames.buddyAvatarUpdatedAction;
    public static final String buddyInfoReceivedAction = BUDDY_PROFILE_AND_AVATAR_RECEIVED_ACTION;
    public static final String statusChangedAction = BUDDY_STATUS_CHANGED_ACTION;
    public static final String presenceChangedAction = BUDDY_STATUS_CHANGED_ACTION;
    public static final String renameSucceededAction = BUDDY_SET_DISPLAY_NAME_ACTION;
    public static final String renameFailedAction = BUDDY_SET_DISPLAY_NAME_FAILED_ACTION;
    public static final String authorizationChangedAction = BUDDY_ADD_REQUEST_ACCEPTED_ACTION;
    public static final String groupChangedAction = BUDDY_MOVED_TO_GROUP_ACTION;
    public static final String buddyListChangedAction = BUDDY_LIST_DOWNLOADED_ACTION;
    public static final String contactChangedAction = BUDDY_PROFILE_UPDATED_ACTION;
    public static final String searchBuddyAction = SEARCH_RESULT_RECEIVED_ACTION;
    public static final String subscribeAction = BUDDY_ADDED_ACTION;
    /**
     * Unlike the aliases above, these five build their own action strings from the app title
     * rather than reusing one declared earlier.
     */
    public static final String searchFavoritesAction = AppConfig.appTitle + "_SEARCH_FAVORITES_ACTION";
    public static final String localIdAction = AppConfig.appTitle + "_LOCAL_ID_ACTION";
    public static final String publicIdAction = AppConfig.appTitle + "_PUBLIC_ID_ACTION";
    public static final String missedCountAction = AppConfig.appTitle + "_MISSED_COUNT_ACTION";
    public static final String messageCountAction = AppConfig.appTitle + "_MESSAGE_COUNT_ACTION";

    /** Shown status names, in the order of BuddyStatus; filled by getStatusIndex. */
    public static CharSequence[] statusNames = new CharSequence[0];
    /**
     * Starts as the same empty array as statusNames; getStatusIndex later reassigns both to one
     * new array.
     */
    public static CharSequence[] statusLabels = statusNames;

    /** Index of a status text (as presenceToText gives it) in statusNames; offline if unknown. */
    public static int getStatusIndex(String text) {
        // Rebuilds both status arrays on every call. Picks the first non-UNKNOWN status whose text
        // equals text exactly (case matters, unlike parsePresenceStatus), so presenceToText(AWAY)
        // returns AWAY's position, while '' or unknown text returns OFFLINE's position.
        BuddyStatus[] all = BuddyStatus.values();
        CharSequence[] names = new CharSequence[all.length];
        int index = -1;
        int offline = 0;
        for (int i = 0; i < all.length; i++) {
            names[i] = presenceToText(all[i]);
            if (all[i] == BuddyStatus.OFFLINE) offline = i;
            if (index < 0 && all[i] != BuddyStatus.UNKNOWN && names[i].toString().equals(text)) index = i;
        }
        statusNames = names;
        statusLabels = names;
        return index < 0 ? offline : index;
    }

    /** Filters of the views that show a buddy's mood or status message. */
    public static android.text.InputFilter[] getMessageFilters() {
        // Message and status views share the mood view's limit, AppConfig.moodTextMaxCharsAllowed.
        return moodViewFilters();
    }

    public static android.text.InputFilter[] getStatusFilters() {
        return moodViewFilters();
    }

    public static android.text.InputFilter[] getStatusMessageFilters() {
        return moodViewFilters();
    }

    /** Filters of the view that shows a buddy's nickname. */
    public static android.text.InputFilter[] getNicknameFilters() {
        // Nicknames use the display name editor's limit, AppConfig.displayNameMaxChars.
        return displayNameInputFilters();
    }
}
