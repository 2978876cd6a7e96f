package unnamed;

/**
 * A ContactItem that adds no state; the kind goes straight to the superclass.
 */
public class ContactListItem extends ContactItem
{

    /**
     * Constructor.
     *
     * @param kind       The kind of this item.
     */
    public ContactListItem(ContactType kind)
    {
        super(kind);
    }
}
