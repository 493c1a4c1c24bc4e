package net.valnelio.calculator.playbets;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each counting method opens a new adapter on the application context and returns column 0 of the
 * first row as text, closing the cursor and the adapter. "0" is returned only when the cursor has
 * no row. For SUM queries a row always exists, so null comes back when nothing matches.
 */
public class DataHelper {
	
	// Closes what a counting method opened and hands its value on.
	private String close(BetTaskDbAdapter betAdapter, Cursor betCursor, String value) {
		if (betCursor != null) {
			betCursor.close();
		}
		betAdapter.close();
		return value;
	}
	
	// Count all bets in game
	public String getCountInGameBets(Context c, long idSystem) {

		// create new instance of class to work with database
		BetTaskDbAdapter betAdapter = new BetTaskDbAdapter(c.getApplicationContext());

		// open database for reading
		betAdapter.open();

		// get count in game bets
		Cursor betCursor = betAdapter.getBetInGame(idSystem);

		// check for null and move cursor to first position
		if (betCursor != null && betCursor.moveToFirst()) {
			// return the value from db
			return close(betAdapter, betCursor, betCursor.getString(0));
		} else {
			// return 0
			return close(betAdapter, betCursor, "0");
		}

	}
	
	// Count all bets in finish
		public String getCountInFinishBets(Context c, long idSystem) {

			// create new instance of class to work with database
			BetTaskDbAdapter betAdapter = new BetTaskDbAdapter(c.getApplicationContext());

			// open database for reading
			betAdapter.open();

			// get count finished bets
			Cursor betCursor = betAdapter.getBetInFinish(idSystem);

			// check for null and move cursor to first position
			if (betCursor != null && betCursor.moveToFirst()) {
				// return the value from db
				return close(betAdapter, betCursor, betCursor.getString(0));
			} else {
				// return 0
				return close(betAdapter, betCursor, "0");
			}

		}
		
		// Count all series in game!
		public String getCountInGameSeries(Context c, long idSystem) {

			// create new instance of class to work with database
			BetTaskDbAdapter betAdapter = new BetTaskDbAdapter(c.getApplicationContext());

			// open database for reading
			betAdapter.open();

			// get count in game series
			Cursor betCursor = betAdapter.getSerieInGame(idSystem);

			// check for null and move cursor to first position
			if (betCursor != null && betCursor.moveToFirst()) {
				// return the value from db
				return close(betAdapter, betCursor, betCursor.getString(0));
			} else {
				// return 0
				return close(betAdapter, betCursor, "0");
			}

		}
		
		// Count all series logic systems
		public String getCountSeries(Context c, long idSystem) {

			// create new instance of class to work with database
			BetTaskDbAdapter betAdapter = new BetTaskDbAdapter(c.getApplicationContext());

			// open database for reading
			betAdapter.open();

			// get count series
			Cursor betCursor = betAdapter.getSerieSum(idSystem);

			// check for null and move cursor to first position
			if (betCursor != null && betCursor.moveToFirst()) {
				// return the value from db
				return close(betAdapter, betCursor, betCursor.getString(0));
			} else {
				// return 0
				return close(betAdapter, betCursor, "0");
			}

		}
		
		// Return rates of system
		public String getRatesSystem(Context c, long idSystem) {

			// create new instance of class to work with database
			BetTaskDbAdapter betAdapter = new BetTaskDbAdapter(c.getApplicationContext());

			// open database for reading
			betAdapter.open();

			// get sum rates system
			Cursor betCursor = betAdapter.getSumRates(idSystem);

			// check for null and move cursor to first position
			if (betCursor != null && betCursor.moveToFirst()) {
				// return the value from db
				return close(betAdapter, betCursor, betCursor.getString(0));
			} else {
				// return 0
				return close(betAdapter, betCursor, "0");
			}

		}
		
		// Return wins of system
		public String getWinsSystem(Context c, long idSystem) {

			// create new instance of class to work with database
			BetTaskDbAdapter betAdapter = new BetTaskDbAdapter(c.getApplicationContext());

			// open database for reading
			betAdapter.open();

			// get sum wins system
			Cursor betCursor = betAdapter.getSumBetWin(idSystem);

			// check for null and move cursor to first position
			if (betCursor != null && betCursor.moveToFirst()) {
				// return the value from db
				return close(betAdapter, betCursor, betCursor.getString(0));
			} else {
				// return 0
				return close(betAdapter, betCursor, "0");
			}

		}
		
		// Return all entries from database
		public Cursor getAllEntriesFromDb(Context c, BetTaskDbAdapter betAdapter,
				long idSystem, String System, String Name) {

			// if we not get adapter instance create new
			if (betAdapter == null) {
				// An adapter created here uses the given context, not the application context. The
				// caller never receives it.
				betAdapter = new BetTaskDbAdapter(c);
			}

			// open database for reading
			betAdapter.open();

			// get all entries from database and get cursor
			Cursor betCursor = betAdapter.getAllBets(idSystem, System, Name);

			// check for null and move cursor to first position
			if (betCursor != null) {
				// Positioned on the first row so the caller can read it immediately. An empty
				// result leaves the cursor with no current row.
				betCursor.moveToFirst();
			}

			// return cursor to method caller
			return betCursor;

		}

