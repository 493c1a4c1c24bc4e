package net.valnelio.calculator.playbets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Data access for the single bet table. open() must run before any other method, because db is
 * only assigned there.
 */
public class BetTaskDbAdapter {

	// ==================================================================
	// MEMBERS
	// ==================================================================

	// key table name
	public static final String KEY_ID = "_id";
	public static final String KEY_ID_SYSTEM = "id_system";
	public static final String KEY_SYSTEM = "system";
	public static final String KEY_NAME = "name";
	public static final String KEY_DATE = "date";
	public static final String KEY_BET = "bet";
	public static final String KEY_RATE = "rate";
	public static final String KEY_PROFIT = "profit";
	public static final String KEY_COMPLETED = "completed";
	public static final String KEY_AUTOICREMENT = "autoicr";

	// Options fields table
	public static final String ID_OPTIONS = "INTEGER PRIMARY KEY AUTOINCREMENT";
	public static final String ID_SYSTEM_OPTIONS = "INTEGER";
	public static final String SYSTEM_OPTIONS = "TEXT NOT NULL";
	public static final String NAME_OPTIONS = "TEXT NOT NULL";
	public static final String DATE_OPTIONS = "DATETIME NOT NULL";
	/**
	 * SQLite gives DECIMAL and DATETIME columns NUMERIC affinity and ignores the (10,2) sizes, so
	 * it does not enforce precision or range.
	 */
	public static final String BET_OPTIONS = "DECIMAL(10,2) NOT NULL";
	public static final String RATE_OPTIONS = "DECIMAL(10,3) NOT NULL";
	public static final String PROFIT_OPTIONS = "DECIMAL(10,2) NOT NULL";
	public static final String COMPLETED_OPTIONS = "INTEGER DEFAULT 0";
	public static final String AUTOICREMENT_OPTIONS = "INTEGER DEFAULT 0";

	// Constant fields for return column in cursor
	public static final int ID_COLUMN = 0;
	public static final int ID_SYSTEM_COLUMN = 1;
	public static final int SYSTEM_COLUMN = 2;
	public static final int NAME_COLUMN = 3;
	public static final int DATE_COLUMN = 4;
	public static final int BET_COLUMN = 5;
	public static final int RATE_COLUMN = 6;
	public static final int PROFIT_COLUMN = 7;
	public static final int COMPLETED_COLUMN = 8;
	public static final int AUTOICREMENT_COLUMN = 9;

	// Database settings and SQL statements
	private static final String DB_NAME = "database.db";
	/**
	 * Changing this number runs onUpgrade, which drops the table and loses every stored bet.
	 */
	private static final int DB_VERSION = 5;
	private static final String DB_BET_TABLE = "bet";
	private static final String DEBUG_TAG = "SqLiteBetManager";

	private static final String DROP_BET_TABLE = "DROP TABLE IF EXISTS "
			+ DB_BET_TABLE;

	/**
	 * Builds "CREATE TABLE bet( _id INTEGER PRIMARY KEY AUTOINCREMENT, id_system INTEGER, system
	 * TEXT NOT NULL, ...);" from the key and options pairs above.
	 */
	private static final String DB_CREATE_BET_TABLE = "CREATE TABLE "
			+ DB_BET_TABLE + "( " + KEY_ID + " " + ID_OPTIONS + ", "
			+ KEY_ID_SYSTEM + " " + ID_SYSTEM_OPTIONS + ", " + KEY_SYSTEM
			+ " " + SYSTEM_OPTIONS + ", " + KEY_NAME + " " + NAME_OPTIONS
			+ ", " + KEY_DATE + " " + DATE_OPTIONS + ", " + KEY_BET + " "
			+ BET_OPTIONS + ", " + KEY_RATE + " " + RATE_OPTIONS + ", "
			+ KEY_PROFIT + " " + PROFIT_OPTIONS + ", " + KEY_COMPLETED + " "
			+ COMPLETED_OPTIONS + ", " + KEY_AUTOICREMENT + " "
			+ AUTOICREMENT_OPTIONS + ");";

	private Context context;
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;

	public BetTaskDbAdapter(Context c) {
		this.context = c;
	}

