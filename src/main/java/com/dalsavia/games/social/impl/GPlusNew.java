/*
 * Wraps the Google Play games sign-in helper so it can serve as a social network: it signs the
 * user in, loads the signed-in person, Google+ visible people and connected game players, submits
 * leaderboard scores, unlocks achievements and opens the leaderboard and achievement screens.
 * Results reach callers in two ways: blocking methods that return lists or null, and callback
 * methods that pass a response carrying a JSON object with a "data" key. Sign-in outcomes go from
 * the helper listener to the social network listener only while the requested-service field holds
 * LOGIN, so callers set the listener and that service before calling login. The same field decides
 * whether a built user gets an email, and several paths reset it to null when they finish. Most
 * operations first check that the API client is connected, and otherwise either do nothing or
 * report failure.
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
import com.dalsavia.games.social.util.UserKey;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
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

/**
 * Inherits connection handling and getApiClient from GameHelper; every network call below goes
 * through that inherited client.
 */
public class GPlusNew extends GameHelper implements SocialNetwork{
	
	private final static String TAG = "GPlusNew";

	/**
	 * Set once in the constructor and used only to reach the application context.
	 */
	private Activity mActivity = null;
	private SocialNetworkListener mSocialNetworkListener = null;
	/**
	 * Shared state between the sign-in listener, createSocialUserFrom and the async getters: LOGIN
	 * gates login reporting, and USER_INFO makes built users include the account email.
	 */
	private RequestedServices mRequestedService = null;
    private static final String NETWORK_ID = SocialNetworkID.SNID_GPLUS.getName();
    
    /**
     * Request codes passed to startActivityForResult, so the activity's result handler can tell
     * which Games screen returned.
     */
    private int REQUEST_LEADERBOARD = 4001;
    private int REQUEST_ALL_LEADERBOARD = 4002;
    private int REQUEST_ACHIVEMENTS = 4003;

	public enum RequestedServices {
		LOGIN, USER_INFO, USER_FRIEND_INFO
	}
	

	/**
	 * Created by a field initializer, which runs after the super constructor returns and before
	 * the constructor body, so it is already non-null when setup receives it.
	 */
	GameHelper.GameHelperListener mGameHelperListener = new GameHelper.GameHelperListener() {
		
		public void onSignInFailed() {
			// Sign-in events that arrive while no LOGIN request is pending, such as automatic
			// reconnects, are dropped without telling the listener.
			if (mSocialNetworkListener != null && getRequestedService() == RequestedServices.LOGIN) {
				// Cleared before notifying, so a request the listener sets from inside onLogin is
				// not wiped out afterwards.
				mRequestedService = null;

				mSocialNetworkListener.onLogin(GPlusNew.this, LoginStatus.FAILED, new Exception("Login Failed"));
			}
		}
		
		public void onSignInSucceeded() {
			if (mSocialNetworkListener != null && getRequestedService() == RequestedServices.LOGIN) {
				mRequestedService = null;
				
				mSocialNetworkListener.onLogin(GPlusNew.this, LoginStatus.SUCCESS, null);
			}
		}
	};
	
	
	public SocialNetworkListener getSocialNetworkListener() 
    {
		return this.mSocialNetworkListener;
	}
	
	RequestedServices getRequestedService() 
    {
		return this.mRequestedService;
	}
	
	void setRequestedService(RequestedServices service) 
    {
		this.mRequestedService = service;
	}
	
	void setSocialNetworkListener(SocialNetworkListener socialNetworkListener) 
    {
		this.mSocialNetworkListener = socialNetworkListener;
	}
	
	/**
	 * Builds the helper and registers the listener at once, so sign-in events from the very first
	 * connection attempt are routed through mGameHelperListener.
	 */
	GPlusNew (Activity activity) 
	{
		super(activity, 7);
		mActivity = activity;
		setup(mGameHelperListener);
	}

	public Context getContext() 
	{
		// Hands out the application context instead of the activity, so callers holding the result
		// do not keep the activity alive.
		return this.mActivity.getApplicationContext();
	}

