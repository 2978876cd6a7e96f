/*
 * Matches the phone numbers of one contact group against the server's subscriber list off the main
 * thread. fetchBuddyList posts the group's numbers as XML to the profile manager. For each
 * returned number that is already a buddy, it links the buddy and its matching phone records to
 * local contacts, and it queues the SIP URIs of the rest. It sends a downloaded broadcast on
 * success and a failed one on a non-200 status, null body or null parse result; onPostExecute then
 * hands the queue to BuddyManager.addBuddies.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

final class GroupBuddyFetchTask extends AsyncTask<Void, Void, Void>
{
    final Contact group;
    /**
     * Filled only in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
     * the main thread.
     */
    ArrayList pendingUris;

    GroupBuddyFetchTask(Contact group)
    {
        super();
        pendingUris = new ArrayList();
        this.group = group;
    }

    protected Void doInBackground(Void... params)
    {
        return fetchBuddyList(params);
    }

    protected void onPostExecute(Void result)
    {
        processPendingBuddies(result);
    }

    protected Void fetchBuddyList(Void... params)
    {
        StringBuilder url = new StringBuilder(AppConfig.httpProfileManager + BuddyManager.getBaseUrl());
        String selfUri;
        // Own identity: the profile name when there is one, else the registered account at the
        // default contact domain; it is both the uri query value and the self filter below.
        if (BuddyManager.myProfile != null)
        {
            selfUri = BuddyManager.myProfile.getName();
        }
        else
        {
            selfUri = AccountManager.registeredAccount + "@" + AppConfig.defaultContactDomain;
        }
        url.append("?&uri=" + selfUri);
        String xml = BuddyManager.buildPhoneXml(group);
        byte bytes[] = xml.getBytes();
        HttpResponse response = HttpHelper.postXmlBytes(url.toString(), bytes, AppConfig.context);
        // Any status but 200 goes straight to the failure broadcast without reading the body.
        if (response.getStatusCode() == 200)
        {
            String responseStr = response.getBody();
            if (responseStr != null)
            {
                HashMap users = BuddyManager.parseUsersXml(responseStr);
                // A null parse result sends the failure broadcast.
                if (users != null)
                {
                    for (Iterator keyIterator = users.keySet().iterator(); keyIterator.hasNext();)
                    {
                        String number = (String) keyIterator.next();
                        String sipUri = (String) users.get(number);
                        String formatedNumber = Utils.stripPhoneFormatting(number);
                        // Known buddies are linked to contacts here; any other number falls
                        // through to the pending list below.
                        if (BuddyManager.hasBuddy(formatedNumber))
                        {
                            // Turns e.g. "<sip:100@host>" into "100@host" before looking it up in
                            // BuddyManager.buddies.
                            sipUri = sipUri.replace("<sip:", "");
                            sipUri = sipUri.replace(">", "");
                            ArrayList contacts = ContactManager2.findContactsByPhone(number);
                            // Skipped when no local contact has this number, when no buddy object
                            // is stored under the URI, or when the buddy is the user's own uri.
                            if (contacts.size() <= 0)
                                continue;
                            Buddy buddy = (Buddy) BuddyManager.buddies.get(sipUri);
                            if (buddy == null)
                                continue;
                            if (buddy.getUri().equals(selfUri))
                                continue;
                            // Each phone record of each matching contact is compared first with
                            // the buddy's contact key, then with its profile info; a match links
                            // record and buddy both ways, and a later matching contact replaces an
                            // earlier one on the buddy.
                            for (Iterator contactIterator = contacts.iterator(); contactIterator.hasNext();)
                            {
                                Contact entry = (Contact) contactIterator.next();
                                List<ContactDetail> nums = entry.getPhoneNumbers();
                                Iterator numberIterator = nums.iterator();
                                // The do/while with a break at its top is a plain loop over the
                                // numbers.
                                do
                                {
                                    if (!numberIterator.hasNext())
                                        break;
                                    ContactDetail num = (ContactDetail) numberIterator.next();
                                    String deviceNumber = num.getNumber();
                                    deviceNumber = Utils.stripPhoneFormatting(deviceNumber);
                                    String buddyNumber = Utils.stripPhoneFormatting(buddy.getContactKey());
                                    if (Utils.isSameNumber(deviceNumber, buddyNumber))
                                    {
                                        num.setEntry(buddy);
                                        buddy.setContact(entry);
                                    }
                                    else
                                    {
                                        String contactId = Utils.stripPhoneFormatting(buddy.getProfileInfo());
                                        if (Utils.isSameNumber(deviceNumber, contactId))
                                        {
                                            num.setEntry(buddy);
                                            buddy.setContact(entry);
                                        }
                                    }
                                } while (true);
                            }

                            // A known buddy never reaches the pending list.
                            continue;
                        }
                        // Only numbers with a non-null SIP URI are queued.
                        if (users.get(number) != null)
                            pendingUris.add(users.get(number));
                    }

                    // Sent after the loop even when nothing matched or was queued.
                    Utils.sendBroadcastAction(BuddyManager.SUBSCRIBER_LIST_DOWNLOADED_ACTION);
                }
                else
                {
                    Utils.sendBroadcastAction(BuddyManager.SUBSCRIBER_LIST_DOWNLOAD_FAILED_ACTION);
                }
            }
            else
            {
                Utils.sendBroadcastAction(BuddyManager.SUBSCRIBER_LIST_DOWNLOAD_FAILED_ACTION);
            }
        }
        else
        {
            Utils.sendBroadcastAction(BuddyManager.SUBSCRIBER_LIST_DOWNLOAD_FAILED_ACTION);
        }
        return null;
    }

    /**
     * addBuddies is skipped for an empty list.
     */
    protected void processPendingBuddies(Void v)
    {
        if (pendingUris.size() > 0)
            BuddyManager.addBuddies(pendingUris);
    }
}
