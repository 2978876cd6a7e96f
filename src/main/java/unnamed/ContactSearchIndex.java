/*
 * Searches the lists built by ContactListManager and orders the matches for display.
 * buildSearchResults must run after a list has been built. It matches the query against display
 * names in ContactListManager.contactsByName and against the formatting-stripped phone numbers of
 * items in ContactListManager.resultTable. Hits go into searchResults and their group labels into
 * searchGroups, in first-seen order. createSortedList buckets items by display name, sorts the
 * names with SearchSorter and flattens the buckets, and getGroupedSearchLists splits that sorted
 * result into one list per search group.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ContactSearchIndex
{
	private static final String logTag = AppConfig.appName;
	
	/**
	 * Maps item name to item, so an item matched both by name and by number appears once.
	 */
	public static Hashtable searchResults;
	public static Hashtable groupedContacts;
	public static ArrayList searchGroups;
	
	public static ArrayList getSortedSearchList()
	{
		logDebug("createSortedListForSearch", "entered");
		
		return createSortedList(searchResults, 0);
	}

	/**
	 * Replaces groupedContacts on every call. Type 0 names items through ContactListManager, type
	 * 1 casts each item to Buddy and names it from its profile, and a missing profile or any other
	 * type gives "", which puts all such items in one bucket.
	 */
	public static ArrayList createSortedList(Hashtable items, int type)
	{
		
		
		
		Enumeration itemsEnum = items.elements();
		groupedContacts = new Hashtable();
		ArrayList list = new ArrayList();
		
		
		while (itemsEnum.hasMoreElements())
		{
			ContactItem item = (ContactItem) itemsEnum.nextElement();
			
			String displayName = "";
			
			switch(type)
			{
				case 0:
					displayName = ContactListManager.getDisplayName(item);
					break;
				case 1:
					ProfileSettings profile = ((Buddy)item).getProfile();
					if(profile != null)
					{
						displayName = BuddyManager.getDisplayName(profile);
					}
					break;
			}
			
			ArrayList splitList = null;
			if (!groupedContacts.containsKey(displayName))
			{
				splitList = new ArrayList();
			}
			else
			{
				splitList = (ArrayList) groupedContacts.get(displayName);
			}
			
			splitList.add(item);
			
			groupedContacts.put(displayName, splitList);
		}
		
		// sort the display names
		Vector v = new Vector(groupedContacts.keySet());
		SearchSorter ss = SearchSorter.getInstance();
		ss.sort(v);
		
		Enumeration items2 = v.elements();
        while(items2.hasMoreElements())
        {
        	String key = (String) items2.nextElement();
            list.addAll((ArrayList) groupedContacts.get(key));
        }
		
		return list;
	}
	
	
	
	public static void buildSearchResults(String name, Context context)
	{
		// Both collections are replaced on each call, so an empty query leaves them empty.
		searchResults = new Hashtable();

		// store set of groups referred to in search
		searchGroups = new ArrayList();

		if (!TextUtils.isEmpty(name))
		{
			SearchSorter ss = SearchSorter.getInstance();

			if (ContactListManager.contactsByName != null)
			{
				Enumeration itemsEnum = ContactListManager.contactsByName.keys();
	
				String key = null;
				while(itemsEnum.hasMoreElements())
				{
					key = (String) itemsEnum.nextElement();
					
					// Matches against display names only; every item grouped under a matching name
					// is added.
					if(ss.matches(key, name))
					{
						ArrayList contactList = (ArrayList) ContactListManager.contactsByName.get(key);
				
						for (int i = 0; i < contactList.size(); i++)
						{
							ContactItem contact = (ContactItem) contactList.get(i);
				
							searchResults.put(contact.getName(), contact);
				
							switch (contact.getKind())
							{
								case BUDDY:
									String alias = ((Buddy)contact).getAlias();
									if(alias == null)
									{
										alias = "";
									}
									if (!searchGroups.contains(alias))
									{
										searchGroups.add(alias);
									}
									break;
				
								case PHONE_CONTACT:
									if (!searchGroups.contains("contacts"))
									{
										searchGroups.add("contacts");
									}
									break;

								default:
									break;
							}
						}
					}
				}
			}

			// Unguarded, so a list must have been built through ContactListManager first,
			// otherwise this throws NullPointerException.
			Enumeration itemsEnum = ContactListManager.resultTable.elements();


			// iterate all contacts
			while (itemsEnum.hasMoreElements())
			{
				ContactItem contact = (ContactItem) itemsEnum.nextElement();
				List phones = null;

				if(contact instanceof Contact)
				{
					phones = ((Contact) contact).getPhoneNumbers();
					// if this contact has a matching number include as searchResult
					for(int i=0; i < phones.size(); i++)
					{
						ContactDetail record = (ContactDetail) phones.get(i);
						String number = Utils.stripPhoneFormatting(record.getNumber());
						// A substring test on the stripped number, so a query of "555" matches any
						// number containing those digits anywhere.
						if (number.contains(name))
						{
							searchResults.put(contact.getName(), contact);
							addSearchGroup(contact);
						}
					}
				}
				else if(contact instanceof Buddy)
				{
					Buddy buddy = (Buddy)contact;

					// check the phone numbers of the buddy's group entry
					if(buddy.getContact() != null)
					{
						phones = buddy.getContact().getPhoneNumbers();

						if(phones != null && phones.isEmpty() == false)
						{
							String number = null;
							for(Iterator it = phones.iterator(); it.hasNext();)
							{
								ContactDetail rec = (ContactDetail) it.next();

								number = rec.getNumber();
								if(number != null)
								{
									number = Utils.stripPhoneFormatting(number);
									if(number.contains(name))
									{
										searchResults.put(contact.getName(), contact);
										addSearchGroup(contact);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The sorted search results split by group, one list per entry of searchGroups and in its
	 * order: a buddy falls under its alias ("" without one), a phone contact under "contacts".
	 */
	public static ArrayList<ArrayList<ContactItem>> getGroupedSearchLists()
	{
		ArrayList<ArrayList<ContactItem>> lists = new ArrayList<ArrayList<ContactItem>>();
		if (searchGroups == null || searchResults == null)
		{
			return lists;
		}
		// Each call re-sorts the results and rebuilds groupedContacts.
		ArrayList sorted = getSortedSearchList();
		for (int i = 0; i < searchGroups.size(); i++)
		{
			String group = (String) searchGroups.get(i);
			ArrayList<ContactItem> members = new ArrayList<ContactItem>();
			for (int j = 0; j < sorted.size(); j++)
			{
				ContactItem item = (ContactItem) sorted.get(j);
				String itemGroup = null;
				if (item instanceof Buddy)
				{
					itemGroup = ((Buddy) item).getAlias() == null ? "" : ((Buddy) item).getAlias();
				}
				else if (item.getKind() == ContactType.PHONE_CONTACT)
				{
					itemGroup = "contacts";
				}
				// An item that is neither a buddy nor a phone contact has no group and lands in no
				// list.
				if (group.equals(itemGroup))
				{
					members.add(item);
				}
			}
			lists.add(members);
		}
		return lists;
	}

	/**
	 * Applies the same grouping rule as getGroupedSearchLists, so every group recorded here has a
	 * matching list there.
	 */
	private static void addSearchGroup(ContactItem contact)
	{
		String group = null;
		if (contact instanceof Buddy)
		{
			group = ((Buddy) contact).getAlias() == null ? "" : ((Buddy) contact).getAlias();
		}
		else if (contact.getKind() == ContactType.PHONE_CONTACT)
		{
			group = "contacts";
		}
		if (group != null && !searchGroups.contains(group))
		{
			searchGroups.add(group);
		}
	}

	private static void logDebug(String methodName, String msg)
	{
	}
}
