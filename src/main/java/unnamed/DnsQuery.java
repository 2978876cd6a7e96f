package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * A DNS query for one name and record type, sent to the system's resolvers through the JDK's JNDI
 * DNS provider. Only SRV queries are asked for; their answers become {@link SrvRecord}s.
 */
public class DnsQuery {

	/** The SRV record type. */
	public static final int TYPE_SRV = 33;

	/** Milliseconds to wait for the first answer; the resolver tries once more with double. */
	private static final String TIMEOUT_MS = "1000";
	private static final String RETRIES = "1";

	private final String name;
	private final int type;

	public DnsQuery(String name, int type) {
		this.name = name;
		this.type = type;
	}

	private static String typeName(int type) {
		if (type == TYPE_SRV) {
			return "SRV";
		}
		throw new IllegalArgumentException("Unsupported record type " + type);
	}

	/**
	 * Sends the query. Returns the records of the answer, or null when the name does not exist or
	 * has no record of the type. Throws when no resolver answers.
	 */
	public DnsRecord[] run() throws NamingException {
		String typeName = typeName(type);
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
		env.put("com.sun.jndi.dns.timeout.initial", TIMEOUT_MS);
		env.put("com.sun.jndi.dns.timeout.retries", RETRIES);
		DirContext ctx = new InitialDirContext(env);
		try {
			Attributes attrs;
			try {
				attrs = ctx.getAttributes("dns:///" + name, new String[] { typeName });
			} catch (NameNotFoundException e) {
				return null;
			}
			Attribute attr = attrs.get(typeName);
			if (attr == null || attr.size() == 0) {
				return null;
			}
			List<DnsRecord> records = new ArrayList<DnsRecord>();
			NamingEnumeration<?> values = attr.getAll();
			while (values.hasMore()) {
				String data = String.valueOf(values.next());
				records.add(SrvRecord.parse(name, data));
			}
			return records.toArray(new DnsRecord[records.size()]);
		} finally {
			ctx.close();
		}
	}
}
