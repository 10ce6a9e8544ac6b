package com.dalsavia.games.social.impl;

/**
 * Holds the data of a dialog experiment
 *
 */
public class DialogExperiment {
	/**
	 * Fields with no accessors; Gson fills them, ABTesting reads active, expression and id, and
	 * code in this package reads the dialog.
	 */
	public boolean active;
	MobiusDialog dialog;
	public String expression;
	public String id;
}
