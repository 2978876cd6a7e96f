package unnamed;

/**
 * Names of the call history database, whose calls table CallDatabaseHelper creates.
 */
public class CallDatabase {
	public static final String DATABASE_NAME = "calls.db";
}