	public void login() 
	{
		// Starts an interactive sign-in; the outcome comes back through onSignInSucceeded or
		// onSignInFailed, and is reported only if setRequestedService(LOGIN) was called first.
		beginUserInitiatedSignIn();
	}
	
	/**
	 * friendIds, token and aliases always start as empty lists here, and names stay null when the
	 * person has no name object, and imageUrl stays null when the person has no image.
	 */
	private SocialUser createSocialUserFrom(Person person) {
		
		// The stored id is derived by UserKey from the Google person id together with NETWORK_ID.
		String id = UserKey.getUserNidFromUserId(person.getId(), NETWORK_ID);
		String firstName = null, middleName = null, lastName = null;
		
		if (person.getName() != null) {
			firstName = person.getName().getGivenName();
			middleName = person.getName().getMiddleName();
			lastName = person.getName().getFamilyName();
		}
		
		String birthday = person.getBirthday();
		String username = person.getDisplayName();
		String gender = null; 
		
		// Maps the person's gender code: 0 becomes "male", 1 "female", 2 "other"; a missing gender
		// or any other code leaves gender null.
		if (person.hasGender() && person.getGender() == 0)
			gender = "male";
		else if (person.hasGender() && person.getGender() == 1)
			gender = "female";
		else if (person.hasGender() && person.getGender() == 2)
			gender = "other";
		
		String email = null;
		// Only a USER_INFO request reads the account name into email; friends built during
		// GP_GET_FRIENDS or LOGIN get a null email.
		if (mRequestedService != null && mRequestedService.equals(RequestedServices.USER_INFO)) {
			
			email = Plus.AccountApi.getAccountName(getApiClient());
			
		}
		List<String> friendIds = new ArrayList<String>();
		List<String> token = new ArrayList<String>();

		
		String imageUrl = person.getImage() != null ? person.getImage().getUrl() : null;
		List<String> aliases = new ArrayList<String>();
		
		GPlusUser user = new GPlusUser(id, firstName, middleName, lastName, username, birthday, gender, email,
							friendIds, token, imageUrl, aliases);
		return user;
	}

    /**
     * This method never works.
     * Note: its inherited from the SocialNetwork interface
     */
    public SocialUser getCurrentUser() throws IllegalLoginStateException 
    {
        //It will never work
        //Instead use the one with callback
        throw new RuntimeException("Does not exist. Use the one with callback instead.");
    }

    //------------------------------InApp Friends - Player class-------------------------------------------
    public List<SocialUser> getInAppFriends()
    {
        // Blocking variant: it waits on the calling thread for the connected-players result, so it
        // has to run off the main thread.
        Players players = Games.Players ;

        List<SocialUser> inAppList = new ArrayList<SocialUser>() ;

        // The false flag lets the Games client answer from its cached data instead of forcing a
        // fresh server load.
        PendingResult<Players.LoadPlayersResult> result = players.loadConnectedPlayers(getApiClient(), false) ;
        Players.LoadPlayersResult playersResult = result.await() ;

        // Returns null both when the load fails and when there are no connected players; an empty
        // list is never returned.
        if( playersResult.getStatus().isSuccess() ==  true )
        {
             PlayerBuffer pb = playersResult.getPlayers() ;
            Log.d(TAG, "InApp Player Buffer Count is : " + pb.getCount()) ;

            if( pb.getCount() > 0 )
            {
                try{
                    for (int i = 0; i < pb.getCount(); i++)
                    {
                        Player p = pb.get(i);
                        Log.d(TAG, "Player name : " + p.getDisplayName() + " id : " + p.getPlayerId()) ;
                        String nickName = p.getDisplayName() ;
                        String imageUrl = p.getIconImageUrl() ;
                        String id = UserKey.getUserNidFromUserId(p.getPlayerId(), NETWORK_ID);
                        // Only the id, display name and icon URL are known for a game player;
                        // every other GPlusUser field is null, including the list fields.
                        GPlusUser user = new GPlusUser(id, null, null, null, nickName, null, null, null, null
                                , null, imageUrl, null);
                        inAppList.add(user) ;

                    }
                }
                finally
                {
                    // The buffer is closed in finally so its data is freed even if building a user
                    // throws partway through the loop.
                    pb.close() ;
                }
            }
            else
            {
                //means there is no apps for this user
                pb.close() ;
                inAppList = null ;
            }

        }
        else
        {
            //means result is not a success
            inAppList = null ;
        }

        return inAppList ;
    }

