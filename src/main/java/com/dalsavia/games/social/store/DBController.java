/*
 * Keeps a single SQLite database of key/value rows spread over five tables, and schedules a
 * repeating background sync service against it. Callers get the one instance through getInstance,
 * then read and write rows by key and DataTable. SQL text and arguments come from Query, and
 * values flagged as encrypted go through StorageEncryptionUtil on the way in and on the way out.
 * Single inserts always mark rows dirty, getDirtyAll reads dirty rows back, and the updateDirtyBit
 * methods clear the flag. The sync alarm state is shared process-wide through a static flag that
 * syncSetup sets and syncstop clears.
 */
package com.dalsavia.games.social.store;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DBController extends SQLiteOpenHelper {

	private static final String TAG = "DBCONTROLLER";
	private static final String DB_FILE_NAME = "androidsqlite.db";
	private static final int IS_ENCRYPT = 1;
	private Context applicationcontext;
	private SQLiteDatabase mDatabase;
	/**
	 * Static, so the alarm is set up once per process however many helpers exist; syncstop resets
	 * it so that syncSetup can schedule again.
	 */
	private static Boolean isSyncSetup = false;
	/**
	 * Holds insertBulk's result: it is set to true at the start of each call and cleared by any
	 * row that fails to insert.
	 */
	private boolean returnVal;
	/**
	 * Column positions in the rows returned by the GET_ALL, GET_DIRTY_ALL, GET_KEY and
	 * GET_MULTI_KEY queries. They only hold while those queries keep key first, value second and
	 * the encryption flag fifth.
	 */
	private static final int COL_INDEX_KEY = 0;
	private static final int COL_INDEX_VALUE = 1;
	private static final int COL_INDEX_IS_ENCRYPT = 4;
	private static volatile DBController dbController = null;

	/**
	 * Synchronized so that concurrent first calls build only one helper. The context from the
	 * first call is kept, and any later context argument is ignored.
	 */
	public synchronized static DBController getInstance(
			Context applicationcontext) {
		if (dbController != null) {
			return dbController;
		}
		else {
			Logger.logi(TAG,"Creating new DB Controller  Cuurent Thread Id : "+Thread.currentThread().getId());
			dbController = new DBController(applicationcontext);
			return dbController;
		}

	}

	private DBController(Context applicationcontext) {
		// Schema version 1. Raising it makes SQLiteOpenHelper call onUpgrade on existing
		// databases.
		super(applicationcontext, DB_FILE_NAME, null, 1);
		this.applicationcontext = applicationcontext;
	}

	/**
	 * Schedules SyncService to run from the top of the current hour and then about every
	 * SYNC_SERVICE_INTERVAL milliseconds, passing basepath along as an extra. If the interval
	 * cannot be read, the IncompleteConfigException leaves isSyncSetup false, so a later call
	 * tries again.
	 */
	public void syncSetup(String basepath) throws IncompleteConfigException {
		if (!isSyncSetup) {
			Log.d(TAG, "syncSetup() is not set. Setting it up");
			AlarmManager alarmManager = (AlarmManager) applicationcontext
					.getSystemService(Context.ALARM_SERVICE);
			// Zeroing minute, second and millisecond rounds the time down to the hour, so 14:37:12
			// becomes 14:00:00. That time is already past, so the alarm is due at once.
			Calendar TIME = Calendar.getInstance();
			TIME.set(Calendar.MINUTE, 0);
			TIME.set(Calendar.SECOND, 0);
			TIME.set(Calendar.MILLISECOND, 0);
			Intent msgIntent = new Intent(
					applicationcontext.getApplicationContext(),
					SyncService.class);
			msgIntent.putExtra("basepath", basepath);
			// FLAG_CANCEL_CURRENT replaces any pending intent for the same service, so the new
			// basepath extra is the one delivered.
			PendingIntent service = PendingIntent.getService(
					applicationcontext.getApplicationContext(), 0, msgIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// RTC alarms do not wake a sleeping device, and inexact repeating lets the system
			// batch runs, so actual runs may drift from the exact interval.
			alarmManager.setInexactRepeating(AlarmManager.RTC, TIME.getTime()
					.getTime(),
					ConfigManager
							.getLong(applicationcontext.getApplicationContext(),
									ConfigVariable.SYNC_SERVICE_INTERVAL),
					service);
			isSyncSetup = true;
		}
		Log.d(TAG, "syncSetup() is set.");
	}

	/**
	 * Stops a running SyncService and cancels the alarm. The cancel matches the scheduled alarm
	 * because it uses an Intent for the same component with request code 0; extras such as
	 * basepath play no part in that match.
	 */
	public void syncstop() {
		applicationcontext.stopService(new Intent(applicationcontext,
				SyncService.class));
		((AlarmManager) applicationcontext.getSystemService(Context.ALARM_SERVICE))
				.cancel(PendingIntent.getService(applicationcontext.getApplicationContext(), 0,
						new Intent(applicationcontext.getApplicationContext(), SyncService.class), 0));
		isSyncSetup = false;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(Query.CREATE_USER_GAME_TABLE);
		database.execSQL(Query.CREATE_GAME_COMMON_TABLE);
		database.execSQL(Query.CREATE_USER_TABLE);
		database.execSQL(Query.CREATE_STATS_TABLE);
		database.execSQL(Query.CREATE_FRIENDS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int version_old,
			int current_version) {
		// Drops all five tables before recreating them, so every stored row, dirty or not, is lost
		// on a schema version change.
		database.execSQL(Query.DROP_GAME_COMMON_TABLE);
		database.execSQL(Query.DROP_STATS_TABLE);

		database.execSQL(Query.DROP_USER_GAME_TABLE);

		database.execSQL(Query.DROP_USER_TABLE);
		database.execSQL(Query.DROP_FRIENDS_TABLE);

		onCreate(database);
	}

	/**
	 * Generates Content Values from key and value pair
	 * 
	 * @param key
	 * @param value
	 * @return returns content values object
	 */

	private ContentValues createContentValues(String key, String value,
			boolean is_dirty, boolean is_encrypted) {
		ContentValues contentValues = new ContentValues();
		StorageEncryptionUtil ec;
		// The value is encrypted before it is stored, and the is_encrypted column then tells
		// readers whether to decrypt it. Both flags are written as booleans here.
		if (is_encrypted) {
			ec = new StorageEncryptionUtil();
			value = ec.encrypt(value);
		}
		contentValues.put(LocalStoreColumns.LS_COL_KEY.toString(), key);
		contentValues.put(LocalStoreColumns.LS_COL_VALUE.toString(), value);
		contentValues.put(LocalStoreColumns.LS_COL_IS_DIRTY.toString(),
				is_dirty);
		contentValues.put(LocalStoreColumns.LS_COL_IS_ENCYPT.toString(),
				is_encrypted);

		return contentValues;
	}
	
	/**
	 * Builds one row per map entry, skipping null entries and entries whose key is null or empty,
	 * and shares one StorageEncryptionUtil across all rows. Only encrypted rows get the encryption
	 * column, set to IS_ENCRYPT, while is_dirty is written as the given integer. An empty map
	 * yields an empty list.
	 */
	private List <ContentValues> createBulkContentValues(Map<String, String> keyValuesMap, int is_dirty, boolean is_encrypted){
		Iterator<Map.Entry<String, String>> values = keyValuesMap.entrySet().iterator();
		StorageEncryptionUtil ec;
		ec = new StorageEncryptionUtil();
		List<ContentValues> cl = new ArrayList<ContentValues>();
		while (values.hasNext()) {
			ContentValues contentValues = new ContentValues();
			Map.Entry<String, String> pair=values.next();
			if(pair != null && StringUtils.isNotEmpty(pair.getKey())){
				if(is_encrypted){
					contentValues.put(LocalStoreColumns.LS_COL_KEY.toString(), pair.getKey());
					contentValues.put(LocalStoreColumns.LS_COL_VALUE.toString(), ec.encrypt(pair.getValue()));
					contentValues.put(LocalStoreColumns.LS_COL_IS_DIRTY.toString(), is_dirty);
					contentValues.put(LocalStoreColumns.LS_COL_IS_ENCYPT.toString(),IS_ENCRYPT);
				}
				else{
					contentValues.put(LocalStoreColumns.LS_COL_KEY.toString(), pair.getKey());
					contentValues.put(LocalStoreColumns.LS_COL_VALUE.toString(), pair.getValue());
					contentValues.put(LocalStoreColumns.LS_COL_IS_DIRTY.toString(), is_dirty);
				}
				cl.add(contentValues); 
			}
		}
		return cl;
	}

	/**
	 * 
	 * @param keyValueMap
	 * @param table
	 * @return true if insert is successful
	 */
	public boolean insertBulk(Map<String, String> keyValueMap, DataTable table, boolean is_encrypted) {
		mDatabase = this.getWritableDatabase();
		List<ContentValues> contentValuesList;
		// Rows for GAME_COMMON are stored with dirty 0, and rows for any other table with dirty 1.
		if (table.equals(DataTable.GAME_COMMON))
			contentValuesList = createBulkContentValues(keyValueMap, 0, is_encrypted);
		else
			contentValuesList = createBulkContentValues(keyValueMap, 1, is_encrypted);

		int numContentValues = contentValuesList.size();
		Logger.logd(TAG, "Size of content Values : "+numContentValues);
		Logger.logd(TAG, "Content Values : "+contentValuesList.toString());
		returnVal = true;
		// A failed insert does not stop the loop: the remaining rows are still written and the
		// call returns false. With an empty map nothing is inserted and the result is true.
		for(ContentValues contentValue : contentValuesList){
			Logger.logi(TAG,"Insert : "+contentValue.toString());
			if(mDatabase.insert(table.toString(), null, contentValue)==-1)
				returnVal = false;
		}
		return returnVal;
	}
	/**
	 * Inserts key value pair to the sqlite db based on the entity type Inserts
	 * value as encrypted form based on the is_encrypted flag
	 * 
	 * @param key
	 * @param value
	 * @param table
	 * @return true on successful insert
	 */
	public boolean insert(String key, String value, DataTable table,
			boolean is_encrypted) throws StorageException {
		ContentValues contentValues;
		int numTries = 1;
		boolean isInserted = false;
		// A null key is rejected before the database is opened.
		if (key == null)
			throw new StorageException("Key can not be null");

		mDatabase = this.getWritableDatabase();
		try {
			// Rows inserted one at a time are always marked dirty and stamped with the current
			// time in created_on.
			contentValues = createContentValues(key, value, true, is_encrypted);

			contentValues.put("created_on", System.currentTimeMillis());

			// numTries starts at 1 and rises after each failure, and the loop runs only while
			// numTries < 3, so there are at most two attempts. A first failure moves it to 2 and
			// retries; a second failure moves it to 3 and ends the loop with false.
			do {
				try {
					mDatabase.insertOrThrow(table.toString(), null,
							contentValues);
					Logger.logi(TAG, "Success Insert "
							+ table.toString() + " Thread:  "
							+ Thread.currentThread().getId());
					isInserted = true;
				} catch (Exception e) {
					Logger.loge(TAG, "Fail Insert count: " + numTries + " "
							+ Thread.currentThread().getId());
					Logger.loge(TAG, "Failure Reason: " + e.getMessage());
					numTries++;
					// The database is reopened before retrying. If it still reports closed, a
					// StorageException reaches the caller instead of false being returned.
					mDatabase = this.getWritableDatabase();
					if (!mDatabase.isOpen()) {
						throw new StorageException("Database not open");
					}
				}
			} while (!isInserted && numTries < 3);

		} catch (StorageException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mDatabase != null)
				if (mDatabase != null && mDatabase.isOpen()) {
				}
		}
		return isInserted;
	}

	/**
	 * This function returns all the dirty key value pairs belonging to the
	 * table
	 * 
	 * @param table
	 * @return Map with key,Value pairs
	 */
	public Map<String, String> getDirtyAll(DataTable table) {
		Map<String, String> keyValueMap = new HashMap<String, String>();
		String selectQuery = Query.getQuery(Query.QueryType.GET_DIRTY_ALL,
				table, null);

		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		StorageEncryptionUtil ec = new StorageEncryptionUtil();
		// Values whose encryption column equals IS_ENCRYPT are decrypted before being returned. If
		// two rows share a key, the later one in the cursor wins, and no rows give an empty map.
		if (cursor.moveToFirst()) {
			do {
				String key = cursor.getString(COL_INDEX_KEY);
				String value = cursor.getString(COL_INDEX_VALUE);
				if (cursor.getInt(COL_INDEX_IS_ENCRYPT) == IS_ENCRYPT)
					value = ec.decrypt(value);
				keyValueMap.put(key, value);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return keyValueMap;
	}

	/**
	 * This function clears the dirty bit of the given key
	 * 
	 * @param key
	 * @param table
	 */
	public void updateDirtyBit(String key, DataTable table) {
		SQLiteDatabase database = this.getWritableDatabase();
		String updateQuery = Query.getQuery(Query.QueryType.DIRTY_UPDATE, table,
				key);
		database.execSQL(updateQuery, Query.getArgs(Query.QueryType.DIRTY_UPDATE, key));
	}

	/**
	 * Clears the dirty flag for many keys in one statement. The keys are joined into one string
	 * with a quote-comma-quote separator, and that string goes to Query both to build the
	 * statement and as its arguments.
	 */
	public void updateDirtyBitKeySet(List<String> keys, DataTable table) {
		SQLiteDatabase database = this.getWritableDatabase();
		String csKeys = StringUtil.implodeArray(keys, "\",\"");
		String updateQuery = Query.getQuery(Query.QueryType.DIRTY_UPDATE_KEYS, table,
				csKeys);
		database.execSQL(updateQuery, Query.getArgs(Query.QueryType.DIRTY_UPDATE_KEYS, csKeys));
	}

	/**
	 * This function deletes the given key, retrying on failure.
	 * 
	 * @param key
	 * @param table
	 */
	public void delete(String key, DataTable table) {
		try {
			boolean isDeleted = false;
			int deleteAttempts = 1;
			SQLiteDatabase database = this.getWritableDatabase();
			// Makes up to two attempts, like insert: each failure bumps deleteAttempts and reopens
			// the database, and the loop also ends once the database reports closed. Exceptions
			// are printed, not thrown, so callers cannot tell whether the row was removed.
			do {
				try {
					String deleteQuery = Query.getQuery(Query.QueryType.DELETE,
							table, key);
					database.execSQL(deleteQuery, Query.getArgs(Query.QueryType.DELETE, key));
					isDeleted = true;
				} catch (Exception e) {
					deleteAttempts++;
					database = this.getWritableDatabase();
				}
			} while (!isDeleted && deleteAttempts < 3 && database.isOpen());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This function deletes all the keys passed as list
	 * 
	 * @param keys
	 * @param table
	 */
	public void mdelete(List<String> keys, DataTable table) {
		SQLiteDatabase database = this.getWritableDatabase();
		// Joins the keys the same way as updateDirtyBitKeySet. Unlike delete, exceptions here are
		// not caught and reach the caller.
		String csKeys = StringUtil.implodeArray(keys, "\",\"");
		String deleteQuery = Query.getQuery(Query.QueryType.MULTI_DELETE, table,
				csKeys);
		database.execSQL(deleteQuery, Query.getArgs(Query.QueryType.MULTI_DELETE, csKeys));

	}

	/**
	 * The function returns all the key value pairs belonging to a user/game
	 * 
	 * @param table
	 * @return
	 */
	public Map<String, String> getAll(DataTable table) {
		String selectQuery;
		Map<String, String> keyValueMap = new HashMap<String, String>();
		selectQuery = Query.getQuery(Query.QueryType.GET_ALL, table, null);
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				String value;
				StorageEncryptionUtil ec;
				String key = cursor.getString(COL_INDEX_KEY);
				// A new StorageEncryptionUtil is made for each encrypted row, while plain rows are
				// read as stored.
				if (cursor.getInt(COL_INDEX_IS_ENCRYPT) == IS_ENCRYPT) {
					ec = new StorageEncryptionUtil();
					value = ec.decrypt(cursor.getString(COL_INDEX_VALUE));
				} else {
					value = cursor.getString(COL_INDEX_VALUE);
				}
				keyValueMap.put(key, value);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return keyValueMap;
	}

	/**
	 * This function returns the value for the searced key. and returns null if
	 * the key is not found.
	 * 
	 * @param key
	 * @param table
	 */
	public String get(String key, DataTable table) {
		String value = null;
		String selectQuery = Query.getQuery(Query.QueryType.GET_KEY, table, key);
		mDatabase = this.getWritableDatabase();
		Cursor cursor = mDatabase.rawQuery(selectQuery, Query.getArgs(Query.QueryType.GET_KEY, key));
		// If several rows match, the loop keeps the value of the last one. With no match the
		// result stays null.
		if (cursor.moveToFirst()) {
			do {
				StorageEncryptionUtil ec;
				if (cursor.getInt(COL_INDEX_IS_ENCRYPT) == IS_ENCRYPT) {
					ec = new StorageEncryptionUtil();
					value = ec.decrypt(cursor.getString(COL_INDEX_VALUE));
				} else {
					value = cursor.getString(COL_INDEX_VALUE);
				}

			} while (cursor.moveToNext());

		}

		cursor.close();

		return value;

	}

	/**
	 * This function returns a list of values for the set of search keys. If the
	 * key is not found then they are missing.
	 * 
	 * @param keys
	 * @param table
	 */
	public Map<String, String> mget(List<String> keys, DataTable table) {
		Map<String, String> keyValueMap = new HashMap<String, String>();

		String key;
		String csKeys = StringUtil.implodeArray(keys, "\",\"");
		String selectQuery = Query.getQuery(Query.QueryType.GET_MULTI_KEY, table,
				csKeys);
		mDatabase = this.getWritableDatabase();
		Cursor cursor = mDatabase.rawQuery(selectQuery, Query.getArgs(Query.QueryType.GET_MULTI_KEY, csKeys));
		StorageEncryptionUtil ec = new StorageEncryptionUtil();
		// Keys with no row are simply absent from the map, so callers can compare its key set with
		// the list they asked for.
		if (cursor.moveToFirst()) {
			do {
				key = cursor.getString(COL_INDEX_KEY);
				if (cursor.getInt(COL_INDEX_IS_ENCRYPT) == IS_ENCRYPT) {
					String value = ec.decrypt(cursor.getString(COL_INDEX_VALUE));
					keyValueMap.put(key, value);
				} else {
					String value = cursor.getString(COL_INDEX_VALUE);
					keyValueMap.put(key, value);

				}

			} while (cursor.moveToNext());
		}
		cursor.close();

		return keyValueMap;

	}

	public void recreateTable(DataTable table) {
		mDatabase = this.getWritableDatabase();
		// Only GAME_COMMON is dropped and recreated, which discards all its rows; any other table
		// is left untouched.
		switch (table) {

		case GAME_COMMON:
			mDatabase.execSQL(Query.DROP_GAME_COMMON_TABLE);
			mDatabase.execSQL(Query.CREATE_GAME_COMMON_TABLE);
			break;
		default:
			break;
		}
	}

	public String getNid(String networkType) {
		String nid = null;
		String query = Query.getQuery(Query.QueryType.GET_NID, DataTable.USER,
				networkType);
		// Query may return null for this network type, in which case the database is not touched
		// and null is returned. Otherwise the value column of the last matching USER row is
		// returned.
		if (query != null) {
			mDatabase = this.getWritableDatabase();
			Cursor cursor = mDatabase.rawQuery(query, Query.getArgs(Query.QueryType.GET_NID, networkType));
			if (cursor.moveToFirst()) {
				do {
					nid = cursor.getString(cursor
							.getColumnIndex("value"));

				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return nid;
	}

	public List<String> getFriendsKeys(String networkType) {
		List<String> friendsIdList = null;

		String query = Query.getQuery(Query.QueryType.GET_FRIENDS_KEYS,
				DataTable.FRIENDS, networkType);
		// Never returns null: a null query gives an empty list, and otherwise each matching
		// FRIENDS row adds its key column.
		if (query == null)
			friendsIdList = new ArrayList<String>();
		else {
			mDatabase = this.getReadableDatabase();
			Cursor cursor = mDatabase.rawQuery(query, Query.getArgs(Query.QueryType.GET_FRIENDS_KEYS, networkType));
			friendsIdList = new ArrayList<String>();
			if (cursor.moveToFirst()) {
				do {
					String id = cursor.getString(cursor
							.getColumnIndex("key"));
					friendsIdList.add(id);
				} while (cursor.moveToNext());
			}
			cursor.close();

		}
		return friendsIdList;
	}

	/**
	 * Returns the size in bytes of the database's main file. Opening a writable database first
	 * makes sure the file exists.
	 */
	private long getDBSize() {
		  mDatabase = this.getWritableDatabase();
		  return new File(mDatabase.getPath()).length();
	}
	
	/**
	 * Reports space only while the file is strictly smaller than MAX_DB_SIZE; for example, 4096
	 * bytes against a limit of 4096 gives false. A missing config value also gives false.
	 */
	public boolean isSpaceAvailable() {
		long currentSize = getDBSize();
		try {
			if(currentSize < ConfigManager.getLong(applicationcontext, ConfigVariable.MAX_DB_SIZE))
				return true;
		} catch (IncompleteConfigException e) {
			e.printStackTrace();
		}
		return false;
	}

	public List<String> getFriendsValues(List<String> nidList) {
		List<String> friendsValue = new ArrayList<String>(); 
		String query;
		// nidList is joined like the other multi-key queries. Rows whose value column is null are
		// skipped, and a null query gives an empty list.
		String csKeys = StringUtil.implodeArray(nidList, "\",\"");
		query = Query.getQuery(Query.QueryType.GET_FRIENDS_VALUES,
				DataTable.FRIENDS, csKeys);
		Logger.logi(TAG,query);
		if (query != null) {
			mDatabase = this.getReadableDatabase();
			Cursor cursor = mDatabase.rawQuery(query, Query.getArgs(Query.QueryType.GET_FRIENDS_VALUES, csKeys));
			if (cursor.moveToFirst()) {
				do {
					String value = cursor.getString(cursor
							.getColumnIndex("value"));
					if(value != null)
						friendsValue.add(value);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return friendsValue;
	}
}
