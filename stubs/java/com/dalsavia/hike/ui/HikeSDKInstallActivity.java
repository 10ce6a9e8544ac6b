package com.dalsavia.hike.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsavia.hike.internal.HikeSDKException;
import com.dalsavia.hike.sdk.HikeSDK;

/**
 * Stand-in for the messaging SDK's install screen: it asks the user to install the messenger app
 * and opens the app's store page when they tap Install.
 */
public class HikeSDKInstallActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("Install the messenger app to continue.");
		Button install = new Button(this);
		install.setText("Install");
		install.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					HikeSDK.openHikeAppPlayStore();
					finish();
				}
				catch (HikeSDKException e)
				{
					text.setText(e.getMessage());
				}
			}
		});
		layout.addView(text);
		layout.addView(install);
		setContentView(layout);
	}
}