	/**
	 * Blocking variant: returns null when the client is not connected, and an empty list when the
	 * people load fails.
	 */
	public List<SocialUser> getFriends() 
	{
		Log.d(TAG, "GPlus user Friends Detail Fetch started !!!") ;
		
		List<SocialUser> friendsList = new ArrayList<SocialUser>() ;
		
		if( getApiClient().isConnected() == false )
		{
			Log.d(TAG, "Friends detials. Not connected") ;
			friendsList = null ;
		}
		else
		{
			// A null page token asks for the first page of visible people; no further pages are
			// requested.
			PendingResult<People.LoadPeopleResult> result = Plus.PeopleApi.loadVisible(getApiClient(), null) ;
			People.LoadPeopleResult pplResult = result.await() ;

            Log.d(TAG, "Status : " + pplResult.getStatus().toString()) ;


            if( pplResult.getStatus().isSuccess() == true )
			{
                Log.d(TAG, "Friends Data Loaded") ;

				PersonBuffer frndsBfr = pplResult.getPersonBuffer() ;
				try{
					int count = frndsBfr.getCount();
					for (int i = 0; i < count; i++) 
					{
						Person p = frndsBfr.get(i);
						// Each friend goes through createSocialUserFrom, so its email depends on
						// mRequestedService at that moment.
						friendsList.add(createSocialUserFrom(p)) ;
					}
				}
				finally {
					frndsBfr.close();
				}

			}
			else
			{
				Log.d(TAG, "Friends Detailed Data Not Loaded") ;
			}

			// Released after the buffer has been closed, on both the success and failure paths.
			pplResult.release() ;
		}

		return friendsList;
	}


	public String getNetworkId() {
		return NETWORK_ID;
	}
	
