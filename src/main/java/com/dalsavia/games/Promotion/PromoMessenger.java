/*
 * Sends promotional text messages through PromoApi on a background thread, then on the main thread
 * lowers the free SMS count in PromoSingleton and reports to a PromoMessageResponseHandler. The
 * constructor picks the mode: the one taking a contact list and message text selects BULK, the one
 * taking a map selects SINGLE. doInBackground builds a PromoApi with PromoSingleton's base path
 * and dispatches on that mode; each send stores the API result in response, which onPostExecute
 * decodes. Sender, game, activity and contact values pass through PromoAES.encryptData with the
 * key from getTtrKey before sending.
 */
package com.dalsavia.games.Promotion;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.client.PromoApi;
import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PromoMessenger extends AsyncTask<String, Integer, Boolean> {
	private boolean status = false;
	private PromoMessengerType apiType;
	private PromoSenderInfo senderInfo;
	private PromoMessageResponseHandler responseHandler;

	String fromGame;
	String toGame;
	String activityId;
	List<String> contacts;
	String msgData;
	private Map<String,String> nameValuePairs;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the main thread
	 * after the background work returns.
	 */
	private MessagingOperationResultSummary response;


	public enum PromoMessengerType {
		/**
		 * Neither constructor selects MULTI or MAX, and doInBackground sends them to its default
		 * branch, which returns false.
		 */
		SINGLE, MULTI, BULK, MAX
	}

	public class PromoSenderInfo {
		public PromoSenderInfo() {
		}

		String bsbID;
		String name;
		String phone;

		String getBsbID() {
			return bsbID;
		}

		void setBsbID(String bsbID) {
			this.bsbID = bsbID;
		}

		String getName() {
			return name;
		}

		void setName(String name) {
			this.name = name;
		}

		String getPhone() {
			return phone;
		}

		void setPhone(String phone) {
			this.phone = phone;
		}
	}
	
	/**
	 * Every failure call in this class passes null rather than a response.
	 */
	interface PromoMessageResponseHandler {
	    // Handles the response from Server
	    public void onResponseSuccess(PromoMessengerResponse promoResponse);
	    public void onResponseFailed(PromoMessengerResponse promoResponse);
	}

	public PromoMessenger(PromoSenderInfo senderInfo, String fromGame, String toGame,
			String activityId, List<String> contacts, String data, PromoMessageResponseHandler resp) {
		this.senderInfo = senderInfo;
		this.fromGame = fromGame;
		this.toGame = toGame;
		this.activityId = activityId;
		this.nameValuePairs = null;
		this.contacts = contacts;
		this.msgData = data;
		this.apiType = PromoMessengerType.BULK;
		this.responseHandler = resp;
		this.response = null;
	}

	public PromoMessenger(PromoSenderInfo senderInfo, String fromGame, String toGame,
			String activityId, Map<String,String> nameValuePair, PromoMessageResponseHandler resp) {
		this.senderInfo = senderInfo;
		this.fromGame = fromGame;
		this.toGame = toGame;
		this.activityId = activityId;
		this.nameValuePairs = nameValuePair;
		this.contacts = null;
		this.msgData = null;
		this.apiType = PromoMessengerType.SINGLE;
		this.responseHandler = resp;
		this.response = null;
	}
	
	/**
	 * Copies the successful and unsuccessful lists from the API result into a
	 * PromoMessengerResponse.
	 */
	PromoMessengerResponse decodeApiResponse(MessagingOperationResultSummary promoResponse){
		PromoMessengerResponse decodedResponse = new PromoMessengerResponse();
		decodedResponse.setSuccessfulMsisdns(promoResponse.getSuccessfulMsisdns());
		decodedResponse.setUnsuccessfulMsisdns(promoResponse.getUnsuccessfulMsisdns());
		return decodedResponse;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		try {
			super.onPostExecute(result);
			Log.d("PromoAsyncCaller", "onPostExecute: " + result);
			if (result) {
				PromoMessengerResponse decodedResp = decodeApiResponse(response);
				// Subtracts successful sends and clamps at zero: 5 free SMS with 3 successes
				// leaves 2, and 5 with 7 successes gives -2, stored as 0.
				if(decodedResp.getSuccessfulMsisdns().size() > 0) {
					int totalSms = PromoSingleton.getInstance().getMaxFreeSMS();
					totalSms -= decodedResp.getSuccessfulMsisdns().size();
					if(totalSms < 1)
						totalSms = 0;
					PromoSingleton.getInstance().setMaxFreeSMS(totalSms);
				}
				if (decodedResp != null && responseHandler != null) {
					Log.d("PromoAsyncCaller", "PromoMessengerResponse: status: "
								+ "successfulMSISDN:"+ decodedResp.getSuccessfulMsisdns().toString()
								+" unsuccessfulMSISDN:"+ decodedResp.getUnsuccessfulMsisdns().toString());

					responseHandler.onResponseSuccess(decodedResp);
				} else if(responseHandler != null) {
					responseHandler.onResponseFailed(null);
				}
			} else if(responseHandler != null) {
				responseHandler.onResponseFailed(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Boolean doInBackground(final String... params) {
		try {
			PromoApi pa = new PromoApi();
			pa.setBasePath(PromoSingleton.getBasePath());
			switch (apiType) {
			case SINGLE:
				status = sendSingleMessage(pa);
				break;
			case BULK:
				status = sendBulkMessages(pa);
				break;
			default:
				status = false;
				break;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("PromoAsyncCaller", "failed");
			status = false;
		}
		return status;
	}

	/**
	 * Passes "1" and the sender, game and activity values through encryptData, with all remaining
	 * API parameters null. Returns true whenever the call does not throw, whatever the response
	 * holds.
	 */
	boolean sendSingleMessage(PromoApi pa) {
		boolean status = false;
		try {
			PromoAES aes = new PromoAES();
			String key = PromoSingleton.getInstance().getTtrKey();
			response = pa.sendTextMessage(
					aes.encryptData(senderInfo.getBsbID(), key),
					aes.encryptData(senderInfo.getName(),key),
					aes.encryptData(senderInfo.getPhone(),key),
					aes.encryptData("1",key), 
					aes.encryptData(fromGame,key),
					aes.encryptData(activityId,key),
					aes.encryptData(toGame,key),
					null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);


			status = true;
		} catch (Exception e) {
			e.printStackTrace();
			status = false;
		}
		return status;
	}
	
	/**
	 * Builds one MessagingKey for all recipients. Every field goes through encryptData except
	 * gameId, which carries fromGame as given; each contact is encrypted separately, in list
	 * order. A null contacts list throws inside the try and yields false.
	 */
	boolean sendBulkMessages(PromoApi pa) {
		boolean status = false;
		try {
			 MessagingKey key = new MessagingKey();
			 PromoAES aes=new PromoAES();
			 key.setActivityId(aes.encryptData(activityId,PromoSingleton.getInstance().getTtrKey()));
			 key.setSenderId(aes.encryptData(senderInfo.getBsbID(), PromoSingleton.getInstance().getTtrKey()));
			 key.setSenderName(aes.encryptData(senderInfo.getName(), PromoSingleton.getInstance().getTtrKey()));
			 key.setSenderMsisdn(aes.encryptData(senderInfo.getPhone(),PromoSingleton.getInstance().getTtrKey()));
			 key.setGameId(fromGame);
			 key.setToGame(aes.encryptData(toGame,PromoSingleton.getInstance().getTtrKey()));
			 List<String> encryptedContacts=new ArrayList<String>();
			 for(String contact:contacts){
				 encryptedContacts.add(aes.encryptData(contact, PromoSingleton.getInstance().getTtrKey()));
			 }
			 key.setMsisdns(encryptedContacts);
			 key.setTextmessage(aes.encryptData(msgData, PromoSingleton.getInstance().getTtrKey()));
			 Log.e("Promo_sendBulkMessages","MessagingKey:"+key.toString());
			 response = pa.sendTextMessage_json_bulk(key);
			 Log.d("Promo_sendBulkMessages", "message response:"+response);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
			status = false;
		}
		return status;
	}
	
	/**
	 * Takes effect only if called before the task runs, since the send methods read senderInfo in
	 * doInBackground.
	 */
	public void setSenderInfo(PromoSenderInfo senderInfo) {
		this.senderInfo = senderInfo;
	}
}
