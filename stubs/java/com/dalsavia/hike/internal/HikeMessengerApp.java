package com.dalsavia.hike.internal;

import com.dalsavia.hike.model.HikeMessage;
import com.dalsavia.hike.model.HikeUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the messenger app on the device, which the messaging SDK talks to: whether it is
 * installed, its signed-in user, its contacts, the apps its user authorized and the messages sent
 * through it. A run or a test gives the user and the contacts with install().
 */
public final class HikeMessengerApp
{
	private static boolean installed;
	private static HikeUser currentUser;
	private static List<HikeUser> contacts = new ArrayList<HikeUser>();
	private static final Map<String, String> tokens = new HashMap<String, String>();
	private static final List<HikeMessage> sentMessages = new ArrayList<HikeMessage>();

	private HikeMessengerApp()
	{
	}

	/**
	 * The messenger app installed, signed in as currentUser (null: not signed in), with these
	 * contacts; no app authorized and no message sent yet.
	 */
	public static synchronized void install(HikeUser user, List<HikeUser> userContacts)
	{
		installed = true;
		currentUser = user;
		contacts = new ArrayList<HikeUser>(userContacts);
		tokens.clear();
		sentMessages.clear();
	}

	public static synchronized void uninstall()
	{
		installed = false;
		currentUser = null;
		contacts = new ArrayList<HikeUser>();
		tokens.clear();
		sentMessages.clear();
	}

	public static synchronized boolean isInstalled()
	{
		return installed;
	}

	public static synchronized HikeUser getCurrentUser()
	{
		return currentUser;
	}

	public static synchronized List<HikeUser> getContacts()
	{
		return new ArrayList<HikeUser>(contacts);
	}

	public static synchronized HikeUser findContact(String id)
	{
		for (HikeUser contact : contacts)
		{
			if (contact.getId().equals(id))
			{
				return contact;
			}
		}
		return null;
	}

	/**
	 * The user authorizes the app: the messenger issues it an access token.
	 */
	public static synchronized String authorize(String appId)
	{
		String token = UUID.randomUUID().toString();
		tokens.put(appId, token);
		return token;
	}

	public static synchronized boolean isAuthorized(String appId, String token)
	{
		return token != null && token.equals(tokens.get(appId));
	}

	/**
	 * Sends the message when every recipient is one of the contacts; false when one is not.
	 */
	public static synchronized boolean send(HikeMessage message)
	{
		for (String id : message.getRecipients())
		{
			if (findContact(id.trim()) == null)
			{
				return false;
			}
		}
		sentMessages.add(message);
		return true;
	}

	public static synchronized List<HikeMessage> getSentMessages()
	{
		return new ArrayList<HikeMessage>(sentMessages);
	}
}
