package com.dalsavia.games.abtesting;

/**
 * One experiment field. type is NUMBER, INTEGER, BOOLEAN, STRING or FILE; value is what Gson reads
 * for it (a Double, a Boolean or a String; for FILE the URL to download the file from).
 */
class FieldContainer {
	String name;
	String type;
	Object value;
}
