package com.dalsavia.games.social.store;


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

	private static String placeholders(String joinedKeys) {
		StringBuilder sb = new StringBuilder("?");
		for (int i = 1; i < joinedKeys.split(KEYS_SEPARATOR, -1).length; i++)
			sb.append(", ?");
		return sb.toString();
	}

	/**
	 * The statement of the given type on the given table. param is the key (GET_KEY, DIRTY_UPDATE,
	 * DELETE), the joined keys (GET_MULTI_KEY, DIRTY_UPDATE_KEYS, MULTI_DELETE,
	 * GET_FRIENDS_VALUES), the network name (GET_NID, GET_FRIENDS_KEYS) or unused (GET_ALL,
	 * GET_DIRTY_ALL). Null when a needed param is missing. Its values are the "?" parameters that
	 * getArgs gives for the same type and param.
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
			return select + " WHERE " + key + " = ?";
		case GET_MULTI_KEY:
		case GET_FRIENDS_VALUES:
			return select + " WHERE " + key + " IN (" + placeholders(param) + ")";
		case DIRTY_UPDATE:
			return clean + " WHERE " + key + " = ?";
		case DIRTY_UPDATE_KEYS:
			return clean + " WHERE " + key + " IN (" + placeholders(param) + ")";
		case DELETE:
			return "DELETE FROM " + table + " WHERE " + key + " = ?";
		case MULTI_DELETE:
			return "DELETE FROM " + table + " WHERE " + key + " IN (" + placeholders(param) + ")";
		case GET_NID:
			// user rows are keyed "U_<network>|<id>.nid" and hold the nid
			return select + " WHERE substr(" + key + ", 1, length(?)) = ? AND substr(" + key + ", -"
					+ NID_SUFFIX.length() + ") = ?";
		case GET_FRIENDS_KEYS:
			// friends are keyed by their nid "<network>|<id>"
			return select + " WHERE substr(" + key + ", 1, length(?)) = ?";
		default:
			return null;
		}
	}

	/** The values of getQuery's "?" parameters, in order, for the same type and param. */
	public static String[] getArgs(QueryType type, String param) {
		switch (type) {
		case GET_KEY:
		case DIRTY_UPDATE:
		case DELETE:
			return new String[] { param };
		case GET_MULTI_KEY:
		case GET_FRIENDS_VALUES:
		case DIRTY_UPDATE_KEYS:
		case MULTI_DELETE:
			return param.split(KEYS_SEPARATOR, -1);
		case GET_NID:
			return new String[] { "U_" + param + "|", "U_" + param + "|", NID_SUFFIX };
		case GET_FRIENDS_KEYS:
			return new String[] { param + "|", param + "|" };
		default:
			return new String[0];
		}
	}
}
