/*
 * Sends one stats row to the server. add puts its twelve arguments into a map under fixed column
 * names, posts it through ApiInvoker, and reads the reply as a StoreResultModel. basePath stays
 * null until setBasePath is called, and add passes it as it is to ApiInvoker.
 */
package com.dalsavia.games.client;

import com.dalsavia.games.client.model.StoreResultModel;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's stats log: one row of twelve named columns per call, posted to basePath +
 * "/stats/add".
 */
public class StatsApi {

	private String basePath;

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public StoreResultModel add(String domain, String kingdom, String phylum, String classification, String order, String family,
			String tribe, String genus, String species, String variety, String form, String date) throws ApiException {
		// A LinkedHashMap keeps the put order, domain first and date last, for whatever serializes
		// the body; null arguments are put as they come.
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("domain", domain);
		body.put("kingdom", kingdom);
		body.put("phylum", phylum);
		body.put("classification", classification);
		body.put("order", order);
		body.put("family", family);
		body.put("tribe", tribe);
		body.put("genus", genus);
		body.put("species", species);
		body.put("variety", variety);
		body.put("form", form);
		body.put("date", date);
		String answer = ApiInvoker.invokeAPI(basePath, "/stats/add", body);
		// The reply is deserialized with an empty container name into a StoreResultModel, whose
		// result tells whether the row was written.
		return (StoreResultModel) ApiInvoker.deserialize(answer, "", StoreResultModel.class);
	}
}
