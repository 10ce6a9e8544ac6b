package com.dalsavia.hike.model;

import com.dalsavia.hike.internal.HikeSDKException;

/**
 * Stand-in for the messaging SDK's contact: a messenger contact with id, name, favourite and
 * on-app flags and an avatar image (encoded image bytes, or null for none), as the run gives them.
 */
public class HikeUser
{
	private final String id;
	private final String name;
	private final boolean favourite;
	private final boolean onHike;
	private final byte[] avatarBlob;

	public HikeUser(String id, String name, boolean favourite, boolean onHike, byte[] avatarBlob)
	{
		this.id = id;
		this.name = name;
		this.favourite = favourite;
		this.onHike = onHike;
		this.avatarBlob = avatarBlob;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public boolean isFavourite()
	{
		return favourite;
	}

	public boolean isOnHike()
	{
		return onHike;
	}

	/**
	 * The contact's avatar, cut to a circle when round; null when the contact has none.
	 */
	public HikeAvatar getAvatar(boolean round) throws HikeSDKException
	{
		if (avatarBlob == null)
		{
			return null;
		}
		return round ? HikeAvatar.round(avatarBlob) : new HikeAvatar(avatarBlob);
	}
}
