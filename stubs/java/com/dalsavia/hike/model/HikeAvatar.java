package com.dalsavia.hike.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

import com.dalsavia.hike.internal.HikeSDKException;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the messaging SDK's avatar: the encoded image of a contact, normal or cut to a
 * circle (PNG with transparent corners).
 */
public class HikeAvatar
{
	private static final int DEFAULT_SIZE = 48;

	private final byte[] blob;

	HikeAvatar(byte[] blob)
	{
		this.blob = blob;
	}

	static HikeAvatar round(byte[] blob) throws HikeSDKException
	{
		Bitmap source = decode(blob);
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(round).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		round.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new HikeAvatar(out.toByteArray());
	}

	private static Bitmap decode(byte[] blob) throws HikeSDKException
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
		if (bitmap == null)
		{
			throw new HikeSDKException("avatar is not an image");
		}
		return bitmap;
	}

	public byte[] getAvatarBlob()
	{
		return blob;
	}

	public Bitmap getAsBitmap() throws HikeSDKException
	{
		return decode(blob);
	}

	public BitmapDrawable getAsBitmapDrawable() throws HikeSDKException
	{
		return new BitmapDrawable(Resources.getSystem(), getAsBitmap());
	}

	/**
	 * The messenger's avatar for a contact without one: a plain grey circle or square.
	 */
	public static Drawable getDefaultAvatar(boolean round)
	{
		ShapeDrawable avatar = new ShapeDrawable(round ? new OvalShape() : new RectShape());
		avatar.getPaint().setColor(Color.GRAY);
		avatar.setIntrinsicWidth(DEFAULT_SIZE);
		avatar.setIntrinsicHeight(DEFAULT_SIZE);
		return avatar;
	}
}
