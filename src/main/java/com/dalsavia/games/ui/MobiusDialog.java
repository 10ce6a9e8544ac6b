/*
 * Shows a dialog whose layout and views are looked up by resource name at runtime, then styles and
 * labels them from the strings given to one of the two constructors. onCreate sizes the window,
 * binds the views, and then calls setupUI and setupOnClickListeners. The styling fields are read
 * only during that pass, so setters for them must run before the dialog is first shown. A press on
 * OK runs the action chosen by dialogType. Each button press then reaches sendResponse, which
 * wraps the type and extraMessage in JSON and passes a MobiusResponse to the callback before the
 * dialog closes.
 */
package com.dalsavia.games.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.social.impl.MobiusResponseCode;
import com.dalsavia.games.social.impl.MobiusResponseType;
import com.dalsavia.games.util.Utils;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class MobiusDialog extends Dialog {

	/**
	 * The log tag comes from the runtime class, so a subclass logs under its own name.
	 */
	private String TAG = this.getClass().getSimpleName();
	private ImageView dialogImageView;
	private RelativeLayout headerLayout;
	private ImageView titleImageView;
	private TextView titleTextView;
	private TextView messageTextView;
	private Button cancelButton;
	private Button okButton;
	/**
	 * Picks both the button labels in setupUI and the OK action in the click listener. It must not
	 * be null, because both switch statements dereference it.
	 */
	private DialogType dialogType;
	private String title;
	private String messageBody;
	private String imageBody;
	private String titleImage;
	/**
	 * Each colour string below goes to Color.parseColor, so it must be in a form that method
	 * accepts, such as #RRGGBB. A null or empty value keeps the layout's own colour.
	 */
	private String titleBarColor;
	/**
	 * Holds the target of the OK action: a package name for X_PROMO and a URI for BROADCAST_LINK.
	 * It is also returned as params in the response.
	 */
	private String extraMessage;
	private String titleTextColor;
	private String messageTextColor;
	private String backgroundColor;

	/**
	 * Called once per button press through sendResponse, with no null check.
	 */
	private MobiusResponseCallback responseCallback;
	private Context context;

	/**
	 * CUSTOM has no case in either switch, so it keeps the layout's button labels, and its OK
	 * press only reports and dismisses.
	 */
	public enum DialogType {
		RATE_APP, VERSION_UPDATE, GENERIC, X_PROMO, BROADCAST_LINK, CUSTOM

	};

	/**
	 * Create a Mobius Dialog with pre-loaded Templates for common things
	 * like Ratings or Versioning 
	 * 
	 * */

	public MobiusDialog(Context context, DialogType dialogTemplate, String dialogTitle, String dialogMessageBody,
			MobiusResponseCallback responseCallback) {
		// This template constructor leaves the image, colour and extraMessage fields null, so
		// setupUI hides both image views and keeps the layout's colours.
		super(context);
		this.context = context;
		this.dialogType = dialogTemplate;
		this.title = dialogTitle;
		this.messageBody = dialogMessageBody;
		this.responseCallback = responseCallback;

	}

	
	/**
	 * Create a Customized Dialog 
	 * 
	 * */
	public MobiusDialog(Context context, DialogType dialogType, String extraMessage, String titleText, String messageText,
			String MessageImageURL, String titleBarImageURL, String titleBarBackroundColor, String DialogTextColor,
			String DialogBodyTextColor, String DialogBodyBackgroundColor, MobiusResponseCallback responseCallback) {
		// Note the parameter order: extraMessage comes before the title. Any styling argument may
		// be null or empty and then falls back to the same defaults as the template constructor.
		super(context);
		this.context = context;
		this.dialogType = dialogType;
		this.title = titleText;
		this.messageBody = messageText;
		this.imageBody = MessageImageURL;
		this.titleImage = titleBarImageURL;
		this.titleBarColor = titleBarBackroundColor;
		this.extraMessage = extraMessage;
		this.titleTextColor = DialogTextColor;
		this.messageTextColor = DialogBodyTextColor;
		this.backgroundColor = DialogBodyBackgroundColor;
		this.responseCallback = responseCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d(TAG, "Opening MobiusDialog. Type : " + dialogType);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is resolved by name through Utils, so the hosting app must ship a layout
		// named mobius_dialog.
		setContentView(Utils.getResourceIdByName(context, "layout", "mobius_dialog"));

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		int width = display.getWidth();
		int height = display.getHeight();
		// Keeps 80% of the display height: a 1920 px display gives 1920 - 384 = 1536 px.
		height = (int) (height - (height * 0.20));
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		wlp.gravity = Gravity.CENTER;
		// Uses 85% of the display width: 1080 px gives 918 px.
		wlp.width = (int) (width * 0.85);
		window.setAttributes(wlp);

		Log.d(TAG, "height : " + height + " width : " + width);
		// Runs after setAttributes, so the final size is the width from wlp and the reduced
		// height, centred on screen.
		getWindow().setLayout(wlp.width, height);
		setCancelable(true);
		// The back key can still cancel the dialog, but that bypasses the button listeners, so no
		// response is sent in that case.
		setCanceledOnTouchOutside(false);

		// Initialize various UI elements
		dialogImageView = (ImageView) findViewById(Utils.getResourceIdByName(context, "id", "dialog_image"));
		headerLayout = (RelativeLayout) findViewById(Utils.getResourceIdByName(context, "id", "headerLayout"));
		titleImageView = (ImageView) findViewById(Utils.getResourceIdByName(context, "id", "title_image"));
		titleTextView = (TextView) findViewById(Utils.getResourceIdByName(context, "id", "dialog_title"));
		messageTextView = (TextView) findViewById(Utils.getResourceIdByName(context, "id", "dialog_text"));
		okButton = (Button) findViewById(Utils.getResourceIdByName(context, "id", "positiveButton"));
		cancelButton = (Button) findViewById(Utils.getResourceIdByName(context, "id", "negativeButton"));
		// setupUI dereferences every view bound above, so it has to run after these lookups.
		setupUI();
		setupOnClickListeners();

	}

	private void setupUI() {
		// A null or empty URL hides the image view so it takes no space. Otherwise Picasso loads
		// the image asynchronously and fit() scales it to the view's bounds.
		if (imageBody != null && !imageBody.equals("")) {
			/* Get a Picasso image loader and load the dialogs Image */
			Picasso.with(context).load(imageBody).fit().into(dialogImageView);
		} else {
			dialogImageView.setVisibility(View.GONE);
		}
		if (titleImage != null && !titleImage.equals("")) {
			/* Get a Picasso image loader and load the Title Image */
			Picasso.with(context).load(titleImage).into(titleImageView);
		} else {
			titleImageView.setVisibility(View.GONE);
		}
		/* Set the Custom Title Text. 
		 * If Title text is empty,
		 *  the app name is set to Dialogs Title text by default
		 */
		if (title != null && !title.equals("")) {
			titleTextView.setText(title);
		} else {
			try {
				// Falls back to the app's label. Any failure is only printed and leaves the
				// layout's own title text.
				titleTextView.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// MODIFY THE LAYOUT IF CUSTOM PARAMETERS ARE SENT :
		if (titleBarColor != null && !titleBarColor.equals("")) {
			// An unparseable colour string throws IllegalArgumentException here, which aborts
			// onCreate.
			headerLayout.setBackgroundColor(Color.parseColor(titleBarColor));
		}
		if (titleTextColor != null && !titleTextColor.equals("")) {
			titleTextView.setTextColor(Color.parseColor(titleTextColor));
		}
		if (messageTextColor != null && !messageTextColor.equals("")) {
			messageTextView.setTextColor(Color.parseColor(messageTextColor));
		}
		if (backgroundColor != null && !backgroundColor.equals("")) {
			// The parent layout is looked up only when a background colour was supplied.
			View v = findViewById(Utils.getResourceIdByName(context, "id", "dialog_parent_layout"));
			v.setBackgroundColor(Color.parseColor(backgroundColor));
		}

		// Button labels depend on the dialog type
		switch (dialogType) {
		case BROADCAST_LINK:
			okButton.setText("Take Me");
			cancelButton.setText("Cancel");
			break;
		case GENERIC:
			okButton.setText("OK");
			// Width 0 with weight 2 lets the OK button take up the row space freed by the hidden
			// cancel button.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);
			okButton.setLayoutParams(params);
			cancelButton.setVisibility(View.GONE);
			dismiss();
			break;
		case RATE_APP:
			okButton.setText("Rate");
			cancelButton.setText("Cancel");
			break;
		case VERSION_UPDATE:
			okButton.setText("Update");
			cancelButton.setText("Cancel");
			break;
		case X_PROMO:
			okButton.setText("OK");
			cancelButton.setText("Cancel");
			break;
		default:
			break;
		}

		// set the messageText
		messageTextView.setText(messageBody);
	}

	private void setupOnClickListeners() {
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (dialogType) {
				case RATE_APP:
					Uri marketUriredirect = Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
					Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUriredirect);
					context.startActivity(myAppLinkToMarket);
					break;
				case VERSION_UPDATE:
					Uri marketUriversion = Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
					Intent myAppLinkToMarketversion = new Intent(Intent.ACTION_VIEW, marketUriversion);
					context.startActivity(myAppLinkToMarketversion);
					break;
				case GENERIC:
					dismiss();
					break;
				case X_PROMO:
					Intent intent;
					// If the package named in extraMessage is installed, the app is launched
					// directly; otherwise its market page is opened.
					if (appInstalledOrNot(extraMessage)) {
						PackageManager manager = context.getPackageManager();
						intent = manager.getLaunchIntentForPackage(extraMessage);
					}

					else {
						Uri uri = Uri.parse("market://details?id=" + extraMessage);
						intent = new Intent(Intent.ACTION_VIEW, uri);
					}
					context.startActivity(intent);
					break;
				case BROADCAST_LINK:
					// extraMessage is used as-is as the link to view.
					Uri uri = Uri.parse(extraMessage);
					Intent linkIntent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(linkIntent);
					break;
				default:
					break;
				}

				// The response is reported after the chosen intent has been started and before the
				// dialog closes.
				sendResponse(true);
				dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel reports false, which sendResponse maps to the cancelled response code.
				sendResponse(false);
				dismiss();
			}
		});

	}

	/**
	 * Builds {"data":{"params":extraMessage,"type":dialogType}} and omits params when extraMessage
	 * is null or empty. For example, RATE_APP with no extra gives {"data":{"type":"RATE_APP"}}.
	 * Both outcomes use status SUCCESS and differ only in the response code.
	 */
	public void sendResponse(boolean isOkClicked) {
		// Wraps the dialog type and its extra message as a JSONObject
		// and hands it to the response callback
		JSONObject dataObject = new JSONObject();
		JSONObject jobj = new JSONObject();

		try {
			if (extraMessage != null && !extraMessage.equals("")) {
				jobj.put("params", extraMessage);
			}
			jobj.put("type", dialogType);
			dataObject.put("data", jobj);
		} catch (JSONException e) {
			// A JSON failure is only printed, so the callback still receives whatever was added
			// before the failure.
			e.printStackTrace();
		}

		Log.d(TAG, "Dialog Response : " + jobj.toString());
		MobiusResponse socialResponse;
		if (isOkClicked) {
			socialResponse = Mobius.cretaeSocialResoponse(MobiusResponseType.MOBIUS_DIALOG, MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.MOBIUS_DIALOG_SUCCESS, dataObject, null);

		} else {
			socialResponse = Mobius.cretaeSocialResoponse(MobiusResponseType.MOBIUS_DIALOG, MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.MOBIUS_DIALOG_CANCELLED, dataObject, null);
		}
		responseCallback.onCompleted(socialResponse);

	}

	/**
	 * Getters and setters
	 * */
	public String getTitle() {
		return title;
	}

	/**
	 * This overloads Dialog.setTitle(CharSequence), and a String argument selects this version,
	 * which only stores the field and does not touch the window title.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(String messageBody) {
		this.messageBody = messageBody;
	}

	public String getImageBody() {
		return imageBody;
	}

	public void setImageBody(String imageBody) {
		this.imageBody = imageBody;
	}

	public String getTitleImage() {
		return titleImage;
	}

	public void setTitleImage(String titleImage) {
		this.titleImage = titleImage;
	}

	public String getTitleBarColor() {
		return titleBarColor;
	}

	public void setTitleBarColor(String titleBarColor) {
		this.titleBarColor = titleBarColor;
	}

	public String getExtraMessage() {
		return extraMessage;
	}

	/**
	 * extraMessage is read again at click time, so changing it after the dialog is shown still
	 * changes the OK target and the response params.
	 */
	public void setExtraMessage(String extraMessage) {
		this.extraMessage = extraMessage;
	}

	public String getTitleTextColor() {
		return titleTextColor;
	}

	public void setTitleTextColor(String titleTextColor) {
		this.titleTextColor = titleTextColor;
	}

	public String getMessageTextColor() {
		return messageTextColor;
	}

	public void setMessageTextColor(String messageTextColor) {
		this.messageTextColor = messageTextColor;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Returns true when getPackageInfo finds the given package name, and false on
	 * NameNotFoundException.
	 */
	private boolean appInstalledOrNot(String uri) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
}