	public BetTaskDbAdapter open() {
		dbHelper = new DatabaseHelper(context, DB_NAME, null, DB_VERSION);

		// If a writable database cannot be opened, a read-only one is used instead, and write
		// methods then fail.
		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			db = dbHelper.getReadableDatabase();
		}
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	// Insert new bet and return his id
	public long insertBet(long id_system, String system, String name,
			String date, double bet, double rate, double profit,
			boolean autoicrement) {
		// Instantiate the new row to be inserted
		ContentValues newBetValues = new ContentValues();
		// Assign values for each row
		newBetValues.put(KEY_ID_SYSTEM, id_system);
		newBetValues.put(KEY_SYSTEM, system);
		newBetValues.put(KEY_NAME, name);
		newBetValues.put(KEY_DATE, date);
		newBetValues.put(KEY_BET, bet);
		newBetValues.put(KEY_RATE, rate);
		newBetValues.put(KEY_PROFIT, profit);
		// completed is never put, so the column default of 0 makes every new bet start as not
		// completed. insert returns the new _id, or -1 on failure.
		if (autoicrement) {
			newBetValues.put(KEY_AUTOICREMENT, 1);
		} else {
			newBetValues.put(KEY_AUTOICREMENT, 0);
		}
		return db.insert(DB_BET_TABLE, null, newBetValues);
	}

	// Update a bet using the BetTask object
	public boolean updateBet(BetTask task) {

		// Every field is copied, so the row is overwritten completely, including the completed
		// flag.
		long id = task.getId();

		long id_system = task.getId_System();
		String system = task.getSystem();
		String name = task.getName();
		String date = task.getDate();
		double bet = task.getBet();
		double rate = task.getRate();
		double profit = task.getProfit();
		boolean completed = task.isCompleted();
		boolean autoicrement = task.isAutoicrement();

		return updateBet(id, id_system, system, name, date, bet, rate, profit,
				completed, autoicrement);
	}

	// Update a bet
	public boolean updateBet(long id, long id_system, String system,
			String name, String date, double bet, double rate, double profit,
			boolean completed, boolean autoicrement) {

		// Create the where clause
		String where = KEY_ID + "=" + id;

		// Create initial value for flag completed
		int completedTask;

		// Stored as 1 or 0 so that getBet's greater-than-zero test reads it back correctly.
		if (completed == true) {
			completedTask = 1;
		} else {
			completedTask = 0;
		}

		// Instantiate the row values to be updated
		ContentValues updateBetValues = new ContentValues();

		// Assign values for each row
		updateBetValues.put(KEY_ID_SYSTEM, id_system);
		updateBetValues.put(KEY_SYSTEM, system);
		updateBetValues.put(KEY_NAME, name);
		updateBetValues.put(KEY_DATE, date);
		updateBetValues.put(KEY_BET, bet);
		updateBetValues.put(KEY_RATE, rate);
		updateBetValues.put(KEY_PROFIT, profit);
		updateBetValues.put(KEY_COMPLETED, completedTask);
		// Put as a boolean. getBet treats any stored value above zero as true. The method returns
		// true only when a row with this _id was changed.
		updateBetValues.put(KEY_AUTOICREMENT, autoicrement);

		// Perform update
		return db.update(DB_BET_TABLE, updateBetValues, where, null) > 0;
	}

	// delete method
	public boolean deleteBets(long id, long idSystem, String System, String Name) {

		// Each argument is an optional filter: -1 for the ids, null for the strings. Filters
		// combine with AND, for example idSystem 3 and System "A" give "system = 'A' AND id_system
		// = 3". With no filter set, nothing is deleted and false is returned, so a blank call
		// never removes every row.
		String where = "";

		// Generate where sql-statement
		if (id != -1) {
			where = KEY_ID + " = " + id;
		}

		if (System != null) {

			if (where == "") {
				where = KEY_SYSTEM + " = " + DatabaseUtils.sqlEscapeString(System);
			} else {
				where = where + " AND " + KEY_SYSTEM + " = " + DatabaseUtils.sqlEscapeString(System);
			}

		}

		if (Name != null) {

			if (where == "") {
				where = KEY_NAME + " = " + DatabaseUtils.sqlEscapeString(Name);
			} else {
				where = where + " AND " + KEY_NAME + " = " + DatabaseUtils.sqlEscapeString(Name);
			}

		}

		if (idSystem != -1) {

			if (where == "") {
				where = KEY_ID_SYSTEM + " = " + idSystem;
			} else {
				where = where + " AND " + KEY_ID_SYSTEM + " = " + idSystem;
			}

		}

		// execute DELETE-statement
		return where != "" && db.delete(DB_BET_TABLE, where, null) > 0;

	}

	// Delete all bets

	void deleteAllBets() {
		// A null where clause removes every row in the table.
		db.delete(DB_BET_TABLE, null, null);
	}

