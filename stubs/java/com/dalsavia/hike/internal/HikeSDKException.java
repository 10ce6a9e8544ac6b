package com.dalsavia.hike.internal;

/**
 * Stand-in for the messaging SDK's checked exception: an SDK call that cannot be made (SDK not
 * initialized, message not built, avatar not an image).
 */
public class HikeSDKException extends Exception
{
	private static final long serialVersionUID = 1L;

	public HikeSDKException(String message)
	{
		super(message);
	}
}
