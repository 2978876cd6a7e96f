/*
 * Creates and upgrades the SQLite database that holds the calls table, and runs raw SQL for
 * callers. A fresh database, and any upgrade other than 3 to 4, builds the table plus a trigger
 * that trims old rows after each insert. The 3 to 4 upgrade only adds the mobile_free_callstate
 * column. executeQuery returns a two-slot list that pairs the query's cursor with a one-column
 * status cursor.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class CallDatabaseHelper extends SQLiteOpenHelper {
	
	public CallDatabaseHelper(Context context) {
		//context, databaseName, factory (null is default), databaseVersion
		super(context, CallDatabase.DATABASE_NAME, null, 4);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		createCallsTable(db, "calls");
		createLimitTrigger(db, "calls");
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int currentVersion, int newVersion){
		// Only the step from 3 to 4 keeps existing rows; if the ALTER fails, for example because
		// the column already exists, the table is dropped and rebuilt.
		if (currentVersion == 3 && newVersion == 4){
			try {
				db.execSQL("ALTER TABLE calls ADD COLUMN mobile_free_callstate INTEGER DEFAULT 1");
			} catch (SQLException e){
				recreateTables(db);
				e.printStackTrace();
			}
		} else {
			//existing data is not preserved
			recreateTables(db);
		}
		
	}
	private void recreateTables(SQLiteDatabase db){
		// In SQLite, dropping the table also drops its trigger, so createLimitTrigger can create
		// the trigger again without a name clash.
		db.execSQL("DROP TABLE IF EXISTS calls");
		createCallsTable(db, "calls");
		createLimitTrigger(db, "calls");
	}
	
	private void createCallsTable(SQLiteDatabase db, String tableName){
		StringBuilder callsTbCreateQuery = new StringBuilder();
		callsTbCreateQuery.append("CREATE TABLE ").append(tableName).append(" (");
		callsTbCreateQuery.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		callsTbCreateQuery.append("number").append(" TEXT,");
		callsTbCreateQuery.append("date").append(" INTEGER,");
		callsTbCreateQuery.append("duration").append(" INTEGER,");
		callsTbCreateQuery.append("type").append(" INTEGER,");
		callsTbCreateQuery.append("media").append(" INTEGER,");
		callsTbCreateQuery.append("cached_name").append(" TEXT,");
		callsTbCreateQuery.append("cached_number_label").append(" TEXT,");
		callsTbCreateQuery.append("cached_number_type").append(" INTEGER,");
		callsTbCreateQuery.append("new").append(" INTEGER,");
		callsTbCreateQuery.append("account_name").append(" TEXT,");
		callsTbCreateQuery.append("mobile_free_callstate").append(" INTEGER");
		callsTbCreateQuery.append(")");
		
		db.execSQL(callsTbCreateQuery.toString());
	}
	
	/**
	 * After each insert, deletes every row whose _id is at most MAX(_id) minus
	 * AppConfig.callHistoryTableMaxRowSize. With a limit of 100 and a newest _id of 150, ids up to
	 * 50 are removed and 51 to 150 remain.
	 */
	private void createLimitTrigger(SQLiteDatabase db, String tableName){
		//---trigger that limits the number of records
		StringBuilder callsTbCreateTriggerQuery = new StringBuilder();
		callsTbCreateTriggerQuery.append("CREATE TRIGGER ").append(tableName).append("_LIMIT").append(" AFTER INSERT ON ");
		callsTbCreateTriggerQuery.append("calls").append(" BEGIN DELETE FROM ").append("calls")
		.append(" WHERE ").append("_id");
		callsTbCreateTriggerQuery.append(" <= (SELECT MAX(_id) FROM calls) - ");
		callsTbCreateTriggerQuery.append(AppConfig.callHistoryTableMaxRowSize).append("; END;");
		
		db.execSQL(callsTbCreateTriggerQuery.toString());
	}
	
	
	/**
	 * Returns a list of two entries. Index 0 is the query's cursor, moved to its first row, or
	 * null when the query fails or yields no rows. Index 1 is a cursor over the single column
	 * "mesage" holding "Success" or the exception text. The caller owns the cursor at index 0 and
	 * must close it.
	 */
	public ArrayList executeQuery(String query) 
	{
		SQLiteDatabase db = getWritableDatabase();
		String[] resp_col_names = { "mesage" };

		ArrayList results = new ArrayList(2) ;
		

		MatrixCursor resp_cur = new MatrixCursor(resp_col_names);
		results.add(null);
		results.add(null);

		Cursor result = null;
		try{

			result = db.rawQuery(query, null);
		
			resp_cur.addRow(new Object[] { "Success" });
			results.set(1, resp_cur);

			if(result != null && result.getCount() > 0)
			{
				results.set(0, result);
				result.moveToFirst();

			}
			else if(result != null)
			{
				// An empty result is closed here because it is never handed to the caller.
				result.close();
			}

		}catch (SQLException e) {
			Log.d("printing exception", e.getMessage());
			resp_cur.addRow(new Object[] { "" + e.getMessage() });
			results.set(1, resp_cur);
		}catch(Exception ex) {
			Log.d("printing exception", ex.getMessage());
			resp_cur.addRow(new Object[] { "" + ex.getMessage() });
			results.set(1, resp_cur);
		}

		return results;
	}
	
	
	
}
