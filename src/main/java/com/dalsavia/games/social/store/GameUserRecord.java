/*
 * A mutable holder for one stored row: its key, value and creation time, plus the encrypted and
 * dirty flags, each with a getter and a setter.
 */
package com.dalsavia.games.social.store;

public class GameUserRecord {
	private String mKey;
	private String mValue;
	private long mCreatedOn;
	private boolean mIs_encrypted;
	private boolean mIs_dirty;

	/**
	 * The encrypted flag comes before the dirty flag in the arguments, the reverse of the order in
	 * which the constructor sets them.
	 */
	public GameUserRecord(String key, String value, long createdOn,
			boolean is_encrtypted, boolean is_dirty) {
		setKey(key);
		setValue(value);
		setCreatedOn(createdOn);
		setIs_dirty(is_dirty);
		setIs_encrypted(is_encrtypted);
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		this.mKey = key;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		this.mValue = value;
	}

	public long getCreatedOn() {
		return mCreatedOn;
	}

	public void setCreatedOn(long createdOn) {
		this.mCreatedOn = createdOn;
	}

	public boolean isIs_encrypted() {
		return mIs_encrypted;
	}

	public void setIs_encrypted(boolean is_encrypted) {
		this.mIs_encrypted = is_encrypted;
	}

	public boolean isIs_dirty() {
		return mIs_dirty;
	}

	public void setIs_dirty(boolean is_dirty) {
		this.mIs_dirty = is_dirty;
	}

}
