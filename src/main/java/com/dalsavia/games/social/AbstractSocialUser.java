/*
 * Holds a social network user's profile as plain fields that the constructor fills once and the
 * getters of SocialUser read back. Subclasses supply toISOBirthDate, which the constructor calls
 * to normalize the birthday before storing it, and toJsonObject from the interface. The list
 * getters hand out fresh copies, so callers cannot change the stored lists through them, and they
 * return empty lists when the field is null.
 */
package com.dalsavia.games.social;

import com.dalsavia.games.social.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSocialUser implements SocialUser {
	protected String nid = null;
	protected String fname = null;
	protected String mname = null;
	protected String lname = null;
	protected String nickName = null;
	protected String birthday = null;
	protected String gender = null;
	protected String email = null;
	protected List<String> aliases = null;
	protected List<String> friendIds = null;
	protected List<String> token = null;
	protected String imageUrl = null;

	public AbstractSocialUser(String nid, String fname, String mname,
			String lname, String nickname, String birthday, String gender,
			String email, List<String> friends, List<String> token,
			String imageUrl, List<String> aliases) {
		this.nid = nid;
		this.fname = fname;
		this.mname = mname;
		this.lname = lname;
		this.nickName = nickname;
		// toISOBirthDate is abstract and runs inside this constructor, so a subclass override runs
		// before that subclass's own field initializers and must work from its argument alone.
		this.birthday = toISOBirthDate(birthday);
		this.gender = gender;
		this.email = email;
		// Lists are stored by reference, not copied, so a caller that keeps the list it passed in
		// still shares it with this object.
		this.friendIds = friends;
		this.token = token;
		this.imageUrl = imageUrl;
		this.aliases = aliases;
	}

	/**
	 * Token and friend lists are shortened through StringUtil.summarize while aliases print in
	 * full; a null aliases or friends list leaves its entry out, but a null token prints as "token
	 * : null".
	 */
	public String toString() {
		String user = "nid : " + nid + ", imageUrl : " + imageUrl;
		user += ", first_name : " + fname + ", middle_name : " + mname;
		user += ", last_name : " + lname + ", nickname/username : " + nickName;
		user += ", birthday : " + birthday + ", gender : " + gender
				+ ", email : " + email;

		if (token != null)
			user += ", token : " + StringUtil.summarize(token.toString());
		else
			user += ", token : null";
		user += ", imageUrl : " + imageUrl;

		if (aliases != null)
			user += ", Aliases : " + aliases.toString();

		if (friendIds != null)
			user += ", Friends : " + StringUtil.summarize(friendIds.toString());
		return user;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.social.SocialUser#getNid()
	 */
	public String getNid() {
		return nid;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.social.SocialUser#getNickName()
	 */
	public String getNickName() {
		return nickName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.social.SocialUser#getFirstName()
	 */
	public String getFirstName() {
		return fname;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.social.SocialUser#getMiddleName()
	 */
	public String getMiddleName() {
		return mname;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.social.SocialUser#getLastName()
	 */
	public String getLastName() {
		return this.lname;
	}

	/**
	 * Returns the same field as getNickName, so the nickname also serves as the username.
	 */
	public String getUsername() { 
		return this.nickName;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.social.SocialUser#getBirthdate()
	 */
	public String getBirthdate() {
		return birthday;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.social.SocialUser#getGender()
	 */
	public String getGender() {
		return gender;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.social.SocialUser#getEmail()
	 */
	public String getEmail() {
		return this.email;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.social.SocialUser#getFriendIds()
	 */
	public List<String> getFriendIds() {
		// Each call builds a new list, so changes to the result never reach friendIds, and a null
		// field gives an empty list rather than null.
		return this.friendIds == null ? new ArrayList<String>()
				: new ArrayList<String>(friendIds);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.social.SocialUser#getTokens()
	 */
	public List<String> getTokens() {
		return this.token == null ? new ArrayList<String>() : new ArrayList<String>(
				token);
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	/**
	 * Called once from the constructor with the raw birthday, and its result is what getBirthdate
	 * returns.
	 */
	abstract protected String toISOBirthDate(String birthday);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalsavia.games.social.SocialUser#getAliases()
	 */
	public List<String> getAliases() {
		return this.aliases == null ? new ArrayList<String>()
				: new ArrayList<String>(aliases);
	}
}
