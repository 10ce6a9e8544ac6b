package com.dalsavia.games.social;

/**
 * Network ids; the name is the prefix of a user's nid ("FB|123"), and toString gives it too.
 */
public enum SocialNetworkID {
	SNID_BSB("BSB"),
	SNID_FACEBOOK("FB"),
	SNID_GPLUS("G+"),
	SNID_PHONE("PHONE"),
	SNID_ANDROID("ANDROID"),
	SNID_IMEI("IMEI"),
	SNID_MAC("MAC");

	private String name = null;
	private SocialNetworkID(String name){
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
