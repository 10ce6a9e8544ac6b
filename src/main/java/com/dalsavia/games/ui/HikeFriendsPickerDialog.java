/*
 * Shows a dialog that fetches a filtered list of users from HikeSDK, lets the player pick one or
 * several of them, and reports the picks as JSON through a MobiusResponseCallback. onCreate sizes
 * the window, shows a progress bar and starts the fetch; the success handler stores the users in
 * friendsList and builds a HikeFriendPickListAdapter of HikeSocialUser wrappers. The search text
 * listener rebuilds the adapter from friendsList on every edit, keeping current selections, and
 * the done button reads the adapter's selection, packs it under a "data" key and dismisses the
 * dialog. The HikeUserFilter given at construction chooses which response type is reported on
 * success or failure.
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
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsavia.games.social.impl.Mobius;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.social.impl.MobiusResponseCode;
import com.dalsavia.games.social.impl.MobiusResponseType;
import com.dalsavia.games.util.Utils;
import com.dalsavia.hike.delegates.HikeListener;
import com.dalsavia.hike.internal.HikeSDKException;
import com.dalsavia.hike.model.HikeAvatar;
import com.dalsavia.hike.model.HikeUser;
import com.dalsavia.hike.sdk.HikeSDK;
import com.dalsavia.hike.sdk.HikeUserFilter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view is looked up through Utils.getResourceIdByName with a string name rather than a
 * generated id constant, so the layout "friends_pick_dialog" must contain each of the named ids
 * used below.
 */
public class HikeFriendsPickerDialog extends Dialog {

  private String TAG = getClass().getSimpleName();
  private Activity activity;
  private ListView listView;
  /**
   * Stays null until the fetch succeeds, and is replaced by a new adapter on every search edit, so
   * the current selection lives only in whichever adapter is installed.
   */
  protected HikeFriendPickListAdapter adapter;
  private HikeUserFilter userFilter;
  private MobiusResponseCallback responseCallback;
  private boolean isSinglePick;
  /**
   * Handed unchanged to every adapter built here; the constructor also derives isSinglePick from
   * it.
   */
  private int maxAllowableFriendsSelection;
  private String title = "";
  /**
   * Tracks which of the title text and the search field the search button is showing, flipped on
   * each tap.
   */
  private boolean isSearchShown = false;
  /**
   * Holds the full fetched list; searching filters copies out of it and never changes it, so
   * clearing the query brings every user back.
   */
  protected List<HikeUser> friendsList = new ArrayList<HikeUser>();

