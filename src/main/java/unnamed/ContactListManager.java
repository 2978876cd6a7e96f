/*
 * Builds the contact lists shown by the UI from the shared stores in ContactManager2 and
 * BuddyManager, and tracks buddies that have recently joined. Each list method fills the shared
 * static resultTable, keyed by item name so that a later item with the same name replaces an
 * earlier one. It then passes the values to groupByDisplayName, which buckets items by display
 * name, sorts the names when a language is set, and flattens the buckets into one list. That step
 * also leaves contactsByName behind, which ContactSearchIndex later searches. Recently joined
 * buddies are kept as URIs in two sets, and adding or removing one broadcasts a badge-change
 * intent.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ContactListManager
{
	public static ArrayList cachedList = new ArrayList();
	public static ArrayList tempList = new ArrayList();
	public static boolean badgeDirty = false;
	/**
	 * Selects what getContactList loads: 0 gives buddy-linked contacts plus all phone contacts, 2
	 * buddy-linked contacts only, 3 phone contacts only, and 6 all buddies that have a linked
	 * contact; any other value yields an empty list.
	 */
	public static int listMode = 0;
	public static int unreadCount = 0;
	private static final String logTag = AppConfig.appName;

	/**
	 * Shared by every list builder and cleared before each fill; ContactSearchIndex reads it for
	 * number matching, so it holds whatever list was built last.
	 */
	public static Hashtable resultTable;
	/**
	 * Maps display name to the list of items with that name; it is replaced by each
	 * groupByDisplayName call.
	 */
	public static Hashtable contactsByName;
	public static Hashtable buddiesByGroup;

	/**
	 * Concurrent set of buddy URIs that are counted and listed as recently joined; stale entries
	 * are pruned from it, and resetRecentlyJoined empties it.
	 */
	private static Set recentlyJoinedKeys = Collections.newSetFromMap(new ConcurrentHashMap());
	/**
	 * resetRecentlyJoined leaves this set intact, so marking the same URI again after a reset
	 * returns true and does not re-add it to recentlyJoinedKeys.
	 */
	private static HashSet recentlyJoinedIds = new HashSet<String>();
	/**
	 * Scratch set for getRecentlyJoinedCount, cleared before and after each use.
	 */
	private static final HashSet tempContacts = new HashSet();

	/**
	 * Clears resultTable up front because loadAllBuddies and addPhoneContacts add to it without
	 * clearing. In mode 0 the second pass adds every contact from the same map, so the result
	 * holds all of contactsById, one per name.
	 */
	public static List getContactList()
	{
		resultTable = getResultTable();
		resultTable.clear();
		switch(listMode)
		{
			case 2:
				loadBuddyContacts();
				break;

			case 3:
				addPhoneContacts();
				break;

			case 0:
				loadBuddyContacts();
				addPhoneContacts();
				break;

			case 6:
				loadAllBuddies();
				break;

			default:
				break;
		}

		return getListFromTable(resultTable);
	}

	private static Hashtable getResultTable()
	{
		if(resultTable == null)
		{
			resultTable = new Hashtable();
		}

		return resultTable;
	}

	/**
	 * Keeps the buddies whose URI is not in names, then groups and sorts them.
	 */
	public static List getContactsFiltered(List names)
	{
		filterBuddiesByNames(names);
		return getListFromTable(resultTable);
	}

	public static List getPhoneContactList()
	{
		loadPhoneContacts();
		return getListFromTable(resultTable);
	}


	/**
	 * Keeps contacts that have a known number type and whose isAllEntriesValid is false, one per
	 * name.
	 */
	private static void loadPhoneContacts()
	{
		resultTable = getResultTable();
		resultTable.clear();

		if(ContactManager2.contactsById != null)
		{
			int phoneContactCount = ContactManager2.contactsById.size();
			logDebug("putPhoneContacts", "phoneContactCount: " + phoneContactCount );
			
			if(phoneContactCount > 0)
			{
				Collection values = ContactManager2.contactsById.values();
				
				Contact item = null;
				
				for(Iterator iter = values.iterator(); iter.hasNext();)
				{
					item = (Contact)iter.next();
					
					if(item.hasKnownNumberType() && !item.isAllEntriesValid())
					{
						resultTable.put(item.getName(), item);
					}
				}
				
			}
		}
	}

	/**
	 * Returns whether the URI was already in recentlyJoinedIds. Only a new URI is added to both
	 * sets, marks the badge dirty and broadcasts. Example: the first call for a URI returns false
	 * and broadcasts; a second call returns true and does nothing.
	 */
	public static boolean markRecentlyJoined(Buddy buddy)
	{
		Object prev = recentlyJoinedIds.contains(buddy.getUri());

		// add only if not a recently joined situation
		if(!(boolean) prev)
		{
			recentlyJoinedKeys.add(buddy.getUri());
			recentlyJoinedIds.add(buddy.getUri());

			// mark that this was not viewed and badge is now dirty
			badgeDirty = true;


			notifyBadgeChanged();
		}


		return (boolean) prev;
	}

	/**
	 * A null address is ignored; the broadcast happens only if the address was removed from at
	 * least one of the two sets.
	 */
	public static void removeRecentlyJoined(String buddyAddress)
	{
		boolean didRemove = false;
		if(buddyAddress != null)
		{
			if(recentlyJoinedIds != null)
			{
				didRemove = recentlyJoinedIds.remove(buddyAddress);
			}

			boolean didRemove2 = recentlyJoinedKeys.remove(buddyAddress);

			// notify badge change if anything was removed
			if(didRemove || didRemove2)
			{
				notifyBadgeChanged();
			}
		}

	}

	/**
	 * Needs AppConfig.context to be set before any mark or remove call reaches here.
	 */
	public static void notifyBadgeChanged()
	{
		// Notify listeners that the badge count has changed
		Intent bcIntent = new Intent(SipMessageReceiver.SHOW_BADGE_ACTION);
		bcIntent.putExtra("badgeType", "recentlyJoined");
		AppConfig.context.sendBroadcast(bcIntent);
	}

	public static void resetRecentlyJoined()
	{
		recentlyJoinedKeys.clear();
		badgeDirty = false;
	}

	/**
	 * Prunes first, so keys whose buddy is gone or unlinked do not surface a contact.
	 */
	public static List getRecentlyJoinedContacts()
	{
		pruneRecentlyJoined();

		Map allContacts = ContactManager2.contactsById;
		List contacts = new ArrayList();

		if(allContacts != null && !allContacts.isEmpty())
		{
			HashSet foundContacts = null;
			ArrayList buddies;
			for(Iterator iter = allContacts.values().iterator(); iter.hasNext();)
			{
				Contact cache = (Contact) iter.next();

				if(cache.getAllEntries() == null || cache.getAllEntries().isEmpty())
				{
					continue;
				}

				buddies = cache.getAllEntries();
				for(Iterator iter2 = buddies.iterator(); iter2.hasNext();)
				{
					Buddy buddy = (Buddy) iter2.next();

					// skip invalid buddies
					if(buddy == null || buddy.getUri() == null)
					{
						continue;
					}

					if(recentlyJoinedKeys.contains(buddy.getUri()))
					{
						if(foundContacts == null)
						{
							foundContacts = new HashSet();
						}

						foundContacts.add(cache);
						// One matching buddy is enough, so each contact is collected once however
						// many of its buddies joined.
						break;
					}

				}
			}

			// return copies of the matching contacts marked as primary
			if(foundContacts != null && foundContacts.isEmpty() == false)
			{
				Contact copyContact = null;
				for(Iterator iter = foundContacts.iterator(); iter.hasNext();)
				{
					Contact buddy = (Contact) iter.next();
					try
					{
						// setPrimary is applied to the clone rather than to the instance stored in
						// contactsById; a contact that cannot be cloned is left out.
						copyContact = (Contact) buddy.clone();
					}
					catch(CloneNotSupportedException e)
					{
						copyContact = null;
						e.printStackTrace();
					}

					if(copyContact != null)
					{
						copyContact.setPrimary(true);
						contacts.add(copyContact);
					}
				}
			}
		}

		return contacts;
	}

	/**
	 * Counts distinct contacts, not URIs. Example: one contact whose two buddies both joined
	 * counts as 1.
	 */
	public static int getRecentlyJoinedCount()
	{
		int newJoinedCount = 0;

		pruneRecentlyJoined();

		if(!recentlyJoinedKeys.isEmpty())
		{
			Map allContacts = ContactManager2.contactsById;

			if(allContacts != null
					&& !allContacts.isEmpty())
			{
				tempContacts.clear();

				ArrayList buddies;
				for(Iterator iter = allContacts.values().iterator(); iter.hasNext();)
				{
					Contact cache = (Contact) iter.next();

					if(cache.getAllEntries() != null && !cache.getAllEntries().isEmpty())
					{
						buddies = cache.getAllEntries();
						for(Iterator iter2 = buddies.iterator(); iter2.hasNext();)
						{
							Buddy buddy = (Buddy) iter2.next();

							// skip invalid buddies
							if(buddy == null || buddy.getUri() == null)
							{
								continue;
							}

							if(recentlyJoinedKeys.contains(buddy.getUri()))
							{
								tempContacts.add(cache);
								break;
							}
						}
					}
				}


				newJoinedCount = tempContacts.size();
				tempContacts.clear();

			}
		}

		return newJoinedCount;
	}

	/**
	 * Drops keys whose buddy BuddyManager no longer knows or that has no linked contact; they are
	 * collected during iteration and removed in a single removeAll.
	 */
	private static void pruneRecentlyJoined()
	{
		if(recentlyJoinedKeys.size() == 0)
		{
			return;
		}

		List toRemove = null;
		Buddy buddy;
		for(Iterator it = recentlyJoinedKeys.iterator(); it.hasNext();)
		{
			String key = (String) it.next();

			if(key == null)
			{
				continue;
			}

			buddy = BuddyManager.getBuddy(key);
			if(buddy == null || buddy.getContact() == null)
			{
				if(toRemove == null)
				{
					toRemove = new ArrayList();
				}
				toRemove.add(key);
			}
		}

		if(toRemove != null)
		{
			try
			{
				recentlyJoinedKeys.removeAll(toRemove);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}


	/**
	 * Keeps only contacts with a known number type.
	 */
	private static void loadBuddyContacts()
	{
		resultTable = getResultTable();
		resultTable.clear();

		if(ContactManager2.contactsById != null && ContactManager2.contactsById.size() > 0)
		{
			Collection values = ContactManager2.contactsById.values();

			Contact item = null;

			for(Iterator iter = values.iterator(); iter.hasNext();)
			{
				item = (Contact) iter.next();

				if(item.hasKnownNumberType())
				{
					resultTable.put(item.getName(), item);
				}
			}

		}
	}

	private static void filterBuddiesByNames(List result)
	{
		resultTable = getResultTable();
		resultTable.clear();

		if (BuddyManager.buddies != null && BuddyManager.buddies.size() > 0)
		{
			Collection values = BuddyManager.buddies.values();
			Buddy buddy1 = null;

			for (Iterator iter = values.iterator(); iter.hasNext();)
			{
				buddy1 = (Buddy) iter.next();

				// With a null names list nothing is added, so the result is empty.
				if(result != null)
				{
					boolean found = false;
					for(int i = 0; i < result.size(); i++)
					{
						if(((String) result.get(i)).equals(buddy1.getUri()))
						{
							found = true;
							break;
						}
					}



					if (!found)
					{
						if (buddy1.getContact() != null)
						{
							resultTable.put(buddy1.getName(), buddy1);
						}
					}
				}
			}

			// Removes the user's own profile entry, looked up by its URI.
			if(BuddyManager.myProfile != null && resultTable.containsKey(BuddyManager.myProfile.getUri()))
			{
				resultTable.remove(BuddyManager.myProfile.getUri());
			}
		}
	}


	/**
	 * Does not clear resultTable; it relies on getContactList having just cleared it.
	 */
	private static void loadAllBuddies()
	{
		if (BuddyManager.buddies != null && BuddyManager.buddies.size() > 0)
		{
			Collection values = BuddyManager.buddies.values();
			Buddy buddy1 = null;

			for (Iterator iter = values.iterator(); iter.hasNext();)
			{
				buddy1 = (Buddy) iter.next();

				if (buddy1.getContact() != null)
				{
					resultTable.put(buddy1.getName(), buddy1);
				}
			}

			if(BuddyManager.myProfile != null && resultTable.containsKey(BuddyManager.myProfile.getUri()))
			{
				resultTable.remove(BuddyManager.myProfile.getUri());
			}
		}
	}

	/**
	 * Adds every contact regardless of number type, replacing any entry already stored under the
	 * same name.
	 */
	private static void addPhoneContacts()
	{
		if(ContactManager2.contactsById != null)
		{
			int phoneContactCount = ContactManager2.contactsById.size();
			logDebug("putPhoneContacts", "phoneContactCount: " + phoneContactCount );

			if(phoneContactCount > 0)
			{
				Collection values = ContactManager2.contactsById.values();

				Contact item = null;

				for(Iterator iter = values.iterator(); iter.hasNext();)
				{
					item = (Contact) iter.next();
					resultTable.put(item.getName(), item);
				}

			}
		}
	}

	/**
	 * A buddy uses its linked contact's display name when there is one, and otherwise falls back
	 * to getBuddyDisplayName. A phone contact returns its own display name, which may be null. Any
	 * other kind returns "".
	 */
	public static String getDisplayName(ContactItem item)
	{
		String displayName = "";

		switch(item.getKind())
		{
			case BUDDY:
				Buddy buddy = (Buddy) item;

				if(buddy.getContact() != null)
				{
					if(buddy.getContact().getDisplayName() != null)
					{
						displayName = buddy.getContact().getDisplayName();
					}
					else
					{
						displayName = getBuddyDisplayName(item);
					}
				}
				else
				{
					displayName = getBuddyDisplayName(item);
				}
				break;

			case PHONE_CONTACT:
				// buddies and phone contacts use display name for the name
				Contact ce = (Contact) item;
				displayName = ce.getDisplayName();
				break;

			default:
				break;
		}

		return displayName;
	}
	
	
	/**
	 * Starts from the profile's getRegistrarUri value. If that is empty, it builds the name from
	 * the other two profile values, for example "Ann" and "Lee" give "Ann Lee". When only one of
	 * them is set, that one is used, and when neither is set the buddy's contact id is used.
	 */
	private static String getBuddyDisplayName(ContactItem item)
	{
		logDebug("getDisplayNameForBuddy", "entered" );
		
		String firstPart = null;
		String lastPart = null;
		String displayName = null;
		Buddy buddy = (Buddy)item;
		ProfileSettings profile = buddy.getProfile();
		
		if(profile != null)
		{
			displayName = profile.getRegistrarUri();
			logDebug("getDisplayNameForBuddy", "profileDisplayName: " + displayName);
			
			firstPart = profile.getAuthPassword();
			logDebug("getDisplayNameForBuddy", "name: " + firstPart);
			
			lastPart = profile.getRealmName();
			logDebug("getDisplayNameForBuddy", "surname: " + lastPart);
		}
		else
		{
			logDebug("getDisplayNameForBuddy", "buddy profile is null");
		}
		
		buddy.getDisplayName();
		
		if(!TextUtils.isEmpty(""))
		{
			displayName = "";
		}
		else if(TextUtils.isEmpty(displayName))
		{
			if(!TextUtils.isEmpty(firstPart))
			{
				if(!TextUtils.isEmpty(lastPart))
				{
					displayName = firstPart + " " + lastPart;
				}
				else 
				{
					displayName = firstPart;
				}
			}
			else
			{
				if(!TextUtils.isEmpty(lastPart))
				{
					displayName = lastPart;
				}
				else 
				{
					displayName = ((Buddy)item).getContactId();
					logDebug("getDisplayNameForBuddy", "username: " + displayName);
				}
			}
		}
		
		
		logDebug("getDisplayNameForBuddy", "displayName: " + displayName);
		
		return displayName;
	}

	/**
	 * The body is empty, so every logDebug call in this class does nothing, though its message
	 * strings are still concatenated.
	 */
	private static void logDebug(String methodName, String msg)
	{
	}


	/**
	 * Items with equal display names stay together in their encounter order. When
	 * AppConfig.appLanguage2 is empty, the names are not sorted and follow the Hashtable's key
	 * order.
	 */
	public static List groupByDisplayName(Collection values)
	{
		contactsByName = new Hashtable();
		
		ArrayList<ContactItem> items = new ArrayList<ContactItem>();

		for(Iterator iter = values.iterator(); iter.hasNext();)
		{
			ContactItem item = (ContactItem) iter.next();

			String displayName = getDisplayName(item);

			// Hashtable rejects null keys, so an item whose display name is null throws
			// NullPointerException here and is left out of the result.
			try
			{
				
				
				ArrayList splitList = null;
				if (!contactsByName.containsKey(displayName))
				{
					splitList = new ArrayList();
				}
				else
				{
					splitList = (ArrayList) contactsByName.get(displayName);
				}
				
				splitList.add(item);
				
				contactsByName.put(displayName, splitList);
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
			}

		}

		// put the display names into a sortable vector
		Vector v = new Vector(contactsByName.keySet());
		
		if(!TextUtils.isEmpty(AppConfig.appLanguage2))
		{
			// sort based on the appLanguage if set and NOT null
			SearchSorter ss = SearchSorter.getInstance();
			ss.sort(v);
		}
		
		// add them in loop to overall list
		Enumeration items2 = v.elements();
        while(items2.hasMoreElements())
        {
        	String key = (String) items2.nextElement();
            items.addAll((ArrayList) contactsByName.get(key));
        }

		return items;
	}

	public static List getListFromTable(Hashtable table)
	{
		
		Collection values = table.values();
		

		List items = groupByDisplayName(values);

		return items;
	}

	/**
	 * Sets the alias of every buddy listed under groupId to newName; items of other kinds are
	 * skipped.
	 */
	public static void updateBuddyGroupName(String groupId, String newName)
	{
		if (buddiesByGroup != null)
		{
			ArrayList buddies = (ArrayList) buddiesByGroup.get(groupId);

			Buddy buddy = null;
			for(int i = 0; i < buddies.size(); i++)
			{
				ContactItem item = (ContactItem)buddies.get(i);
				
				if(item.getKind().equals(ContactType.BUDDY))
				{
					buddy = (Buddy) item;
					buddy.setAlias(newName);
				}
			}
		}
	}

	/**
	 * Removes from BuddyManager.buddies, by URI, each buddy whose alias equals name ignoring case.
	 */
	public static void removeBuddyByName(String name)
	{
		Collection testItems = BuddyManager.buddies.values();
		Buddy testItem = null;

		for (Iterator iter4 = testItems.iterator(); iter4.hasNext(); )
		{
			testItem = (Buddy) iter4.next();

			if (name.equalsIgnoreCase(testItem.getAlias()))
			{
				BuddyManager.buddies.remove(testItem.getUri());
			}
		}
	}

	/**
	 * Skips groupName ignoring case and swaps "contacts" for its localized label. Example:
	 * groupNames [Contacts, Work, Family] with groupName "work" gives [localized label, Family].
	 */
	public static ArrayList getGroupListExcept(String groupName)
	{
		logDebug("getGroupListExceptOne", "entered" );

		ArrayList groupList = new ArrayList();

		if (BuddyManager.groupNames != null)
		{
			int size = BuddyManager.groupNames.size();

			for (int i = 0; i < size; i++)
			{
				String name = (String) BuddyManager.groupNames.get(i);

				if (!name.equalsIgnoreCase(groupName))
				{
					// show the localized label for the default contacts group
					if(name.equalsIgnoreCase("contacts"))
					{
						name = AppConfig.resources.getString(StringIds.contactsGroupName);
					}

					groupList.add(name);
				}
			}
		}

		return groupList;
	}


}
