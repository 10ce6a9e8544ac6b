package com.dalsavia.games.social.store;

import android.content.Context;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;

import java.util.UUID;

/**
 * The stats log. Each entry is a dirty STATS row holding the entry's JSON; the sync sends it to
 * the stats server and deletes the row once the server has taken it.
 */
public class StatsStore extends BaseStore {

	private static final String KEY_PREFIX = "S_";

	public StatsStore(Context ctx) throws IncompleteConfigException {
		super(ctx, KEY_PREFIX);
	}

	@Override
	public boolean set(Object object, boolean is_encrypted) throws StorageException, StorageSpaceException {
		if (!(object instanceof StatsObject))
			throw new StorageException("Illegal Object. Object is not an instance of StatsObject");
		checkSpace();
		String key = mKeyPrefix + mGameId + GameStoreData.SUBKEY_SEPARATOR + UUID.randomUUID();
		return getDBController().insert(key, ((StatsObject) object).toJsonString(), DataTable.STATS, is_encrypted);
	}
}
