/*
 * DeleteContactsTask starts this runnable on a new thread for each entry. run passes that entry's
 * URI to BuddyManager.blockContact.
 */
package unnamed;

class DeleteContactRunnable
        implements Runnable
{

    @Override
    public void run()
    {
        BuddyManager.blockContact(contact.getUri());
    }

    final Buddy contact;
    final DeleteContactsTask outer;

    DeleteContactRunnable(DeleteContactsTask deletecontactstask, Buddy buddy)
    {
        outer = deletecontactstask;
        contact = buddy;
    }
}
