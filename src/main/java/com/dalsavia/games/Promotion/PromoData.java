/*
 * Holds the list of PromoAction entries that Gson maps to and from a JSON "actions" array, finds
 * an action by its id, and serializes a PromoData back to JSON.
 */
package com.dalsavia.games.Promotion;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PromoData {

	@SerializedName("actions")
	List<PromoAction> actions = new ArrayList<PromoAction>();

	/**
	 * 
	 * @return The actions
	 */
	public List<PromoAction> getActions() {
		return actions;
	}

	/**
	 * 
	 * @param actions
	 *            The actions
	 */
	public void setActions(List<PromoAction> actions) {
		this.actions = actions;
	}

	@Override
	public String toString() {
		return "actions" + actions.size() + "-" + actions.toString();
	}

	/**
	 * Returns the first action whose getAid equals actionId, or null for a null id or no match.
	 */
	public PromoAction getAction(String actionId) {
		if (actionId != null)
			for (PromoAction action : actions)
				if (action.getAid().equals(actionId))
					return action;
		return null;
	}

	/**
	 * Serializes the argument, not this object, and returns null if Gson throws.
	 */
	String getJsondata(PromoData ttdata) {
		String s = null;
		try {
			Gson gson = new Gson();
			s = gson.toJson(ttdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

}
