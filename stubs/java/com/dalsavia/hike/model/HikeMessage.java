package com.dalsavia.hike.model;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dalsavia.hike.internal.HikeSDKException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the messaging SDK's rich message: fields set fluently, then build() checks them
 * and writes the message data (JSON) that the messenger app receives.
 */
public class HikeMessage
{
	private String title;
	private String description;
	private int layoutType;
	private String buttonText;
	private Intent buttonIntent;
	private List<String> recipients = new ArrayList<String>();
	private String notificationText;
	private String thumbnail;
	private Bitmap.CompressFormat thumbnailFormat;
	private String messageData;

	public HikeMessage setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public HikeMessage setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public HikeMessage setLayoutType(int layoutType)
	{
		this.layoutType = layoutType;
		return this;
	}

	public HikeMessage setButton(String text, Intent intent)
	{
		this.buttonText = text;
		this.buttonIntent = intent;
		return this;
	}

	public HikeMessage setRecepientHikeId(String hikeId)
	{
		return setRecepientHikeId(Collections.singletonList(hikeId));
	}

	public HikeMessage setRecepientHikeId(List<String> hikeIds)
	{
		this.recipients = new ArrayList<String>(hikeIds);
		return this;
	}

	public HikeMessage setNotificationText(String notificationText)
	{
		this.notificationText = notificationText;
		return this;
	}

	public HikeMessage setThumbnail(String base64Image, Bitmap.CompressFormat format)
	{
		this.thumbnail = base64Image;
		this.thumbnailFormat = format;
		return this;
	}

	/**
	 * Checks that the message has at least one recipient and no empty recipient id, and writes the
	 * message data.
	 */
	public HikeMessage build() throws HikeSDKException
	{
		if (recipients.isEmpty())
		{
			throw new HikeSDKException("message has no recipient");
		}
		try
		{
			JSONArray to = new JSONArray();
			for (String id : recipients)
			{
				if (id == null || id.trim().length() == 0)
				{
					throw new HikeSDKException("empty recipient id");
				}
				to.put(id.trim());
			}
			JSONObject data = new JSONObject();
			data.put("to", to);
			data.put("title", title);
			data.put("description", description);
			data.put("layoutType", layoutType);
			data.put("notificationText", notificationText);
			if (thumbnail != null)
			{
				data.put("thumbnail", thumbnail);
				data.put("thumbnailFormat", thumbnailFormat);
			}
			if (buttonIntent != null)
			{
				JSONObject button = new JSONObject();
				button.put("text", buttonText);
				button.put("action", buttonIntent.getAction());
				JSONObject extras = new JSONObject();
				Bundle bundle = buttonIntent.getExtras();
				if (bundle != null)
				{
					for (String key : bundle.keySet())
					{
						extras.put(key, String.valueOf(bundle.get(key)));
					}
				}
				button.put("extras", extras);
				data.put("button", button);
			}
			messageData = data.toString();
		}
		catch (JSONException e)
		{
			throw new HikeSDKException(e.getMessage());
		}
		return this;
	}

	/**
	 * The message data written by build(); null before it.
	 */
	public String getMessageData()
	{
		return messageData;
	}

	public List<String> getRecipients()
	{
		return recipients;
	}
}
