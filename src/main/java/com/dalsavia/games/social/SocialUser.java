package com.dalsavia.games.social;

import java.util.List;

import org.json.JSONObject;

/**
 * Interface that represents a Generic Social User with attributes like fname,
 * lname etc etc
 *
 */
public interface SocialUser {

	/**
	 * Returns generic network identifier of the user
	 * 
	 * @return string representing nid of user
	 */
	public abstract String getNid();

	/**
	 * return nick name of User
	 * 
	 * @return string value representing user nick name
	 */
	public abstract String getNickName();

	/**
	 * return first name of User
	 * 
	 * @return string representing first name of user
	 */
	public abstract String getFirstName();

	/**
	 * return Middle Name of User
	 * 
	 * @return string value represents the middle name of User
	 */
	public abstract String getMiddleName();

	/**
	 * Returns Last Name of User
	 * 
	 * @return string representing last name of user
	 */
	public abstract String getLastName();

	/**
	 * Returns birthdate of User
	 * 
	 * @return string representing birth date of User
	 */
	public abstract String getBirthdate();

	/**
	 * return the gender of user
	 * 
	 * @return string value representing gender of user
	 */
	public abstract String getGender();

	/**
	 * return the email of user
	 * 
	 * @return string which represents the email of user
	 */
	public abstract String getEmail();

	/**
	 * return the freindIds of user
	 * 
	 * @return list of social friendIds associated with user
	 */
	public abstract List<String> getFriendIds();

	/**
	 * return the social tokens associated with the user
	 * 
	 * @return list of tokens
	 */
	public abstract List<String> getTokens();

	/**
	 * Returns user image url
	 * 
	 * @return user image url.
	 */
	public abstract String getImageUrl();

	/**
	 * return the list of all aliases of a user
	 *
	 * @return list of aliases associated with user
	 */
	public abstract List<String> getAliases();
	
	/**
	 * Converts the data in a given instance of SocialUser into a JSONObject. 
	 * 
	 * @return JSONObject which represents this user.
	 */
	public abstract JSONObject toJsonObject();

}
