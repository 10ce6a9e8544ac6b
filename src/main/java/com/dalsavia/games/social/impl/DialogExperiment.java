package com.dalsavia.games.social.impl;

/**
 * Holds the data of a dialog experiment
 *
 */
class DialogExperiment {
	/**
	 * Package-private fields with no accessors; code in this package sets them directly.
	 */
	boolean active;
	MobiusDialog dialog;
	String expression;
	String id;
}
