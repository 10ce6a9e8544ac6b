package com.dalsavia.games.social.store;

import android.content.Context;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.util.ConfigManager;

import java.util.List;
import java.util.Map;

/**
 * Common part of the local stores: the game id and storage server path from the config, the
 * shared DBController, and the background sync, which the first store built sets up.
 */
public class BaseStore {

	protected String mGameId;
	protected String mBasePath;
	protected String mKeyPrefix;
	protected Context mContext;
	private DBController mDBController;

	public BaseStore(Context ctx, String keyPrefix) throws IncompleteConfigException {
		mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		mKeyPrefix = keyPrefix;
		mGameId = ConfigManager.getString(mContext, ConfigVariable.GAME_ID);
		mBasePath = ConfigManager.getString(mContext, ConfigVariable.STORE_BASEPATH);
		mDBController = DBController.getInstance(mContext);
		mDBController.syncSetup(mBasePath);
	}

	protected DBController getDBController() {
		return mDBController;
	}

	/**
	 * A key (or field) is valid when it is not blank, holds no whitespace or
	 * GameStoreData.SUBKEY_SEPARATOR (which parts the stored key) and is at most
	 * GameStoreData.MAX_KEY_FIELD characters long.
	 */
	public boolean isValidKey(String key) {
		if (key == null || key.length() == 0 || key.length() > GameStoreData.MAX_KEY_FIELD)
			return false;
		if (key.contains(GameStoreData.SUBKEY_SEPARATOR))
			return false;
		for (int i = 0; i < key.length(); i++) {
			if (Character.isWhitespace(key.charAt(i)))
				return false;
		}
		return true;
	}

	/**
	 * Throws StorageSpaceException when the local database has reached the configured maximum size
	 * (BGS_maximum_disk_size).
	 */
	protected void checkSpace() throws StorageSpaceException {
		if (!getDBController().isSpaceAvailable())
			throw new StorageSpaceException("Local storage is full");
	}

	public String get(String key, String defaultValue) throws StorageException {
		throw new StorageException("get is not supported by " + getClass().getSimpleName());
	}

	public Map<String, String> mget(List<String> keys) throws StorageException {
		throw new StorageException("mget is not supported by " + getClass().getSimpleName());
	}

	public boolean set(String key, String value, boolean is_encrypted) throws StorageException, StorageSpaceException {
		throw new StorageException("set is not supported by " + getClass().getSimpleName());
	}

	public boolean set(Object object, boolean is_encrypted) throws StorageException, StorageSpaceException {
		throw new StorageException("set is not supported by " + getClass().getSimpleName());
	}

	/**
	 * Stores the object unencrypted, once there is space for it.
	 */
	public boolean set(Object object) throws StorageException, StorageSpaceException {
		checkSpace();
		return set(object, false);
	}
}
