package com.dalsavia.games.abtesting;

import com.dalsavia.games.social.impl.DialogExperiment;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's A/B-testing file (<gameId>_abtesting.json) as Gson reads it.
 */
class MobiusABTestResponse {
	List<Experiment> experiments = new ArrayList<Experiment>();
	List<DialogExperiment> dialogExperiments = new ArrayList<DialogExperiment>();
	List<FieldContainer> defaultFields = new ArrayList<FieldContainer>();
}
