/*
 * Stores chat messages in SQLite, with one table per account and contact, named
 * 'im_<account>_<contact>' and quoted. The database handle and currentTable are static and shared
 * by all instances and guarded by lock. Each insert, query or update first derives currentTable
 * from its arguments, then makes sure the table exists or checks for it, then runs the statement.
 * openDatabase must run once before any other call, because the static handle is null until then.
 * New tables get an insert trigger that trims them to AppConfig.imHistoryTableMaxRowSize rows.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageStore
	implements BaseColumns
{

	private static final String tag = AppConfig.appName;
	private final Context context;
	private static SQLiteDatabase database;
	public static String databaseName = "im.db";
	/**
	 * Written by each insert, query and update before use. ensureTableExists, createTable and
	 * createTrigger read it implicitly, so they must follow that assignment under the same lock.
	 */
	public static String currentTable = "im";
	public static String tablePrefix = "im_";
	/**
	 * Newest first, capped at AppConfig.imHistoryReminderMaxRowSize rows.
	 */
	public static final String dateOrder = (new StringBuilder()).append("date DESC LIMIT ").append(AppConfig.imHistoryReminderMaxRowSize).toString();
	/**
	 * Guards the shared handle and currentTable.
	 */
	public static Object lock = new Object();
	private static HashMap projectionMap;
	private static HashMap legacyProjectionMap;

	/**
	 * Each column maps to itself; SQLiteQueryBuilder uses this map to resolve the columns
	 * requested by queryMessages.
	 */
	static
	{
		projectionMap = new HashMap();
		projectionMap.put("_id", "_id");
		projectionMap.put("im_id", "im_id");
		projectionMap.put("account_name", "account_name");
		projectionMap.put("from_uri", "from_uri");
		projectionMap.put("cached_from_display_name", "cached_from_display_name");
		projectionMap.put("to_uri", "to_uri");
		projectionMap.put("cached_to_display_name", "cached_to_display_name");
		projectionMap.put("date", "date");
		projectionMap.put("type", "type");
		projectionMap.put("body", "body");
		projectionMap.put("cached_status", "cached_status");
		projectionMap.put("cached_unread", "cached_unread");
		projectionMap.put("includes_date", "includes_date");
		projectionMap.put("disp_notif_requested", "disp_notif_requested");
		projectionMap.put("message_type", "message_type");
		projectionMap.put("needs_comp", "needs_comp");
		projectionMap.put("participants", "participants");
		projectionMap.put("group_name", "group_name");
		legacyProjectionMap = new HashMap();
		projectionMap.put("_id", "_id");
		projectionMap.put("im_id", "im_id");
		projectionMap.put("account_name", "account_name");
		projectionMap.put("from_uri", "from_uri");
		projectionMap.put("to_uri", "to_uri");
		projectionMap.put("date", "date");
		projectionMap.put("body", "body");
		projectionMap.put("message_type", "message_type");
	}

	public MessageStore(Context appContext)
	{
		context = appContext;
	}

	/**
	 * Opens through the shared helper when there is no handle yet or the old one was closed;
	 * returns this for chaining.
	 */
	public MessageStore openDatabase()
	{
		synchronized(lock)
		{
			if(database == null)
				database = MessageDbHelper.getInstance(AppConfig.context).getWritableDatabase();
			else
			if(!database.isOpen())
				database = MessageDbHelper.getInstance(AppConfig.context).getWritableDatabase();
		}
		return this;
	}

	/**
	 * Closing the helper closes the handle but leaves it non-null, so later calls see it closed
	 * and reopen it.
	 */
	public void closeDatabase()
	{
		synchronized(lock)
		{
			if(database != null && database.isOpen())
				MessageDbHelper.getInstance(AppConfig.context).close();
			
		}
	}

	/**
	 * Returns the new row id, or -1 if the insert fails. If no date is given, the current time is
	 * used.
	 */
	public synchronized long insertMessage(ContentValues contentvalues)
	{
		synchronized(lock)
		{
		long l = -1L;
	
		String imDest = ((String) (contentvalues.getAsString("group_name")));
		boolean flag;
		String n = null;
		// The condition reduces to a non-null, non-empty group_name. Group messages always use the
		// to_uri user part; other messages use from_uri when incoming and to_uri when outgoing.
		if(imDest != null && (imDest == null || !imDest.isEmpty()))
		{
			flag = true;
		} else
		{
			flag = false;
		}
		if(!flag)
			if(contentvalues.getAsString("type").equals(Direction.INCOMING.toString()))
				n = contentvalues.getAsString("from_uri").split("@")[0];
			else
				n = contentvalues.getAsString("to_uri").split("@")[0];
		else
			n = contentvalues.getAsString("to_uri").split("@")[0];
		// For example, account "acc" with incoming from_uri "555@host" gives 'im_acc_555'.
		currentTable = (new StringBuilder()).append("im_").append(contentvalues.getAsString("account_name")).append("_").append(n).toString();
		currentTable = quoteName(currentTable);
		
		// A conversation's first message creates its table and trim trigger.
		ensureTableExists();
		Long now = Long.valueOf(System.currentTimeMillis());
		if(!contentvalues.containsKey("date"))
			contentvalues.put("date", now);
		if(!database.isOpen())
			openDatabase();
		// im_id is the null-column hack that lets an empty value set insert a row.
		l = database.insert(currentTable, "im_id", contentvalues);
	
		return l;
		}
	
	}

	/**
	 * Accepts quoted names, such as those from listTablesForThread, as they are; a name without a
	 * leading quote gets quoted.
	 */
	public synchronized int deleteMessages(String table, String whereClause, String whereArgs[])
	{
		table = !table.startsWith("'") ? quoteName(table) : table;
		if(!database.isOpen())
			openDatabase();
		return database.delete(table, whereClause, whereArgs);
	}

	/**
	 * selectionArgs does two jobs: [0] is the account and [1] is the peer address, which pick the
	 * table, and the same array is bound to selection. Returns null when the query fails.
	 */
	public Cursor queryMessages(String projection[], String selection, String selectionArgs[], String sortOrder)
	{
		synchronized(lock)
		{
			currentTable = (new StringBuilder()).append("im_").append(selectionArgs[0]).append("_").append(selectionArgs[1].split("@")[0]).toString();
			currentTable = quoteName(currentTable);
			
			// With the newest-first limit, a missing table gives null instead of being created;
			// any other order creates it first.
			if(sortOrder != null && sortOrder.equals(ImHistoryStore.newestFirstLimit))
			{
				if(!tableExists(currentTable))
				{
					
					return null;
				}
				
				
			} else
			{
				ensureTableExists();
				
			}
			SQLiteQueryBuilder sqlitequerybuilder = new SQLiteQueryBuilder();
			sqlitequerybuilder.setTables(currentTable);
			sqlitequerybuilder.setProjectionMap(projectionMap);
			// Falls back to oldest first when no order is given.
			String order = !TextUtils.isEmpty(sortOrder) ? sortOrder : "date ASC";
			if(!database.isOpen())
				openDatabase();
			Cursor cursor;
			try
			{
				cursor = sqlitequerybuilder.query(database, projection, selection, selectionArgs, null, null, order);
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
				cursor = null;
			}
			return cursor;
		}
	}

	/**
	 * whereArgs is both the table source and the bind list. [0] is the account and [2] is
	 * from_uri, whose user part names the table, and the whole array is passed to update. Returns
	 * the row count, or -1 on an SQLite error.
	 */
	public synchronized int updateMessages(ContentValues contentvalues, String whereClause, String whereArgs[])
	{
		synchronized(lock)
		{
			int i;
			String account;
			account = whereArgs[0];
			String imdest = whereArgs[1];
			String fromUri = whereArgs[2];
			String toUri = whereArgs[3];
			try
			{
				currentTable = (new StringBuilder()).append("im_").append(account).append("_").append(fromUri.split("@")[0]).toString();
				currentTable = quoteName(currentTable);
				
				if(!database.isOpen())
					openDatabase();
				i = database.update(currentTable, contentvalues, whereClause, whereArgs);
			}
			catch(SQLiteException sqliteexception)
			{
				sqliteexception.printStackTrace();
				i = -1;
			}
			return i;
		}
	}

	/**
	 * Picks the contact from direction whereArgs[4]. Outgoing uses the to_uri user part. Incoming
	 * finds the session by from and to, falling back to a lookup by whereArgs[1]. If that session
	 * is blocked it uses the to_uri user part, otherwise, and when no session is found, the
	 * from_uri user part.
	 */
	public synchronized int updateMessagesByDirection(ContentValues contentvalues, String whereClause, String whereArgs[])
	{
		synchronized(lock)
		{
			int i;
			try
			{
				String account = whereArgs[0];
				String imdest = whereArgs[1];
				String fromUri = whereArgs[2];
				String toUri = whereArgs[3];
				String direction = whereArgs[4];

				String contact = "";
				if(direction.equals(Direction.INCOMING.toString()))
				{
					Conversation chatsession = ImTaskManager.selectSessionByType(fromUri, toUri);
					if(chatsession == null)
						chatsession = ImTaskManager.findSessionByKey(imdest);
					if(chatsession != null)
					{
						if(chatsession.isBlocked())
							contact = toUri.split("@")[0];
						else
							contact = fromUri.split("@")[0];
					} else
					{
						contact = fromUri.split("@")[0];
					}
				} else
				{
					contact = toUri.split("@")[0];
				}
				currentTable = (new StringBuilder()).append("im_").append(account).append("_").append(contact).toString();
				currentTable = quoteName(currentTable);
				
				if(!database.isOpen())
					openDatabase();
				i = database.update(currentTable, contentvalues, whereClause, whereArgs);
			}
			catch(SQLiteException sqliteexception)
			{
				sqliteexception.printStackTrace();
				i = -1;
			}
			
			return i;
		}
	}

	/**
	 * Chooses the table exactly as updateMessages does, from the account and the from_uri user
	 * part, and also returns -1 on an SQLite error.
	 */
	public synchronized int updateMessagesInThread(ContentValues contentvalues, String whereClause, String whereArgs[])
	{
		synchronized(lock)
		{
			int i ;
			String account = whereArgs[0];
			String imdest = whereArgs[1];
			String fromUri = whereArgs[2];
			String toUri = whereArgs[3];
			
			try
			{
				currentTable = (new StringBuilder()).append("im_").append(account).append("_").append(fromUri.split("@")[0]).toString();
				currentTable = quoteName(currentTable);
				
				if(!database.isOpen())
					openDatabase();
				i = database.update(currentTable, contentvalues, whereClause, whereArgs);
			}
			catch(SQLiteException sqliteexception)
			{
				sqliteexception.printStackTrace();
				i = -1;
			}
			return i;
		}
	}

	/**
	 * Wraps the name in single quotes and doubles any inner quote, so o'k becomes 'o''k'.
	 */
	private static String quoteName(String name)
	{
		return (new StringBuilder()).append("'").append(name.replace("'", "''")).append("'").toString();
	}

	/**
	 * Reverses quoteName; names shorter than two characters or not wrapped in quotes are returned
	 * unchanged.
	 */
	private static String unquoteName(String name)
	{
		if(name.length() >= 2 && name.startsWith("'") && name.endsWith("'"))
			return name.substring(1, name.length() - 1).replace("''", "'");
		return name;
	}

	/**
	 * The SQLite error, for example from a table that already exists, is only printed.
	 */
	private void createTable()
	{
		try
		{
			if(!database.isOpen())
				openDatabase();
			database.execSQL((new StringBuilder()).append("CREATE TABLE ").append(currentTable).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,im_id TEXT,account_name TEXT,").append("from_uri TEXT,cached_from_display_name TEXT,to_uri TEXT,cached_to_display_name TEXT,").append("date INTEGER,type TEXT,body TEXT,cached_status TEXT,cached_unread INTEGER,").append("includes_date INTEGER,disp_notif_requested INTEGER,message_type TEXT,needs_comp INTEGER,").append("participants TEXT DEFAULT '',group_name TEXT DEFAULT '')").toString());
		}
		catch(SQLiteException sqliteexception)
		{
			sqliteexception.printStackTrace();
		}
	}

	/**
	 * After each insert, deletes rows whose _id is at most MAX(_id) minus the limit. With a limit
	 * of 100 and a newest id of 250, ids up to 150 go and 100 remain. Errors propagate to
	 * ensureTableExists.
	 */
	private void createTrigger()
	{
		String triggerName = quoteName((new StringBuilder()).append(unquoteName(currentTable)).append("_LIMIT").toString());
		if(!database.isOpen())
			openDatabase();
		database.execSQL((new StringBuilder()).append("CREATE TRIGGER ").append(triggerName).append(" AFTER INSERT ON ").append(currentTable).append(" BEGIN DELETE FROM ").append(currentTable).append(" WHERE _id <= (SELECT MAX(_id) FROM ").append(currentTable).append(") - ").append(AppConfig.imHistoryTableMaxRowSize).append("; END;").toString());
	}

	/**
	 * sqlite_master stores names without quotes, hence the unquote before the lookup. Any error is
	 * printed and the table may stay missing.
	 */
	public void ensureTableExists()
	{
		String tableName = unquoteName(currentTable);
		try
		{
			if(!database.isOpen())
				openDatabase();
			Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' and name = ?", new String[] {
				tableName
			});
			try
			{
				if(!cursor.moveToFirst())
				{
					createTable();
					createTrigger();
				}
			}
			finally
			{
				cursor.close();
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Takes the handle as a parameter so MessageDbHelper.onUpgrade can call it. Matches any name
	 * that contains the prefix anywhere and returns the names quoted.
	 */
	public static synchronized ArrayList listMessageTables(SQLiteDatabase sqlitedatabase)
	{
		ArrayList arraylist = new ArrayList();
		try
		{
			Cursor cursor = sqlitedatabase.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
			try
			{
				if(cursor.moveToFirst())
					do
					{
						if(cursor.isAfterLast())
							break;
						String name = cursor.getString(0);
						if(name.contains(tablePrefix))
							arraylist.add(quoteName(name));
						cursor.moveToNext();
					} while(true);
			}
			finally
			{
				cursor.close();
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		return arraylist;
	}

	/**
	 * Returns the quoted names of the account's tables, or an empty list on error.
	 */
	public synchronized ArrayList listTablesForThread(String account)
	{
		ArrayList arraylist = new ArrayList();
		try
		{
			if(!database.isOpen())
				openDatabase();
			Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
			try
			{
				if(cursor.moveToFirst())
					do
					{
						if(cursor.isAfterLast())
							break;
						String name = cursor.getString(0);
						// Only names starting with "im_<account>_" match, so account "a" does not
						// match tables of account "ab".
						if(name.startsWith((new StringBuilder()).append("im_").append(account).append("_").toString()))
							arraylist.add(quoteName(name));
						cursor.moveToNext();
					} while(true);
			}
			finally
			{
				cursor.close();
			}
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		return arraylist;
	}

	/**
	 * True only when the DROP runs and the table is then gone; a failed DROP returns false.
	 */
	public boolean dropTable(String table)
	{
		boolean flag;
		table = !table.startsWith("'") ? quoteName(table) : table;
		flag = false;
		if(!database.isOpen())
			openDatabase();
		try
		{
			database.execSQL((new StringBuilder()).append("DROP TABLE ").append(table).toString());
			if(!tableExists(table))
				flag = true;
		}
		catch(SQLiteException sqliteexception)
		{
			sqliteexception.printStackTrace();
		}
		return flag;
	}

	/**
	 * Accepts quoted or unquoted names; any error counts as not existing.
	 */
	public boolean tableExists(String table)
	{
		table = unquoteName(table);
		boolean flag = true;
		Cursor cursor;
		try
		{
			if(!database.isOpen())
				openDatabase();
			cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' and name = ?", new String[] {
				table
			});
			boolean moved;
			try
			{
				moved = cursor.moveToFirst();
			}
			catch(Throwable throwable)
			{
				cursor.close();
				throw throwable;
			}
			if(!moved)
				flag = false;
		}
		catch(Exception exception)
		{
			flag = false;
			exception.printStackTrace();
			return flag;
		}
		try
		{
			cursor.close();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		
		return flag;
	}


}
