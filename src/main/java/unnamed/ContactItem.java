package unnamed;

/**
 * The clone is shallow, so a copy shares its field references, kind and name included, with the
 * original.
 */
public abstract class ContactItem implements Cloneable {
	private ContactType kind;
	protected String name;

	public ContactItem(ContactType kind) {
		this.kind = kind;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ContactType getKind() {
		return kind;
	}
	/**
	 * The key that the item is looked up by; a buddy narrows it to its number.
	 */
	public String getContactKey() {
		return name;
	}

}
