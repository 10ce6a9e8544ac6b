package com.dalsavia.games.social.store;

/**
 * Columns of every local store table, in table order; toString gives the column name.
 */
public enum LocalStoreColumns {
	LS_COL_KEY("key"),
	LS_COL_VALUE("value"),
	LS_COL_CREATED_ON("created_on"),
	LS_COL_IS_DIRTY("is_dirty"),
	LS_COL_IS_ENCYPT("is_encrypted");

	private String name;

	private LocalStoreColumns(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
