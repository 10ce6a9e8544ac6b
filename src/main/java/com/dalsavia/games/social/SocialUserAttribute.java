/*
 * Lists user attributes with the short key string for each one, for example USER_IMAGE_URL maps to
 * "image", and toString returns that key instead of the constant name.
 */
package com.dalsavia.games.social;

public enum SocialUserAttribute {
	USER_NID("nid"),
	USER_FNAME("fname"),
	USER_MNAME("mname"),
	USER_LNAME("lname"),
	USER_NICK("nick"),
	USER_EMAIL("email"),
	USER_FRIENDS("friends"),
	USER_BIRTHDATE("birthdate"),
	USER_GENDER("gender"),
	USER_TOKEN("token"),
	IS_SILHOUTTE("is_silhouette"),
	USER_ALIASES("aliases"),
	USER_IMAGE_URL("image");

	private String name = null;
	private SocialUserAttribute(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}
	@Override
	public String toString(){
		return getName();
	}
}
