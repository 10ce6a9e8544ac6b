package com.dalsavia.games.social.store;

import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;
import com.wordnik.swagger.ApiException;
import com.wordnik.swagger.ApiInvoker;

/**
 * The server's push messaging: a notification (MessagingKey.message) for the BSB ids in
 * MessagingKey.bsbKey, posted to basePath + "/messaging/sendVerboseNotificationMessage_json". The
 * answer lists the ids reached and those not reached.
 */
public class MessagingApi {

	private String basePath;

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public MessagingOperationResultSummary sendVerboseNotificationMessage_json(MessagingKey key) throws ApiException {
		String answer = ApiInvoker.invokeAPI(basePath, "/messaging/sendVerboseNotificationMessage_json", key);
		return (MessagingOperationResultSummary) ApiInvoker.deserialize(answer, "", MessagingOperationResultSummary.class);
	}
}
