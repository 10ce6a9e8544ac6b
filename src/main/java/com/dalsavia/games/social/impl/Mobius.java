/*
 * Acts as a facade over Facebook, Google Plus, Hike, a BSB back end and the game's key-value
 * stores. Each request is either forwarded to the matching wrapper or answered at once with a
 * FAILED MobiusResponse through the caller's callback. Static state (config values, the
 * application context, the current Activity and the initialized flag) is filled once by init,
 * while the per-network objects are instance fields created in onCreate. The expected order is
 * Builder(activity).build(), then onCreate, then the other lifecycle forwards, and only then login
 * and data calls. Facebook and Google Plus logins first run a BSB login and start the network's
 * own login only when that succeeds.
 */
package com.dalsavia.games.social.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.UserStorageNotInitializedException;
import com.dalsavia.games.social.impl.MobiusResponse.ResponseStatus;
import com.dalsavia.games.social.impl.bsbprofile.BSBProfileUser;
import com.dalsavia.games.social.impl.facebook.FBConfig;
import com.dalsavia.games.social.impl.facebook.FBUser;
import com.dalsavia.games.social.impl.facebook.FacebookScope;
import com.dalsavia.games.social.impl.gplus.GPlusConfig;
import com.dalsavia.games.social.impl.gplus.GPlusUser;
import com.dalsavia.games.social.store.GameCommonStore;
import com.dalsavia.games.social.store.GameUserStore;
import com.dalsavia.games.social.store.StatsObject;
import com.dalsavia.games.social.store.StorageException;
import com.dalsavia.games.social.store.StorageSpaceException;
import com.dalsavia.games.social.store.StoreFactory;
import com.dalsavia.games.social.userstorage.UserStorageClient;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.NetConnection;
import com.dalsavia.games.ui.FriendsPickerDialog;
import com.dalsavia.games.ui.HikeFriendsPickerDialog;
import com.dalsavia.games.util.Utils;
import com.dalsavia.hike.delegates.HikeListener;
import com.dalsavia.hike.internal.HikeSDKException;
import com.dalsavia.hike.model.HikeAvatar;
import com.dalsavia.hike.model.HikeMessage;
import com.dalsavia.hike.model.HikeUser;
import com.dalsavia.hike.sdk.HikeSDK;
import com.dalsavia.hike.sdk.HikeUserFilter;
import com.facebook.widget.FacebookDialog;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobiussupport.mobiusutil.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Mobius
{

    /**
     * Set once by init under the class lock and not reset in this class. Most public methods check
     * it and answer with a FAILED response, false, or an IllegalStateException while it is still
     * false.
     */
    private static boolean initialized = false;

    /**
     * Built in populateValueFromConfig as the package name plus the suffix below. For example,
     * package com.example.game gives com.example.game_gcm_refresh_token. It is null until init.
     */
    private static String mGCMRefreshServiceIntentName = null;

    private static String mGCMRefreshServiceIntentSuffix = "_gcm_refresh_token";

    /**
     * Read from config by init. Volatile, so the value written during init is visible to threads
     * other than the one that ran it.
     */
    static volatile String mGameId = null;

    /**
     * Base path handed to each UserStorageClient created in getCanonicalIDsOf; null before init.
     */
    static volatile String mStorageBasePath = null;

    /**
     * Facebook app id and secret from config. doFBLogin combines them with the requested scopes
     * into a new FBConfig on every call.
     */
    volatile static String mFbAppId = null;
    volatile static String mFbAppSecrete = null;
    volatile static String mFacebookNamespace = null;

    /**
     * Config flag read by init. onCreate passes it to mGPlus.setConnectOnStart, and a persisted
     * signed-in status can still force that setting to true.
     */
    static boolean mOnStartGooglePlusSignin = false;
    /**
     * Starts as the persisted G+ signed-in status read in init, and becomes true when a
     * doGPlusLogin listener sees SUCCESS.
     */
    private static boolean mSignedIntoGoogle =false;


    /**
     * Holds the application context of the context given to the first init call, so no Activity
     * is kept. All stores and the persisted sign-in status use it, so it is null until init.
     */
    private static Context mAppContext = null;

    /**
     * Network wrappers created in onCreate. FacebookV2 and GPlusNew are replaced on every onCreate
     * call, while BSB is created only when still null, so its state outlives activity recreation.
     */
    FacebookV2 mFacebook = null;
    FBUser mFBUser = null;
    GPlusNew mGPlus = null;
    GPlusUser mGPlusUser = null;
    String mGoogleClientId = null;
    String mGoogleApiKey = null;
    BSB mBSB = null;
    BSBProfileUser mBSBUser = null;
    String mGoogleProjectId = null;



    /**
     * Static, so building any Mobius replaces the Activity that every instance uses for dialogs,
     * toasts, preferences and connectivity checks. It stays null until a Builder builds an
     * instance.
     */
    private static Activity mCurrentActivity = null;

    private Mobius()
    {
        ;
    }

    /**
     * Only reached through Builder.build. It stores activity in the static mCurrentActivity and
     * sets no instance state.
     */
    private Mobius(Activity activity)
    {
        mCurrentActivity = activity;
    }

    /**
     * Runs once: the first call loads the config and initializes both Util helpers, and later
     * calls do nothing, even with a different context. Holding the class lock keeps two threads
     * from loading at once. If populateValueFromConfig throws, initialized stays false, so the
     * next call tries again.
     */
    public static void init(Context context) throws IncompleteConfigException
    {
        synchronized (Mobius.class)
        {
            if (initialized == false)
            {
                populateValueFromConfig(context);
                Util.init(context);
                com.facebook.android.Util.init(context);
                initialized = true;
            }
        }
    }

    /**
     * If a ConfigManager read throws IncompleteConfigException, the fields read before it keep
     * their new values and the rest keep their old ones.
     */
    private static void populateValueFromConfig(Context context) throws IncompleteConfigException
    {
        mAppContext = context.getApplicationContext();
        mFbAppId = ConfigManager.getString(mAppContext, ConfigVariable.FB_APP_ID);
        mFbAppSecrete = ConfigManager.getString(mAppContext, ConfigVariable.FB_APP_SECRET);

        // The persisted G+ status is read here only once; onCreate reads the same status again
        // directly through ConfigManager.
        mSignedIntoGoogle = ConfigManager.getSignedInStatusOf(mAppContext, SocialNetworkID.SNID_GPLUS);
        mOnStartGooglePlusSignin = ConfigManager.getBoolean(mAppContext, ConfigVariable.ON_START_GP_SIGN_IN);
        mGameId = ConfigManager.getString(mAppContext, ConfigVariable.GAME_ID);
        mStorageBasePath = ConfigManager.getString(mAppContext, ConfigVariable.STORE_BASEPATH);

        mGCMRefreshServiceIntentName = context.getPackageName() + mGCMRefreshServiceIntentSuffix;

    }

    static String getGCMRefreshServiceIntentName()
    {
        return mGCMRefreshServiceIntentName;
    }

    /**
     * Concatenates the prefix and the game id. For example, game id g1 gives refresh_token_g1, and
     * before init the null id is appended as the text null.
     */
    static String getGCMRefreshServiceIntentvalue()
    {
        return "refresh_token_" + mGameId;
    }

    /**
     * Answers false rather than throwing when init has not run or onCreate has not yet created
     * mFacebook.
     */
    public boolean hasFacebookPermission(String permission)
    {
        if (initialized == false || mFacebook == null)
        {
            return false;
        }
        return mFacebook.hasPermission(permission);
    }

    /**
     * Builds the response object used by every callback in this class. With a null payload, only
     * the MobiusResponse constructor receives type and status, and its JSON is an empty object.
     * Otherwise a new object holds responseType, responseStatus, errorMessage, statusCode and the
     * payload's data value. For example, FB_GET_USER, FAILED and a payload of {"data":{}} give
     * those four fields plus "data":{}.
     */
    public static MobiusResponse cretaeSocialResoponse(MobiusResponseType resType, MobiusResponse.ResponseStatus resStatus,
            MobiusResponseCode resCode, JSONObject responsePayload, Exception e)
    {
        MobiusResponse response;
        if (responsePayload == null)
        {
            JSONObject jobj = new JSONObject();
            response = new MobiusResponse(resStatus, resType, e, jobj);
        }
        else
        {
            if (!responsePayload.has("data"))
            {
            }
            // Keys are put in order. If the payload has no data key, the get throws only after the
            // first four fields are set; the exception is printed, and the response keeps those
            // four fields.
            JSONObject jobj = new JSONObject();
            try
            {
                jobj.put("responseType", resType.toString());
                jobj.put("responseStatus", resStatus.toString());
                jobj.put("errorMessage", resCode.getMessage());
                jobj.put("statusCode", resCode.getCode());
                jobj.put("data", responsePayload.get("data"));
            }
            catch (JSONException e2)
            {
                e2.printStackTrace();
            }
            response = new MobiusResponse(resStatus,resType,e,jobj);
        }
        return response;
    }

    /**
     * Package-level access to the Activity stored by the most recent build.
     */
    static Activity getCurrentActivity()
    {
        return mCurrentActivity;
    }

    /**
     * Chains a BSB login in front of parentNetwork's login. On BSB success parentNetwork.login()
     * runs; on failure parentNetwork's own listener hears FAILED. This call sets mBSB's listener,
     * so a later doBSBLogin or chain changes where BSB results go.
     */
    private void handleBSBLogin(final SocialNetwork parentNetwork)
    {
        // Without onCreate there is no BSB, so parentNetwork's listener gets FAILED straight away
        // and the network's own login never starts.
        if (mBSB == null)
        {
            parentNetwork.getSocialNetworkListener().onLogin(parentNetwork, LoginStatus.FAILED, new IllegalStateException("BSB is not initialized"));
            return;

        }

        mBSB.setSocialNetworkListener(new SocialNetworkListener()
        {
            @Override
            public void onLogin(SocialNetwork network, LoginStatus status, Exception exception)
            {
                if (status.equals(LoginStatus.FAILED))
                {
                    Log.d("Mobius", "BSB Login Failed. Calling parent Network's onLogin with error : " +
                            parentNetwork.toString());
                    // The BSB network, not parentNetwork, is passed as the source of the failure.
                    parentNetwork.getSocialNetworkListener().onLogin(network, status, exception);
                }
                else
                {
                    Log.i("Mobius", "BSB Login Complete. Login to " + parentNetwork.toString());
                    // parentNetwork.login reports to the listener that the caller set on
                    // parentNetwork before starting this chain.
                    parentNetwork.login();
                }
            }
        });

        mBSB.login();
    }

    /**
     * Runs a BSB-only login whose result goes to bsbLoginListener. Checks run in order: missing
     * BSB, then initialization, then connectivity, and each failure reports FAILED. In the first
     * case the network passed to the listener is null.
     */
    public void doBSBLogin(final SocialNetworkListener bsbLoginListener)
    {
        Log.d("Mobius", "doBSbLogin");
        if (mBSB == null)
        {
            bsbLoginListener.onLogin(mBSB, LoginStatus.FAILED, new IllegalStateException("BSB is not initialized"));
            return;
        }
        else if (initialized == false)
        {
            bsbLoginListener.onLogin(mBSB, LoginStatus.FAILED, new IllegalStateException("Mobius is not initialized"));
            return;
        }
        else
        {
            // Connectivity is checked against mCurrentActivity. With no connection the listener
            // gets FAILED with an IllegalStateException, and no login request is started.
            if (!NetConnection.haveNetworkConnection(mCurrentActivity))
            {
                Log.d("RefreshTokenService", "Internet Connection Not Available. return");
                IllegalStateException e = new IllegalStateException("Unknown Host Exception");
                bsbLoginListener.onLogin(mBSB, LoginStatus.FAILED, e);
                return;
            }

            mBSB.setSocialNetworkListener(bsbLoginListener);
            mBSB.login();
        }
    }

    public void getBSBUserAsync(MobiusResponseCallback callback)
    {
        // The {"data":{}} payload is built before the checks so that both failure responses carry
        // an empty data object.
        JSONObject payload = null;
        try
        {
            payload = new JSONObject()
                    .put("data", new JSONObject());
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }

        if (initialized == false)
        {
            Exception e = new NonInitException(MobiusResponseCode.MOBIUS_NOT_INITIALIZED.getMessage());
            MobiusResponse socialResponse = cretaeSocialResoponse(MobiusResponseType.BSB_GET_USER, MobiusResponse.ResponseStatus.FAILED,
                    MobiusResponseCode.MOBIUS_NOT_INITIALIZED, payload, e);

            callback.onCompleted(socialResponse);
            return;
        }
        // A null or logged-out BSB gives BSB_NOT_SIGNED_IN. Otherwise the request and its callback
        // pass to mBSB.getCurrentUserAync.
        if (mBSB == null || mBSB.isLoggedIn() == false)
        {
            Exception e = new IllegalLoginStateException(MobiusResponseCode.MOBIUS_NOT_INITIALIZED.getMessage());
            MobiusResponse socialResponse = cretaeSocialResoponse(MobiusResponseType.BSB_GET_USER, MobiusResponse.ResponseStatus.FAILED,
                    MobiusResponseCode.BSB_NOT_SIGNED_IN, payload, e);

            callback.onCompleted(socialResponse);
            return;

        }
        mBSB.getCurrentUserAync(callback);
    }

    /**
     * Runs RequestCannonicalIdAsync with a new UserStorageClient on mStorageBasePath, which is
     * null until init. Results arrive through responseCallback, and no initialization or sign-in
     * check is made first.
     */
    public void getCanonicalIDsOf(List<String> nidsList, MobiusResponseCallback responseCallback)
    {
        UserStorageClient userStorageClient = new UserStorageClient(mStorageBasePath);

        RequestCannonicalIdAsync cannonicalIdsAsync = new RequestCannonicalIdAsync(nidsList, responseCallback, userStorageClient);
        cannonicalIdsAsync.execute();
    }

    /**
     * Creates a GCMMessageSender with the current Activity and starts it; results arrive through
     * callback. No initialization check is made first.
     */
    public void sendGCMMessage(List<String> bsbIds, Map<String, String> message, MobiusResponseCallback callback)
    {
        GCMMessageSender messageSender = new GCMMessageSender(mCurrentActivity, bsbIds, message, callback);
        messageSender.execute();
    }

    /**
     * Shows the dialog of the A/B experiment stored as JSON under currentDialogExperiment in the
     * AB_TESTING_SHARED_PREF preferences, at most once per experiment id. With no stored
     * experiment the answer is SUCCESS with MOBIUS_DIALOG_NON. If the experiment id equals
     * lastDialogShown, the answer is FAILED with the same code. Otherwise the dialog itself
     * receives callback.
     */
    public void openMobiusDialog(final MobiusResponseCallback callback){
        DialogExperiment dialogExperiment;
        Log.d("ABTesting", "Dialog opening");
        SharedPreferences prefs  = mCurrentActivity.getSharedPreferences("AB_TESTING_SHARED_PREF", Context.MODE_PRIVATE);
        String currentDialogString = prefs.getString("currentDialogExperiment", "");
        if(currentDialogString == null || currentDialogString.equals("")){
            JSONObject jobj = new JSONObject();
            try {
                // Here data is put as the two-character string {} rather than as a nested JSON
                // object.
                jobj.put("data", "{}");
            }
            catch (JSONException e ) {
                    e.printStackTrace();
                }
            MobiusResponse socialResponse = cretaeSocialResoponse(MobiusResponseType.MOBIUS_DIALOG, MobiusResponse.ResponseStatus.SUCCESS,
                    MobiusResponseCode.MOBIUS_DIALOG_NON, jobj, null);
            callback.onCompleted(socialResponse);
            return;
        }
        Log.d("ABTesting", "DialogExperiment : " + currentDialogString);

        Gson gson = new Gson();
        // Gson maps the stored JSON onto DialogExperiment. Only its id and the dialog's type,
        // texts, colours and images are read below.
        dialogExperiment = gson.fromJson(currentDialogString, DialogExperiment.class);

        if(dialogExperiment.id.equals(mCurrentActivity.getSharedPreferences("AB_TESTING_SHARED_PREF", Context.MODE_PRIVATE).getString("lastDialogShown", "") )){
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("data", "{}");
            }
            catch (JSONException e ) {
                e.printStackTrace();
            }
            MobiusResponse socialResponse = cretaeSocialResoponse(MobiusResponseType.MOBIUS_DIALOG, MobiusResponse.ResponseStatus.FAILED,
                    MobiusResponseCode.MOBIUS_DIALOG_NON, jobj, null);
            callback.onCompleted(socialResponse);
            return;
        }

        // The id is saved with commit before the dialog is shown. The next call for this
        // experiment therefore takes the FAILED branch above, whatever the user does with this
        // dialog.
        mCurrentActivity.getSharedPreferences("AB_TESTING_SHARED_PREF", Context.MODE_PRIVATE).edit().putString("lastDialogShown", dialogExperiment.id).commit();
        com.dalsavia.games.ui.MobiusDialog dialog = new com.dalsavia.games.ui.MobiusDialog(mCurrentActivity, dialogExperiment.dialog.dialogType, dialogExperiment.dialog.title, dialogExperiment.dialog.messageBody, callback);
        dialog.setTitleBarColor(dialogExperiment.dialog.titleBarColor);
        dialog.setTitleImage(dialogExperiment.dialog.titleImage);
        dialog.setImageBody(dialogExperiment.dialog.imageBody);
        dialog.setTitleTextColor(dialogExperiment.dialog.titleTextColor);
        dialog.setBackgroundColor(dialogExperiment.dialog.backgroundColor);
        dialog.setMessageTextColor(dialogExperiment.dialog.messageTextColor);
        dialog.setExtraMessage(dialogExperiment.dialog.extraMessage);
        dialog.show();
    }

    /**
     * Initializes the Hike SDK only when a HIKE_APP_ID is configured, and raises the SDK log level
     * to DEBUG in DEV app mode; this SDK setup is all the method does.
     */
    public void doHikeLogin() throws IncompleteConfigException
    {
        String hikeId = ConfigManager.getString(mCurrentActivity, ConfigVariable.HIKE_APP_ID);
        if (hikeId != null)
        {

            HikeSDK.initialize(mCurrentActivity, hikeId);
            if (ConfigManager.getAppMode(mCurrentActivity).equals(ConfigManager.AppMode.DEV))
            {
                HikeSDK.setLogLevel(Log.DEBUG);
            }

        }
    }

    /**
     * Sends a Hike message whose button fires an Intent with action actionName. Every entry of
     * message is copied into that Intent as a string extra. Send results are only written to the
     * log.
     */
    public void sendHikeMessage(List<String> hikeIds, Map<String, String> message, String title, String description, String notificationText,
            String base64image, String buttonText, String actionName, MobiusResponseCallback callback)
    {
        HikeMessage hikeMessage;
        Intent buttonActionIntent;
        buttonActionIntent = new Intent(actionName);
        Bundle bundle = new Bundle();

        for (Map.Entry<String, String> entry : message.entrySet())
        {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        buttonActionIntent.putExtras(bundle);
        hikeMessage = new HikeMessage();
        // A null or empty base64image is replaced by the app's launcher icon, encoded with
        // Utils.encodeTobase64, so the message always has a thumbnail.
        if (base64image == null || base64image.equals(""))
        {
            Drawable icon = mCurrentActivity.getApplicationInfo().loadIcon(mCurrentActivity.getPackageManager());
            Bitmap iconBitmap = ((BitmapDrawable) icon).getBitmap();
            base64image = Utils.encodeTobase64(iconBitmap);
        }
        try
        {
            // The message uses layout type 1, a PNG thumbnail and every id in hikeIds as
            // recipients. A HikeSDKException from building or sending is only printed.
            hikeMessage.setTitle(title)
                    .setDescription(description)
                    .setLayoutType(1)
                    .setNotificationText(notificationText)
                    .setThumbnail(base64image, Bitmap.CompressFormat.PNG)
                    .setRecepientHikeId(hikeIds)
                    .setButton(buttonText, buttonActionIntent)
                    .build();

            HikeSDK.sendMessage(hikeMessage, new HikeListener<Boolean>()
            {

                @Override
                public void onSuccess(int status, Boolean statusFlag)
                {
                    Log.d("HikeSDK", "SendMessage to  status : " + statusFlag);

                }

                @Override
                public void onFailure(int status, Exception exception)
                {
                    exception.printStackTrace();

                }
            });
        }
        catch (HikeSDKException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Wraps fbLoginListener so that publish permissions, when configured, are requested once
     * before the caller hears of success; failures are forwarded at once. The actual Facebook
     * login is started through handleBSBLogin, and only after BSB succeeds.
     */
    private void handleFacebookLogin(final FBConfig fbConfig, final SocialNetworkListener fbLoginListener){

        mFacebook.setFBConfig(fbConfig);
        mFacebook.setSocialNetworkListener(new SocialNetworkListener() {
            // Held per wrapper, and each doFBLogin call creates a new wrapper, so a new login may
            // ask for publish permissions again.
            private boolean publishPermissionRequested = false;
            @Override
            public void onLogin(SocialNetwork network, LoginStatus status, Exception exception) {
                if(status.equals(LoginStatus.FAILED)){
                    fbLoginListener.onLogin(network, status, exception);
                }else{
                    List<FacebookScope> publishPermissions = fbConfig.getPublishPermissions();
                    // With an empty publish list, the first success goes straight to
                    // fbLoginListener. Otherwise the first success only calls
                    // requestPublishPermissions, and a later onLogin on this wrapper is forwarded.
                    if(!publishPermissions.isEmpty() && !publishPermissionRequested) {
                        publishPermissionRequested = true;
                        mFacebook.requestPublishPermissions();
                    }else{
                        fbLoginListener.onLogin(network, status, exception);
                    }
                }
            }
        });
        handleBSBLogin(mFacebook);
    }

    /**
     * False before init or onCreate; otherwise returns the FacebookV2 sign-in state.
     */
    public boolean isFBSignedIn()
    {
        if (initialized == false || mFacebook == null)
        {
            return false;
        }

        return mFacebook.signedIn();
    }

    /**
     * Checks run before any network work: first a missing init or mFacebook, then connectivity.
     * Each failure reports FAILED to fbLoginListener with mFacebook, possibly null, as the
     * network. Otherwise an FBConfig built from the configured app id, the secret and fbScopes
     * drives handleFacebookLogin.
     */
    public void doFBLogin(List<FacebookScope> fbScopes, final SocialNetworkListener fbLoginListener)
    {
        if (initialized == false || mFacebook == null)
        {
            IllegalStateException e = new IllegalStateException("Either Mobius is not initialized or Facebook Object is not started. Did you miss to call Mobius.onStart in onStart()");
            fbLoginListener.onLogin(mFacebook, LoginStatus.FAILED, e);
            return;
        }
        else
        {
            if (!NetConnection.haveNetworkConnection(mCurrentActivity))
            {
                Log.d("RefreshTokenService", "Internet Connection Not Available. return");
                IllegalStateException e = new IllegalStateException("Unknown Host Exception");
                fbLoginListener.onLogin(mFacebook, LoginStatus.FAILED, e);
                return;
            }
        }

        final FBConfig fbConfig = new FBConfig(mFbAppId, mFbAppSecrete, fbScopes);
        handleFacebookLogin(fbConfig, fbLoginListener);
    }

    /**
     * On a fetched response, the "data" object is parsed into mFBUser. A SocialUserLoaderAsync
     * then delivers the combined user to callback. If parsing throws, as for a failed fetch,
     * mFBUser keeps whatever it held before and callback receives FAILED with
     * FB_USER_NOT_FETCHED.
     */
    public void getFBUserAsync(final MobiusResponseCallback callback)
    {
        // Requires Facebook sign-in as well as init and onCreate. Otherwise callback gets FAILED
        // with FB_USER_NOT_FETCHED without any request being made.
        if (initialized && mFacebook != null && mFacebook.signedIn())
        {
            MobiusResponseCallback responseCallback = new MobiusResponseCallback()
            {
                @Override
                public void onCompleted(MobiusResponse response)
                {
                    try
                    {
                        JSONObject json = response.getData();
                        Log.d("Mobius", "Get FB User Response " + json.toString());
                        mFBUser = mFacebook.getUser(json.getJSONObject("data"));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        callback.onCompleted(cretaeSocialResoponse(MobiusResponseType.FB_GET_USER, ResponseStatus.FAILED,
                                MobiusResponseCode.FB_USER_NOT_FETCHED, getNullJSON(), e));
                        return;
                    }

                    if (mFBUser != null)
                    {
                        Log.d("Mobius", "Get FB User " + mFBUser.toString());
                        // SocialUserLoaderAsync receives the Facebook user together with mFacebook
                        // and mBSB; on this path it, not this method, calls callback.
                        new SocialUserLoaderAsync(callback , mFBUser, mFacebook, mBSB).execute();
                    }
                    else
                    {
                        Log.d("Mobius", "Fetched FB User is Null. Returning from here");
                    }
                }
            };

            mFacebook.getCurrentUserAsync(responseCallback);
        }
        else
        {
            IllegalStateException e = new IllegalStateException("Either Mobius is not initialized or Facebook Object is not started. Did you miss to call Mobius.onStart in onStart()");
            JSONObject payload = null;
            try
            {
                payload = new JSONObject()
                        .put("data", new JSONObject());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.FB_GET_USER, ResponseStatus.FAILED,
                    MobiusResponseCode.FB_USER_NOT_FETCHED, payload, e);
            callback.onCompleted(response);
        }
    }

    /**
     * Asks the Hike SDK for the current user and converts the answer into a HIKE_GET_CURRENT_USER
     * response for responseCallback. Each failure uses the NULL_USER code with a {"data":{}}
     * payload.
     */
    public void getHikeCurrentUser(final MobiusResponseCallback responseCallback)
    {
        try
        {
            Log.d("getHikeCurrentUser", "calling getHikeCurrentUser");
            HikeSDK.getCurrentHikeUser(new HikeListener<HikeUser>()
            {
                @Override
                public void onSuccess(int status, HikeUser user)
                {
                    Log.d("getHikeCurrentUser", "getHikeCurrentUser :: onSuccess()");
                    // Only status -20 takes the branch that builds the user payload. Any other
                    // status, even inside onSuccess, gives FAILED with a new NullPointerException.
                    if (status == -20)
                    {
                        Log.d("getHikeCurrentUser", "getHikeCurrentUser :: onSuccess status-OK()");
                        JSONObject hikeJsonObj = new JSONObject();
                        try
                        {
                            // On success, data holds hikeName, hikeId and, when an avatar exists,
                            // hikeAvatarBase64Image; the code passed is HIKE_FRIENDS_FETCHED.
                            hikeJsonObj.put("hikeName", user.getName());
                            hikeJsonObj.put("hikeId", user.getId());
                            HikeAvatar avatar = user.getAvatar(false);
                            if (avatar != null)
                            {
                                // The avatar is compressed as PNG at quality 100 and encoded with
                                // Base64.DEFAULT, whose output may contain line breaks.
                                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                Bitmap bitmap = avatar.getAsBitmap();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                byte[] byteArray = byteArrayOutputStream.toByteArray();
                                String base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                                hikeJsonObj.put("hikeAvatarBase64Image", base64Image);
                            }
                            JSONObject jobj = new JSONObject();
                            jobj.put("data", hikeJsonObj);
                            MobiusResponse socialResponse = cretaeSocialResoponse(MobiusResponseType.HIKE_GET_CURRENT_USER, MobiusResponse.ResponseStatus.SUCCESS,
                                    MobiusResponseCode.HIKE_FRIENDS_FETCHED, jobj, null);
                            Log.d("getHikeCurrentUser", "getHikeCurrentUser :: calling responseCallback");
                            responseCallback.onCompleted(socialResponse);
                        }
                        catch (Exception e)
                        {
                            // Any exception while building the payload, such as a null user or
                            // bitmap, becomes FAILED carrying the caught exception.
                            e.printStackTrace();

                            JSONObject payload = null;
                            try
                            {
                                payload = new JSONObject()
                                        .put("data", new JSONObject());
                            }
                            catch (JSONException e1)
                            {
                                e1.printStackTrace();
                            }
                            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.HIKE_GET_CURRENT_USER, ResponseStatus.FAILED,
                                    MobiusResponseCode.NULL_USER, payload, e);
                            Log.d("getHikeCurrentUser", "getHikeCurrentUser :: calling responseCallback. Exception, see stacktrace");
                            responseCallback.onCompleted(response);
                        }
                    }
                    else
                    {
                        Log.d("getHikeCurrentUser", "getHikeCurrentUser :: onSuccess status-NOT_OK. calling responseCallback. Exception, see stacktrace");

                        JSONObject payload = null;
                        try
                        {
                            payload = new JSONObject()
                                    .put("data", new JSONObject());
                        }
                        catch (JSONException e1)
                        {
                            e1.printStackTrace();
                        }
                        MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.HIKE_GET_CURRENT_USER, ResponseStatus.FAILED,
                                MobiusResponseCode.NULL_USER, payload, new NullPointerException());
                        Log.d("getHikeCurrentUser", "getHikeCurrentUser :: calling responseCallback. Exception, see stacktrace");
                        responseCallback.onCompleted(response);

                    }

                }

                @Override
                public void onFailure(int status, Exception exception)
                {
                    Log.d("getHikeCurrentUser", "getHikeCurrentUser :: onFailure");

                    JSONObject payload = null;
                    try
                    {
                        payload = new JSONObject()
                                .put("data", new JSONObject());
                    }
                    catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                    // A null exception is replaced, so the failure response always carries an
                    // exception object.
                    if (exception == null)
                    {
                        Log.d("getHikeCurrentUser", "getHikeCurrentUser :: exception is null");
                        exception = new Exception();
                    }

                    Log.d("getHikeCurrentUser", "getHikeCurrentUser :: calling responseCallback. Exception");

                    MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.HIKE_GET_CURRENT_USER, ResponseStatus.FAILED,
                            MobiusResponseCode.NULL_USER, payload, exception);
                    responseCallback.onCompleted(response);

                }

            });
        }
        catch (HikeSDKException e)
        {
            if (e == null)
            {
                Log.d("getHikeCurrentUser", "getHikeCurrentUser :: exception is null");
                e.printStackTrace();
            }

            // A HikeSDKException thrown by the request call itself becomes the same FAILED
            // NULL_USER response.
            Log.d("getHikeCurrentUser", "HikeSDKException");
            JSONObject payload = null;
            try
            {
                payload = new JSONObject()
                        .put("data", new JSONObject());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }

            Log.d("getHikeCurrentUser", "getHikeCurrentUser :: exception is null. calling responseCallback. Exception");
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.HIKE_GET_CURRENT_USER, ResponseStatus.FAILED,
                    MobiusResponseCode.NULL_USER, payload, e);
            responseCallback.onCompleted(response);

        }
    }

    /**
     * Shows HikeFriendsPickerDialog, which reports its own results through responseCallback. An
     * exception while building or showing it is reported as FAILED with type
     * HIKE_PICKER_FILTER_IS_FAVOURITE and code FB_FRIENDS_NOT_FETCHED.
     */
    public void getHikeFriendsPickerDialog(HikeUserFilter userFilter, int maxAllowableFriendsSelection, String title, MobiusResponseCallback responseCallback)
    {
        try
        {
            HikeFriendsPickerDialog dialog = new HikeFriendsPickerDialog(mCurrentActivity, userFilter, maxAllowableFriendsSelection, title, responseCallback);
            dialog.show();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            JSONObject payload = null;
            try
            {
                payload = new JSONObject()
                        .put("data", new JSONObject());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.HIKE_PICKER_FILTER_IS_FAVOURITE, ResponseStatus.FAILED,
                    MobiusResponseCode.FB_FRIENDS_NOT_FETCHED, payload, e);
            responseCallback.onCompleted(response);

        }
    }

    /**
     * The dialog receives the picker type and selection limit and reports through responseCallback
     * itself. Only an exception while building or showing it is answered here, as FB_GET_USER with
     * FB_FRIENDS_NOT_FETCHED. No sign-in check is made before showing.
     */
    public void getInvitableFacebookPickerDialog(int maxAllowableFriendsSelection, String title, MobiusResponseCallback responseCallback)
    {

        try
        {
            FriendsPickerDialog dialog = new FriendsPickerDialog(mCurrentActivity,
                    FriendsPickerDialog.FacebookFriendPickerType.FB_INVITABLE_FRIENDS, maxAllowableFriendsSelection,title, responseCallback);
            dialog.show();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            JSONObject payload = null;
            try
            {
                payload = new JSONObject()
                        .put("data", new JSONObject());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.FB_GET_USER, ResponseStatus.FAILED,
                    MobiusResponseCode.FB_FRIENDS_NOT_FETCHED, payload, e);
            responseCallback.onCompleted(response);
        }

    }

    /**
     * Same flow as the invitable picker, but with type FB_IN_APP_FRIENDS.
     */
    public void getInAppFacebookPickerDialog(int maxAllowableFriendsSelection, String title, MobiusResponseCallback responseCallback)
    {

        try
        {
            FriendsPickerDialog dialog = new FriendsPickerDialog(mCurrentActivity,
                    FriendsPickerDialog.FacebookFriendPickerType.FB_IN_APP_FRIENDS, maxAllowableFriendsSelection, title,responseCallback);
            dialog.show();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            JSONObject payload = null;
            try
            {
                payload = new JSONObject()
                        .put("data", new JSONObject());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.FB_GET_USER, ResponseStatus.FAILED,
                    MobiusResponseCode.FB_FRIENDS_NOT_FETCHED, payload, e);
            responseCallback.onCompleted(response);
        }

    }

    /**
     * Shows the Google picker empty first, then loads in-app friends off the main thread. It
     * either fills the dialog or, when there are no friends, dismisses it, shows a toast and
     * answers FAILED with GP_APP_FRIENDS_NOT_FETCHED.
     */
    public void getInAppGooglePickerDialog(int maxAllowableFriendsSelection, String title, final MobiusResponseCallback responseCallback)
    {
        if (initialized && mGPlus != null && mGPlus.isSignedIn())
        {
            try
            {
                final FriendsPickerDialog dialog = new FriendsPickerDialog(mCurrentActivity,
                        FriendsPickerDialog.FacebookFriendPickerType.GP_IN_APP_FRIENDS, maxAllowableFriendsSelection, title, responseCallback);
                dialog.show();

                new AsyncTask<String, Void, Boolean>()
                {
                    // Written in doInBackground and read in onPostExecute. AsyncTask runs these
                    // two in order and makes the background write visible to the UI-thread step.
                    List<SocialUser> inAppList = new ArrayList<>();

                    @Override
                    protected Boolean doInBackground(String... params)
                    {
                        inAppList = mGPlus.getInAppFriends();

                        // The task result is always null; onPostExecute decides from inAppList
                        // instead.
                        return null;

                    }

                    @Override
                    protected void onPostExecute(Boolean result)
                    {
                        super.onPostExecute(result);
                        // A null list and an empty list both count as no friends.
                        if (inAppList == null || inAppList.size() <= 0)
                        {

                            Toast.makeText(mCurrentActivity,"No Friends to show", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();

                            JSONObject payload = null;
                            try
                            {
                                payload = new JSONObject()
                                        .put("data", new JSONObject());
                            }
                            catch (JSONException e1)
                            {
                                e1.printStackTrace();
                            }
                            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.GP_PICKER_GET_APP_FRIENDS, ResponseStatus.FAILED,
                                    MobiusResponseCode.GP_APP_FRIENDS_NOT_FETCHED, payload, new Exception("No Friends to show"));
                            responseCallback.onCompleted(response);
                        }
                        else
                        {

                            dialog.setFriendsList(inAppList);

                        }
                    }

                }.execute("");

            }
            catch (Exception e)
            {
                // Only exceptions from building or showing the dialog, or from starting the task,
                // land here. Failures inside the background step run on another thread and are not
                // caught by this block.
                e.printStackTrace();
                JSONObject payload = null;
                try
                {
                    payload = new JSONObject()
                            .put("data", new JSONObject());
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
                MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.FB_GET_USER, ResponseStatus.FAILED,
                        MobiusResponseCode.FB_FRIENDS_NOT_FETCHED, payload, e);
                responseCallback.onCompleted(response);
            }

        }
        else
        {
            // The log line only marks a signed-out G+; every failed precondition gets the same
            // response.
            if (mGPlus != null && mGPlus.isSignedIn() == false)
            {
                Log.d("Mobius", "GPlus get In app friends. NOT Signed into G+ ");
            }

            IllegalStateException e = new IllegalStateException(
                    "Either Mobius is not initialized or Google Plus Object is not started. Did you miss to call Mobius.onSatart in onStart()");
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.GP_PICKER_GET_APP_FRIENDS, ResponseStatus.FAILED,
                    MobiusResponseCode.GP_USER_NOT_FETCHED, getNullJSON(), e);
            responseCallback.onCompleted(response);
        }
    }

    /**
     * Same flow as getInAppGooglePickerDialog, but with GP_ALL_FRIENDS and mGPlus.getFriends. An
     * empty result answers GP_PICKER_GET_FRIENDS with GP_FRIENDS_NOT_FETCHED, while the
     * precondition branch below reports GP_PICKER_GET_APP_FRIENDS.
     */
    public void getGoogleFriendsPickerDialog(int maxAllowableFriendsSelection, String title, final MobiusResponseCallback responseCallback)
    {
        if (initialized && mGPlus != null && mGPlus.isSignedIn())
        {
            try
            {
                final FriendsPickerDialog dialog = new FriendsPickerDialog(mCurrentActivity,
                        FriendsPickerDialog.FacebookFriendPickerType.GP_ALL_FRIENDS, maxAllowableFriendsSelection, title, responseCallback);
                dialog.show();

                new AsyncTask<String, Void, Boolean>()
                {
                    List<SocialUser> friendsList = new ArrayList<>();

                    @Override
                    protected Boolean doInBackground(String... params)
                    {
                        friendsList = mGPlus.getFriends();

                        return null;

                    }

                    @Override
                    protected void onPostExecute(Boolean result)
                    {
                        super.onPostExecute(result);
                        if (friendsList == null || friendsList.size() <= 0)
                        {

                            Toast.makeText(mCurrentActivity,"No Friends to show", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();

                            JSONObject payload = null;
                            try
                            {
                                payload = new JSONObject()
                                        .put("data", new JSONObject());
                            }
                            catch (JSONException e1)
                            {
                                e1.printStackTrace();
                            }
                            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.GP_PICKER_GET_FRIENDS, ResponseStatus.FAILED,
                                    MobiusResponseCode.GP_FRIENDS_NOT_FETCHED, payload, new Exception("No Friends to show"));
                            responseCallback.onCompleted(response);
                        }
                        else
                        {

                            dialog.setFriendsList(friendsList);

                        }
                    }

                }.execute("");

            }
            catch (Exception e)
            {
                e.printStackTrace();
                JSONObject payload = null;
                try
                {
                    payload = new JSONObject()
                            .put("data", new JSONObject());
                }
                catch (JSONException e1)
                {
                    e1.printStackTrace();
                }
                MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.FB_GET_USER, ResponseStatus.FAILED,
                        MobiusResponseCode.FB_FRIENDS_NOT_FETCHED, payload, e);
                responseCallback.onCompleted(response);
            }

        }
        else
        {
            if (mGPlus != null && mGPlus.isSignedIn() == false)
            {
                Log.d("Mobius", "GPlus get In app friends. NOT Signed into G+ ");
            }

            IllegalStateException e = new IllegalStateException(
                    "Either Mobius is not initialized or Google Plus Object is not started. Did you miss to call Mobius.onSatart in onStart()");
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.GP_PICKER_GET_APP_FRIENDS, ResponseStatus.FAILED,
                    MobiusResponseCode.GP_USER_NOT_FETCHED,getNullJSON(), e);
            responseCallback.onCompleted(response);
        }
    }

    /**
     * Forwards to FacebookV2 when init, onCreate and sign-in all hold. Otherwise it answers at
     * once with FAILED, the FB_GET_USER type and FB_FRIENDS_NOT_FETCHED.
     */
    public void getFBInvitableFriendsAsync(MobiusResponseCallback responseCallback)
    {
        if (initialized && mFacebook != null && mFacebook.signedIn())
        {
            mFacebook.getInvitableFriendsAsync(responseCallback);
        }
        else
        {
            IllegalStateException e = new IllegalStateException("Either Mobius is not initialized or Facebook Object is not started. Did you miss to call Mobius.onStart in onStart()");
            JSONObject payload = null;
            try
            {
                payload = new JSONObject()
                        .put("data", new JSONObject());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.FB_GET_USER, ResponseStatus.FAILED,
                    MobiusResponseCode.FB_FRIENDS_NOT_FETCHED, payload, e);
            responseCallback.onCompleted(response);
            
        }
    }

    /**
     * Same gate as the invitable-friends call; a failed gate answers FB_APP_FRIENDS_NOT_FETCHED.
     */
    public void getFBInAppFriendsAsync(MobiusResponseCallback responseCallback)
    {
        if (initialized && mFacebook != null && mFacebook.signedIn())
        {

            mFacebook.getAppFriendsAsync(responseCallback);
            
        }
        else
        {
            IllegalStateException e = new IllegalStateException("Either Mobius is not initialized or Facebook Object is not started. Did you miss to call Mobius.onStart in onStart()");
            JSONObject payload = null;
            try
            {
                payload = new JSONObject()
                        .put("data", new JSONObject());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.FB_GET_USER, ResponseStatus.FAILED,
                    MobiusResponseCode.FB_APP_FRIENDS_NOT_FETCHED, payload, e);
            responseCallback.onCompleted(response);
        }
    }

    /**
     * Null until getFBUserAsync has parsed a user. signOutFB does not clear it, so it keeps the
     * last parsed user.
     */
    public String getFBUserId()
    {
        return mFBUser != null ? mFBUser.getNid() : null;
    }

    /**
     * Passes requestBundle unchanged to FacebookV2.sendRequest. Without init, onCreate or sign-in,
     * callback gets FAILED with FB_REQUEST_SEND_FAILED.
     */
    public void sendFBRequest(Bundle requestBundle, MobiusResponseCallback callback)
    {
        if (initialized && mFacebook != null && mFacebook.signedIn())
        {

            mFacebook.sendRequest(requestBundle, callback);

        }
        else
        {
            IllegalStateException e = new IllegalStateException("Either Mobius is not initialized or Facebook Object is not started. Did you miss to call Mobius.onStart in onStart()");
            JSONObject payload = null;
            try
            {
                payload = new JSONObject()
                        .put("data", new JSONObject());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.FB_REQUEST, ResponseStatus.FAILED,
                    MobiusResponseCode.FB_REQUEST_SEND_FAILED, payload, e);
            callback.onCompleted(response);
        }

    }

    /**
     * Reads all request data through FacebookV2 behind the same gate; a failed gate answers
     * FB_REQUEST_GET_DATA_FAILED.
     */
    public void getAllFBRequestData(MobiusResponseCallback reponseCallback)
    {
        if (initialized && mFacebook != null && mFacebook.signedIn())
        {

            mFacebook.getAllRequestData(reponseCallback);

        }
        else
        {
            IllegalStateException e = new IllegalStateException("Either Mobius is not initialized or Facebook Object is not started. Did you miss to call Mobius.onStart in onStart()");
            JSONObject payload = null;
            try
            {
                payload = new JSONObject()
                        .put("data", new JSONObject());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.FB_REQUEST, ResponseStatus.FAILED,
                    MobiusResponseCode.FB_REQUEST_GET_DATA_FAILED, payload, e);
            reponseCallback.onCompleted(response);
        }

    }

    /**
     * Deletes one request by id, and the list overload below does the same for several ids. Both
     * report a failed gate as FB_REQUEST with FB_REQUEST_GET_DATA_FAILED.
     */
    public void deleteFBRequest(String requestId, MobiusResponseCallback reponseCallback)
    {
        if (initialized && mFacebook != null && mFacebook.signedIn())
        {

            mFacebook.deleteRequest(requestId, reponseCallback);

        }
        else
        {
            IllegalStateException e = new IllegalStateException("Either Mobius is not initialized or Facebook Object is not started. Did you miss to call Mobius.onStart in onStart()");
            JSONObject payload = null;
            try
            {
                payload = new JSONObject()
                        .put("data", new JSONObject());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.FB_REQUEST, ResponseStatus.FAILED,
                    MobiusResponseCode.FB_REQUEST_GET_DATA_FAILED, payload, e);
            reponseCallback.onCompleted(response);
        }
    }

    public void deleteFBRequest(List<String> requestIds, MobiusResponseCallback reponseCallback)
    {
        if (initialized && mFacebook != null && mFacebook.signedIn())
        {

            mFacebook.deleteRequest(requestIds, reponseCallback);

        }
        else
        {
            IllegalStateException e = new IllegalStateException("Either Mobius is not initialized or Facebook Object is not started. Did you miss to call Mobius.onStart in onStart()");
            JSONObject payload = null;
            try
            {
                payload = new JSONObject()
                        .put("data", new JSONObject());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.FB_REQUEST, ResponseStatus.FAILED,
                    MobiusResponseCode.FB_REQUEST_GET_DATA_FAILED, payload, e);
            reponseCallback.onCompleted(response);
        }
    }

    /**
     * Private and deprecated. When Facebook is not signed in it only logs and returns, without
     * calling callback.
     */
    @SuppressWarnings("unused")
    @Deprecated
    private void postFBOGStory(Bundle bundle, MobiusResponseCallback callback)
    {
        if (!isFBSignedIn())
        {
            Log.d("Mobius", "Please sign into Facebook");
            return;
        }
        mFacebook.postOGStory(bundle, callback);
    }

    /**
     * Forwards the five post fields unchanged to FacebookV2.postFeed; a failed gate answers
     * FB_REQUEST with FB_REQUEST_GET_DATA_FAILED.
     */
    public void fbPostFeed(String image, String message, String description, String link, String caption, MobiusResponseCallback reponseCallback)
    {
        if (initialized && mFacebook != null && mFacebook.signedIn())
        {

            mFacebook.postFeed(image, message, description, link, caption, reponseCallback);

        }
        else
        {
            IllegalStateException e = new IllegalStateException("Either Mobius is not initialized or Facebook Object is not started. Did you miss to call Mobius.onStart in onStart()");
            JSONObject payload = null;
            try
            {
                payload = new JSONObject()
                        .put("data", new JSONObject());
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.FB_REQUEST, ResponseStatus.FAILED,
                    MobiusResponseCode.FB_REQUEST_GET_DATA_FAILED, payload, e);
            reponseCallback.onCompleted(response);
        }
    }

    /**
     * Builds a Messenger share dialog from the link fields. canPresent decides whether the dialog
     * can be shown, and otherwise a toast appears. No result is reported to the caller.
     */
    public void shareFBMessenger(String link, String name, String caption, String pictureLink, String description){
        FacebookDialog.MessageDialogBuilder builder = new FacebookDialog.MessageDialogBuilder(mCurrentActivity)
                .setLink(link)
                .setName(name)
                .setCaption(caption)
                .setPicture(pictureLink)
                .setDescription(description);

        boolean canPresent = builder.canPresent();
        if(canPresent){
            FacebookDialog dialog = builder.build();
            dialog.present();
        }else{
            Toast.makeText(mCurrentActivity, "Facebook Messenger is not installed. Sorry", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a progress dialog and prepares a share Intent on a background thread. Back on the UI
     * thread it closes the progress dialog, then either starts the Intent or shows a failure
     * toast.
     */
    public void fbPostImage(final Bitmap image, final String url, MobiusResponseCallback responseCallback)
    {
        ProgressDialog pdia;
        // On Honeycomb and later the dialog gets the Holo Light dialog theme through a
        // ContextThemeWrapper; older versions use the Activity's own theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            pdia = new ProgressDialog(new ContextThemeWrapper(mCurrentActivity, android.R.style.Theme_Holo_Light_Dialog));
        }
        else
        {
            pdia = new ProgressDialog(mCurrentActivity);
        }

        pdia.setMessage("Loading...");
        // Not cancelable, so the user waits until onPostExecute cancels it.
        pdia.setCancelable(false);
        pdia.show();
        final ProgressDialog dialog = pdia;

        new AsyncTask<String, Void, Boolean>()
        {
            private Uri bmpUri;
            private Intent intent = null;

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                dialog.cancel();
                if (result)
                {
                    // intent is always set in doInBackground before true is returned, so it is
                    // non-null on this branch.
                    mCurrentActivity.startActivity(intent);
                }
                else
                {
                    Toast.makeText(mCurrentActivity, "Can't post on facebook", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected Boolean doInBackground(String... params)
            {

                try
                {
                    // The bitmap is first saved to the media store so that another app can read it
                    // through a content Uri. A null path from insertImage makes Uri.parse throw,
                    // and the catch turns that into false.
                    String pathofBmp = MediaStore.Images.Media.insertImage(mCurrentActivity.getContentResolver(), image, "title", null);
                    bmpUri = Uri.parse(pathofBmp);
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                    // Prefer the Facebook app; otherwise fall back to opening the given URL
                    boolean facebookAppFound = false;
                    List<ResolveInfo> matches = mCurrentActivity.getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo info : matches)
                    {
                        // The first matching activity whose lower-cased package name starts with
                        // com.facebook.katana becomes the explicit target.
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana"))
                        {
                            intent.setPackage(info.activityInfo.packageName);
                            facebookAppFound = true;
                            break;
                        }
                    }
                    if (!facebookAppFound)
                    {
                        // The fallback opens url with ACTION_VIEW and drops the image stream.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

        }.execute("");
    }

    /**
     * Does nothing before onCreate; mFBUser is left as it is.
     */
    public void signOutFB()
    {
        if (mFacebook != null)
        {
            mFacebook.signOut();
        }
    }

    /**
     * Looks up a resource id by type and name in the app's own package. For example, className
     * drawable and name icon give the id of R.drawable.icon. Resources.getIdentifier returns 0
     * when there is no such resource.
     */
    private int getResourceIdByName(String className, String name)
    {
        String packageName = mCurrentActivity.getPackageName();
        Resources res = mCurrentActivity.getResources();
        return res.getIdentifier(name, className, packageName);
    }

    public boolean isGPlusSignedIn()
    {
        if (initialized == false || mGPlus == null)
        {
            Log.d("Mobius", "returning false as not initialized or GPlus in NULL");
            return false;
        }
        return mGPlus.isSignedIn();
    }

    /**
     * When init, mGPlus and a connection are all present, this wraps gPlusLoginListener so that
     * success is persisted, sets the LOGIN service and debug logging, then starts the BSB login.
     * The G+ login follows only if BSB succeeds. Missing preconditions report FAILED to
     * gPlusLoginListener.
     */
    public void doGPlusLogin(final SocialNetworkListener gPlusLoginListener)
    {
        new GPlusConfig(mGoogleClientId, mGoogleApiKey, mGoogleProjectId);

        if (initialized == false || mGPlus == null)
        {
            IllegalStateException e = new IllegalStateException("Either Mobius is not initialized or Google Plus Object is not started. Did you miss to call Mobius.onSatart in onStart()");
            gPlusLoginListener.onLogin(mGPlus, LoginStatus.FAILED, e);
        }
        else
        {
            if (!NetConnection.haveNetworkConnection(mCurrentActivity))
            {
                Log.d("RefreshTokenService", "Internet Connection Not Available. return");
                IllegalStateException e = new IllegalStateException("Unknown Host Exception");
                gPlusLoginListener.onLogin(mGPlus, LoginStatus.FAILED, e);
                return;
            }
            mGPlus.setSocialNetworkListener(new SocialNetworkListener()
            {
                @Override
                public void onLogin(SocialNetwork network, LoginStatus status, Exception exception)
                {
                    if (status.equals(LoginStatus.SUCCESS)) {
                        // Persisting the status makes the next onCreate set connect-on-start for
                        // mGPlus. The status is written only on SUCCESS, while every status is
                        // forwarded.
                        ConfigManager.setSignedInStatusOf(mAppContext, SocialNetworkID.SNID_GPLUS, true);
                        mSignedIntoGoogle = true;
                    }
                    gPlusLoginListener.onLogin(network, status, exception);
                }
            });

            // mGPlus keeps the last requested service, and getGPlusUser and getGPlusFriendsAsync
            // change it, so it is reset to LOGIN here before the chain starts.
            mGPlus.setRequestedService(GPlusNew.RequestedServices.LOGIN);
            mGPlus.enableDebugLog(true);
            handleBSBLogin(mGPlus);
        }
    }

    /**
     * Switches mGPlus to USER_INFO, fetches the current user and parses its data object into
     * mGPlusUser. SocialUserLoaderAsync then reports to responseCallback together with mGPlus and
     * mBSB. Only a JSONException during parsing is turned into FAILED with GP_USER_NOT_FETCHED.
     */
    public void getGPlusUser(final MobiusResponseCallback responseCallback)
    {
        if (initialized && mGPlus != null && mGPlus.isSignedIn())
        {
            mGPlus.setRequestedService(GPlusNew.RequestedServices.USER_INFO);
            MobiusResponseCallback callback = new MobiusResponseCallback()
            {

                @Override
                public void onCompleted(MobiusResponse response)
                {
                    Log.d("Mobius", "Get Goole Plus User Response callback response " + response.getData().toString());
                    try
                    {
                        JSONObject json = response.getData();
                        Log.d("Mobius", "Get Goole Plus User Response " + json.get("data").toString());
                        mGPlusUser = mGPlus.getUser(json.getJSONObject("data"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        responseCallback.onCompleted(cretaeSocialResoponse(MobiusResponseType.GP_GET_USER, ResponseStatus.FAILED,
                                MobiusResponseCode.GP_USER_NOT_FETCHED, getNullJSON(), e));
                        return;
                    }
                    Log.d("Mobius", "Google get GPlus User " + mGPlusUser.toString());
                    new SocialUserLoaderAsync(responseCallback , mGPlusUser, mGPlus, mBSB).execute();
                }
            };

            mGPlus.getCurrentUserAsync(callback);
        }
        else
        {
            IllegalStateException e = new IllegalStateException(
                    "Either Mobius is not initialized or Google Plus Object is not started. Did you miss to call Mobius.onSatart in onStart()");
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.GP_GET_USER, ResponseStatus.FAILED,
                    MobiusResponseCode.GP_USER_NOT_FETCHED, getNullJSON(), e);
            responseCallback.onCompleted(response);

        }
    }

    /**
     * The requested service is switched to USER_FRIEND_INFO before fetching, and mGPlus keeps that
     * setting.
     */
    public void getGPlusFriendsAsync(MobiusResponseCallback responseCallback)
    {
        if (initialized && mGPlus != null && mGPlus.isSignedIn())
        {
            mGPlus.setRequestedService(GPlusNew.RequestedServices.USER_FRIEND_INFO);
            mGPlus.getFriendsAsync(responseCallback);
        }
        else
        {
            if (mGPlus != null && mGPlus.isSignedIn() == false)
            {
                Log.d("Mobius", "GPlus get In app friends. NOT Signed into G+ ");
            }

            IllegalStateException e = new IllegalStateException(
                    "Either Mobius is not initialized or Google Plus Object is not started. Did you miss to call Mobius.onSatart in onStart()");
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.GP_GET_USER, ResponseStatus.FAILED,
                    MobiusResponseCode.GP_USER_NOT_FETCHED, getNullJSON(), e);
            responseCallback.onCompleted(response);
        }
    }

    /**
     * Null until getGPlusUser has parsed a user.
     */
    public String getGPlusUserId()
    {
        return mGPlusUser != null ? mGPlusUser.getNid() : null;
    }

    /**
     * Unlike getGPlusFriendsAsync, this leaves mGPlus's requested service unchanged.
     */
    public void getGPlusInAppFriend(MobiusResponseCallback responseCallback)
    {
        if (initialized && mGPlus != null && mGPlus.isSignedIn())
        {
            mGPlus.getInAppFriends(responseCallback);
        }
        else
        {
            if (mGPlus != null && mGPlus.isSignedIn() == false)
            {
                Log.d("Mobius", "GPlus get In app friends. NOT Signed into G+ ");
            }

            IllegalStateException e = new IllegalStateException(
                    "Either Mobius is not initialized or Google Plus Object is not started. Did you miss to call Mobius.onSatart in onStart()");
            MobiusResponse response = cretaeSocialResoponse(MobiusResponseType.GP_GET_USER, ResponseStatus.FAILED,
                    MobiusResponseCode.GP_USER_NOT_FETCHED,getNullJSON(), e);
            responseCallback.onCompleted(response);
        }
    }

    /**
     * The leaderboard and achievement calls throw IllegalStateException, rather than answering a
     * callback, when init, onCreate or sign-in is missing. The exception is unchecked, so callers
     * are not forced to handle it.
     */
    public void submitGPlusLeaderBoardScore(String leaderBoardId, int score)
    {
        if (initialized == false || mGPlus == null || mGPlus.isSignedIn() == false)
        {
            IllegalStateException e = new IllegalStateException(
                    "Either Mobius is not initialized or Google Plus Object is not started. Did you miss to call Mobius.onSatart in onStart()");
            throw e;
        }
        mGPlus.submitLeaderBoardScore(leaderBoardId, score);
    }

    public void displayGPlusLeaderboard(String leaderboardId)
    {
        if (initialized == false || mGPlus == null || mGPlus.isSignedIn() == false)
        {
            IllegalStateException e = new IllegalStateException(
                    "Either Mobius is not initialized or Google Plus Object is not started. Did you miss to call Mobius.onSatart in onStart()");
            throw e;
        }
        mGPlus.displayLeaderBoard(leaderboardId);
    }

    public void displayAllGPlusLeaderboard()
    {
        if (initialized == false || mGPlus == null || mGPlus.isSignedIn() == false)
        {
            IllegalStateException e = new IllegalStateException(
                    "Either Mobius is not initialized or Google Plus Object is not started. Did you miss to call Mobius.onSatart in onStart()");
            throw e;
        }
        mGPlus.displayAllLeaderboards();
    }

    public void unlockGPlusAchivement(String achivementID)
    {
        if (initialized == false || mGPlus == null || mGPlus.isSignedIn() == false)
        {
            IllegalStateException e = new IllegalStateException(
                    "Either Mobius is not initialized or Google Plus Object is not started. Did you miss to call Mobius.onSatart in onStart()");
            throw e;
        }
        mGPlus.unlockAchivement(achivementID);
    }

    public void displayGPlusAchivements()
    {
        if (initialized == false || mGPlus == null || mGPlus.isSignedIn() == false)
        {
            IllegalStateException e = new IllegalStateException(
                    "Either Mobius is not initialized or Google Plus Object is not started. Did you miss to call Mobius.onSatart in onStart()");
            throw e;
        }
        mGPlus.displayAchivements();
    }

    /**
     * Does nothing before onCreate has created mGPlus.
     */
    public void signOutGPlus()
    {
        if (mGPlus != null)
        {
            mGPlus.signOut();
        }
    }

    /**
     * Carries only the Activity. build() stores it statically through the private constructor, so
     * each build replaces the current Activity for all instances.
     */
    public static class Builder
    {
        private Activity mActivity;

        public Builder(Activity activity)
        {
            this.mActivity = activity;
        }

        public Mobius build()
        {
            return new Mobius(mActivity);
        }

    }

    /**
     * Runs init with the Activity, creates BSB when absent and new FacebookV2 and GPlusNew
     * objects, decides G+ connect-on-start, and forwards savedInstanceState to Facebook. The
     * Facebook, G+ and BSB calls above depend on the objects created here.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) throws IncompleteConfigException
    {
        Log.d("Mobius", "onCreate");
        Mobius.init(activity);
        if (mBSB == null)
        {
            mBSB = new BSB(activity);
        }

        mFacebook = new FacebookV2(activity);
        mGPlus = new GPlusNew(activity);

        // Connect-on-start starts from the ON_START_GP_SIGN_IN flag and is forced to true when the
        // persisted G+ status is signed in. That status is read fresh here, not taken from
        // mSignedIntoGoogle.
        mGPlus.setConnectOnStart(mOnStartGooglePlusSignin);
        if(ConfigManager.getSignedInStatusOf(activity, SocialNetworkID.SNID_GPLUS)) {
            mGPlus.setConnectOnStart(true);
        }
        mFacebook.onCreate(savedInstanceState);
        scheduleGCMRefreshService(activity);

    }

    private void scheduleGCMRefreshService(Activity activity) {
    }

    /**
     * Lifecycle forwards: Facebook receives resume, pause, save-state and destroy, G+ receives
     * start and stop, and both receive activity results. Each forward does nothing before
     * onCreate.
     */
    public void onResume()
    {
        Log.d("Mobius", "onResume");
        if (mFacebook != null)
        {
            mFacebook.onResume();
        }
    }

    public void onStart(Activity activity)
    {
        Log.d("Mobius", "onStart");
        if (mGPlus != null)
        {
            mGPlus.onStart(activity);
        }
    }

    /**
     * Both wrappers receive every result with the same requestCode, resultCode and data.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("Mobius", "onActivityResult");
        if (mFacebook != null)
        {
            mFacebook.onActivityResult(requestCode, resultCode, data);
        }
        if (mGPlus != null)
        {
            mGPlus.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outState)
    {
        Log.d("Mobius", "onSaveInstanceState");
        if (mFacebook != null)
        {
            mFacebook.onSaveInstanceState(outState);
        }
    }

    public void onPause()
    {
        Log.d("Mobius", "onPause");
        if (mFacebook != null)
        {
            mFacebook.onPause();
        }
    }

    public void onStop()
    {
        Log.d("Mobius", "onStop");
        if (mGPlus != null)
        {
            mGPlus.onStop();
        }
    }

    public void onDestroy()
    {
        Log.d("Mobius", "onDestroy");
        if (mFacebook != null)
        {
            mFacebook.onDestroy();
        }

    }

    /**
     * Method to set Data to GameUserStore
     *
     * @param key
     * @param value
     * @param encrypt
     * @throws IncompleteConfigException
     * @throws UserStorageNotInitializedException
     * @throws StorageException
     * @throws StorageSpaceException
     */

    public void setGameUserData(String key, String value, boolean encrypt) throws IncompleteConfigException, UserStorageNotInitializedException,
            StorageException, StorageSpaceException
    {
        // StoreFactory receives mAppContext, which is null until init. Storage exceptions from set
        // propagate to the caller.
        GameUserStore guStore = StoreFactory.getUserGameStore(mAppContext);
        guStore.set(key, value, encrypt);
    }

    /**
     * Method to set multiple entries at once
     *
     * @param keyValueMap
     * @param encrypt
     * @throws IncompleteConfigException
     * @throws UserStorageNotInitializedException
     */

    public void setGameUserData(Map<String, String> keyValueMap, boolean encrypt) throws IncompleteConfigException,
            UserStorageNotInitializedException
    {
        GameUserStore guStore = StoreFactory.getUserGameStore(mAppContext);
        guStore.mset(keyValueMap, encrypt);
    }

    /**
     * Passes encrypt as true on the caller's behalf; the map overload below does the same.
     */
    public void setGameUserData(String key, String value) throws IncompleteConfigException, UserStorageNotInitializedException, StorageException,
            StorageSpaceException
    {
        setGameUserData(key, value, true);
    }

    public void setGameUserData(Map<String, String> keyValueMap) throws IncompleteConfigException,
            UserStorageNotInitializedException
    {
        setGameUserData(keyValueMap, true);
    }

    /**
     * Reads one key synchronously from the user store and passes defaultValue through to
     * GameUserStore.get.
     */
    public String getGameUserData(String key, String defaultValue) throws IncompleteConfigException,
            UserStorageNotInitializedException
    {
        GameUserStore guStore = StoreFactory.getUserGameStore(mAppContext);
        return guStore.get(key, defaultValue);
    }

    public Map<String, String> getGameUserData(List<String> keysList) throws IncompleteConfigException,
            UserStorageNotInitializedException, StorageException
    {
        GameUserStore guStore = StoreFactory.getUserGameStore(mAppContext);
        return guStore.mget(keysList);
    }

    /**
     * Unlike the synchronous getters, a failure to obtain the store becomes a FAILED GU_GET_ASYNC
     * response with GU_GET_FAIL instead of being thrown. After that the store reports to
     * storeCallback.
     */
    public void getGameUserDataAsync(List<String> keysList, MobiusResponseCallback storeCallback)
    {
        GameUserStore userGameStore;
        try
        {
            userGameStore = StoreFactory.getUserGameStore(mAppContext);
        }
        catch (IncompleteConfigException e)
        {
            e.printStackTrace();
            MobiusResponse errorResponse = cretaeSocialResoponse(MobiusResponseType.GU_GET_ASYNC, ResponseStatus.FAILED, MobiusResponseCode.GU_GET_FAIL,
                    getNullJSON(), e);
            storeCallback.onCompleted(errorResponse);
            return;
        }
        catch (UserStorageNotInitializedException e)
        {
            e.printStackTrace();
            MobiusResponse errorResponse = cretaeSocialResoponse(MobiusResponseType.GU_GET_ASYNC, ResponseStatus.FAILED, MobiusResponseCode.GU_GET_FAIL,
                    getNullJSON(), e);
            storeCallback.onCompleted(errorResponse);
            return;
        }

        userGameStore.getValuesAsync(keysList, storeCallback);
    }

    /**
     * Common-store reads can throw only IncompleteConfigException, the single checked exception
     * this accessor declares.
     */
    public String getGameCommonData(String key, String defaultValue) throws IncompleteConfigException
    {
        GameCommonStore gcStore = StoreFactory.getGameCommonStore(mAppContext);
        return gcStore.get(key, defaultValue);
    }

    public Map<String, String> getGameCommonData(List<String> keysList) throws IncompleteConfigException
    {
        GameCommonStore gcStore = StoreFactory.getGameCommonStore(mAppContext);
        return gcStore.mget(keysList);
    }

    /**
     * Turns IncompleteConfigException into a FAILED GC_GET_ASYNC response with GC_GET_FAIL, as the
     * user-store version does; values then come from getValuesAsync.
     */
    public void getGameCommonDataAsync(List<String> keysList, MobiusResponseCallback storeCallback)
    {
        GameCommonStore gameCommonStore;
        try
        {
            gameCommonStore = StoreFactory.getGameCommonStore(mAppContext);
        }
        catch (IncompleteConfigException e)
        {
            e.printStackTrace();
            MobiusResponse errorResponse = cretaeSocialResoponse(MobiusResponseType.GC_GET_ASYNC, ResponseStatus.FAILED, MobiusResponseCode.GC_GET_FAIL,
                    getNullJSON(), e);
            storeCallback.onCompleted(errorResponse);
            return;
        }

        gameCommonStore.getValuesAsync(keysList, storeCallback);
    }

    /**
     * Identical to getGameCommonDataAsync except that getAllValuesAsync is called.
     */
    public void getAllGameCommonDataAsync(List<String> keysList, MobiusResponseCallback storeCallback)
    {
        GameCommonStore gameCommonStore;
        try
        {
            gameCommonStore = StoreFactory.getGameCommonStore(mAppContext);
        }
        catch (IncompleteConfigException e)
        {
            e.printStackTrace();
            MobiusResponse errorResponse = cretaeSocialResoponse(MobiusResponseType.GC_GET_ASYNC, ResponseStatus.FAILED, MobiusResponseCode.GC_GET_FAIL,
                    getNullJSON(), e);
            storeCallback.onCompleted(errorResponse);
            return;
        }

        gameCommonStore.getAllValuesAsync(keysList, storeCallback);
    }


    /**
     * Writes object to the stats store with false as the second argument; storage exceptions
     * propagate to the caller.
     */
    public void addStatsLog(StatsObject object) throws IncompleteConfigException, StorageException, StorageSpaceException
    {
        Log.d("Mobius", "in addStatsLog()");
        StoreFactory.getStatsStore(mAppContext).set(object, false);
        Log.d("Mobius", "return from addStatsLog()");
    }

    /**
     * Returns the {"data":{}} payload used by many failure responses. If put throws, null is
     * returned, which cretaeSocialResoponse turns into an empty object.
     */
    private JSONObject getNullJSON(){
        JSONObject payload = null;
        try
        {
            payload = new JSONObject()
                    .put("data", new JSONObject());
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        return payload;
    }
}
