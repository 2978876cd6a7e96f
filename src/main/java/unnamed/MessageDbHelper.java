/*
 * Single shared SQLiteOpenHelper for the database named by MessageStore.databaseName, at schema
 * version 3. onCreate builds nothing, because MessageStore creates each conversation table when it
 * is first used. Upgrading from a version below 3 adds four columns to every message table. These
 * are message_type, needs_comp, participants and group_name.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

class MessageDbHelper extends SQLiteOpenHelper
{
	private static MessageDbHelper instance;
	
	/**
	 * Synchronized, so concurrent first calls create one instance; it keeps the application
	 * context rather than the caller's.
	 */
	public static synchronized MessageDbHelper getInstance(Context context)
	{
		if(instance == null)
			instance = new MessageDbHelper(context.getApplicationContext());
		return instance;
	}

	private MessageDbHelper(Context context)
	{
		super(context, MessageStore.databaseName, null, 3);
	}

	/**
	 * Only logs; message tables appear later through MessageStore.ensureTableExists.
	 */
	public void onCreate(SQLiteDatabase database) {
		AppLog.i("Test", ">> Test imdb openning 0 @onCreate " + " @ " + System.currentTimeMillis());
	}

	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		
		// Only databases older than version 3 get the new columns; other version changes do
		// nothing.
		if(oldVersion < 3)
		{
			// Names come back quoted and are matched by the table prefix, so they can be put
			// straight into ALTER TABLE.
			ArrayList arraylist = MessageStore.listMessageTables(database);
			for(int i = 0; i < arraylist.size(); i++)
			{
				// The default is the name of the TEXT constant, so older rows read as text
				// messages.
				String addMessageType = (new StringBuilder()).append("ALTER TABLE ").append((String)arraylist.get(i)).append(" ADD COLUMN message_type TEXT DEFAULT ").append(MessageType.TEXT).toString();
				String addNeedsComp = (new StringBuilder()).append("ALTER TABLE ").append((String)arraylist.get(i)).append(" ADD COLUMN needs_comp INTEGER DEFAULT 0").toString();
				String addParticipants = (new StringBuilder()).append("ALTER TABLE ").append((String)arraylist.get(i)).append(" ADD COLUMN participants TEXT NOT NULL DEFAULT ''").toString();
				String addGroupName = (new StringBuilder()).append("ALTER TABLE ").append((String)arraylist.get(i)).append(" ADD COLUMN group_name TEXT NOT NULL DEFAULT ''").toString();
				
				// Each ALTER runs in its own try, so one failure, such as a column that already
				// exists, does not stop the other columns or the remaining tables.
				try
				{
					database.execSQL(addMessageType);
				}
				catch(SQLException sqlexception)
				{
					sqlexception.printStackTrace();
				}
				try
				{
					database.execSQL(addNeedsComp);
				}
				catch(SQLException sqlexception)
				{
					sqlexception.printStackTrace();
				}
				try
				{
					database.execSQL(addParticipants);
				}
				catch(SQLException sqlexception)
				{
					sqlexception.printStackTrace();
				}
				try
				{
					database.execSQL(addGroupName);
				}
				catch(SQLException sqlexception)
				{
					sqlexception.printStackTrace();
				}
			}

		}
		
	}
}
