package com.dalsavia.games.social.store;

import android.database.DatabaseUtils;

import com.dalsavia.games.social.SocialUserAttribute;

/**
 * SQL of the local store. Every table holds key, value, created_on, is_dirty and is_encrypted in
 * that order (DBController reads columns by position); a key is unique and writing it again
 * replaces the old row.
 *
 * DBController runs what getQuery returns as it is, so getQuery writes the key(s) into the
 * statement as quoted SQL string literals. Several keys arrive joined by "\",\"" (as DBController
 * joins them) and are split back and quoted one by one.
 */
public class Query {

	public enum QueryType {
		GET_KEY, GET_MULTI_KEY, GET_ALL, GET_DIRTY_ALL, DIRTY_UPDATE, DIRTY_UPDATE_KEYS, DELETE,
		MULTI_DELETE, GET_NID, GET_FRIENDS_KEYS, GET_FRIENDS_VALUES
	}

	private static final String KEYS_SEPARATOR = "\",\"";
	private static final String NID_SUFFIX = "." + SocialUserAttribute.USER_NID.getName();
	private static final String COLUMNS = LocalStoreColumns.LS_COL_KEY + ", "
			+ LocalStoreColumns.LS_COL_VALUE + ", " + LocalStoreColumns.LS_COL_CREATED_ON + ", "
			+ LocalStoreColumns.LS_COL_IS_DIRTY + ", " + LocalStoreColumns.LS_COL_IS_ENCYPT;

	private static String createTable(DataTable table) {
		return "CREATE TABLE IF NOT EXISTS " + table + " ("
				+ LocalStoreColumns.LS_COL_KEY + " TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, "
				+ LocalStoreColumns.LS_COL_VALUE + " TEXT, "
				+ LocalStoreColumns.LS_COL_CREATED_ON + " INTEGER, "
				+ LocalStoreColumns.LS_COL_IS_DIRTY + " INTEGER NOT NULL DEFAULT 0, "
				+ LocalStoreColumns.LS_COL_IS_ENCYPT + " INTEGER NOT NULL DEFAULT 0)";
	}

	private static String dropTable(DataTable table) {
		return "DROP TABLE IF EXISTS " + table;
	}

	public static final String CREATE_USER_TABLE = createTable(DataTable.USER);
	public static final String CREATE_USER_GAME_TABLE = createTable(DataTable.USER_GAME);
	public static final String CREATE_GAME_COMMON_TABLE = createTable(DataTable.GAME_COMMON);
	public static final String CREATE_STATS_TABLE = createTable(DataTable.STATS);
	public static final String CREATE_FRIENDS_TABLE = createTable(DataTable.FRIENDS);

	public static final String DROP_USER_TABLE = dropTable(DataTable.USER);
	public static final String DROP_USER_GAME_TABLE = dropTable(DataTable.USER_GAME);
	public static final String DROP_GAME_COMMON_TABLE = dropTable(DataTable.GAME_COMMON);
	public static final String DROP_STATS_TABLE = dropTable(DataTable.STATS);
	public static final String DROP_FRIENDS_TABLE = dropTable(DataTable.FRIENDS);

	private static String literal(String value) {
		return DatabaseUtils.sqlEscapeString(value);
	}

	private static String literals(String joinedKeys) {
		StringBuilder sb = new StringBuilder();
		for (String key : joinedKeys.split(KEYS_SEPARATOR, -1)) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(literal(key));
		}
		return sb.toString();
	}

	/**
	 * The statement of the given type on the given table. param is the key (GET_KEY, DIRTY_UPDATE,
	 * DELETE), the joined keys (GET_MULTI_KEY, DIRTY_UPDATE_KEYS, MULTI_DELETE,
	 * GET_FRIENDS_VALUES), the network name (GET_NID, GET_FRIENDS_KEYS) or unused (GET_ALL,
	 * GET_DIRTY_ALL). Null when a needed param is missing.
	 */
	public static String getQuery(QueryType type, DataTable table, String param) {
		String select = "SELECT " + COLUMNS + " FROM " + table;
		String key = LocalStoreColumns.LS_COL_KEY.toString();
		String clean = "UPDATE " + table + " SET " + LocalStoreColumns.LS_COL_IS_DIRTY + " = 0";
		switch (type) {
		case GET_ALL:
			return select;
		case GET_DIRTY_ALL:
			return select + " WHERE " + LocalStoreColumns.LS_COL_IS_DIRTY + " = 1";
		default:
			break;
		}
		if (param == null)
			return null;
		switch (type) {
		case GET_KEY:
			return select + " WHERE " + key + " = " + literal(param);
		case GET_MULTI_KEY:
		case GET_FRIENDS_VALUES:
			return select + " WHERE " + key + " IN (" + literals(param) + ")";
		case DIRTY_UPDATE:
			return clean + " WHERE " + key + " = " + literal(param);
		case DIRTY_UPDATE_KEYS:
			return clean + " WHERE " + key + " IN (" + literals(param) + ")";
		case DELETE:
			return "DELETE FROM " + table + " WHERE " + key + " = " + literal(param);
		case MULTI_DELETE:
			return "DELETE FROM " + table + " WHERE " + key + " IN (" + literals(param) + ")";
		case GET_NID:
			// user rows are keyed "U_<network>|<id>.nid" and hold the nid
			return select + " WHERE substr(" + key + ", 1, length(" + literal("U_" + param + "|")
					+ ")) = " + literal("U_" + param + "|") + " AND substr(" + key + ", -" + NID_SUFFIX.length()
					+ ") = " + literal(NID_SUFFIX);
		case GET_FRIENDS_KEYS:
			// friends are keyed by their nid "<network>|<id>"
			return select + " WHERE substr(" + key + ", 1, length(" + literal(param + "|") + ")) = "
					+ literal(param + "|");
		default:
			return null;
		}
	}
}
