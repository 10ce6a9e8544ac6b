/*
 * Refreshes and filters the promotion actions held in the PromoSingleton's PromoData on a
 * background thread, then reports success to an observer. doInBackground resets each action's
 * count and redeemed flag and reads the maximum invite count from the game-common store.
 * fetchTTRData then sends AES-encrypted key requests to the promo service and applies the
 * decrypted answers: lock state, removal of rewarded actions, free SMS left and per-action counts.
 * Next it drops actions that fail the date, geo or build checks, and install actions whose app is
 * already on the device. onPostExecute stores the outcome in the singleton and hands it, with
 * jsonData, to the observer.
 */
package com.dalsavia.games.Promotion;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.client.GamecommonApi;
import com.dalsavia.games.client.PromoApi;
import com.dalsavia.games.client.model.KeyParams;
import com.dalsavia.games.client.model.KeyValueModel;
import com.dalsavia.games.client.model.MultiKeyValueModel;
import com.dalsavia.games.social.userstorage.StorageKeyValueModel;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PromoValidateUserData extends AsyncTask<Void, Void, Boolean>{
	TTRDataObserver ttrDataObserver = null;
	private String BSBID;
	private String GAMEID;
	private String GEO;
	private String appKey;
	/**
	 * Nothing in this class assigns this after construction, so the observer always receives this
	 * initial value.
	 */
	String jsonData = "";
    /**
     * Holds the engagement-status response; it is only set when at least one action was locked.
     */
    private MultiKeyValueModel result;
	
	/**
	 * Called from onPostExecute, so it runs on the main thread with the validation outcome.
	 */
	interface TTRDataObserver
	{
		void ttrDataValidated(Boolean dataValidated, String jsonData);
	}
	
	/**
	 * Game id and bsb id are read from the singleton here, so they must be set before the task is
	 * built; key is the AES key used for every encrypt and decrypt call below.
	 */
	PromoValidateUserData(TTRDataObserver observer, String geo, String key)	{
		ttrDataObserver = observer;
		GAMEID = PromoSingleton.getInstance().getGameID();
		BSBID = PromoSingleton.getInstance().getBsbId();
		GEO = geo;
		appKey = key;
		
	}
	

	// getters and setters
	public TTRDataObserver getTtrDataObserver() {
		return ttrDataObserver;
	}

	public void setTtrDataObserver(TTRDataObserver ttrDataObserver) {
		this.ttrDataObserver = ttrDataObserver;
	}

	
	/**
	 * Reads the store key built from the game id, for example game id 42 gives "G_42.vfmaxinvite",
	 * and saves the converted number as the maximum recipient count. Any failure is only printed,
	 * and the singleton value stays as it was.
	 */
	void fetchFreeSMSCount()
	{
		try
		{			
			GamecommonApi gc = new GamecommonApi();
			gc.setBasePath(PromoSingleton.getBasePath());
			KeyValueModel maxSMS = gc.get("G_"+GAMEID+".vfmaxinvite");
			StorageKeyValueModel keyValue = new StorageKeyValueModel(maxSMS);
			String retValue = keyValue.getBytevalue();
			// The cast throws if the converted value is not an Integer; the generic catch below
			// absorbs it.
			int count = (Integer) DuckTypeConvertor.valueOf(retValue);
			Log.d("PromoConfigdata", "fetchFreeSMSCount:" + count);
			PromoSingleton.getInstance().setMaxReciepent(count);
		}
		catch (ApiException e)
		{
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns true only when keyValue returns a non-null list and no exception escapes; every
	 * other path returns false. Removals are made directly on the list passed in.
	 */
	boolean fetchTTRData(List<PromoAction> actionList)
	{		
		boolean retVal = false;
		try
		{			
		PromoAES aes = new PromoAES();
		PromoApi pa = new PromoApi();
		pa.setBasePath(PromoSingleton.getBasePath());

		// Each request carries the encrypted bsb id, the plain game id and an encrypted field
		// name; the three fixed fields come first, then one entry per action.
		List<KeyParams> inKeyParams = new ArrayList<KeyParams>();
		//Encrypt user bsbid
		String encodedBsbId = aes.encryptData(BSBID, appKey);
		
		// Get count of rewarded activities
		KeyParams rewKeyParam = new KeyParams();
		rewKeyParam.setBsbId(encodedBsbId);
		rewKeyParam.setGameId(GAMEID);
		rewKeyParam.setField(aes.encryptData("rewarded", appKey));
		inKeyParams.add(rewKeyParam);

		// Get Version Info		
		KeyParams verKeyParam = new KeyParams();
		verKeyParam.setBsbId(encodedBsbId);
		verKeyParam.setGameId(GAMEID);
		verKeyParam.setField(aes.encryptData("version", appKey));
		inKeyParams.add(verKeyParam);
		
		// Get count of free SMS
		KeyParams smsKeyParam = new KeyParams();
		smsKeyParam.setBsbId(encodedBsbId);
		smsKeyParam.setGameId(GAMEID);
		smsKeyParam.setField(aes.encryptData("messagesleft", appKey));
		inKeyParams.add(smsKeyParam);
		
		// Only locked actions are sent to the engagement-status query, each identified by its
		// encrypted aid.
		List <String> actionIdsList = new ArrayList<String>();
		for (PromoAction action :actionList)
		{
		if(action.isLocked())
		{
			String actId = action.getAid();
			String encodedActId = aes.encryptData(actId, appKey);
			actionIdsList.add(encodedActId);
		}
		}
		if(!actionIdsList.isEmpty())
		{
		aes.encryptData(BSBID, appKey);
		Logger.logd("before engagment status","testing the engagement"+actionIdsList.toString());
		String actionIdsListString = DuckTypeConvertor.valueOf(actionIdsList);
		result = pa.getEngagementStatus(encodedBsbId,GAMEID,actionIdsListString);
		if(result!=null)
		{
			Logger.logd("GET status part","checking the result value string"+result.getValues().toString());
			//Iterate through the result of encrypted data and set it locked status.
			Map value = result.getValues();
            Logger.logd("Get Status Map values ",value.toString() );
			// Each entry's key is passed to getAction, and its value is a nested map with "result"
			// and "bytevalue". A STORE_READ_OK entry decrypting to "true" unlocks the action; any
			// other text, or any other result, leaves it locked.
			Iterator mapIterator = value.entrySet().iterator();
			Map.Entry entryVal = null;
			String key = null;
			Map nestedMap = null;
			  PromoData ttrAdData = PromoSingleton.getInstance().getTtrAdData();
			while(mapIterator.hasNext())
			{
		     entryVal = (Map.Entry) mapIterator.next();
			 key = (String) entryVal.getKey();
			 nestedMap = (Map)entryVal.getValue();
			 String resultValue = (String)nestedMap.get("result");
			 if(resultValue.equals("STORE_READ_OK")){
				 String encodedValue = (String)nestedMap.get("bytevalue");
				String decodeValue= aes.decryptData(encodedValue, appKey);
				PromoAction action = ttrAdData.getAction(key);
				action.setLockedstatus(!Boolean.valueOf(decodeValue));
			 }
			 else
			 {
				 //if the value is  not set on the server make it locked.
				 PromoAction action = ttrAdData.getAction(key);
					action.setLockedstatus(true);
			 }
				
				
			}
		}
			}
		// Every action gets a request here, not only the locked ones.
		for (PromoAction action :actionList)
		{
			
			  KeyParams actionKeyParam = new KeyParams();
			  actionKeyParam.setBsbId(encodedBsbId);
			  actionKeyParam.setGameId(GAMEID);
			  actionKeyParam.setField(aes.encryptData(action.getAid(), appKey));
			  inKeyParams.add(actionKeyParam);
			  Log.d("PromoApi", "GameId :" + GAMEID + " BsbId: " + encodedBsbId);
		}
			  //Get the status of all the activities,from the list and set it to the actions.
	
	  List<KeyParams> outKeyParams = pa.keyValue(inKeyParams);
	  	  
	  // A null answer leaves retVal false, which makes doInBackground stop before any filtering.
	  if (outKeyParams != null)
	  {
		  retVal = true;
		  Log.d("PromoValidateUserData", "outKeyParams:" + outKeyParams.toString());
		  
		  for (KeyParams keyParamStatus: outKeyParams)
		  {
			  // Decrypt the field first
			  String field = keyParamStatus.getField();
			  // If decryption yields null the field keeps its encrypted text, so it matches no
			  // literal name and no aid below.
			  field = aes.decryptData(field, appKey); 
			  if(field != null) keyParamStatus.setField(field);			  
			  // Decrypt values if present.
			  String value = null;
			  if(keyParamStatus.getValue() != null) {
				  value = keyParamStatus.getValue();
				  value = aes.decryptData(value, appKey);
				  if(value != null) keyParamStatus.setValue(value);
			  }
			  else
			  {
				  Log.d("PromoValidateUserData", "value is not set on server: " + keyParamStatus.getField());				  				  
			  }
			  Log.d("PromoValidateUserData", "field:" + keyParamStatus.getField()+ "value: " + keyParamStatus.getValue());
			  // The decrypted field name picks the branch; any name other than the three fixed
			  // ones is treated as an action id.
			  if("rewarded".equals(keyParamStatus.getField()))
			  {
				  Log.d("PromoValidateUserData", "Inside rewarded field:" + keyParamStatus.getField()+ "value: " + keyParamStatus.getValue());
				  value = keyParamStatus.getValue(); 
				  if(value != null) {
					  Log.d("PromoValidateUserData", "rewarded field:listActivityIds:" + value);					  
					  // The decrypted value is converted into a list of aids. For each aid the
					  // inner loop keeps the last matching action and removes it, so rewarded
					  // ["a1"] with actions a1 and a2 leaves only a2. The removal happens outside
					  // the loop over actionList, so that iteration is not disturbed.
					  List<String> listActivityIds = (List<String>) DuckTypeConvertor.valueOf(value);
					  listActivityIds = PromoUtils.ensureListDataType(listActivityIds);
					  if(listActivityIds != null && !listActivityIds.isEmpty())
					  {
						  Log.d("PromoValidateUserData", "rewarded field:listActivityIds:" + listActivityIds.toString() + " : " + listActivityIds.get(0));
						  for (String rewardedAid : listActivityIds) {
							  PromoAction remove = null;
							  for(PromoAction rewardedAction : actionList)
							  {								  
								  if(rewardedAction.getAid().contentEquals(rewardedAid))
								  {
									  remove = rewardedAction;
									  Log.d("PromoValidateUserData", "rewarded activity id: " + rewardedAid);
								  }
									  
							  }
							  
							  if(remove != null)
							  {
								  Log.d("PromoValidateUserData", "rewarded activity removed:" + remove.getAid());
								  actionList.remove(remove);
							  }
						}
					  }
					  else
					  {
						  Log.d("PromoValidateUserData", "rewarded activity list is null");						  
					  }
				  }
			  }
			  else if("messagesleft".equals(keyParamStatus.getField()))
			  {
				  if(keyParamStatus.getValue() != null) {
				  // A value that does not parse as a number throws to the outer catch, which makes
				  // the whole method return false.
				  long smsLeft = Long.parseLong(value);
				  PromoSingleton.getInstance().setMaxFreeSMS((int) smsLeft);				
				  Log.d("PromoValidateUserData", "smsLeft" + smsLeft);
				  }
				  Log.d("PromoValidateUserData", "User free sms: " + keyParamStatus.getValue());
			  }
			  else if("version".equals(keyParamStatus.getField()))
			  {
				  Log.d("PromoValidateUserData", "APP Current version: " + keyParamStatus.getValue());
			  }
			  else try
			  {
				  // The first action whose aid equals the field gets the count. If parsing fails,
				  // the inner catch skips the break and the loop goes on to later actions.
				  for (PromoAction action: actionList)
			    {
				  if(action.getAid().equals(keyParamStatus.getField()))
				  {
					  try
					  {
						  if(keyParamStatus.getValue() != null) {
						  long actionCount = Long.parseLong(value);
						  action.setCount((int)actionCount);				
						  Log.d("PromoValidateUserData", "actionCount" + actionCount);
						  }
						break;  
					  }catch(Exception e){
						  e.printStackTrace();
					  }
				  } 
			    }
			  }catch(Exception e){
				  e.printStackTrace();
			  }			  
		  }
	  }//outKeyParams != null
	}
	catch(Exception e)
	{
		retVal = false;
		e.printStackTrace();		
	}
	return retVal;
	}


	/**
	 * Clears counts and redeemed flags from an earlier run, so an action with no value on the
	 * server ends up with zero.
	 */
	void initActionListData(List<PromoAction> actionList, String gameId) {
		for (PromoAction action : actionList) {
			action.setCount(0);
			action.setRedeemed(false);
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected Boolean doInBackground(Void... arg0) {
		Log.d("PromoValidateUserData", "doInBackground");		
		// If the promo data is not loaded yet, this waits once for 500 ms and reads it again; if
		// it is still null the task returns false.
		if(PromoSingleton.getInstance().getTtrAdData() == null) 
		{			
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
		}
		
		PromoData ttrAdData = PromoSingleton.getInstance().getTtrAdData();
		
		if(ttrAdData != null)
		{		
		try
		{
		List<PromoAction> actionList = ttrAdData.getActions();
		// Clean old stale data
		initActionListData(actionList, GAMEID);
		
		fetchFreeSMSCount();

		// A failed fetch returns false before the date, geo and build filtering runs.
		if( !fetchTTRData(actionList)) // Fetch count, block activities from the server for furhter processing.
			return false;

		
		Log.d("PromoValidateUserData", "action list: " + actionList.size());
		
		// Validate Dates
		List<PromoAction> expiredActionList = new ArrayList<PromoAction>();
		
		// An action can be collected twice here, once for dates or geo and once for its build
		// list.
		for (PromoAction action : actionList) {
			if (!PromoUtils.validateDates(PromoUtils.DATE_FORMAT,
					action.getStart_date(), action.getEnd_date())) {
				expiredActionList.add(action);
				Log.d("PromoValidateUserData", "expired activity id: " + action.getAid());
			} else if (GEO != null) {
				// Check GEO
				List<String> geoList = action.getGeo();
				// An action is kept when it has no geo list, when the list contains "NA", or when
				// it contains GEO as given or upper-cased. For example, GEO "us" matches ["US"].
				// Every other action is marked for removal.
				if(geoList == null || geoList.contains("NA") || geoList.contains(GEO) || geoList.contains(GEO.toUpperCase()))
				{}
				else if (geoList != null && !geoList.contains(GEO)) {
					Log.d("PromoValidateUserData", "invalid geo: " + GEO);
					expiredActionList.add(action);
				}
			}
			// check version
			if(!PromoUtils.validBuild(action.getVersionList()))
			{
				expiredActionList.add(action);
			}
		}

		Log.d("PromoValidateUserData", "expiredActionList size:" + expiredActionList.size());
		// Expired actions are removed only after the loop ends, so the list is not changed while
		// it is being iterated.
		for(PromoAction expiredAction : expiredActionList)
			actionList.remove(expiredAction);
		expiredActionList.clear();

		// Further validation of data
		for (PromoAction action : actionList) {
			String info = action.getInfo();
			// The info string is split on '|', and only its first segment is checked. For example,
			// "Install|x" marks an install action.
			String[] listOfStrings = info.split("\\|");
			boolean installActivity = false;
			boolean updateActivity = false;
			
			if(listOfStrings != null && listOfStrings.length > 0) {
			installActivity = listOfStrings[0].contains("Install");
			updateActivity = listOfStrings[0].contains("Update");
			}
				
			if (installActivity || updateActivity) {
				// Check if app already installed
				try{
					// The action data is parsed as a URI, and its "id" query parameter is taken as
					// the package name checked on the device.
					Uri uri = Uri.parse(action.getData());
					String appPackage = uri.getQueryParameter("id");
					Log.d("PromoValidateUserData", "app package:" + appPackage);				
					if (installActivity && appPackage != null && PromoUtils.isAppInstalled(PromoSingleton.getInstance().context, appPackage)) {
						expiredActionList.add(action);
						Log.d("PromoValidateUserData", "app laredy installed- invalid activity: " + action.getAid());				
					} // Check if update version or not, unhandled case
					else if(updateActivity) {
						Log.d("PromoValidateUserData", "Update case unhandled");
					}
				}
				 catch(Exception e)
				 {
					 e.printStackTrace();
				 }
				}
			}
			Log.d("PromoValidateUserData", "expiredActionList size:" + expiredActionList.size());
			for(PromoAction expiredAction : expiredActionList)
				actionList.remove(expiredAction);
			expiredActionList.clear();
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		}
		// Data validation failed.
		return false;
	}
	
	

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
				
		// The result is stored in the singleton even when there is no observer, and also when it
		// is false.
		PromoSingleton.getInstance().setDataValidated(result);
		if(ttrDataObserver != null)
		{
			Log.d("PromoValidateUserData", "onPostExecute: " + result + " jsonData:" + jsonData);
			ttrDataObserver.ttrDataValidated(result, jsonData);
		}
		else
		{
			Log.d("PromoValidateUserData", "No Observer. onPostExecute: "  + result);
		}		
	}
	
}