	/**
	 * Loads the visible people on a background thread and reports them on the UI thread through
	 * responseCallback.
	 */
	private void loadVisiblePeople(final MobiusResponseCallback responseCallback)
	{
		//This Loads all data including freind Details at a time
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
		{
			com.google.android.gms.common.api.Status resultStatus = null ;
			Collection<String> ids = new ArrayList<String>();
			// Filled by doInBackground and read by onPostExecute; AsyncTask runs onPostExecute
			// after doInBackground, so no extra locking is used.
			List<SocialUser> friendsList = new ArrayList<SocialUser>();
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				
				// An empty list stands for every failure path: not connected, a failed load, or a
				// successful load of zero people all produce GP_FRIENDS_NOT_FETCHED.
				if( friendsList.size() <= 0 )
				{
					Log.d(TAG, "Some error has occurred during frineds fetch") ;
					Exception e = new Exception("Error while fetching friends");
					MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_FRIENDS,
							MobiusResponse.ResponseStatus.FAILED,
							MobiusResponseCode.GP_FRIENDS_NOT_FETCHED,
							getNullJSON(), e);
					responseCallback.onCompleted(response);
				}
				else
				{
					JSONArray jarray = new JSONArray() ;
                    for( int i = 0 ; i < friendsList.size() ; i++ )
                    {
                    	// Each friend becomes one array element, so two loaded people yield
                    	// {"data":[user0, user1]}.
                    	jarray.put(friendsList.get(i).toJsonObject());
                    }

                    JSONObject jobj = new JSONObject();
                    try
                    {
                        // If the put throws, the response still reports SUCCESS but with an empty
                        // object.
                        jobj.put("data", jarray);
                    }
                    catch ( JSONException e)
                    {
                        e.printStackTrace();
                    }

					 MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_FRIENDS, MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.GP_FRIENDS_FETCHED, jobj, null);
                     responseCallback.onCompleted(response);
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				Log.d(TAG, "GPlus user Friends Detail Fetch started !!!") ;
				
				if( getApiClient().isConnected() == false ) 
				{
					Log.d(TAG, "Friends detials. Not connected") ;
				}
				else
				{
					PendingResult<People.LoadPeopleResult> result = Plus.PeopleApi.loadVisible(getApiClient(), null) ;
					People.LoadPeopleResult peopleResult = result.await() ;
					Log.d(TAG, "Status : " + peopleResult.getStatus().toString()) ;
					
					if( peopleResult.getStatus().isSuccess() == true )
					{
						Log.d(TAG, "Friends Data Loaded") ;
						PersonBuffer frndsBfr = peopleResult.getPersonBuffer() ;
						try{
							int count = frndsBfr.getCount();
							for (int i = 0; i < count; i++) 
					        {
					            Person p = frndsBfr.get(i);
					            // ids gathers the raw Google person ids alongside the built users,
					            // in the same order.
					            ids.add(p.getId());
					            friendsList.add(createSocialUserFrom(p)) ;
					        }
						}
						finally {
							frndsBfr.close();
						}
					}
					else
					{
						Log.d(TAG, "Friends Detailed Data Not Loaded") ;
						// Kept when the load fails, while friendsList stays empty, so
						// onPostExecute reports failure.
						resultStatus = peopleResult.getStatus() ;
					}
					
					peopleResult.release() ;
				}
				return null;
			}
		};
		
		task.execute() ;
	}
	
	/**
	 * Loads full profiles for the given person ids on a background thread; the outcome is only
	 * logged and the result is released, so nothing reaches a caller.
	 */
	private void loadPeople(final Collection<String> frinedsIds)
	{
		//This Loads the details of the given friend ids
				Log.d(TAG, "Fetched friends IDS are : " + frinedsIds.toString()) ;
				Log.d(TAG, "Now fetching their details") ;
				
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params) {
						Log.d(TAG, "GPlus user Friends Detail Fetch started !!!") ;
						
						if( getApiClient().isConnected() == false ) 
						{
							Log.d(TAG, "Friends detials. Not connected") ;
						}
						else
						{
							// frinedsIds is read on the worker thread, so the caller must not
							// change the collection after passing it in.
							PendingResult<People.LoadPeopleResult> result = Plus.PeopleApi.load(getApiClient(), frinedsIds) ;
							People.LoadPeopleResult peopleResult = result.await() ;
							Log.d(TAG, "Status : " + peopleResult.getStatus().toString()) ;
							
							if( peopleResult.getStatus().isSuccess() == true )
							{
								Log.d(TAG, "Friends Detailed Data Loaded") ;
							}
							else
							{
								Log.d(TAG, "Friends Detailed Data Not Loaded") ;
							}
							
							peopleResult.release() ;
						}
						return null;
					}
				};
				
				task.execute() ;
	}
	
	
	/**
	 * Fails right away through the callback when not connected; otherwise the outcome arrives
	 * later from loadVisiblePeople.
	 */
	public void getFriendsAsync(final MobiusResponseCallback responseCallback)
	{
		
		if( getApiClient().isConnected() == true ) 
		{
			loadVisiblePeople(responseCallback);
			// Cleared right after the task is started, while doInBackground may still be running,
			// so friends built later see a null service and get no email.
			mRequestedService = null;
		}
		else
		{
			IllegalStateException e = new IllegalStateException("User is not signed in to Google Plus");
            MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_FRIENDS,
							MobiusResponse.ResponseStatus.FAILED,
							MobiusResponseCode.GP_FRIENDS_NOT_FETCHED,
							getNullJSON(), e);
            responseCallback.onCompleted(response);
		}
	}

	/**
	 * Runs entirely on the calling thread; getCurrentPerson reads the client's cached profile
	 * instead of starting a load.
	 */
	public void getCurrentUserAsync(final MobiusResponseCallback responseCallback)
	{
		Log.d(TAG, "fetching Current user Info") ;
		if( getApiClient().isConnected() == true )
		{
			Log.d(TAG, "Google Api Client is already connected. Just getting the user info") ;
			Person person = Plus.PeopleApi.getCurrentPerson(getApiClient());

            // getCurrentPerson can return null even while connected, and that case is reported as
            // GP_USER_NOT_FETCHED.
            if (person == null) {

                //getCurrentPerson returned null
                IllegalStateException e = new IllegalStateException("getCurrentPerson returned null!");
                MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_USER,
                                MobiusResponse.ResponseStatus.FAILED,
                                MobiusResponseCode.GP_USER_NOT_FETCHED,
                                getNullJSON(), e);

                responseCallback.onCompleted(response);
            }
            else {
                // The cast holds because createSocialUserFrom always builds a GPlusUser.
                GPlusUser currentUser = (GPlusUser) createSocialUserFrom(person);

                Log.d(TAG, "The GPlus User Info : " + currentUser.toString());

                JSONObject jobj = new JSONObject();
                try {
                    // The response data is a single user object, not an array as in the friends
                    // responses.
                    jobj.put("data", currentUser.toJsonObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType
                        .GP_GET_USER, MobiusResponse.ResponseStatus.SUCCESS,
                        MobiusResponseCode.GP_USER_FETCHED, jobj, null);
                responseCallback.onCompleted(response);
                // Cleared only on success; on the null-person and not-connected paths the
                // requested service stays as the caller set it.
                mRequestedService = null;
            }
        }
        else
        {
            //Error, not Signed In
            IllegalStateException e = new IllegalStateException("User is not signed in to Google Plus");
            MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_USER,
                            MobiusResponse.ResponseStatus.FAILED,
                            MobiusResponseCode.GP_USER_NOT_FETCHED,
                            getNullJSON(), e);
            responseCallback.onCompleted(response);
        }
	}
	
	


    //--------- PlayerClass InApp friends -----------------------------------------
    public void getInAppFriends(final MobiusResponseCallback responseCallback)
    {
        // The connection is checked once here, before the loader starts; the loader does not check
        // it again.
        if( getApiClient().isConnected() == false )
        {
            //Not signed in error
            IllegalStateException e = new IllegalStateException("User is not signed in to Google Plus");
            MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_APP_FRIENDS,
                            MobiusResponse.ResponseStatus.FAILED,
                            MobiusResponseCode.GP_APP_FRIENDS_NOT_FETCHED,
                            getNullJSON(), e);
            responseCallback.onCompleted(response);
        }
        else
        {
            Log.d(TAG , "Starting to load connected players");
            // A new task is made on each call because an AsyncTask instance can run only once.
            new PlayersLoader(responseCallback).execute() ;
        }

    }

    /**
     * Does all its work in doInBackground, so mresponseCallback runs on the worker thread, not the
     * UI thread.
     */
    private class PlayersLoader extends AsyncTask<Void, Void, Void>
    {
        private MobiusResponseCallback mresponseCallback ;

        PlayersLoader(MobiusResponseCallback callback)
        {
            mresponseCallback = callback ;
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            Players players = Games.Players ;

            // Same cached load as the blocking getInAppFriends, but the result is turned into JSON
            // instead of a list.
            PendingResult<Players.LoadPlayersResult> result = players.loadConnectedPlayers(getApiClient(), false) ;
            Players.LoadPlayersResult playersResult = result.await() ;

            if( playersResult.getStatus().isSuccess() == true )
            {
                PlayerBuffer pb = playersResult.getPlayers() ;
                Log.d(TAG, "InApp Player Buffer Count is : " + pb.getCount()) ;

                // Zero connected players is reported as GP_APP_FRIENDS_NOT_FETCHED, the same code
                // as a failed load.
                if( pb.getCount() > 0 )
                {
                    JSONArray jarray = new JSONArray() ;
                    try{
                        for (int i = 0; i < pb.getCount(); i++)
                        {
                            Player p = pb.get(i);
                            Log.d(TAG, "Player name : " + p.getDisplayName() + " id : " + p.getPlayerId()) ;
                            String nickName = p.getDisplayName() ;
                            String imageUrl = p.getIconImageUrl() ;
                            String id = UserKey.getUserNidFromUserId(p.getPlayerId(), NETWORK_ID);
                            GPlusUser user = new GPlusUser(id, null, null, null, nickName, null, null, null, null
                                    , null, imageUrl, null);
                            jarray.put(user.toJsonObject()) ;
                        }
                    }
                    finally
                    {
                        // Closed before the response is built, so the JSON array already holds
                        // copies of everything it needs from the buffer.
                        pb.close() ;
                    }

                    JSONObject jobj = new JSONObject();
                    try
                    {
                        jobj.put("data", jarray);
                    }
                    catch ( JSONException e)
                    {
                        e.printStackTrace();
                    }
                    MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_APP_FRIENDS,
                            MobiusResponse.ResponseStatus.SUCCESS, MobiusResponseCode.GP_APP_FRIENDS_FETCHED, jobj, null);
                    // Called from inside doInBackground, so a callback that touches views must
                    // post back to the UI thread itself.
                    mresponseCallback.onCompleted(response);
                }
                else
                {
                    //means there is no apps for this user
                    pb.close() ;
                    Log.d(TAG, " There is no Connected Players") ;
                    Exception e = new Exception("No App Friends are there") ;
                    MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_APP_FRIENDS,
									MobiusResponse.ResponseStatus.FAILED,
									MobiusResponseCode.GP_APP_FRIENDS_NOT_FETCHED, getNullJSON(), e);
                    mresponseCallback.onCompleted(response);
                }
            }
            else
            {
                //means result is not a success
                Exception e = new Exception("Error in fetching app freinds for Google Plus" + playersResult.getStatus().toString()) ;
                MobiusResponse response = Mobius.cretaeSocialResoponse(MobiusResponseType.GP_GET_APP_FRIENDS,
									MobiusResponse.ResponseStatus.FAILED,
									MobiusResponseCode.GP_APP_FRIENDS_NOT_FETCHED, getNullJSON(), e);
                mresponseCallback.onCompleted(response);
            }

            return null;
        }

    }

	//--------- LEADERBOARDS
    public void submitLeaderBoardScore( String leaderBoardId, int score )
    {
        // Does nothing when not connected; the score is not queued for a later attempt.
        if( getApiClient().isConnected() == true )
        {
            Log.d(TAG, "Submitting score : " + score) ;
            // The score is sent twice: once without waiting, and once with submitScoreImmediate,
            // whose result is only logged.
            Games.Leaderboards.submitScore(getApiClient(), leaderBoardId, score) ;
            PendingResult<Leaderboards.SubmitScoreResult> submitScoreResult = Games.Leaderboards
                    .submitScoreImmediate(getApiClient(), leaderBoardId, score);

            // The callback only logs the status; callers get no signal whether the submission
            // succeeded.
            submitScoreResult.setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>()
            {
                @Override
                public void onResult( Leaderboards.SubmitScoreResult submitScoreResult)
                {
                    com.google.android.gms.common.api.Status st = submitScoreResult.getStatus() ;
                    Log.d( TAG, "Submit score status " + st.toString() ) ;
                }
            });
        }
    }

    //Individual LeaderBoard
    public void displayLeaderBoard( String leaderBoardId )
    {
        final String lbId = leaderBoardId ;
        if( getApiClient().isConnected() == true )
        {
            // Launched from Mobius's current activity, not mActivity, so the result returns to
            // whichever activity is current.
            Mobius.getCurrentActivity().startActivityForResult(
                    Games.Leaderboards.getLeaderboardIntent(getApiClient(), lbId) , REQUEST_LEADERBOARD );
        }
    }

    public void displayAllLeaderboards()
    {
        if( getApiClient().isConnected() == true )
        {
            // Opens the list of all leaderboards; returns with REQUEST_ALL_LEADERBOARD.
            Mobius.getCurrentActivity().startActivityForResult(
                    Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()) , REQUEST_ALL_LEADERBOARD );
        }
    }

    //---------- ACHIVEMENTS
    public void unlockAchivement(String achivementID)
    {
        Log.d("Achivements", "in getAchivement");

        final String achivementID1 = achivementID;
        // Posted to the UI thread, so this can be called from any thread and returns before the
        // unlock happens.
        Mobius.getCurrentActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The connection is checked when the runnable runs, not when unlockAchivement is
                // called; if it has dropped by then, the unlock is skipped.
                if (getApiClient().isConnected() == true)
                {
                    Games.Achievements.unlock(getApiClient(), achivementID1);
                }
            }
        });
    }

    public void displayAchivements()
    {
        Log.d("Achivements", "display achivements");

        // Also posted to the UI thread because the activity is started from inside the runnable.
        Mobius.getCurrentActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (getApiClient().isConnected() == true)
                {
                    Mobius.getCurrentActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()) , REQUEST_ACHIVEMENTS);
                }
            }

        });
    }


	/**
	 * Builds the failure payload {"data":{}}, so failed responses keep the same "data" key as
	 * successful ones; it returns null only if the put throws.
	 */
	private JSONObject getNullJSON() 
	{
		JSONObject payload = null ; 
		try {
			payload = new JSONObject().put("data", new JSONObject()) ;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return payload;
	}
	
	/**
	 * Returns null when the key is absent or getString throws for any other reason; the exception
	 * is swallowed.
	 */
	private String getStringFromJson(JSONObject json, String key)
    {
        String value = null ;
        try {
            value = json.getString(key) ;
        }
        catch (Exception e )
        {
            ;
        }
        return value ;
    }

	
	/**
	 * Rebuilds a GPlusUser from JSON keyed by nid, fname, mname, lname, email, birthdate, gender,
	 * nickName and imageUrl; any missing string key leaves that field null.
	 */
	GPlusUser getUser(JSONObject userJson)
	{
		String nid = getStringFromJson(userJson, "nid") ;
		String fname = getStringFromJson(userJson, "fname");
        String mname = getStringFromJson(userJson, "mname");
        String lname = getStringFromJson(userJson, "lname");
        String email = getStringFromJson(userJson, "email");
        String birthdate = getStringFromJson(userJson, "birthdate");
        String gender = getStringFromJson(userJson, "gender");
        String nickName = getStringFromJson(userJson, "nickName");
        String imageUrl = getStringFromJson(userJson, "imageUrl");
        // The lists start empty, so a user without aliases, token or friendIds keys gets empty
        // lists, never null.
        List<String> aliasList = new ArrayList<String>() ;
        List<String> tokenList = new ArrayList<String>() ;
        List<String> friendIdList = new ArrayList<String>() ;

        // A failure partway through an array keeps the elements read so far: if element 2 throws,
        // elements 0 and 1 stay in aliasList.
        try {
            JSONArray aliasJsonArray = userJson.getJSONArray("aliases");
            for (int i = 0; i < aliasJsonArray.length(); i++) {
                aliasList.add(aliasJsonArray.getString(i));
            }
        }
        catch ( Exception e ) { ; }

        try {
            JSONArray tokenJsonArray = userJson.getJSONArray("token");
            for (int i = 0; i < tokenJsonArray.length(); i++) {
                tokenList.add(tokenJsonArray.getString(i));
            }
        }
        catch ( Exception e ) { ; }

        try {
            JSONArray friendJsonArray = userJson.getJSONArray("friendIds");
            for (int i = 0; i < friendJsonArray.length(); i++) {
                friendIdList.add(friendJsonArray.getString(i));
            }
        }
        catch ( Exception e ) { ; }

        // The argument order matches the GPlusUser constructor calls above: nickName goes in the
        // username slot and friendIdList comes before tokenList.
        return new GPlusUser(nid, fname, mname, lname, nickName, birthdate, gender, email,
                friendIdList, tokenList,
                imageUrl, aliasList);
    }


}
