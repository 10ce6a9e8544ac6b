/*
 * Stores social-network user profiles and friend data through the database controller that
 * BaseStore supplies. A user's own profile is written as one key/value entry per attribute in the
 * USER table, with keys from UserKey.keyOf. The single-user get rebuilds those keys from
 * UserKey.getUserDataKeyFromUserNid, and DuckTypeConvertor turns the token and alias lists into
 * strings and back. Friends go to the FRIENDS table: storeFriendIds writes bare ids, storeFriends
 * writes one JSON string per friend keyed by nid, and getFriends parses those strings back. Plain
 * game key/value pairs use the USER_GAME table through the overridden string get and set.
 */
package com.dalsavia.games.social.store;

import android.content.Context;

import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.userstorage.UserStorageUtil;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStore extends BaseStore {

	private static final String TAG = "USERSTORAGE";
	/**
	 * Handed to BaseStore as this store's key prefix.
	 */
	private static final String KEY_PREFIX = "U_";

	public UserStore(Context ctx) throws IncompleteConfigException
	{
		super(ctx,KEY_PREFIX);
	}      


	/**
	 * Delegates to the controller; getFriendIds uses a null result to mean no user is stored for
	 * that network.
	 */
	public String getNid(String networkType)
	{
		return getDBController().getNid(networkType);

	}
	
	/**
	 * The key_prefix argument is ignored; the key is checked by isValidKey and then read from
	 * USER_GAME. Any controller exception is rethrown as a StorageException that keeps only the
	 * message.
	 */
	@Override
	public String get(String Key,String key_prefix)throws StorageException
	{
		if (!isValidKey(Key))
			throw new StorageException("Invalid Key");
		String value=null;
		try
		{
		 value = getDBController().get(Key,DataTable.USER_GAME);
		}
		catch(Exception e)
		{
			// A lookup failure is thrown, so null means "missing".
			throw new StorageException(e.getMessage());
		}
		
		return value;
	}
	
	/**
	 * Returns null when the nid entry is absent, and also when any step throws, because the catch
	 * below only prints the trace. Callers therefore cannot tell a missing user from a failed
	 * read.
	 */
	public SocialUser get(String nid) {
		SocialUser user = null;
		try {
			String userDatakey = UserKey.getUserDataKeyFromUserNid(nid);
			// Only the presence of this entry decides whether the other attributes are read at
			// all.
			String value = getDBController().get(userDatakey+"."+SocialUserAttribute.USER_NID,DataTable.USER);
			if (value != null) {
				String fnameKey = userDatakey+"."+SocialUserAttribute.USER_FNAME.getName();
				String mnameKey = userDatakey+"."+SocialUserAttribute.USER_MNAME.getName();
				String lnameKey = userDatakey+"."+SocialUserAttribute.USER_LNAME.getName();
				String nicknameKey = userDatakey+"."+SocialUserAttribute.USER_NICK.getName();
				String emailKey = userDatakey+"."+SocialUserAttribute.USER_EMAIL.getName();
				String birthdateKey = userDatakey+"."+SocialUserAttribute.USER_BIRTHDATE.getName();
				String genderKey = userDatakey+"."+SocialUserAttribute.USER_GENDER.getName();
				String tokenKey = userDatakey+"."+SocialUserAttribute.USER_TOKEN.getName();
				String imageUrlKey = userDatakey+"."+SocialUserAttribute.USER_IMAGE_URL.getName();
				String aliasesKey = userDatakey+"."+SocialUserAttribute.USER_ALIASES.getName();
				String fname = getDBController().get(fnameKey,DataTable.USER);
				String mname = getDBController().get(mnameKey,DataTable.USER);
				String lname = getDBController().get(lnameKey,DataTable.USER);
				String nickString = getDBController().get(nicknameKey,DataTable.USER);
				String emailString = getDBController().get(emailKey,DataTable.USER);
				String birthdateString = getDBController().get(birthdateKey,DataTable.USER);
				String genderString = getDBController().get(genderKey,DataTable.USER);
				String tokenString = getDBController().get(tokenKey,DataTable.USER);
				String imageUrlString = getDBController().get(imageUrlKey,DataTable.USER);
				String aliasesString = getDBController().get(aliasesKey,DataTable.USER);
				
				// DuckTypeConvertor returns an untyped value, so these casts are unchecked and a
				// stored value that is not a list fails here and ends in the catch.
				List<String> listTokens = (List<String>)DuckTypeConvertor.valueOf(tokenString);
				List<String> listAliases = (List<String>)DuckTypeConvertor.valueOf(aliasesString);
						
				// The argument after the email is always null here, while the parsed token and
				// alias lists fill their own slots.
				Map<SocialUserAttribute, Object> userAttributes = UserStorageUtil
						.createMapFromValues(nid, fname, mname, lname, nickString, emailString, null,
								birthdateString, genderString, listTokens, imageUrlString, listAliases);
				user = UserStorageUtil.createUserFromAttributes(userAttributes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	@Override
	public boolean set(String Key, String Value,boolean is_encrypted)throws StorageException
	{
		if (!isValidKey(Key))
			throw new StorageException("Invalid Key");
		return getDBController().insert(Key, Value, DataTable.USER_GAME, is_encrypted);
	}

	@Override
	@SuppressWarnings("static-access")
	public boolean set(Object userObj,boolean is_encrypted) throws StorageException {
		Logger.logi(TAG,"Storing user object");
		if (userObj == null || userObj instanceof SocialUser == false)
			throw new StorageException("Illegal Object. Object is not an instance of SocialUser");
		SocialUser user = (SocialUser)userObj;
		Map<String,String> queryValues = new HashMap<String,String>();
		String nid = user.getNid();
		String nidKey = UserKey.keyOf(nid,SocialUserAttribute.USER_NID);
		String nidValue = user.getNid();
		queryValues.put(nidKey, nidValue);
		String fnameKey = UserKey.keyOf(nid,SocialUserAttribute.USER_FNAME);
		String fnameValue = user.getFirstName();
		queryValues.put(fnameKey, fnameValue);
		String mnameKey = UserKey.keyOf(nid,SocialUserAttribute.USER_MNAME);
		String mnameValue = user.getMiddleName();
		queryValues.put(mnameKey, mnameValue);
		String lnameKey = UserKey.keyOf(nid,SocialUserAttribute.USER_LNAME);
		String lnameValue = user.getLastName();
		queryValues.put(lnameKey, lnameValue);
		String nicknameKey = UserKey.keyOf(nid,SocialUserAttribute.USER_NICK);
		String nicknameValue = user.getNickName();
		queryValues.put(nicknameKey, nicknameValue);
		String emailKey = UserKey.keyOf(nid,SocialUserAttribute.USER_EMAIL);
		String emailValue = user.getEmail();
		queryValues.put(emailKey, emailValue);		
		String birthdateKey = UserKey.keyOf(nid,SocialUserAttribute.USER_BIRTHDATE);
		String birthdateValue = user.getBirthdate();
		queryValues.put(birthdateKey, birthdateValue);
		String genderKey = UserKey.keyOf(nid,SocialUserAttribute.USER_GENDER);
		String genderValue = user.getGender();
		queryValues.put(genderKey, genderValue);
		String imageUrlKey = UserKey.keyOf(nid,SocialUserAttribute.USER_IMAGE_URL);
		String imageUrlValue = user.getImageUrl();
		queryValues.put(imageUrlKey, imageUrlValue);
		String tokenKey = UserKey.keyOf(nid,SocialUserAttribute.USER_TOKEN);
		List<String> tokenLikst = user.getTokens();
		// Lists are stored as strings; the single-user get reverses this with
		// DuckTypeConvertor.valueOf on the stored string.
		String tokenStringValue = DuckTypeConvertor.valueOf(tokenLikst);
		queryValues.put(tokenKey, tokenStringValue);		
		String aliasKey = UserKey.keyOf(nid,SocialUserAttribute.USER_ALIASES);
		List<String> aliasesList = user.getAliases();
		String aliasesStringValue = DuckTypeConvertor.valueOf(aliasesList);
		queryValues.put(aliasKey,aliasesStringValue);		

		return getDBController().insertBulk(queryValues, DataTable.USER, is_encrypted);
	}

	/**
	 * An empty list writes nothing, and a null list throws NullPointerException at isEmpty. Only
	 * ids are stored, with null values, and duplicate ids collapse into one map entry.
	 */
	public void storeFriendIds(List<String> friendsList) {
		if(!friendsList.isEmpty()){
			Map<String,String> friendsKeyValue = new HashMap<String,String>();
			for(String friendId : friendsList){
				friendsKeyValue.put(friendId,null);
			}
			getDBController().insertBulk(friendsKeyValue, DataTable.FRIENDS, false);	

		}

	}

	/**
	 * Returns a new empty list when getNid finds no user for the network. Otherwise it returns the
	 * controller's list, looked up by networkId rather than by the nid.
	 */
	public List<String> getFriendIds(String networkId) {
		List<String> friendIds = new ArrayList<String>();
		String nid = getNid(networkId);
		if(nid == null) return friendIds;
		List<String> storedFriendIds = getDBController().getFriendsKeys(networkId);
		Logger.logi(TAG,"Returning friends from local storage : "+storedFriendIds.toString());
		return storedFriendIds;

	}

	// Returns null when the key is missing or not readable as a string
	private String getStringFromJson(JSONObject json,String key){
		String value = null;
		try{
			value = json.getString(key);
		}
		catch(Exception e){
		}

		return value;

	}

	/**
	 * Rebuilds users from the JSON strings that storeFriends wrote. A string that fails to parse,
	 * or a user that createUserFromAttributes rejects, is printed and skipped. The result can
	 * therefore be shorter than nidList.
	 */
	public List<SocialUser> getFriends(List<String> nidList) {
		List<SocialUser> userList = new ArrayList<SocialUser>(); 
		List<String> friendsDetails = getDBController().getFriendsValues(nidList);
		Iterator<String> it = friendsDetails.iterator();
		while(it.hasNext()){
			String JsonStr = it.next();
			try {
				JSONObject jsonObject = new JSONObject(JsonStr);
				Logger.logi(TAG,"user : "+jsonObject.toString());
				
		        // A field that storeFriends left out comes back as null here through
		        // getStringFromJson instead of throwing.
		        String nidString = getStringFromJson(jsonObject, SocialUserAttribute.USER_NID.getName());
				String fname = getStringFromJson(jsonObject, SocialUserAttribute.USER_FNAME.getName());
				String mname = getStringFromJson(jsonObject, SocialUserAttribute.USER_MNAME.getName());
				String lname = getStringFromJson(jsonObject, SocialUserAttribute.USER_LNAME.getName());
				String nickString = getStringFromJson(jsonObject, SocialUserAttribute.USER_NICK.getName());
				String emailString = getStringFromJson(jsonObject, SocialUserAttribute.USER_EMAIL.getName());
				String birthdateString = getStringFromJson(jsonObject, SocialUserAttribute.USER_BIRTHDATE.getName());
				String genderString = getStringFromJson(jsonObject,SocialUserAttribute.USER_GENDER.getName());
				String imageUrlString = getStringFromJson(jsonObject, SocialUserAttribute.USER_IMAGE_URL.getName());
				
				// Tokens and aliases are passed as null because storeFriends never writes them
				// into the JSON.
				Map<SocialUserAttribute, Object> userAttributes = UserStorageUtil
				.createMapFromValues(nidString, fname, mname, lname, nickString, emailString, null,
						birthdateString, genderString, null, imageUrlString, null);
				
				try {
					SocialUser user = UserStorageUtil.createUserFromAttributes(userAttributes);
					userList.add(user);
				} catch (ApiException e) {
					e.printStackTrace();
				}
		    } 
			catch (JSONException e) 
		    {
					e.printStackTrace();
			}        
		}	
		
		return userList;
	}

	/**
	 * Serializes each friend to JSON and writes all of them in one insertBulk call; an empty list
	 * writes nothing. org.json's put removes a key when the value is null. For example, a friend
	 * without a middle name has no middle-name field in its string, and getFriends then reads that
	 * field as null.
	 */
	public void storeFriends(List<SocialUser> userList) {
		if(!userList.isEmpty()){
			Map<String,String> friendsDetails = new HashMap<String,String>();
			for(SocialUser user : userList){	
				JSONObject jsonObject = new JSONObject() ;
				try {
					jsonObject.put(SocialUserAttribute.USER_NID.getName(), user.getNid()) ;
					jsonObject.put(SocialUserAttribute.USER_FNAME.getName(), user.getFirstName()) ;
					jsonObject.put(SocialUserAttribute.USER_MNAME.getName(), user.getMiddleName()) ;
					jsonObject.put(SocialUserAttribute.USER_LNAME.getName(), user.getLastName()) ;
					jsonObject.put(SocialUserAttribute.USER_EMAIL.getName(), user.getEmail()) ;
					jsonObject.put(SocialUserAttribute.USER_BIRTHDATE.getName(), user.getBirthdate() ) ;
					jsonObject.put(SocialUserAttribute.USER_GENDER.getName(), user.getGender());
					jsonObject.put(SocialUserAttribute.USER_IMAGE_URL.getName(), user.getImageUrl());
					jsonObject.put(SocialUserAttribute.USER_NICK.getName(), user.getNickName());				
					
				    // The map is keyed by nid, so if two users share a nid only the later one is
				    // stored. A JSONException skips just that friend.
				    friendsDetails.put(user.getNid(),jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}            
			}
			// Unlike the profile writes, friend details are always written with encryption off.
			getDBController().insertBulk(friendsDetails, DataTable.FRIENDS, false);
		}
	}		  

}
