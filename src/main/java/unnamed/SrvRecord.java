package unnamed;

/**
 * A DNS SRV record (type 33): priority, weight, port and target host. The target keeps the
 * trailing dot of a fully qualified name, as the resolver returns it.
 */
public class SrvRecord extends DnsRecord {

	private final int priority;
	private final int weight;
	private final int port;
	private final String target;

	public SrvRecord(String name, int priority, int weight, int port, String target) {
		super(name, DnsQuery.TYPE_SRV, priority + " " + weight + " " + port + " " + target);
		this.priority = priority;
		this.weight = weight;
		this.port = port;
		this.target = target;
	}

	/**
	 * Parses the data of an SRV record, "priority weight port target".
	 */
	static SrvRecord parse(String name, String data) {
		String[] parts = data.trim().split("\\s+");
		if (parts.length != 4) {
			throw new IllegalArgumentException("Bad SRV record: " + data);
		}
		return new SrvRecord(name, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
				Integer.parseInt(parts[2]), parts[3]);
	}

	public int getPriority() {
		return priority;
	}

	public int getWeight() {
		return weight;
	}

	public String getTarget() {
		return target;
	}
}
