/*
 * Shows a dialog that lists a user's friends for single or multiple selection and reports the
 * chosen ones to a MobiusResponseCallback. onCreate sizes the window and styles the header by
 * picker type. For the two Facebook types it also starts an asynchronous Graph API request, whose
 * callback parses the JSON into SocialUser objects, stores them in friendsList and installs a
 * FriendPickListAdapter; callers can instead pass a list through setFriendsList. Each keystroke in
 * the search box builds a fresh adapter from friendsList, and the Done button puts the current
 * adapter's selected users under "data", sends them to the callback and dismisses the dialog.
 */
package com.dalsavia.games.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.SocialUserAttribute;
import com.dalsavia.games.social.impl.FacebookV2;
import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.social.impl.MobiusResponseCode;
import com.dalsavia.games.social.impl.MobiusResponseType;
import com.dalsavia.games.social.impl.facebook.FBUser;
import com.dalsavia.games.social.util.UserKey;
import com.dalsavia.games.util.FacebookSocialUser;
import com.dalsavia.games.util.Utils;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsPickerDialog extends Dialog {
	/**
	 * Log tag shared by every Log call in this class.
	 */
	private String TAG = "FacebookFriendsPickerDialog";
	private boolean isSearchShown = false;
	/**
	 * True only when the constructor's allowedIteration is exactly 1; it is passed, with the
	 * limit, into every adapter this class builds.
	 */
	private boolean isSinglePick = false;
	/**
	 * Selection limit handed to every adapter; the constructor always overwrites this default with
	 * allowedIteration.
	 */
	private int maxAllowableFriendsSelection = 10000;
	private String title = "";

	private ListView listView;
	private Activity activity;
	/**
	 * Full list of loaded friends; search filters from it without changing it, so clearing the
	 * search text brings every friend back.
	 */
	protected List<SocialUser> friendsList;
	/**
	 * Adapter currently on the list view; it is replaced on each load and each search keystroke,
	 * and Done reads selections from whichever one is showing.
	 */
	protected FriendPickListAdapter adapter;
	/**
	 * Receives the result of a Done press, or a FAILED response when a Facebook load returns no
	 * graph object.
	 */
	private MobiusResponseCallback responseCallback;
	/**
	 * Decides the header icon and colours, which fetch onCreate starts, and which
	 * MobiusResponseType the Done button reports.
	 */
	private FacebookFriendPickerType pickerType;
	/**
	 * Network name given to UserKey when deriving nids for in-app friends.
	 */
	private static final String NETWORK_ID =SocialNetworkID.SNID_FACEBOOK.getName();

	/**
	 * Only the two FB_ values start a network fetch in onCreate; the two GP_ values only restyle
	 * the header, so their list arrives through setFriendsList.
	 */
	public enum FacebookFriendPickerType {
		FB_INVITABLE_FRIENDS, FB_IN_APP_FRIENDS, GP_ALL_FRIENDS, GP_IN_APP_FRIENDS
	};

	/**
	 * Only stores its arguments; views and fetching wait for onCreate. An allowedIteration of 1
	 * gives single pick, and any other value, including 0, gives multi pick with that value as the
	 * limit.
	 */
	public FriendsPickerDialog(Activity activity, FacebookFriendPickerType type,int allowedIteration,
			String title,MobiusResponseCallback callback) {
		super(activity);
		this.activity=activity;
		this.responseCallback=callback;
		this.pickerType = type;
		this.maxAllowableFriendsSelection=allowedIteration;
		this.title=title;
		
		if(allowedIteration==1){
			this.isSinglePick=true;
		}else
			this.isSinglePick=false;
		
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layout, view ids and drawables are all resolved by name at runtime through Utils rather
		// than through generated R constants.
		setContentView(Utils.getResourceIdByName(activity, "layout", "friends_pick_dialog"));

		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// Cuts the height by a fifth, e.g. a 1000 px display gives 800 px; the width below becomes
		// 85 %, e.g. 1080 px gives 918 px.
		height = (int) (height - 0.2 * height);
		
	
	    Window window = getWindow();
	    WindowManager.LayoutParams wlp = window.getAttributes();

	    wlp.gravity = Gravity.CENTER;
	    wlp.width=(int)(width * 0.85);   
	    window.setAttributes(wlp);
		
		
		Log.d(TAG, "height : " + height + " width : " + width);
		// This uses the 85% width and the reduced height from above.
		getWindow().setLayout(wlp.width , height);
		// Makes the window's own background transparent, so only what the layout draws is visible
		// around the content.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		TextView titleText =(TextView) findViewById(Utils.getResourceIdByName(activity, "id", "chooseFriendsText"));
		titleText.setText(title);
		listView = (ListView) findViewById(Utils.getResourceIdByName(activity, "id", "friendsList"));
		ImageView icon=(ImageView) findViewById(Utils.getResourceIdByName(activity, "id", "icon_imageView"));
		// The two Facebook branches also start their fetch, which hides the list behind the
		// progress bar until the response arrives.
		if (pickerType.equals(FacebookFriendPickerType.FB_INVITABLE_FRIENDS)) {
			icon.setImageResource(Utils.getResourceIdByName(activity, "drawable", "facebook_icon"));
			findViewById(Utils.getResourceIdByName(activity, "id", "doneButtonSeperator")).setBackgroundColor(Color.parseColor("#2f477a"));
			fetchFbInvitableFriendsAndLoad();
		} else if (pickerType.equals(FacebookFriendPickerType.FB_IN_APP_FRIENDS)) {
			icon.setImageResource(Utils.getResourceIdByName(activity, "drawable", "facebook_icon"));
			findViewById(Utils.getResourceIdByName(activity, "id", "doneButtonSeperator")).setBackgroundColor(Color.parseColor("#2f477a"));
			fetchFbAppFriendsAndLoad();
		} else if (pickerType.equals(FacebookFriendPickerType.GP_ALL_FRIENDS)) { 
			icon.setImageResource(Utils.getResourceIdByName(activity, "drawable", "google_icon"));
			findViewById(Utils.getResourceIdByName(activity, "id", "headerLayout")).setBackgroundColor(Color.parseColor("#00933B"));
			findViewById(Utils.getResourceIdByName(activity, "id", "doneButtonSeperator")).setBackgroundColor(Color.parseColor("#006c2b"));
		} else if (pickerType.equals(FacebookFriendPickerType.GP_IN_APP_FRIENDS)) {
			icon.setImageResource(Utils.getResourceIdByName(activity, "drawable", "google_icon"));
			findViewById(Utils.getResourceIdByName(activity, "id", "headerLayout")).setBackgroundColor(Color.parseColor("#00933B"));
			findViewById(Utils.getResourceIdByName(activity, "id", "doneButtonSeperator")).setBackgroundColor(Color.parseColor("#006c2b"));
		}
		
		// Both listeners are attached right away, while the list may still be loading; until
		// friendsList is set, typing in the search box changes nothing.
		setDoneButtonClickListener();
		setSearchTextListener();

	}

	private void fetchGpInAppFriendsAndLoad() {

	}

	private void fetchGpAllFriendsAndLoad() {
		
	}

	
	/**
	 * Entry point for supplying the list from outside, as the GP types need. It hides the progress
	 * bar, shows search and list, wraps each user unselected in a FacebookSocialUser and installs
	 * a new adapter. The list must not be null, because the loop iterates over it.
	 */
	public void setFriendsList(List<SocialUser> list) {

		
		this.friendsList = list;
		ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceIdByName(activity, "id", "progressBar"));
		progressBar.setVisibility(View.GONE);
		findViewById(Utils.getResourceIdByName(activity, "id", "searchText")).setVisibility(View.VISIBLE);
		findViewById(Utils.getResourceIdByName(activity, "id", "friendsList")).setVisibility(View.VISIBLE);
		
		List<FacebookSocialUser> facebookSocialUsers = new ArrayList<FacebookSocialUser>();
		for(SocialUser socialUser :list){
			FacebookSocialUser facebookSocialUser = new FacebookSocialUser(socialUser);
			facebookSocialUsers.add(facebookSocialUser);
		}
		adapter = new FriendPickListAdapter(activity, facebookSocialUsers,isSinglePick,maxAllowableFriendsSelection);
		listView.setAdapter(adapter);

	}

	private void setSearchTextListener() {
		EditText editText = (EditText) findViewById(Utils.getResourceIdByName(activity, "id", "searchText"));
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Case-insensitive substring match on the nickname; the length test rejects names
				// shorter than the query before lowercasing. Example: the query "an" keeps "Dan"
				// and "ANNA" but drops "Bo".
				int textlength = s.length();
				List<SocialUser> tempSocialUserList = new ArrayList<SocialUser>();
				// With nothing loaded yet, the displayed list is left untouched.
				if (friendsList != null && friendsList.size() > 0) {
					for (SocialUser friend : friendsList) {
						String name = friend.getNickName();
						if (textlength <= name.length() && name.toLowerCase().contains(s.toString().toLowerCase()))
							tempSocialUserList.add(friend);
					}

					List<SocialUser> listOfSocialUser = new ArrayList<SocialUser>();
					// Selections are read from the current adapter, which may already be filtered,
					// and are placed first as selected. They therefore persist across keystrokes
					// even when they no longer match. Example: select "Dan", then type "zz", and
					// only Dan remains, still ticked.
					List<SocialUser> tempSelectedSocialUsers = adapter.getSelectedUsers();
					List<FacebookSocialUser> facebookSocialUsers = new ArrayList<FacebookSocialUser>();
					
					// Selected users stay on top of the filtered list
					for (SocialUser socialUser : tempSelectedSocialUsers) {
						FacebookSocialUser facebookSocialUser = new FacebookSocialUser(socialUser);
						facebookSocialUser.setSelected(true);
						facebookSocialUsers.add(facebookSocialUser);
					}
					
					for (SocialUser socialUser : tempSocialUserList) {
						// Skips a match that is already in the list as a selected user, comparing
						// with SocialUser.equals, so nobody appears twice.
						if(!tempSelectedSocialUsers.contains(socialUser)){
							FacebookSocialUser facebookSocialUser = new FacebookSocialUser(socialUser);
							facebookSocialUsers.add(facebookSocialUser);
						}
					}
					
					// Every keystroke replaces the adapter, so the Done button and the next
					// keystroke both see the filtered, selection-first list.
					adapter = new FriendPickListAdapter(activity, facebookSocialUsers,isSinglePick,maxAllowableFriendsSelection);
					listView.setAdapter(adapter);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void setDoneButtonClickListener() {
		findViewById(Utils.getResourceIdByName(activity, "id", "doneButton")).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only used on the failure path below.
				JSONObject payload = null;
				try {
					
					List<SocialUser> selectedUsers = adapter.getSelectedUsers();
					JSONArray jarray = new JSONArray();
					
					// Each selected user becomes one element via toJsonObject, giving
					// {"data":[...]}. With no selection the array is empty and the response is
					// still SUCCESS.
					for(SocialUser user:selectedUsers){
						jarray.put(user.toJsonObject());
					}
					
					JSONObject jobj = new JSONObject();
					try {
						jobj.put("data", jarray);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.d(TAG, "FREINDS LIST : " + jobj.toString());
					MobiusResponse socialResponse=null;
					
					// The picker type only picks the response type; all four branches report
					// FB_FRIENDS_FETCHED as the code.
					if (pickerType.equals(FacebookFriendPickerType.FB_INVITABLE_FRIENDS)) {
						socialResponse = Mobius.cretaeSocialResoponse(MobiusResponseType.FB_PICKER_GET_FRIENDS, MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.FB_FRIENDS_FETCHED, jobj, null);
				 	 } else if (pickerType.equals(FacebookFriendPickerType.FB_IN_APP_FRIENDS)) {
				 		socialResponse = Mobius.cretaeSocialResoponse(MobiusResponseType.FB_PICKER_GET_APP_FRIENDS, MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.FB_FRIENDS_FETCHED, jobj, null);
					} else if (pickerType.equals(FacebookFriendPickerType.GP_ALL_FRIENDS)) {
						 socialResponse = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_PICKER_GET_FRIENDS, MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.FB_FRIENDS_FETCHED, jobj, null);
					} else if (pickerType.equals(FacebookFriendPickerType.GP_IN_APP_FRIENDS)) {
						 socialResponse = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_PICKER_GET_APP_FRIENDS, MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.FB_FRIENDS_FETCHED, jobj, null);
					}
					
					responseCallback.onCompleted(socialResponse);
					// The callback runs before dismiss, so it sees the dialog still open.
					dismiss();

				} catch (Exception e) {
					// On any failure while building the result, such as Done pressed before the list
					// is loaded, the callback gets a FAILED response with the exception and an empty
					// object under "data", and the dialog closes.
					try {
						// On failure "data" holds an empty object, unlike the empty array sent
						// when a load returns no graph object.
						payload = new JSONObject().put("data", new JSONObject());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					MobiusResponse socialResponse=null;
					if (pickerType.equals(FacebookFriendPickerType.FB_INVITABLE_FRIENDS)) {
						 socialResponse = Mobius.cretaeSocialResoponse(MobiusResponseType.FB_PICKER_GET_FRIENDS, MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.FB_FRIENDS_NOT_FETCHED,payload , e);
				 	 } else if (pickerType.equals(FacebookFriendPickerType.FB_IN_APP_FRIENDS)) {
				 		 socialResponse = Mobius.cretaeSocialResoponse(MobiusResponseType.FB_PICKER_GET_APP_FRIENDS, MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.FB_FRIENDS_NOT_FETCHED,payload , e);
					} else if (pickerType.equals(FacebookFriendPickerType.GP_ALL_FRIENDS)) {
						 socialResponse = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_PICKER_GET_FRIENDS, MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.FB_FRIENDS_NOT_FETCHED,payload , e);
					} else if (pickerType.equals(FacebookFriendPickerType.GP_IN_APP_FRIENDS)) {
						 socialResponse = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_PICKER_GET_APP_FRIENDS, MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.FB_FRIENDS_NOT_FETCHED,payload , e);
					}
					
					responseCallback.onCompleted(socialResponse);
					e.printStackTrace();
					dismiss();
				}
			}
		});

	}

	/**
	 * Needs an active Facebook Session, whose token and session are read here. It shows the
	 * progress bar, hides search and list, then sends an asynchronous GET to
	 * "me/invitable_friends"; the callback below parses the result and reveals the list.
	 */
	private void fetchFbInvitableFriendsAndLoad() {

		// Make progress bar visible and invisible the searchBox
		ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceIdByName(activity, "id", "progressBar"));
		progressBar.setVisibility(View.VISIBLE);
		findViewById(Utils.getResourceIdByName(activity, "id", "searchText")).setVisibility(View.INVISIBLE);
		findViewById(Utils.getResourceIdByName(activity, "id", "friendsList")).setVisibility(View.INVISIBLE);

		Bundle params = new Bundle();
		// Requesting picture lets each entry carry its own image URL, which
		// getInvitableFriendListFromGraphObject reads from picture.data.url.
		params.putString("fields", "first_name,id,last_name,middle_name,name,picture");
		params.putString("access_token", Session.getActiveSession().getAccessToken());
		Request request = new Request(Session.getActiveSession(), "me/invitable_friends", params, HttpMethod.GET);

		request.setCallback(new Request.Callback() {

			@Override
			public void onCompleted(Response response) {

				Log.i(TAG, "fetched friends : " + response.toString());

				// Reset before parsing, so a list from an earlier load does not survive this
				// response.
				friendsList = new ArrayList<SocialUser>();

				if (response != null) {
					Log.d(TAG, "Invitable Friends " + response.toString());
					GraphObject graphObject = response.getGraphObjectAs(GraphObject.class);
					// A missing graph object counts as failure: the callback gets FAILED with an
					// empty "data" array and the exception from the response error, a toast shows
					// its message, and the dialog closes without showing a list.
					if (graphObject == null) {
						JSONObject jobj = new JSONObject();
						try {
							jobj.put("data", new JSONArray());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						FacebookException e = response.getError().getException();
						MobiusResponse socialResponse = Mobius.cretaeSocialResoponse(MobiusResponseType.FB_PICKER_GET_FRIENDS, MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.FB_FRIENDS_NOT_FETCHED, jobj, e);
						responseCallback.onCompleted(socialResponse);
						Toast.makeText(activity,e.getMessage(), Toast.LENGTH_SHORT).show();	
						dismiss();
						return;
					} else {
						friendsList = getInvitableFriendListFromGraphObject(graphObject);
					}

					// Same reveal steps as setFriendsList, done here because this path builds its
					// adapter itself.
					ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceIdByName(activity, "id", "progressBar"));
					progressBar.setVisibility(View.GONE);
					findViewById(Utils.getResourceIdByName(activity, "id", "searchText")).setVisibility(View.VISIBLE);
					findViewById(Utils.getResourceIdByName(activity, "id", "friendsList")).setVisibility(View.VISIBLE);
					
					List<FacebookSocialUser> facebookSocialUsers = new ArrayList<FacebookSocialUser>();
					for(SocialUser socialUser :friendsList){
						FacebookSocialUser facebookSocialUser = new FacebookSocialUser(socialUser);
						facebookSocialUsers.add(facebookSocialUser);
					}
					adapter = new FriendPickListAdapter(activity, facebookSocialUsers,isSinglePick,maxAllowableFriendsSelection);
					listView.setAdapter(adapter);
				}
			}
		});

		// Returns at once; onCreate finishes before any friend data exists, and the callback fills
		// the list later.
		Request.executeBatchAsync(request);

	}

	/**
	 * Same flow as the invitable fetch, but against "me/friends". It asks for "installed" because
	 * getAppFriendListFromGraphObject keeps only entries where that field is true.
	 */
	private void fetchFbAppFriendsAndLoad() {

		// Make progress bar visible and invisible the searchBox
		ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceIdByName(activity, "id", "progressBar"));
		progressBar.setVisibility(View.VISIBLE);
		findViewById(Utils.getResourceIdByName(activity, "id", "searchText")).setVisibility(View.INVISIBLE);
		findViewById(Utils.getResourceIdByName(activity, "id", "friendsList")).setVisibility(View.INVISIBLE);

		Bundle params = new Bundle();
		params.putString("fields", "id,first_name,last_name,name,gender,birthday,email,installed");
		params.putString("access_token", Session.getActiveSession().getAccessToken());
		Request request = new Request(Session.getActiveSession(), "me/friends", params, HttpMethod.GET);
		
		request.setCallback(new Request.Callback() {

			@Override
			public void onCompleted(Response response) {

				Log.i(TAG, "fetched friends : " + response.toString());
				friendsList = new ArrayList<SocialUser>();

				if (response != null) {
					Log.d(TAG, "Invitable Friends " + response.toString());
					GraphObject graphObject = response.getGraphObjectAs(GraphObject.class);
					if (graphObject == null) {
						
						JSONObject jobj = new JSONObject();
						try {
							jobj.put("data", new JSONArray());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						FacebookException e = response.getError().getException();
						
						MobiusResponse socialResponse = Mobius.cretaeSocialResoponse(MobiusResponseType.FB_PICKER_GET_APP_FRIENDS, MobiusResponse.ResponseStatus.FAILED, MobiusResponseCode.FB_FRIENDS_NOT_FETCHED, jobj, e);
						responseCallback.onCompleted(socialResponse);
						Toast.makeText(activity,e.getMessage(), Toast.LENGTH_SHORT).show();	
						dismiss();
						return;
					} else {
						friendsList = getAppFriendListFromGraphObject(graphObject);
					}

					ProgressBar progressBar = (ProgressBar) findViewById(Utils.getResourceIdByName(activity, "id", "progressBar"));
					progressBar.setVisibility(View.GONE);
					findViewById(Utils.getResourceIdByName(activity, "id", "searchText")).setVisibility(View.VISIBLE);
					findViewById(Utils.getResourceIdByName(activity, "id", "friendsList")).setVisibility(View.VISIBLE);
					
					List<FacebookSocialUser> facebookSocialUsers = new ArrayList<FacebookSocialUser>();
					for(SocialUser socialUser :friendsList){
						FacebookSocialUser facebookSocialUser = new FacebookSocialUser(socialUser);
						facebookSocialUsers.add(facebookSocialUser);
					}
					adapter = new FriendPickListAdapter(activity,facebookSocialUsers,isSinglePick,maxAllowableFriendsSelection);
					listView.setAdapter(adapter);
				}
			}
		});

		Request.executeBatchAsync(request);

	}

	/**
	 * Turns the "data" array into FBUser objects. A missing "data" array gives an empty list, and
	 * entries that are not JSON objects are skipped. Each user gets a null nid, and the entry's
	 * "id" is passed as the last FBUser argument. Example:
	 * {"id":"x1","name":"Ann","picture":{"data":{"url":"u"}}} yields a user named Ann with image
	 * "u" and token "x1".
	 */
	private List<SocialUser> getInvitableFriendListFromGraphObject(GraphObject fbUsersGraphObject) {

		List<SocialUser> fbUserList = new ArrayList<SocialUser>();

		JSONObject json = fbUsersGraphObject.getInnerJSONObject();

		JSONArray jsonArray;
		try {
			jsonArray = json.getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
			return fbUserList;
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject userJson;
			try {
				userJson = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}

			// The id from this endpoint is kept as the request token, not used as a nid.
			String requestToken = getStringFromJson(userJson, "id");
			String nid = null;
			String fname = getStringFromJson(userJson, "first_name");
			String mname = getStringFromJson(userJson, "middle_name");
			String lname = getStringFromJson(userJson, "last_name");
			String imageUrl = "";
			String username = getStringFromJson(userJson, "name");

			// Any missing or mistyped part of picture.data.url is caught here and leaves imageUrl
			// at its initial empty string, so one bad entry still produces a user.
			try {
				JSONObject pictureJson = userJson.getJSONObject("picture");
				JSONObject dataJson = (JSONObject) pictureJson.get("data");
				imageUrl = (String) dataJson.get("url");
			} catch (Exception e) {
				e.printStackTrace();
			}

			FBUser fbUser = new FBUser(nid, fname, mname, lname, username, null, null, null, null, null, imageUrl, null, requestToken);

			fbUserList.add(fbUser);
		}
		return fbUserList;
	}
	
	/**
	 * Keeps only entries whose "installed" is true. An entry lacking the field, or with a value
	 * that is not a boolean, throws JSONException and is skipped silently. Each kept entry becomes
	 * an attribute map keyed by SocialUserAttribute, and FacebookV2.getUser turns it into a user
	 * under a nid derived from the id.
	 */
	private List<SocialUser> getAppFriendListFromGraphObject(GraphObject fbUsersGraphObject) {

		List<SocialUser> fbUserList = new ArrayList<SocialUser>();

		JSONObject json = fbUsersGraphObject.getInnerJSONObject();

		JSONArray jsonArray;
		try {
			jsonArray = json.getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
			return fbUserList;
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject userJson;
			try {
				userJson = jsonArray.getJSONObject(i);
				if (!userJson.getBoolean("installed"))
					continue;
			} catch (JSONException e) {
				continue;
			}

			String id = getStringFromJson(userJson, "id");
			// The nid comes from the Facebook id combined with NETWORK_ID, so the same friend maps
			// to the same nid on every load.
			String userNid = UserKey.getUserNidFromUserId(id, NETWORK_ID);
			String fname = getStringFromJson(userJson, "first_name");
			String mname = getStringFromJson(userJson, "middle_name");
			String lname = getStringFromJson(userJson, "last_name");
			// Only gender is lowercased, using the English locale through getStringFromJson.
			String gender = getStringFromJson(userJson, "gender", true);

			String nick = getStringFromJson(userJson, "name");

			String email = getStringFromJson(userJson, "email");
			String birthdate = getStringFromJson(userJson, "birthday");

			// The image URL is built from the id instead of being read from the response, since
			// this request does not ask for picture.
			String imageUrl = getImageUrl(id);

			Map<SocialUserAttribute, Object> userAttributes = new HashMap<SocialUserAttribute, Object>();

			// Missing fields come back from getStringFromJson as null and are stored as null
			// values, which HashMap permits.
			userAttributes.put(SocialUserAttribute.USER_FNAME, fname);
			userAttributes.put(SocialUserAttribute.USER_MNAME, mname);
			userAttributes.put(SocialUserAttribute.USER_LNAME, lname);
			userAttributes.put(SocialUserAttribute.USER_GENDER, gender);
			userAttributes.put(SocialUserAttribute.USER_EMAIL, email);
			userAttributes.put(SocialUserAttribute.USER_NICK, nick);
			userAttributes.put(SocialUserAttribute.USER_NID, userNid);
			userAttributes.put(SocialUserAttribute.USER_IMAGE_URL, imageUrl);
			userAttributes.put(SocialUserAttribute.USER_BIRTHDATE, birthdate);

			fbUserList.add(FacebookV2.getUser(userNid, userAttributes));
		}
		return fbUserList;
	}

	/**
	 * Returns null for a null id; otherwise appends the id and "/picture" to the fixed graph host
	 * prefix.
	 */
	private String getImageUrl(String id) {
		String imageUrl = null;
		if (id != null) {
			imageUrl = "https://graph.facebook.com/" + id + "/picture";
		}
		return imageUrl;
	}

	/**
	 * Shorthand for the three-argument form without lowercasing.
	 */
	private String getStringFromJson(JSONObject json, String key) {
		return getStringFromJson(json, key, false);
	}

	/**
	 * Returns null when the key is absent or unreadable, because getString throws and the catch
	 * leaves returnStr unset. Lowercasing uses Locale.ENGLISH so the result does not depend on the
	 * device locale; under a Turkish locale, for example, "I" would otherwise not become "i".
	 */
	private String getStringFromJson(JSONObject json, String key, boolean toLowerCase) {
		String returnStr = null;
		try {
			returnStr = json.getString(key);
			if (toLowerCase) {
				returnStr = returnStr.toLowerCase(Locale.ENGLISH);
			}
		} catch (Exception e) {
			// Ignore the error don't log it
		}
		return returnStr;
	}
	
	
	

}
