/*
 * Handles login by phone number with a one-time password and keeps the result in a UserStore.
 * login reports success at once when isLoggedIn finds a stored id of at least ten characters.
 * Otherwise it shows an EnterOTPDialog with this object as its listener, and the answer arrives in
 * onOTPEnter, which builds and stores a PhoneUser, passes the number and operator details to
 * PromoSingleton, and reports to the SocialNetworkListener. mContactNumber is shared state that
 * setContactNumber, isLoggedIn and onOTPEnter all overwrite. A separate private reader turns the
 * device's contacts into JSON.
 */
package com.dalsavia.games.social.impl;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.dalsavia.games.Promotion.PromoSingleton;
import com.dalsavia.games.otp_ttr.EnterOTPDialog;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.phone.PhoneUser;
import com.dalsavia.games.social.store.StorageException;
import com.dalsavia.games.social.store.StorageSpaceException;
import com.dalsavia.games.social.store.UserStore;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class Phone implements SocialNetwork, EnterOTPDialog.OnOTPEnterListener{

	
	/**
	 * Tag and network id share the same name from SNID_PHONE; NETWORK_ID is the key under which
	 * the store holds this network's id.
	 */
	private static final String TAG =  SocialNetworkID.SNID_PHONE.getName();
	private static final String NETWORK_ID = SocialNetworkID.SNID_PHONE.getName();;
	private Context mContext;
	/**
	 * Contacts keyed by contact _ID, filled by getContacts; entries from earlier calls stay, and
	 * any failure replaces the whole object with null.
	 */
	private JSONObject mContacts;
	private SocialNetworkListener mSocialNetworkListener = null;
	/**
	 * Cached user, set by saveCurrentUser or by getCurrentUser, and returned directly on later
	 * getCurrentUser calls.
	 */
	private SocialUser mCurrentUser = null;
	private UserStore mLocalUserStorage = null;
	/**
	 * Number in use: set by setContactNumber, by onOTPEnter with the full verified id, and by
	 * isLoggedIn with only the last ten characters of the stored id.
	 */
	private String mContactNumber;
	/**
	 * Copied onto the OTP dialog each time login shows it, so a change applies from the next
	 * login.
	 */
	private boolean isOTPMandatory = false;
	/**
	 * Login state lives in the UserStore built here, so a fresh instance still sees an earlier
	 * login.
	 */
	public Phone(Context context, SocialNetworkListener listener) throws IncompleteConfigException {
		
		Logger.logi("PHONE", "new PHONE");
		mContext = context;
		mSocialNetworkListener = listener;
		mContacts  = new JSONObject();
		mLocalUserStorage = new UserStore(context);
	
	}
	
	public void setIsOTPMandatory(boolean isManadotory){
		this.isOTPMandatory = isManadotory;
	}
	public void setContactNumber(String number){
		this.mContactNumber = number;
	}
	/**
	 * isLoggedIn runs first and may rewrite mContactNumber, so a stored id of "919876543210" makes
	 * this return "9876543210"; it returns null when not logged in.
	 */
	public String getContactNumber(){
		return isLoggedIn()? mContactNumber : null; 
	}
	private List<String> getFriends() {
		List<String> friendsNumber = new ArrayList<String>();
		return friendsNumber;
		
	}

	/**
	 * Reads every contact into mContacts as display_name, phone_numbers and emails under the
	 * contact's _ID; phone numbers are queried only when HAS_PHONE_NUMBER is 1 or more. Any
	 * exception makes it return null.
	 */
	private JSONObject getContacts(){
		try{
			Cursor phones = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,null, null, null);
			while (phones.moveToNext()){
				JSONObject innerJson = new JSONObject();
				String id = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
				String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				innerJson.put("display_name", name);
				String hasPhone = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// HAS_PHONE_NUMBER comes back as a string, with "0" meaning none, so it is parsed
				// before the comparison.
				if ( Integer.parseInt(hasPhone) >= 1 ) {  
				    // Query and loop for every phone number of the contact
					Cursor phoneNums = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
					ArrayList<String> phoneNumbers = new ArrayList<String>();
				    while (phoneNums.moveToNext()) {  
				        String phoneNumber = phoneNums.getString(phoneNums.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
				        phoneNumbers.add(phoneNumber);
				    }
				    innerJson.put("phone_numbers", phoneNumbers);
				    phoneNums.close();
				}
				Cursor emails = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
				ArrayList<String> emailAddresses = new ArrayList<String>();
				while(emails.moveToNext()){
					String emailAddress = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					emailAddresses.add(emailAddress);
				}
				innerJson.put("emails",emailAddresses);
				emails.close();
				
				// store the contact with its unique _ID as key
				mContacts.put(id,innerJson);
			}
			phones.close();
		}
		catch(Exception e){
			// A failure drops any partial results, so callers see null rather than a half-filled
			// object.
			mContacts=null;
			Log.v(TAG, "Exception in accessing phone book : "+ e.getMessage());
		}
		
		if (mContacts != null)
			Log.v(TAG, mContacts.toString());
		return mContacts;
			}
	
	/**
	 * Fills each PhoneUser field from the attribute map; a missing key gives null for that field,
	 * and a value of another type throws ClassCastException at its cast.
	 */
	public static SocialUser getUser(String nid, Map<SocialUserAttribute, Object> userAttributes){
		
		
		return new PhoneUser(
			(String) 		userAttributes.get(SocialUserAttribute.USER_NID)		,
			(String)		userAttributes.get(SocialUserAttribute.USER_FNAME)		,	
			(String)		userAttributes.get(SocialUserAttribute.USER_MNAME)		,
			(String)		userAttributes.get(SocialUserAttribute.USER_LNAME)		,
			(String)		userAttributes.get(SocialUserAttribute.USER_NICK)		,
			(String)		userAttributes.get(SocialUserAttribute.USER_BIRTHDATE)	,
			(String)		userAttributes.get(SocialUserAttribute.USER_GENDER)		,
			(String)		userAttributes.get(SocialUserAttribute.USER_EMAIL)		,
			(List<String>)	userAttributes.get(SocialUserAttribute.USER_FRIENDS)	,
			(List<String>)	userAttributes.get(SocialUserAttribute.USER_TOKEN)		,
			(String)		userAttributes.get(SocialUserAttribute.USER_IMAGE_URL)	,
			(List<String>)	userAttributes.get(SocialUserAttribute.USER_ALIASES)	
		);		
	}
	
	public boolean isLoggedIn() {	
		// the user is logged in when a stored number of at least 10 digits is present
		boolean isLoginCompleted = false;
		if (mLocalUserStorage != null){
			String phoneNumberWithCountryCode = mLocalUserStorage.getNid(NETWORK_ID);
			if ((StringUtils.isBlank(phoneNumberWithCountryCode)) == false && phoneNumberWithCountryCode.length()>=10) {
				// Keeps only the last ten characters, so "+919876543210" (13 chars) gives
				// "9876543210"; a blank or shorter id counts as logged out and leaves
				// mContactNumber unchanged.
				mContactNumber = phoneNumberWithCountryCode.substring(phoneNumberWithCountryCode.length() - 10); 
				isLoginCompleted = true;
			}
		}
		return isLoginCompleted; 
	}

	@Override
	public void login() {
		Logger.logi("GamesSDK", "PHONE LOGIN");
		// A stored id means no dialog is shown: the listener hears SUCCESS synchronously, inside
		// this call.
		if (isLoggedIn()) {
			mSocialNetworkListener.onLogin(this, LoginStatus.SUCCESS, null);
		} else {
			// Only a null context reaches the FAILED branch; a context that is not an Activity
			// throws ClassCastException at this cast.
			Activity activity = (Activity) mContext;
			if (activity == null) {
				mSocialNetworkListener.onLogin(this, LoginStatus.FAILED, new IllegalLoginStateException("The context doesnot have any activity associated with it"));						
			} else {
				EnterOTPDialog enterOTPDialog;
				// With no number known, the dialog starts empty; otherwise it is given
				// mContactNumber, as set by setContactNumber or an earlier run of this class.
				if (StringUtils.isBlank(mContactNumber)){
					Log.d("GamesSDK", "Number NO >>" + mContactNumber);
					enterOTPDialog = new EnterOTPDialog(activity, this);

				} else {
					Log.d("GamesSDK", "Number ke saath YESS" +mContactNumber);
					enterOTPDialog = new EnterOTPDialog(mContactNumber,activity, this, false);

				}
				// The mandatory flag is applied before show, so the dialog opens with it.
				enterOTPDialog.setIsOTPMandatory(isOTPMandatory);
				enterOTPDialog.show();
			}
		}
	}

	/**
	 * Checks login first, then returns the cached user. Otherwise it loads the user from the store
	 * under the saved network id and caches that result, which may itself be null. The last branch
	 * builds a nameless PhoneUser from mContactNumber.
	 */
	@Override
	public SocialUser getCurrentUser() throws IllegalLoginStateException {
		//Throw exception if the login is not completed.
		if (!isLoggedIn())
			throw new IllegalLoginStateException("Login is not complete");
		if (mCurrentUser != null) {
			return mCurrentUser;
		} else {
			// If storage space is not null return from local storage
			if (mLocalUserStorage != null) {
				String nid = mLocalUserStorage.getNid(NETWORK_ID);
				if (nid != null) {
					Logger.logi(TAG,"Returning Current User from local storage");
					mCurrentUser = mLocalUserStorage.get(nid);
					return mCurrentUser;
				}
			}
			//Otherwise build a new user from the contact number
			String name = null;
			String nid = UserKey.getUserNidFromUserId(mContactNumber,SocialNetworkID.SNID_PHONE.toString());
			PhoneUser phUser = new PhoneUser(nid, name,name,name,name,name,name,name,null, null,null,null);
			mCurrentUser = phUser; 
			return mCurrentUser;
		}			
	}
	/**
	 * Builds a PhoneUser whose nid comes from mContactNumber and whose other fields are null,
	 * caches it, then writes it to the store. A store failure leaves the cache already updated and
	 * propagates to onOTPEnter.
	 */
	private void saveCurrentUser() throws StorageException, StorageSpaceException {
		
		String name = null;
		String nid = UserKey.getUserNidFromUserId(mContactNumber,SocialNetworkID.SNID_PHONE.toString());
		PhoneUser phUser = new PhoneUser(nid, name,name,name,name,name,name,name,null, null,null,null);
		mCurrentUser = phUser; 
		mLocalUserStorage.set(phUser);
	}

	@Override
	public String getNetworkId() {
		
		return NETWORK_ID;
	}

	/**
	 * Dialog callback. A valid entry saves the id as the contact number, stores the user, hands
	 * the number and operator details to PromoSingleton, then reports SUCCESS. A storage failure
	 * reports FAILED with that exception and skips PromoSingleton. An invalid entry reports FAILED
	 * with an IllegalLoginStateException naming the id.
	 */
	@Override
	public void onOTPEnter(boolean isvalid, String id, String networkOpererator, String circle, boolean isPrepaid) {
		Logger.logi(TAG, "onOTPEnter: " + isvalid + "  " + id + "  " + networkOpererator + "  " + circle + "  " + isPrepaid);
		if (isvalid) {
			this.mContactNumber = id;
			try {
				saveCurrentUser();
				
				String phoneForChandrayaan;
				// For example "919876543210" (12 chars) becomes "9876543210"; an id of ten
				// characters or fewer, or null, is passed unchanged.
				if(id!=null && id.length()>10)//Use last 10 digits of id
					phoneForChandrayaan = id.substring(id.length()-10);
				else
					phoneForChandrayaan = id;
				
				PromoSingleton.setOTPInfo(mContext, phoneForChandrayaan, networkOpererator, circle, isPrepaid);
			} catch (StorageException e) {
				e.printStackTrace();
				mSocialNetworkListener.onLogin(this, LoginStatus.FAILED,e);

				return;
			} catch (StorageSpaceException e) {
				e.printStackTrace();
				mSocialNetworkListener.onLogin(this, LoginStatus.FAILED,e);

				return;
			}
			// Reached only after both the store write and the PromoSingleton call have returned.
			mSocialNetworkListener.onLogin(this, LoginStatus.SUCCESS, null);
		} else {
			mSocialNetworkListener.onLogin(this, LoginStatus.FAILED, new IllegalLoginStateException("There is problem in verifying msisdn: " + id));
		}
	}
	@Override
	public SocialNetworkListener getSocialNetworkListener() {
		
		return mSocialNetworkListener;
	}
	@Override
	public Context getContext() {
		
		return mContext;
	}
	

}