		// Get sum bets complete and group by systems with filter
		public Cursor getSumBetsCompleteFromDb(Context c, BetTaskDbAdapter betAdapter,
				long idSystem, String System, String Name) {

			// if we not get adapter instance create new
			if (betAdapter == null) {
				betAdapter = new BetTaskDbAdapter(c);
			}

			// open database for reading
			betAdapter.open();

			// get all entries from database and get cursor
			Cursor betCursor = betAdapter.getSumBetsComplete(idSystem, System, Name);

			// check for null and move cursor to first position
			if (betCursor != null) {
				// Same positioning as in getAllEntriesFromDb. The cursor is null only if
				// getSumBetsComplete returned null.
				betCursor.moveToFirst();
			}

			// return cursor to method caller
			return betCursor;

		}

		// Get bets in game and group by systems with filter
		public Cursor getSumBetsIncompleteFromDb(Context c, BetTaskDbAdapter betAdapter,
				long idSystem, String System, String Name) {

			// if we not get adapter instance create new
			if (betAdapter == null) {
				betAdapter = new BetTaskDbAdapter(c);
			}

			// open database for reading
			betAdapter.open();

			// get all entries from database and get cursor
			Cursor betCursor = betAdapter.getSumBetsIncomplete(idSystem, System, Name);

			// check for null and move cursor to first position
			if (betCursor != null) {
				// Same positioning. The completed = 0 condition always gives the query a where
				// clause.
				betCursor.moveToFirst();
			}

			// return cursor to method caller
			return betCursor;

		}
		
		// Parse cursor to hash map where key is a system name and value is bet's summary
		private HashMap<String, DataModel> parseBetCursorToMap(Cursor c) {

			// Keyed by system name. The source query groups by system, so a key appears only once.
			HashMap<String, DataModel> map = new HashMap<String, DataModel>();

			if (c != null && c.moveToFirst()) {
				do {

					// Indexes follow the select list of the sum queries: 0 system, 1 profit, 2
					// MAX(date), 3 bet.
					String system = c.getString(0);
					String data = c.getString(2);
					String sumProfit = c.getString(1);
					String sumBet = c.getString(3);
					// The comma is replaced so either decimal separator parses with
					// Double.parseDouble.
					Double sumProfitDouble = Double
							.parseDouble(sumProfit.replace(',', '.'));

					Double sumBetDouble = Double.parseDouble(sumBet.replace(',',
							'.'));

					// Stores profit minus bet, formatted to two places in the default locale. For
					// example, profit 30 and bet 20 give "10.00", while an open series with bet 15
					// gives "-15.00".
					map.put(system, new DataModel(system, data, String.format(
							"%.2f", sumProfitDouble - sumBetDouble), "Close", "Close"));

				} while (c.moveToNext());
			}
			if (c != null) {
				c.close();
			}

			return map;

		}

		// Return statistic about bets by sum values or count of bets
		public ArrayList<DataModel> getBetsSummary(Context c,
				BetTaskDbAdapter betAdapter, long idSystem, String System, String Name) {

			ArrayList<DataModel> dataModels = new ArrayList<DataModel>();

			// Each query below opens the adapter again, so it is closed once its cursor is read.
			if (betAdapter == null) {
				betAdapter = new BetTaskDbAdapter(c);
			}

			// get data from database for incomplete bets and parse into hash map
			// with format map(name, data model)
			Cursor betsCursorIncomplete = getSumBetsIncompleteFromDb(c,
					betAdapter, idSystem, System, Name);

			HashMap<String, DataModel> mapBetsIncomplete = parseBetCursorToMap(betsCursorIncomplete);
			betAdapter.close();

			// get data from database for complete bets and parse into hash map
			// with format map(name, data model)
			Cursor betsCursorComplete = getSumBetsCompleteFromDb(c, betAdapter,
					idSystem, System, Name);

			HashMap<String, DataModel> mapBetsComplete = parseBetCursorToMap(betsCursorComplete);
			betAdapter.close();

			Double sum;
			DataModel dmComplete;
			DataModel dmIncomplete;

			// Systems with open bets are marked "Open". When a system also has completed bets, the
			// two stored sums are added, for example "10.00" + "-15.00" = "-5.00", and the date is
			// taken from the open bets.
			for (String key : mapBetsIncomplete.keySet()) {
				sum = 0.0;
				dmIncomplete = mapBetsIncomplete.get(key);
				dmIncomplete.setFlagClosedSystem("Open");

				if (mapBetsComplete.containsKey(key)) {
					dmComplete = mapBetsComplete.get(key);

					sum = Double.parseDouble(dmComplete.getSumBet().replace(',',
							'.'))
							+ Double.parseDouble(dmIncomplete.getSumBet().replace(
									',', '.'));

					dmComplete.setSumBet(String.format("%.2f", sum));
					dmComplete.setFlagClosedSystem("Open");
					dmComplete.setDateLastBet(dmIncomplete.getDateLastBet());
					// Map.replace needs Java 8, which on Android means API level 24 or higher.
					mapBetsComplete.replace(key, dmComplete);
				} else {
					mapBetsComplete.put(key, dmIncomplete);
				}

			}

			// Values come from a HashMap, so the order of the returned list is not defined.
			dataModels.addAll(mapBetsComplete.values());

			return dataModels;
		}

}