	// Return all bets for one system
	public Cursor getAllBets(long IdSystem) {
		// point to all the elements
		String[] columns = { KEY_ID, KEY_ID_SYSTEM, KEY_SYSTEM, KEY_NAME,
				KEY_DATE, KEY_BET, KEY_RATE, KEY_PROFIT, KEY_COMPLETED,
				KEY_AUTOICREMENT };
		// point to the needed elements
		String war = "";

		// if need to get bets for only one system
		if (IdSystem > -1) {

			// Any negative IdSystem returns all bets. Note that deleteBets only treats exactly -1
			// as unset.
			if (war != "") {
				war = war + " AND " + KEY_ID_SYSTEM + " = " + IdSystem;
			} else {
				war = KEY_ID_SYSTEM + " = " + IdSystem;
			}

		}

		// Getting the cursor
		Cursor result;

		// if there is something to sort for
		if (war != "") {
			result = db.query(DB_BET_TABLE, columns, war, null, null, null,
					null);
			return result;
		} else {
			// if war is empty
			result = db.query(DB_BET_TABLE, columns, null, null, null, null,
					null);
			return result;
		}
	}

	// Return ranges bets with apply filters
	public Cursor getAllBets(long IdSystem, String System, String Name) {

		// Stays null when no filter is given (both strings null and IdSystem negative). Callers
		// receive null rather than a cursor over all rows.
		Cursor result = null;

		// point to all the elements
		String[] columns = { KEY_ID, KEY_ID_SYSTEM, KEY_SYSTEM, KEY_NAME,
				KEY_DATE, KEY_BET, KEY_RATE, KEY_PROFIT, KEY_COMPLETED,
				KEY_AUTOICREMENT };
		// point to the needed elements
		String war = "";

		// These filters use LIKE, so % and _ inside System or Name act as wildcards, and SQLite
		// compares ASCII letters case-insensitively.
		if (System != null) {
			war = KEY_SYSTEM + " like " + DatabaseUtils.sqlEscapeString(System);
		}

		if (Name != null) {

			if (war != "") {
				war = war + " AND " + KEY_NAME + " like " + DatabaseUtils.sqlEscapeString(Name);
			} else {
				war = KEY_NAME + " like " + DatabaseUtils.sqlEscapeString(Name);
			}

		}

		if (IdSystem > -1) {

			if (war != "") {
				war = war + " AND " + KEY_ID_SYSTEM + " = " + IdSystem;
			} else {
				war = KEY_ID_SYSTEM + " = " + IdSystem;
			}

		}

		// if there is something to sort for
		if (war != "") {
			// make the query
			result = db.query(DB_BET_TABLE, columns, war, null, null, null,
					null);
		}

		// return the result of the query
		return result;
	}

	// Return cursor with data sum bet's grouped by system
	public Cursor getSumBetsComplete(long IdSystem, String System, String Name) {

		// Returns one row per system name among completed bets. parseBetCursorToMap reads the
		// columns by position: 0 system, 1 profit, 2 MAX(date), 3 bet, 4 count.
		Cursor result = null;

		// point to all the elements
		String[] columns = { "system, SUM(profit) AS profit, MAX(date), "
				+ "SUM(bet) AS bet, COUNT(*) AS count" };
		
		// Groups by the system name, not by id_system, so rows that share a name merge unless
		// IdSystem narrows the query.
		String groupBy = "system";
		// point to the needed elements
		String war = KEY_COMPLETED + " = 1"; 
		
		if (System != null) {

			if (war != "") {
				war = war + " AND " + KEY_SYSTEM + " like " + DatabaseUtils.sqlEscapeString(System);
			} else {
				war = KEY_SYSTEM + " like " + DatabaseUtils.sqlEscapeString(System);
			}

		}

		if (Name != null) {

			if (war != "") {
				war = war + " AND " + KEY_NAME + " like " + DatabaseUtils.sqlEscapeString(Name);
			} else {
				war = KEY_NAME + " like " + DatabaseUtils.sqlEscapeString(Name);
			}

		}

		if (IdSystem > -1) {

			if (war != "") {
				war = war + " AND " + KEY_ID_SYSTEM + " = " + IdSystem;
			} else {
				war = KEY_ID_SYSTEM + " = " + IdSystem;
			}

		}

		// if there is something to sort for
		if (war != "") {
			// make the query
			result = db.query(DB_BET_TABLE, columns, war, null, groupBy, null,
					null);
		}

		// return the result of the query
		return result;
	}