  /**
   * Only stores its arguments; no fetch or view work happens until onCreate runs when the dialog
   * is first shown.
   */
  public HikeFriendsPickerDialog(Activity activity, HikeUserFilter userFilter,
                                  int maxAllowableFriendsSelection,
                                  String title,
                                  final MobiusResponseCallback responseCallback) {
    super(activity);
    this.activity = activity;
    this.userFilter = userFilter;
    this.maxAllowableFriendsSelection = maxAllowableFriendsSelection;
    this.title = title;
    this.responseCallback = responseCallback;
    // Only exactly 1 counts as single pick; for example 0 or 5 both give multi pick.
    if (maxAllowableFriendsSelection == 1) {
      isSinglePick = true;
    } else {
      isSinglePick = false;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // Must come before setContentView, which Android requires for window features.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(Utils.getResourceIdByName(activity, "layout", "friends_pick_dialog"));

    Display display =
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    int width = display.getWidth();
    int height = display.getHeight();
    // Worked example: a 1080 by 1920 display gives height 1920 - 384 = 1536 and, below, width 1080
    // * 0.85 = 918.
    height = (int) (height - (height * 0.2));
    Window window = getWindow();
    WindowManager.LayoutParams wlp = window.getAttributes();
    wlp.gravity = Gravity.CENTER;
    wlp.width = (int) (width * 0.85);
    window.setAttributes(wlp);
    Log.d(TAG, "height : " + height + " width : " + width);
    // Applies both the reduced width and the reduced height; the attributes set just above carry
    // only gravity and width.
    getWindow().setLayout(wlp.width, height);
    // Swaps the default window background for a transparent one, so only the layout's own views
    // are drawn.
    getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    listView =
        (ListView) findViewById(Utils.getResourceIdByName(activity, "id", "friendsList"));
    findViewById(Utils.getResourceIdByName(activity, "id", "headerLayout")).setBackgroundColor(
        Color.parseColor("#0f8fe1"));
    findViewById(Utils.getResourceIdByName(activity, "id", "doneButtonSeperator"))
        .setBackgroundColor(Color.parseColor("#0b6dab"));
    TextView titleText =
        (TextView) findViewById(Utils.getResourceIdByName(activity, "id", "chooseFriendsText"));
    titleText.setText(title);
    ImageView icon =
        (ImageView) findViewById(Utils.getResourceIdByName(activity, "id", "icon_imageView"));
    icon.setImageResource(Utils.getResourceIdByName(activity, "drawable", "hike_icon"));
    ((ProgressBar) findViewById(Utils.getResourceIdByName(activity,
        "id",
        "progressBar"))).setVisibility(View.VISIBLE);
    // The search field and list stay hidden behind the progress bar until the fetch result
    // arrives.
    findViewById(Utils.getResourceIdByName(activity, "id", "searchText"))
        .setVisibility(View.INVISIBLE);
    findViewById(Utils.getResourceIdByName(activity, "id", "friendsList")).setVisibility(
        View.INVISIBLE);

    try {
      // The result comes back through this listener, which also swaps the progress bar for the
      // list when the status matches.
      HikeSDK.getHikeUsers(userFilter, new HikeListener<ArrayList<HikeUser>>() {

        @Override
        public void onSuccess(int status, ArrayList<HikeUser> friends) {
          // -20 is the SDK status for a successful user fetch
          if (status == -20) {
            ((ProgressBar) findViewById(Utils.getResourceIdByName(activity, "id", "progressBar")))
                .setVisibility(View.GONE);
            findViewById(Utils.getResourceIdByName(activity, "id", "searchText"))
                .setVisibility(View.VISIBLE);
            findViewById(Utils.getResourceIdByName(activity, "id", "friendsList"))
                .setVisibility(View.VISIBLE);
            // Keeps the SDK's own list as the search source, replacing the empty list set at
            // construction.
            friendsList = friends;
            // Each user is wrapped unselected for the adapter.
            List<HikeSocialUser> hikeSocialUsers = new ArrayList<HikeSocialUser>();
            for(HikeUser socialUser : friendsList) {
              HikeSocialUser hikeSocialUser = new HikeSocialUser(socialUser);
              hikeSocialUsers.add(hikeSocialUser);
            }
            adapter =
                new HikeFriendPickListAdapter(activity, hikeSocialUsers, isSinglePick,
                    maxAllowableFriendsSelection);
            listView.setAdapter(adapter);
          } else {
            // Any other status is handled like a failure: a toast and dismissal, with
            // responseCallback never called.
            Toast.makeText(activity, "Something went wrong. Try again", Toast.LENGTH_SHORT).show();
            dismiss();
          }
        }

        @Override
        public void onFailure(int status, Exception exception) {
          Toast.makeText(activity, "Something went wrong. Try again", Toast.LENGTH_SHORT).show();
          dismiss();
        }
      });
    } catch (HikeSDKException e2) {
      // The early return skips attaching the done, search and search text listeners, though the
      // dialog has already been dismissed.
      e2.printStackTrace();
      Toast.makeText(activity, "Something went wrong. Try again", Toast.LENGTH_SHORT).show();
      dismiss();
      return;
    }
    setDoneButtonClickListener();

    setSearchButtonClickListener();

    setSearchTextListener();
  }

  private void setDoneButtonClickListener() {
    findViewById(Utils.getResourceIdByName(activity, "id", "doneButton"))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {

            // Only the failure branch below fills this.
            JSONObject payload = null;

            try {
              // If the adapter is still null here, the exception lands in the outer catch and a
              // FAILED result is sent instead.
              List<HikeUser> selectedUsers = adapter.getSelectedUsers();
              JSONArray jarray = new org.json.JSONArray();
              // Each selected user becomes one object with "hikeName" and "hikeId";
              // "hikeAvatarBase64Image" is added only when getAvatar(false) returns an avatar.
              for (final HikeUser user : selectedUsers) {
                JSONObject hikeJsonObj = new JSONObject();
                hikeJsonObj.put("hikeName", user.getName());
                hikeJsonObj.put("hikeId", user.getId());
                HikeAvatar avatar = user.getAvatar(false);
                if(avatar != null) {
                  // Base64.DEFAULT wraps the output with line breaks, so the string may contain
                  // newlines.
                  String base64Image = Base64.encodeToString(avatar.getAvatarBlob(), Base64.DEFAULT);
                  hikeJsonObj.put("hikeAvatarBase64Image", base64Image);
                }
                jarray.put(hikeJsonObj);
              }

              // For two selected users this yields {"data":[{...},{...}]}; with no selection it
              // yields {"data":[]}, still reported as a success.
              JSONObject jobj = new JSONObject();
              try {
                jobj.put("data", jarray);
              } catch (JSONException e) {
                e.printStackTrace();
              }

              Log.d(TAG, "FREINDS LIST : " + jobj.toString());

              MobiusResponse socialResponse = null;
              // Each of the four filters maps to its own response type, and every success uses
              // HIKE_FRIENDS_FETCHED with no exception attached.
              if (userFilter.equals(HikeUserFilter.FILTER_ALL)) {
                socialResponse =
                    Mobius.cretaeSocialResoponse(MobiusResponseType.HIKE_PICKER_GET_ALL,
                        MobiusResponse.ResponseStatus.SUCCESS,
                        MobiusResponseCode.HIKE_FRIENDS_FETCHED, jobj, null);
              } else if (userFilter.equals(HikeUserFilter.FILTER_IS_FAVOURITE)) {
                socialResponse =
                    Mobius.cretaeSocialResoponse(
                        MobiusResponseType.HIKE_PICKER_FILTER_IS_FAVOURITE,
                        MobiusResponse.ResponseStatus.SUCCESS,
                        MobiusResponseCode.HIKE_FRIENDS_FETCHED, jobj, null);
              } else if (userFilter.equals(HikeUserFilter.FILTER_NOT_ON_HIKE)) {
                socialResponse =
                    Mobius.cretaeSocialResoponse(MobiusResponseType.HIKE_FILTER_NOT_ON_HIKE,
                        MobiusResponse.ResponseStatus.SUCCESS,
                        MobiusResponseCode.HIKE_FRIENDS_FETCHED, jobj, null);
              }

              else if (userFilter.equals(HikeUserFilter.FILTER_ON_HIKE)) {
                socialResponse =
                    Mobius.cretaeSocialResoponse(MobiusResponseType.HIKE_FILTER_ON_HIKE,
                        MobiusResponse.ResponseStatus.SUCCESS,
                        MobiusResponseCode.HIKE_FRIENDS_FETCHED, jobj, null);
              }

              // The callback runs before dismiss, so it sees the dialog still showing.
              responseCallback.onCompleted(socialResponse);
              dismiss();


            } catch (final Exception e) {
              // Any exception while building the result lands here; the failure payload is
              // {"data":{}}, an object rather than the array a success sends.
              try {
                payload = new JSONObject().put("data", new JSONObject());
              } catch (JSONException e1) {
                e1.printStackTrace();
              }

              // Same filter-to-type mapping as the success path, but with FAILED status,
              // FB_FRIENDS_NOT_FETCHED and the caught exception attached.
              MobiusResponse response = null;
              if (userFilter.equals(HikeUserFilter.FILTER_ALL)) {
                response =
                    Mobius.cretaeSocialResoponse(MobiusResponseType.HIKE_PICKER_GET_ALL,
                        MobiusResponse.ResponseStatus.FAILED,
                        MobiusResponseCode.FB_FRIENDS_NOT_FETCHED, payload, e);
              } else if (userFilter.equals(HikeUserFilter.FILTER_IS_FAVOURITE)) {
                response =
                    Mobius.cretaeSocialResoponse(
                        MobiusResponseType.HIKE_PICKER_FILTER_IS_FAVOURITE,
                        MobiusResponse.ResponseStatus.FAILED,
                        MobiusResponseCode.FB_FRIENDS_NOT_FETCHED, payload, e);
              } else if (userFilter.equals(HikeUserFilter.FILTER_NOT_ON_HIKE)) {
                response =
                    Mobius.cretaeSocialResoponse(MobiusResponseType.HIKE_FILTER_NOT_ON_HIKE,
                        MobiusResponse.ResponseStatus.FAILED,
                        MobiusResponseCode.FB_FRIENDS_NOT_FETCHED, payload, e);
              }

              else if (userFilter.equals(HikeUserFilter.FILTER_ON_HIKE)) {
                response =
                    Mobius.cretaeSocialResoponse(MobiusResponseType.HIKE_FILTER_ON_HIKE,
                        MobiusResponse.ResponseStatus.FAILED,
                        MobiusResponseCode.FB_FRIENDS_NOT_FETCHED, payload, e);
              }

              // The failure is reported before the stack trace is logged and the dialog closes.
              responseCallback.onCompleted(response);
              e.printStackTrace();
              dismiss();
            }
          }
        });

  }

  private void setSearchTextListener() {
    ((EditText) findViewById(Utils.getResourceIdByName(activity, "id", "searchText")))
        .addTextChangedListener(new TextWatcher() {

          @Override
          public void onTextChanged(final CharSequence cs, final int start, final int before,
              final int count) {
            // A name matches when it contains the query case-insensitively; names shorter than the
            // query are skipped early, since they cannot contain it. Typing "an" keeps any name
            // with "an" or "AN" anywhere in it.
            int textlength = cs.length();
            List<HikeUser> tempSocialUserList = new ArrayList<HikeUser>();
            // With a null or empty friendsList nothing is rebuilt and the current list stays on
            // screen.
            if(friendsList != null && friendsList.size() > 0){
              for (HikeUser friend : friendsList) {
                String name = friend.getName();
                if (textlength <= name.length()) {
                  if (name.toLowerCase().contains(cs.toString().toLowerCase())) {
                    tempSocialUserList.add(friend);
                  }
                }
              }
              // Selections are read from the outgoing adapter before it is replaced, so picks
              // survive filtering.
              List<HikeUser> tempSelectedSocialUsers = new ArrayList<HikeUser>();
              tempSelectedSocialUsers = adapter.getSelectedUsers();
              List<HikeSocialUser> hikeSocialUsers = new ArrayList<HikeSocialUser>();
              // Selected users go first and are marked selected, whether or not they match the
              // query.
              for(HikeUser socialUser : tempSelectedSocialUsers) {
                HikeSocialUser hikeSocialUser = new HikeSocialUser(socialUser);
                hikeSocialUser.setSelected(true);
                hikeSocialUsers.add(hikeSocialUser);
              }

              for(HikeUser socialUser : tempSocialUserList) {
                // Matches already added as selected are skipped; this relies on HikeUser equality
                // so that no user appears twice.
                if(!tempSelectedSocialUsers.contains(socialUser)) {
                  HikeSocialUser hikeSocialUser = new HikeSocialUser(socialUser);
                  hikeSocialUsers.add(hikeSocialUser);
                }
              }

              // A fresh adapter is built on every edit, and the new list starts scrolled to the
              // top.
              adapter =
                  new HikeFriendPickListAdapter(activity,
                      hikeSocialUsers, isSinglePick, maxAllowableFriendsSelection);
              listView.setAdapter(adapter);

            }
          }

          // Left empty because only onTextChanged does work; TextWatcher requires all three
          // methods.
          @Override
          public void beforeTextChanged(final CharSequence s, final int start, final int count,
              final int after) {

          }

          @Override
          public void afterTextChanged(final Editable s) {

          }
        });
  }

  private void setSearchButtonClickListener() {
    findViewById(Utils.getResourceIdByName(activity, "id", "searchView"))
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            // First tap hides the title and shows, focuses and opens the keyboard for the search
            // field; the next tap restores the title and hides the keyboard.
            if (!isSearchShown) {
              findViewById(Utils.getResourceIdByName(activity, "id", "chooseFriendsText")).setVisibility(
                  View.GONE);
              findViewById(Utils.getResourceIdByName(activity, "id", "searchText"))
                  .setVisibility(View.VISIBLE);
              // Focus is requested before showSoftInput, which opens the keyboard only for a
              // focused view.
              findViewById(Utils.getResourceIdByName(activity, "id", "searchText"))
                  .requestFocus();
              InputMethodManager mgr =
                  (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
              mgr.showSoftInput(
                  findViewById(Utils.getResourceIdByName(activity, "id", "searchText")),
                  InputMethodManager.SHOW_IMPLICIT);
              isSearchShown = true;
            } else {
              findViewById(Utils.getResourceIdByName(activity, "id", "chooseFriendsText"))
                  .setVisibility(View.VISIBLE);
              findViewById(Utils.getResourceIdByName(activity, "id", "searchText")).setVisibility(
                  View.GONE);
              InputMethodManager mgr =
                  (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
              // Hiding the field does not clear its text, so the list stays as filtered until the
              // field is edited again.
              mgr.hideSoftInputFromWindow(
                  findViewById(Utils.getResourceIdByName(activity, "id", "searchText")).getApplicationWindowToken(), 0);
              isSearchShown = false;

            }
          }

        });

  }

  /**
   * Pairs a HikeUser with the selection flag the adapter reads; every instance starts unselected,
   * and only the search listener marks carried-over selections as selected.
   */
  class HikeSocialUser {
    private HikeUser friend;
    private boolean isSelected;

    public HikeUser getFriend() {
      return friend;
    }

    public void setFriend(final HikeUser friend) {
      this.friend = friend;
    }

    public boolean isSelected() {
      return isSelected;
    }

    public void setSelected(final boolean isSelected) {
      this.isSelected = isSelected;
    }

    public HikeSocialUser(final HikeUser friend) {
      super();
      this.friend = friend;
      this.isSelected = false;
    }

  }

}
