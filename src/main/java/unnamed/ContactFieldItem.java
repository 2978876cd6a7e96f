package unnamed;

/**
 * One entry of a number-type selector: the phone type code and its label. The label is what the
 * selector's list shows.
 */
class ContactFieldItem {

	final int typeId;
	final String label;

	ContactFieldItem(int typeId, String label) {
		this.typeId = typeId;
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