	// Return cursor with bets in game grouped by system name
	public Cursor getSumBetsIncomplete(long IdSystem, String System, String Name) {

		// Same column layout as getSumBetsComplete, but profit is fixed at 0 for bets still in
		// play. Their summary therefore works out to minus the amount staked.
		Cursor result = null;

		// point to all the elements
		String[] columns = { "system, 0 AS profit, MAX(date), "
				+ "SUM(bet) AS bet, COUNT(*) AS count" };
		
		String groupBy = "system";
		// point to the needed elements
		String war = KEY_COMPLETED + " = 0"; 
		
		if (System != null) {

			if (war != "") {
				war = war + " AND " + KEY_SYSTEM + " like " + DatabaseUtils.sqlEscapeString(System);
			} else {
				war = KEY_SYSTEM + " like " + DatabaseUtils.sqlEscapeString(System);
			}

		}

		if (Name != null) {

			if (war != "") {
				war = war + " AND " + KEY_NAME + " like " + DatabaseUtils.sqlEscapeString(Name);
			} else {
				war = KEY_NAME + " like " + DatabaseUtils.sqlEscapeString(Name);
			}

		}

		if (IdSystem > -1) {

			if (war != "") {
				war = war + " AND " + KEY_ID_SYSTEM + " = " + IdSystem;
			} else {
				war = KEY_ID_SYSTEM + " = " + IdSystem;
			}

		}

		// if there is something to sort for
		if (war != "") {
			// make the query
			result = db.query(DB_BET_TABLE, columns, war, null, groupBy, null,
					null);
		}

		// return the result of the query
		return result;
	}
	
	// Get a bet
	public BetTask getBet(long id) {
		// point to all the elements
		String[] columns = { KEY_ID, KEY_ID_SYSTEM, KEY_SYSTEM, KEY_NAME,
				KEY_DATE, KEY_BET, KEY_RATE, KEY_PROFIT, KEY_COMPLETED,
				KEY_AUTOICREMENT };
		// point to the needed elements
		String war = KEY_ID + " = " + id;

		// Getting the cursor and execute query

		Cursor result = db.query(DB_BET_TABLE, columns, war, null, null, null,
				null);

		// holds the result, stays null if nothing was found
		BetTask task = null;

		// if we have results
		if ((result != null) && (result.moveToFirst())) {
			// Parse out the data and store in variable
			long id_system = result.getLong(ID_SYSTEM_COLUMN);
			String system = result.getString(SYSTEM_COLUMN);
			String name = result.getString(NAME_COLUMN);
			String date = result.getString(DATE_COLUMN);
			double bet = result.getDouble(BET_COLUMN);
			double rate = result.getDouble(RATE_COLUMN);
			double profit = result.getDouble(PROFIT_COLUMN);
			boolean completed;
			// Any value above zero counts as completed, matching the 1/0 that updateBet writes.
			if (result.getInt(COMPLETED_COLUMN) > 0) {
				completed = true;
			} else {
				completed = false;
			}

			boolean autoicrement;
			if (result.getInt(AUTOICREMENT_COLUMN) > 0) {
				autoicrement = true;
			} else {
				autoicrement = false;
			}
			
			// instantiate a new BetTask called task
			task = new BetTask(id, id_system, system, name, date, bet, rate,
					profit, completed, autoicrement);
		}
		if (result != null) {
			result.close();
		}
		// return the result
		return task;
	}

	// Return cursor for recives count all bets
	public Cursor getBetCount() {
		// point to all the elements
		String[] columns = { "COUNT(*)" };
		// point to the needed elements
		String war = null;

		// Getting the cursor and execute query
		Cursor result = db.query(DB_BET_TABLE, columns, war, null, null, null,
				null);

		// return the result
		return result;
	}

	// Return cursor for recives count bet's wins
	public Cursor getBetWin() {
		// point to all the elements
		String[] columns = { "COUNT(*)" };
		// point to the needed elements
		String war = KEY_PROFIT + " > 0 AND " + KEY_COMPLETED + " = 1";

		// Getting the cursor and execute query
		Cursor result = db.query(DB_BET_TABLE, columns, war, null, null, null,
				null);

		// return the result
		return result;
	}

	// Return cursor for recives count bet's losses
	public Cursor getBetLost() {
		// point to all the elements
		String[] columns = { "COUNT(*)" };
		// point to the needed elements
		String war = KEY_PROFIT + " < 0 AND " + KEY_COMPLETED + " = 1";

		// Getting the cursor and execute query
		Cursor result = db.query(DB_BET_TABLE, columns, war, null, null, null,
				null);

		// return the result
		return result;
	}

	// Return cursor for recives sum profit bet's wins
	public Cursor getSumBetWin(long IdSystem) {
		// point to all the elements
		String[] columns = { "SUM(profit)" };
		// point to the needed elements
		String war = KEY_PROFIT + " > 0 AND " + KEY_COMPLETED + " = 1";

		// if need sum wins for only one system
		if (IdSystem > -1) {
			// A negative IdSystem sums over all systems. SUM yields NULL rather than 0 when no bet
			// matches.
			war = war + " AND " + KEY_ID_SYSTEM + " = " + IdSystem;
		}

		// Getting the cursor and execute query
		Cursor result = db.query(DB_BET_TABLE, columns, war, null, null, null,
				null);

		// return the result
		return result;
	}

