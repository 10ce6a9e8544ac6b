package com.dalsavia.hike.delegates;

/**
 * Stand-in for the messaging SDK's result listener. The SDK calls it on the UI thread; onSuccess
 * carries the SDK's success status (-20, see HikeSDK.STATUS_SUCCESS).
 */
public interface HikeListener<T>
{
	void onSuccess(int status, T result);

	void onFailure(int status, Exception exception);
}
