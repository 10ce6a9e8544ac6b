package com.dalsavia.games.social;

import android.content.Context;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.store.StorageException;
import com.dalsavia.games.social.store.StorageSpaceException;

/**
 * A SocialUser whose profile can be changed and then stored on the device.
 */
public interface MutableSocialUser extends SocialUser {

	public abstract void setEmail(String email);

	public abstract void setGender(String gender);

	public abstract void setNickName(String nickName);

	public abstract void setFirstName(String firstName);

	public abstract void setMiddleName(String middleName);

	public abstract void setLastName(String lastName);

	public abstract void setBirthdate(String birthdate);

	public abstract void setImageUrl(String imageUrl);

	/**
	 * Stores the user in the local user store.
	 */
	public abstract void store(Context context) throws IncompleteConfigException, StorageException, StorageSpaceException;
}
