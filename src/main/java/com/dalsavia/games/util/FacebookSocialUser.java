package com.dalsavia.games.util;

import com.dalsavia.games.social.SocialUser;

/**
 * A friend shown in a friends picker, with whether it is selected.
 */
public class FacebookSocialUser {
	private SocialUser friend;
	private boolean isSelected;

	public FacebookSocialUser(final SocialUser friend) {
		super();
		this.friend = friend;
		this.isSelected = false;
	}

	public SocialUser getFriend() {
		return friend;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(final boolean isSelected) {
		this.isSelected = isSelected;
	}
}
