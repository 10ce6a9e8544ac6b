package com.dalsavia.hike.sdk;

import com.dalsavia.hike.model.HikeUser;

/**
 * Stand-in for the messaging SDK's contact filters, computed on the messenger's contacts.
 */
public enum HikeUserFilter
{
	FILTER_ALL, FILTER_IS_FAVOURITE, FILTER_ON_HIKE, FILTER_NOT_ON_HIKE;

	boolean accepts(HikeUser user)
	{
		switch (this)
		{
		case FILTER_IS_FAVOURITE:
			return user.isFavourite();
		case FILTER_ON_HIKE:
			return user.isOnHike();
		case FILTER_NOT_ON_HIKE:
			return !user.isOnHike();
		default:
			return true;
		}
	}
}
