package com.dalsavia.games.abtesting;

import java.util.ArrayList;
import java.util.List;

/**
 * One experiment: when it is active and its expression holds for this device, its fields are
 * applied to the game object.
 */
class Experiment {
	String id;
	boolean active;
	String expression;
	List<FieldContainer> fields = new ArrayList<FieldContainer>();
}
