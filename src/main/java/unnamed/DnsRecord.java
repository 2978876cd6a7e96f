package unnamed;

/**
 * A resource record returned by a {@link DnsQuery}: the queried name, the record type and the
 * record data as the resolver gave it.
 */
public class DnsRecord {

	private final String name;
	private final int type;
	private final String data;

	public DnsRecord(String name, int type, String data) {
		this.name = name;
		this.type = type;
		this.data = data;
	}

	@Override
	public String toString() {
		return name + " " + type + " " + data;
	}
}
