/*
 * Pairs a contact detail with its edit state; discard turns a newly ADDED entry into DISCARDED and
 * any other state into DELETED.
 */
package unnamed;

class ChangeRecord
{


    ContactDetail contact;
    ChangeState state;

    public ChangeRecord(ContactDetail contact, ChangeState state)
    {
        this.contact = contact;
        this.state = state;
    }

    public void discard()
    {
        if(state == ChangeState.ADDED)
            state = ChangeState.DISCARDED;
        else
            state = ChangeState.DELETED;
    }
}