	// Return cursor for recives count bet's in game
	public Cursor getBetInGame(long IdSystem) {
		// point to all the elements
		String[] columns = { "COUNT(*)" };
		// point to the needed elements
		String war = KEY_COMPLETED + " = 0";

		// if need count bets in game for only one system
		if (IdSystem > -1) {
			// A negative IdSystem counts open bets across all systems.
			war = war + " AND " + KEY_ID_SYSTEM + " = " + IdSystem;
		}

		// Getting the cursor and execute query
		Cursor result = db.query(DB_BET_TABLE, columns, war, null, null, null,
				null);

		// return the result
		return result;
	}

	// Return cursor for recives count bet's in finish
	public Cursor getBetInFinish(long IdSystem) {
		// point to all the elements
		String[] columns = { "COUNT(*)" };
		// point to the needed elements
		String war = KEY_COMPLETED + " = 1";

		// if need count finished bets for only one system
		if (IdSystem > -1) {
			war = war + " AND " + KEY_ID_SYSTEM + " = " + IdSystem;
		}

		// Getting the cursor and execute query
		Cursor result = db.query(DB_BET_TABLE, columns, war, null, null, null,
				null);

		// return the result
		return result;
	}

	// Return cursor for recives count series in game
	public Cursor getSerieInGame(long IdSystem) {
		// point to all the elements
		String[] columns = { "COUNT(DISTINCT(system))" };
		// point to the needed elements
		String war = KEY_COMPLETED + " = 0";

		// if need count series in game for only one system
		if (IdSystem > -1) {
			// Counts distinct system names among open bets, not distinct id_system values.
			war = war + " AND " + KEY_ID_SYSTEM + " = " + IdSystem;
		}

		// Getting the cursor and execute query
		Cursor result = db.query(DB_BET_TABLE, columns, war, null, null, null,
				null);

		// return the result
		return result;
	}
	
	// Return cursor for recives count logic series systems
		public Cursor getSerieSum(long IdSystem) {
			// point to all the elements
			String[] columns = { "COUNT(DISTINCT(system))" };
			// point to the needed elements
			String war = null;

			// if need count series for only one system
			if (IdSystem > -1) {
				// war stays null for a negative IdSystem, so the count covers the whole table.
				war = KEY_ID_SYSTEM + " = " + IdSystem;
			}

			// Getting the cursor and execute query
			Cursor result = db.query(DB_BET_TABLE, columns, war, null, null, null,
					null);

			// return the result
			return result;
		}

	// Return cursor for recives sum bet data column for sum all cash in game
	public Cursor getCashInGame() {
		// point to all the elements
		String[] columns = { "SUM(bet)" };
		// point to the needed elements
		String war = KEY_COMPLETED + " = 0";

		// Getting the cursor and execute query
		Cursor result = db.query(DB_BET_TABLE, columns, war, null, null, null,
				null);

		// return the result
		return result;
	}

	// Return cursor for recives sum total's sum's rates
	public Cursor getSumRates(long IdSystem) {
		// point to all the elements
		String[] columns = { "SUM(bet)" };
		// point to the needed elements
		String war = null;
		
		// if need sum rates for only one system
		if (IdSystem > -1) {
			// Sums the bet column. The result is NULL when no row matches.
			war = KEY_ID_SYSTEM + " = " + IdSystem;
		}

		// Getting the cursor and execute query
		Cursor result = db.query(DB_BET_TABLE, columns, war, null, null, null,
				null);

		// return the result
		return result;
	}

	/**
	 * Creates the table on first use and recreates it on any version change.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file has no schema yet, or after onUpgrade has dropped
			// the table.
			db.execSQL(DB_CREATE_BET_TABLE);
			Log.d(DEBUG_TAG, "Database creating...");
			Log.d(DEBUG_TAG, "Table " + DB_BET_TABLE + " ver." + DB_VERSION
					+ " created");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The table is dropped before being recreated. There is no migration, so upgrading
			// discards all bets.
			db.execSQL(DROP_BET_TABLE);
			Log.d(DEBUG_TAG, "Database updating...");
			Log.d(DEBUG_TAG, "Table " + DB_BET_TABLE + " updated from ver."
					+ oldVersion + " to ver." + newVersion);
			Log.d(DEBUG_TAG, "All data is lost.");
			onCreate(db);
		}
	}
}
