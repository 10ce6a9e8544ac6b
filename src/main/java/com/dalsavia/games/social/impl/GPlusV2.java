/*
 * Adapts the Google Play Games helper to the app's social-network interface, turning login,
 * profile, friend, leaderboard and achievement calls into Google Plus and Games API requests.
 * Results go back either as Mobius responses through a MobiusResponseCallback or as login events
 * through a SocialNetworkListener. The mRequestedService field ties a request to the sign-in
 * outcome: a caller sets it before sign-in, mGameHelperListener reads it in onSignInSucceeded or
 * onSignInFailed, and the paths that answer a request reset it to null. Blocking API waits run
 * inside AsyncTasks, while screens and achievement unlocks are posted to the current activity. One
 * mResponseCallback field is shared by all requests, so a later request replaces the callback seen
 * by any code that reads the field when it replies.
 */
package com.dalsavia.games.social.impl;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.impl.gplus.GPlusUser;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.UserKey;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.google.example.games.basegameutils.GameHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPlusV2 extends GameHelper implements SocialNetwork {

    private final static String TAG = "GPlusNew";
    /**
     * Used both as getNetworkId's answer and as the network part when user ids are built with
     * UserKey.
     */
    private final static String NETWORK_ID = SocialNetworkID.SNID_GPLUS.getName();
    private Activity mActivity = null;
    private SocialNetworkListener mSocialNetworkListener = null;
    /**
     * Names the operation a pending sign-in should finish; null means none, and then
     * onSignInSucceeded does nothing further. getCurrentUserAsync and getFriendsAsync never set it
     * themselves, so callers must use the public setter before a sign-in can complete their
     * request.
     */
    private RequestedServices mRequestedService = null;
    /**
     * Callback of the latest request; each async entry point overwrites it, and both the connected
     * branches and the sign-in listener reply through it.
     */
    private MobiusResponseCallback mResponseCallback = null;
    /**
     * Request codes passed to startActivityForResult for the leaderboard and achievement screens,
     * so an activity-result handler can tell the three screens apart.
     */
    private int REQUEST_LEADERBOARD = 4001;
    private int REQUEST_ALL_LEADERBOARD=4002;
    private int REQUEST_ACHIVEMENTS=4003;

    /**
     * Selects, in onSignInSucceeded, whether to notify login success, send the current user, or
     * load the visible people.
     */
    public enum RequestedServices {
        LOGIN, USER_INFO, USER_FRIEND_INFO;
    }

    public RequestedServices getRequestedService() {
        return mRequestedService;
    }

    public void setRequestedService(RequestedServices mRequestedService) {
        this.mRequestedService = mRequestedService;
    }

    public MobiusResponseCallback getResponseCallback() {
        return mResponseCallback;
    }

    public void setResponseCallback(MobiusResponseCallback mResponseCallback) {
        this.mResponseCallback = mResponseCallback;
    }

    /**
     * constructor initializes GPlus along with Activity
     *
     * @param activity
     */
    GPlusV2(Activity activity) {
        super(activity, 7);
        mActivity = activity;
        // mGameHelperListener is a field initializer, which Java runs right after the super call
        // and before this line, so setup receives a non-null listener.
        setup(mGameHelperListener);
    }

    /**
     * sets the listener for social network responses
     *
     * @param listener
     */
    void setSocialNetworkListener(SocialNetworkListener listener) {
        mSocialNetworkListener = listener;
    }

    /**
     * Returns the application context of the Activity with which the object was instantiated
     *
     * @return
     */
    @Override
    public Context getContext() {
        return mActivity.getApplicationContext();
    }

    /**
     * initiates the login procedure. Sign-in with user involvement
     */
    @Override
    public void login() {
        // Only starts sign-in; the outcome arrives later in mGameHelperListener, which tells
        // mSocialNetworkListener only when mRequestedService is LOGIN.
        beginUserInitiatedSignIn();
    }

    /**
     * creates a social-user instance from a a person instance
     *
     * @param person
     * @return
     */
    private SocialUser createSocialUserFrom(Person person) {
        // The network-specific user id is derived from the Plus person id together with
        // NETWORK_ID.
        String id = UserKey.getUserNidFromUserId(person.getId(), NETWORK_ID);

        String firstName = null;
        String middleName = null;
        String lastName = null;
        // getName can be null, in which case all three name parts stay null.
        if (person.getName() != null) {
            firstName = person.getName().getGivenName();
            middleName = person.getName().getMiddleName();
            lastName = person.getName().getFamilyName();
        }

        String birthday = person.getBirthday();

        String username = person.getDisplayName();

        String gender = null;
        // Maps gender codes 0, 1 and 2 to text; a person without a gender, or with any other code,
        // keeps a null gender.
        if (person.hasGender() && person.getGender() == 0) {
            gender = "male";
        } else if (person.hasGender() && person.getGender() == 1) {
            gender = "female";
        } else if (person.hasGender() && person.getGender() == 2) {
            gender = "other";
        }

        // the account e-mail is only read when the user info was requested
        String email = null;
        if (mRequestedService != null && mRequestedService.equals(RequestedServices.USER_INFO)) {
            email = Plus.AccountApi.getAccountName(getApiClient());

        }

        // Friend ids, tokens and aliases are always empty lists here; the user is built from
        // profile fields only.
        List<String> friendIds = new ArrayList<String>();

        List<String> token = new ArrayList<String>();

        // A person without an image keeps a null imageUrl.
        String imageUrl = person.getImage() != null ? person.getImage().getUrl() : null;

        List<String> aliases = new ArrayList<String>();

        GPlusUser user = new GPlusUser(id, firstName, middleName, lastName, username, birthday, gender, email, friendIds, token,
                imageUrl, aliases);

        return user;
    }

    /**
     * Not supported; use getCurrentUserAsync instead.
     *
     * @return
     * @throws IllegalLoginStateException
     */
    @Override
    public SocialUser getCurrentUser() throws IllegalLoginStateException {
        // Every call throws an unchecked RuntimeException rather than the declared
        // IllegalLoginStateException.
        throw new RuntimeException("Does not exist. Use the one with callback instead.");
    }

    /**
     * Returns the identifier of this social network.
     *
     * @return
     */
    @Override
    public String getNetworkId() {
        return NETWORK_ID;
    }


    /**
     * Returns the listener implementation which is listening to the responses.
     *
     * @return
     */
    @Override
    public SocialNetworkListener getSocialNetworkListener() {
        return mSocialNetworkListener;
    }


    /**
     * Loads the people visible to the signed-in user on a worker thread and answers the callback
     * captured below. A result with no people, whether from a failure status, a disconnected
     * client or an empty list, is sent as GP_FRIENDS_NOT_FETCHED.
     */
    private void loadVisiblePeople() {
        new AsyncTask<Void, Void, Void>() {
            Collection<String> ids = new ArrayList<>();
            List<SocialUser> friendsList = new ArrayList<>();
            // Stays null unless the load returned a failure status, so when the client was not
            // connected or the list was empty the error text ends in "null".
            Status resultStatus = null;
            // Taken when the load starts, so a later request's callback does not receive this result.
            MobiusResponseCallback responseCallback = mResponseCallback;

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // onPostExecute runs on the UI thread after doInBackground, so the callback is
                // answered there; size zero is the only failure test, and two loaded people would
                // give a data array of two user objects.
                if (friendsList.size() <= 0) {
                    Log.d(TAG, "Some error has occurred during frineds fetch");
                    Exception e = new Exception("Error while fetching friends: " + resultStatus);
                    MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_FRIENDS, MobiusResponse.ResponseStatus.FAILED,
                            MobiusResponseCode.GP_FRIENDS_NOT_FETCHED, getNullJSON(), e);

                    responseCallback.onCompleted(response);
                } else {
                    JSONArray jarray = new JSONArray();
                    for (int i = 0; i < friendsList.size(); i++) {
                        jarray.put(friendsList.get(i).toJsonObject());
                    }
                    // The success payload has the shape {"data": [user, ...]}, mirroring the
                    // single-user responses that wrap one object under data.
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put("data", jarray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_FRIENDS, MobiusResponse.ResponseStatus.SUCCESS,
                            MobiusResponseCode.GP_FRIENDS_FETCHED, jobj, null);

                    responseCallback.onCompleted(response);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                Log.d(TAG, "GPlus user Friends Detail Fetch started !!!");

                // The connection is checked once; when it is down nothing is loaded and
                // onPostExecute reports failure.
                if (!getApiClient().isConnected()) {
                    Log.d(TAG, "Friends detials. Not connected");
                } else {
                    // A null page token asks for the first page, and no later page is requested.
                    PendingResult<People.LoadPeopleResult> result = Plus.PeopleApi.loadVisible(getApiClient(), null);
                    // await blocks, which is acceptable here because doInBackground runs off the
                    // UI thread.
                    People.LoadPeopleResult pplResult = result.await();
                    Log.d(TAG, "Status : " + pplResult.getStatus().toString());

                    if (pplResult.getStatus().isSuccess()) {
                        Log.d(TAG, "Friends Data Loaded");
                        PersonBuffer frndsBfr = pplResult.getPersonBuffer();
                        // Each Person is converted into a SocialUser while the buffer is still
                        // open; the finally block closes the buffer even if a conversion throws.
                        try {
                            int count = frndsBfr.getCount();
                            for (int i = 0; i < count; i++) {
                                Person p = frndsBfr.get(i);
                                ids.add(p.getId());
                                friendsList.add(createSocialUserFrom(p));
                            }
                        } finally {
                            frndsBfr.close();
                        }
                    } else {
                        Log.d(TAG, "Friends Detailed Data Not Loaded");
                        resultStatus = pplResult.getStatus();
                    }
                    // The result is released on both success and failure statuses, after the
                    // buffer has been closed.
                    pplResult.release();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Loads profiles for the given ids on a worker thread but only logs the status; no callback is
     * invoked and the loaded people are not handed back.
     */
    private void loadPeople(final Collection<String> frinedsIds) {
        Log.d(TAG, "Fetched friends IDS are : " + frinedsIds.toString());
        Log.d(TAG, "Now fetching their details");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Log.d(TAG, "GPlus user Friends Detail Fetch started !!!");

                if (!getApiClient().isConnected()) {
                    Log.d(TAG, "Friends detials. Not connected");
                } else {
                    PendingResult<People.LoadPeopleResult> result = Plus.PeopleApi.load(getApiClient(), frinedsIds);
                    People.LoadPeopleResult pplResult = result.await();
                    Log.d(TAG, "Status : " + pplResult.getStatus().toString());

                    if (pplResult.getStatus().isSuccess()) {
                        Log.d(TAG, "Friends Detailed Data Loaded");
                    } else {
                        Log.d(TAG, "Friends Detailed Data Not Loaded");
                    }
                    pplResult.release();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Stores the callback, then either starts loadVisiblePeople or replies with failure at once.
     */
    public void getFriendsAsync(MobiusResponseCallback responseCallback) {
        setResponseCallback(responseCallback);

        if (getApiClient().isConnected()) {
            loadVisiblePeople();
            // loadVisiblePeople has already captured the callback, so clearing the requested
            // service here does not affect the running load.
            mRequestedService = null;
        } else {
            // A user remembered as signed in by ConfigManager gets a new sign-in attempt, yet this
            // call still reports failure immediately; that sign-in loads friends only if
            // mRequestedService was set to USER_FRIEND_INFO.
            boolean isOldUser = ConfigManager.getSignedInStatusOf(mActivity, SocialNetworkID.SNID_GPLUS);

            if (isOldUser) {
                beginUserInitiatedSignIn();
            }

            IllegalStateException e = new IllegalStateException("User is not signed in to Google Plus");
            MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_FRIENDS, MobiusResponse.ResponseStatus.FAILED,
                    MobiusResponseCode.GP_FRIENDS_NOT_FETCHED, getNullJSON(), e);

            mResponseCallback.onCompleted(response);
        }
    }

    /**
     * When connected, the answer is sent before this method returns; otherwise it either restarts
     * sign-in without an immediate reply or sends failure.
     */
    public void getCurrentUserAsync(MobiusResponseCallback responseCallback) {
        Log.d(TAG, "fetching Current user Info");
        setResponseCallback(responseCallback);

        if (getApiClient().isConnected()) {
            Log.d(TAG, "Google Api Client is already connected. Just getting the user info");
            Person person = Plus.PeopleApi.getCurrentPerson(getApiClient());
            // A null current person is reported as GP_USER_NOT_FETCHED and the request is cleared
            // before returning.
            if (person == null) {
                MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_USER, MobiusResponse.ResponseStatus.FAILED,
                        MobiusResponseCode.GP_USER_NOT_FETCHED, getNullJSON(),
                        new Exception(MobiusResponseCode.GP_USER_NOT_FETCHED.getMessage()));

                mResponseCallback.onCompleted(response);
                mRequestedService = null;
                return;
            }
            // The cast holds because createSocialUserFrom always builds a GPlusUser.
            GPlusUser currentUser = (GPlusUser) createSocialUserFrom(person);

            Log.d(TAG, "The GPlus User Info : " + currentUser.toString());
            JSONObject jobj = new JSONObject();

            try {
                jobj.put("data", currentUser.toJsonObject());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_USER, MobiusResponse.ResponseStatus.SUCCESS,
                    MobiusResponseCode.GP_USER_FETCHED, jobj, null);

            mResponseCallback.onCompleted(response);
            mRequestedService = null;

        } else {
            boolean isOldUser = ConfigManager.getSignedInStatusOf(mActivity, SocialNetworkID.SNID_GPLUS);

            if (isOldUser) {
                Log.d(TAG, "User has already been signed in, but api client is not conneted. Connecting the client again");
                // No reply is sent on this path; the user arrives later through onSignInSucceeded
                // only when mRequestedService is USER_INFO.
                beginUserInitiatedSignIn();
            } else {
                Log.d(TAG, "user is not logged at all. Need to force user to sign in");
                IllegalStateException e = new IllegalStateException("User is not signed in to Google Plus");
                MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_USER, MobiusResponse.ResponseStatus.FAILED,
                        MobiusResponseCode.GP_USER_NOT_FETCHED, getNullJSON(), e);

                mResponseCallback.onCompleted(response);
            }
        }
    }

    /**
     * Fetches the playing friends data associated with this network
     *
     * @param responseCallback the callback to which the results will be sent
     */
    public void getInAppFriends(MobiusResponseCallback responseCallback) {

        // PlayersLoader keeps its own reference, so it replies to this callback even if the field
        // is replaced by a later request.
        setResponseCallback(responseCallback);

        Log.d(TAG, "Starting to load connected players");

        // Unlike the other fetches, no connection check is made before the load starts.
        new PlayersLoader(responseCallback).execute();
    }

    /**
     * Submit leaderboard score
     *
     * @param score score value that need to be published
     */
    public void submitLeaderBoardScore(String leaderBoardId, int score) {
        // When the client is not connected nothing is submitted and nothing is reported.
        if (getApiClient().isConnected()) {
            Log.d(TAG, "Submitting score : " + score);
            Games.Leaderboards.submitScore(getApiClient(), leaderBoardId, score);
            PendingResult<Leaderboards.SubmitScoreResult> submitScoreResult = Games.Leaderboards.submitScoreImmediate(getApiClient(), leaderBoardId, score);
            // The result callback only logs the status; the caller is not told whether the
            // submission succeeded.
            submitScoreResult.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                @Override
                public void onResult(Leaderboards.SubmitScoreResult submitScoreResult) {
                    Status st = submitScoreResult.getStatus();
                    Log.d(TAG,"Submit score status " + st.toString());

                }
            });
        }
    }

    /**
     * Display leaderboard using Google play-services leaderboard UI
     */
    public void displayLeaderBoard(String leaderBoardId) {
        // Does nothing when not connected; the screen is started from Mobius's current activity,
        // not from mActivity.
        if (getApiClient().isConnected()) {
            Mobius.getCurrentActivity().startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderBoardId), REQUEST_LEADERBOARD);
        }
    }

    public void displayAllLeaderboards() {
            if (getApiClient().isConnected()) {
                Mobius.getCurrentActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), REQUEST_ALL_LEADERBOARD);
            }
    }

    public void unlockAchivement(final String achivementID) {
        Log.d("Achivements","in getAchivement");
        // Posted to the UI thread; the connection is checked when the runnable runs, so a client
        // that is disconnected at that moment makes the unlock a silent no-op.
        Mobius.getCurrentActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (getApiClient().isConnected()) {
                    Games.Achievements.unlock(getApiClient(),achivementID);
                }
            }
        });



    }

    public void displayAchivements() {
        Log.d("Achivements","display achivements");

        // The connection is checked inside the runnable, so nothing is shown if the client is
        // disconnected when it runs on the UI thread.
        Mobius.getCurrentActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (getApiClient().isConnected()) {
                    Mobius.getCurrentActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), REQUEST_ACHIVEMENTS);
                }
            }
        });

    }

    /**
     * Loads the players connected to this game on a worker thread and answers the callback given
     * at construction. The callback is invoked from doInBackground, so it runs on the worker
     * thread rather than the UI thread.
     */
    private class PlayersLoader extends AsyncTask<Void, Void, Void> {
        private MobiusResponseCallback mresponseCallback;

        PlayersLoader(MobiusResponseCallback callback) {
            mresponseCallback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Players players = Games.Players;

            // The false argument is the force-reload flag, so cached data may be returned.
            PendingResult<Players.LoadPlayersResult> result = players.loadConnectedPlayers(getApiClient(), false);

            Players.LoadPlayersResult playersResult = result.await();
            if (playersResult.getStatus().isSuccess()) {
                PlayerBuffer pb = playersResult.getPlayers();
                Log.d(TAG, "InApp Player Buffer Count is : " + pb.getCount());

                // Zero connected players counts as failure, and the buffer is closed before
                // replying.
                if (pb.getCount() <= 0) {
                    pb.close();
                    Log.d(TAG, " There is no Connected Players");
                    Exception e = new Exception("No App Friends are there");
                    MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_APP_FRIENDS, MobiusResponse.ResponseStatus.FAILED,
                            MobiusResponseCode.GP_APP_FRIENDS_NOT_FETCHED,
                            getNullJSON(), e);

                    mresponseCallback.onCompleted(response);
                } else {
                    JSONArray jarray = new JSONArray();
                    try {
                        for (int i = 0; i < pb.getCount(); i++) {
                            Player p = pb.get(i);
                            Log.d(TAG, "Player name : " + p.getDisplayName() + " id : " + p.getPlayerId());

                            String nickName = p.getDisplayName();
                            String imageUrl = p.getIconImageUrl();
                            String id = UserKey.getUserNidFromUserId(p.getPlayerId(), NETWORK_ID);

                            // A player supplies only nickname, icon and id; every other GPlusUser
                            // field, including the lists, is null here, whereas
                            // createSocialUserFrom passes empty lists.
                            GPlusUser user = new GPlusUser(id, null, null, null, nickName, null, null, null, null, null, imageUrl, null);

                            jarray.put(user.toJsonObject());

                        }
                    } finally {
                        pb.close();
                    }

                    JSONObject jobj = new JSONObject();

                    try {
                        jobj.put("data", jarray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_APP_FRIENDS, MobiusResponse.ResponseStatus.SUCCESS,
                            MobiusResponseCode.GP_APP_FRIENDS_FETCHED, jobj, null);
                    mresponseCallback.onCompleted(response);
                }
            } else {
                // Failure status text is carried in the exception message attached to the
                // response.
                Exception e = new Exception("Error in fetching app freinds for Google Plus" + playersResult.getStatus().toString());
                MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_APP_FRIENDS, MobiusResponse.ResponseStatus.FAILED,
                        MobiusResponseCode.GP_APP_FRIENDS_NOT_FETCHED, getNullJSON(), e);
                mresponseCallback.onCompleted(response);
                // Could not load players
            }
            return null;
        }
    }

    /**
     * Builds the {"data": {}} payload that every failure response carries, so receivers find a
     * data key; if put throws, the caught exception leaves the result null.
     */
    private JSONObject getNullJSON() {
        JSONObject payload = null;
        try {
            payload = new JSONObject().put("data", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }


    /**
     * Receives GameHelper's sign-in outcome and dispatches on mRequestedService, linking the
     * outcome to the request that needed sign-in.
     */
    GameHelper.GameHelperListener mGameHelperListener = new GameHelper.GameHelperListener() {
        @Override
        public void onSignInFailed() {
            // Only a LOGIN request with a listener is told of failure; for any other request
            // mRequestedService keeps its value and no callback is called.
            if (mSocialNetworkListener != null
                    && getRequestedService() == RequestedServices.LOGIN) {
                mRequestedService = null;
                mSocialNetworkListener.onLogin(GPlusV2.this, LoginStatus.FAILED,
                        new Exception("Login Failed"));
            }
        }

        @Override
        public void onSignInSucceeded() {
            // With no request pending, a successful sign-in produces no callbacks.
            if (getRequestedService() == null) {
                Log.d(TAG, "onSignInSucceeded : no requested service");
                return;
            }

            Log.d(TAG,
                    "onSignInsucceeded : Someone has requested for "
                            + mRequestedService.toString());
            switch (getRequestedService()) {
                case LOGIN:
                    if (mSocialNetworkListener != null) {
                        mSocialNetworkListener.onLogin(GPlusV2.this, LoginStatus.SUCCESS, null);
                    }
                    break;
                case USER_INFO:
                    Person personNew = Plus.PeopleApi.getCurrentPerson(getApiClient());

                    // A missing profile is reported as GP_USER_NOT_FETCHED when a callback is set;
                    // the break still reaches the reset after the switch.
                    if (personNew == null && mResponseCallback != null) {
                        MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_USER, MobiusResponse.ResponseStatus.FAILED,
                                MobiusResponseCode.GP_USER_NOT_FETCHED, getNullJSON(),
                                new Exception(MobiusResponseCode.GP_USER_NOT_FETCHED.getMessage()));

                        mResponseCallback.onCompleted(response);

                        break;
                    }

                    SocialUser user = createSocialUserFrom(personNew);

                    if (mResponseCallback != null) {
                        JSONObject jobj = new JSONObject();
                        try {
                            jobj.put("data", user.toJsonObject());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_USER, MobiusResponse.ResponseStatus.SUCCESS,
                                MobiusResponseCode.GP_USER_FETCHED, jobj, null);
                        mResponseCallback.onCompleted(response);
                    } else {
                        Log.e(TAG, "onSignInSucceeded : GPlusUserLoadedListener is null");
                    }
                    break;
                case USER_FRIEND_INFO:

                    // loadVisiblePeople captures mResponseCallback now, so the callback set before
                    // sign-in receives the friends.
                    loadVisiblePeople();
                    break;
                default:
                    Log.e(TAG, "onSignSucceeded : Unsupported service was requested");
                    break;
            }

            // Reached on every path through the switch, including the early break for a missing
            // profile, so a later sign-in does not repeat the request.
            mRequestedService = null;
        }

    };
}
