package com.dalsavia.games.social.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stats log entry: a date and a taxonomy of names from domain down to form, which the sync
 * sends to the stats server as they are.
 */
public class StatsObject {

	private String domain;
	private String kingdom;
	private String phylum;
	private String classification;
	private String order;
	private String family;
	private String tribe;
	private String genus;
	private String species;
	private String variety;
	private String form;
	private String date;

	public StatsObject(String domain, String kingdom, String date) {
		this.domain = domain;
		this.kingdom = kingdom;
		this.date = date;
	}

	public StatsObject setPhylum(String phylum) {
		this.phylum = phylum;
		return this;
	}

	public StatsObject setClassification(String classification) {
		this.classification = classification;
		return this;
	}

	public StatsObject setOrder(String order) {
		this.order = order;
		return this;
	}

	public StatsObject setFamily(String family) {
		this.family = family;
		return this;
	}

	public StatsObject setTribe(String tribe) {
		this.tribe = tribe;
		return this;
	}

	public StatsObject setGenus(String genus) {
		this.genus = genus;
		return this;
	}

	public StatsObject setSpecies(String species) {
		this.species = species;
		return this;
	}

	public StatsObject setVariety(String variety) {
		this.variety = variety;
		return this;
	}

	public StatsObject setForm(String form) {
		this.form = form;
		return this;
	}

	/**
	 * The entry as the JSON object of strings that SyncService reads back; unset fields are left
	 * out.
	 */
	String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("domain", domain);
			json.put("kingdom", kingdom);
			json.put("phylum", phylum);
			json.put("classification", classification);
			json.put("order", order);
			json.put("family", family);
			json.put("tribe", tribe);
			json.put("genus", genus);
			json.put("species", species);
			json.put("variety", variety);
			json.put("form", form);
			json.put("date", date);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
