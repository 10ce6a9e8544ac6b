/*
 * Downloads a per-game A/B testing JSON on a background task, evaluates each active experiment's
 * condition as a BeanShell script, and writes the chosen values into fields of a caller-supplied
 * object that carry the MobiusVariable annotation. getInstance captures the Context, and init must
 * follow it. init restores previously saved values into those fields, then fetches the JSON; its
 * onPostExecute calls setupABTesting, which first asks the game-user store for the GUCUSTOMKEY
 * value and only then evaluates experiments. Chosen values, per-experiment random buckets and
 * "ExperimentId|" flags all live in one SharedPreferences file, so the next launch starts from the
 * last result before the network answers. Callers hear about completion through the OnABTesting
 * callbacks.
 */
package com.dalsavia.games.abtesting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import bsh.EvalError;
import bsh.Interpreter;

import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.UserStorageNotInitializedException;
import com.dalsavia.games.social.impl.ConfigVariable;
import com.dalsavia.games.social.impl.DialogExperiment;
import com.dalsavia.games.social.impl.MobiusResponse;
import com.dalsavia.games.social.impl.MobiusResponseCallback;
import com.dalsavia.games.social.store.GameUserStore;
import com.dalsavia.games.social.store.StatsObject;
import com.dalsavia.games.social.store.StorageException;
import com.dalsavia.games.social.store.StorageSpaceException;
import com.dalsavia.games.social.store.StoreFactory;
import com.dalsavia.games.social.store.UserStore;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.util.Utils;
import com.dalsavia.games.util.ducktype.DuckTypeConvertor;
import com.google.gson.Gson;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is kept in a static field. The Context given to the first getInstance call is the
 * one every later call works with.
 */
public class ABTesting {
    public static final String ABTEST_SHARED_PREF_NAME = "AB_TESTING_SHARED_PREF";
    public static final String LAST_DIALOG_SHOWN = "lastDialogShown";
    /**
     * Preference key holding the Gson JSON of a matching active dialog experiment. Each match
     * overwrites it, so the last matching entry in list order is the one left stored.
     */
    public static final String CURRENT_DIALOG_EXPERIMENT = "currentDialogExperiment";
    // The SDK setting that points the A/B-testing files at another server (a base URL ending in "/")
    public static final String ABTESTING_URL_PREFS = "BGS_shared_preferences";
    /**
     * Key read in init. When it is absent, the built-in base URL is used. The game id plus
     * "_abtesting.json" is always appended to whichever base is in effect.
     */
    public static final String ABTESTING_URL_NAME = "BGS_abtesting_base_url";
    private static ABTesting instance = null;
    private String TAG = "ABTesting";
    private static Context context;
    private MobiusABTestResponse mobiusABTestResponse;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor sharedPrefEditor;
    /**
     * Filled from the game-user store in setupABTesting. If that fetch fails, it keeps its earlier
     * value (null at first), and with null every custom-key rule evaluates to false.
     */
    private String GUCUSTOMKEY_VALUE_ON_STORE = null;
    private final String GUCUSTOMKEY = "GUCUSTOMKEY";
    private Object classObj = null;
    /**
     * Written on the background thread in doInBackground, then read in onPostExecute and
     * setupABTesting. Null or "" means no experiment setup happens at all.
     */
    private String gameABJsonString = "";
    /**
     * Invoked without a null check from setupABTesting and from each download's onPostExecute, so
     * init must be given a non-null listener.
     */
    private OnABTesting onAbTesting = null;

    /**
     * onABTestingInitDone fires once per completed setupABTesting. onABTestingFileDone fires once
     * per FILE field that downloads successfully. Downloads run on their own tasks, so this class
     * imposes no order between the two.
     */
    public interface OnABTesting {
        public void onABTestingInitDone();

        public void onABTestingFileDone(String fileName);
    }

    /**
     * Private so that instances come only from getInstance. The constructor stores the Context in
     * the static field.
     */
    private ABTesting(Context mContext) {
        this.context = mContext;
    }

    /**
     * Returns the app's external files folder plus "/abtesting/", for example
     * ".../files/abtesting/", or null when external storage is unavailable. Callers must handle
     * that null.
     */
    public static String getABTestingFileBasePath(Context context_) {
        File baseFolder = context_.getExternalFilesDir(null);
        String folderPath = null;
        if (baseFolder != null) {
            Log.d("ABTesting", "getABTestingFileBasePath() : " + baseFolder.getAbsolutePath() + "/abtesting");
            folderPath = baseFolder.getAbsolutePath() + "/abtesting/";
        }
        return folderPath;
    }

    /**
     * Stores the listener and target object, copies the bundled "abtesting" assets, opens the
     * preferences, restores saved field values, and then starts the JSON fetch. Everything after
     * the fetch happens asynchronously.
     */
    public void init(Object classObject, OnABTesting abTesting) {
        this.onAbTesting = abTesting;
        classObj = classObject;

        FileUtils fileUtils = new FileUtils(context);
        fileUtils.copyFileOrDir("abtesting");
        // sharedPref and sharedPrefEditor must be set before setFieldValues runs on the next
        // lines, because setFieldValues reads and writes through them.
        sharedPrefEditor = context.getSharedPreferences(ABTEST_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
        sharedPref = context.getSharedPreferences(ABTEST_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // With both maps null, only the values saved earlier are restored. No defaults and no
        // experiment values are applied at this point.
        setFieldValues(null, null, classObj);

        //get ab testing json
        AsyncTask<String, Void, Boolean> checkForGameABJson = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String[] params) {
                try {
                    // For example, with GAME_ID "g42" the request goes to the base URL followed by
                    // "g42_abtesting.json". The base URL must therefore end in "/".
                    String abTestingBaseURL = context.getSharedPreferences(ABTESTING_URL_PREFS, Context.MODE_PRIVATE).getString(ABTESTING_URL_NAME, "https://abtesting.example/common/abtesting/");
                    String abTestingURL = abTestingBaseURL + ConfigManager.getString(context, ConfigVariable.GAME_ID) + "_abtesting.json";
                    // If ConfigManager throws IncompleteConfigException, this line is skipped and
                    // gameABJsonString stays "", so onPostExecute skips setup.
                    gameABJsonString = Utils.getHttpResponse(abTestingURL, null);
                    Log.d(TAG, "gameAbJsonString : " + gameABJsonString);
                } catch (IncompleteConfigException e) {
                    e.printStackTrace();
                }
                // The Boolean result is never inspected. onPostExecute decides what to do only
                // from gameABJsonString.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Runs on the UI thread after the fetch. With an empty or null body,
                // setupABTesting is not called, so onABTestingInitDone is never delivered for this
                // init.
                if (gameABJsonString != null && !gameABJsonString.equals("")) {
                    setupABTesting();
                } else {
                    Log.d(TAG, "ABTest JSON String is null or empty");
                }
            }
        };
        checkForGameABJson.execute("");
    }


    /**
     * Fetches GUCUSTOMKEY first, because evaluateExpression needs that value for custom-key rules.
     * Inside the callback it walks experiments, then dialog experiments, then applies the
     * collected values to the target object.
     */
    private void setupABTesting() {

        getGameUserCustomKeyValue(new MobiusResponseCallback() {
            @Override
            public void onCompleted(MobiusResponse response) {
                Log.d(TAG, "getGameUserCustomKeyValue() : " + response.getData().toString());
                // On a non-success status, GUCUSTOMKEY_VALUE_ON_STORE is left as it was, and the
                // experiments are still evaluated below.
                if (response.getStatus().equals(MobiusResponse.ResponseStatus.SUCCESS)) {
                    JSONObject jsonResponse = response.getData();
                    try {
                        JSONObject jsonObject = jsonResponse.getJSONObject("data");
                        GUCUSTOMKEY_VALUE_ON_STORE = (String) jsonObject.get(GUCUSTOMKEY);
                        Log.d(TAG, "GUCUSTOMKEY_VALUE_ON_STORE : " + GUCUSTOMKEY_VALUE_ON_STORE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Map<String, Object> fieldsMap = new HashMap<>();
                    Map<String, Object> defaultFieldsMap = new HashMap<>();
                    // Any parse problem, or a thrown exception anywhere below, jumps to the outer
                    // catch. That catch skips setFieldValues, but onABTestingInitDone is still
                    // called afterwards.
                    mobiusABTestResponse = new Gson().fromJson(gameABJsonString, MobiusABTestResponse.class);
                    //loop in experiments
                    for (Experiment experiment : mobiusABTestResponse.experiments) {
                        // make sure the experiment is turned on
                        if (experiment.active) {
                            // True when an earlier run already matched this experiment. In that
                            // case, stats are not logged again and FILE fields are not downloaded
                            // again, but plain values are still re-applied.
                            boolean isEvaluateAlreadyGot = false;
                            // decide whether the expression results in true or false

                            boolean isExpressionEvaluatedTrue = evaluateExpression(experiment.expression, experiment.id);
                            // The match is decided by the bucketed random number kept per
                            // experiment id, so a user keeps the same outcome across launches
                            // unless the expression itself changes.
                            if (isExpressionEvaluatedTrue) {
                                Log.d(TAG, "Experiment Expression : " + experiment.expression);
                                Log.d(TAG, "Experiment true for id : " + experiment.id);

                                if (sharedPref.getBoolean("ExperimentId|" + experiment.id, false)) {
                                    Log.d(TAG, "Experiment already evaluated");
                                    isEvaluateAlreadyGot = true;
                                }
                                if (!isEvaluateAlreadyGot) {
                                    addStats(experiment.id);
                                }

                                // FILE fields start a download. Every other type goes into
                                // fieldsMap and also gets a typed copy saved under the name plus
                                // "_mobiuswrapper".
                                for (FieldContainer fieldContainer : experiment.fields) {
                                    if (fieldContainer.type.equals("FILE")) {
                                        if (!isEvaluateAlreadyGot) {
                                            downloadFileAndWrite(fieldContainer);
                                        }
                                    } else {
                                        // HashMap.put replaces any earlier entry, so when two
                                        // matching experiments set the same field name, the later
                                        // one in list order wins.
                                        fieldsMap.put(fieldContainer.name, fieldContainer.value);

                                        Log.d(TAG, "FieldContainerName : " + fieldContainer.name + " ; Value : " + fieldContainer.value);
                                        try {
                                            if (fieldContainer.type.equals("NUMBER")) {
                                                // The cast expects a Double, which is how Gson
                                                // represents a JSON number in an untyped value.
                                                // INTEGER is saved as a float too, for example 3
                                                // becomes 3.0f. A failed cast only skips this saved
                                                // copy; fieldsMap already holds the value.
                                                float value = Float.valueOf(String.valueOf((Double) fieldContainer.value));
                                                sharedPrefEditor.putFloat(fieldContainer.name + "_mobiuswrapper", value).commit();
                                            } else if (fieldContainer.type.equals("INTEGER")) {
                                                float value = Float.valueOf(String.valueOf((Double) fieldContainer.value));
                                                sharedPrefEditor.putFloat(fieldContainer.name + "_mobiuswrapper", value).commit();
                                            } else if (fieldContainer.type.equals("BOOLEAN")) {
                                                sharedPrefEditor.putBoolean(fieldContainer.name + "_mobiuswrapper", (Boolean) fieldContainer.value).commit();
                                            } else if (fieldContainer.type.equals("STRING")) {
                                                sharedPrefEditor.putString(fieldContainer.name + "_mobiuswrapper", (String) fieldContainer.value).commit();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // This flag is written inside the per-field loop. An
                                    // experiment with an empty field list therefore never gets its
                                    // flag, and is logged again each time it matches.
                                    sharedPrefEditor.putBoolean("ExperimentId|" + experiment.id, true).commit();
                                }
                            }
                        }
                    }

                    // Dialog experiments are not remembered through flags. Each run re-evaluates
                    // them and stores any match for other code to read.
                    for (DialogExperiment dialogExperiment : mobiusABTestResponse.dialogExperiments) {
                        if (dialogExperiment.active) {
                            boolean isExpressionEvaluatedTrue = evaluateExpression(dialogExperiment.expression, dialogExperiment.id);
                            if (isExpressionEvaluatedTrue) {
                                Gson gson = new Gson();
                                //store this on shared pref and use
                                context.getSharedPreferences(ABTEST_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit()
                                        .putString(CURRENT_DIALOG_EXPERIMENT, gson.toJson(dialogExperiment)).commit();
                            }
                        }
                    }

                    for (FieldContainer fieldContainer : mobiusABTestResponse.defaultFields) {
                    }

                    // Logging only; this loop changes nothing.
                    Iterator it = fieldsMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pairs = (Map.Entry) it.next();
                        Log.d(TAG, "Experiment Fields : " + pairs.getKey() + "/" + pairs.getValue());
                    }
                    // defaultFieldsMap is empty but not null. setFieldValues applies fieldsMap
                    // only when both maps are non-null, so this is what makes the experiment
                    // values reach the target.
                    setFieldValues(fieldsMap, defaultFieldsMap, classObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after every run of this callback, including one where parsing or
                // applying threw. The listener is therefore told init is done even when no values
                // were applied.
                onAbTesting.onABTestingInitDone();

                return;
            }


        });
    }

    /**
     * Logs one "experiment_log" stats record for the given experiment id, classified by the user's
     * BSB network id. Every failure is printed and swallowed, so a stats problem never stops
     * experiment setup.
     */
    protected void addStats(String experimentId) {
        try {
            UserStore mLocalUserStorage = new UserStore(context);
            String statsUserGCSID = mLocalUserStorage.getNid(SocialNetworkID.SNID_BSB.getName());
            // With no BSB login, the record still gets written, using the literal "Not Logged In"
            // as its classification.
            if (statsUserGCSID == null) {
                Log.d(TAG, "BSB Login Not happened");
                statsUserGCSID = "Not Logged In";
            }
            Date currentDateTime = new Date(System.currentTimeMillis());
            String logdatetime = DuckTypeConvertor.valueOf(currentDateTime);
            try {
                StatsObject stats = new StatsObject(ConfigManager.getString(context, ConfigVariable.GAME_ID), "experiment_log", logdatetime);
                Log.d(TAG, "Adding experiment counter");
                stats.setClassification(statsUserGCSID)
                        .setFamily(experimentId)
                        .setForm("")
                        .setGenus("")
                        .setOrder("")
                        .setVariety("")
                        .setTribe("")
                        .setSpecies("")
                        .setPhylum("");
                StoreFactory.getStatsStore(context).set(stats, false);
            } catch (StorageException e) {
                e.printStackTrace();
            } catch (IncompleteConfigException e) {
                e.printStackTrace();
            } catch (StorageSpaceException e) {
                e.printStackTrace();
            }

            Log.d("MOBIUS LOG COUNTER", "Back from Mobius Java");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one FILE field on its own background task. value is taken as the URL and name as
     * the file name under the A/B testing folder. Success is reported through onABTestingFileDone.
     */
    protected void downloadFileAndWrite(FieldContainer fileExperiment) {
        if (fileExperiment != null) {
            AsyncTask<String, Void, Boolean> downloadFile = new AsyncTask<String, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(String[] params) {
                    try {
                        boolean fileWriteSuccess = true;
                        // When getABTestingFileBasePath returns null, constructing the File throws
                        // NullPointerException. The catch then returns false, and no callback
                        // fires.
                        File folder = new File(getABTestingFileBasePath(context));
                        Log.d(TAG, "folderPath : " + folder.getAbsolutePath());
                        if (!folder.exists()) {
                            Log.d(TAG, "Base Folder doesn't exist");
                            // mkdir creates only the last folder level. The external files folder
                            // above it already exists whenever a non-null base path was returned.
                            if (!folder.mkdir()) {
                                fileWriteSuccess = false;
                                return fileWriteSuccess;
                            }
                        }
                        String directFileUrl = (String) fileExperiment.value;
                        // The base path already ends in "/", so the target reads like
                        // ".../abtesting//banner.png", which the file system treats as a single
                        // separator.
                        Utils.downloadFromUrl(directFileUrl, getABTestingFileBasePath(context) + "/" + fileExperiment.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // Only a successful download reaches the listener. Failures are printed and
                    // produce no callback.
                    if (result == true) {
                        onAbTesting.onABTestingFileDone(fileExperiment.name);
                    }

                }
            };
            downloadFile.execute("");
        }
    }

    /**
     * For each field declared directly on the object's class, this applies up to three layers in
     * order, each overriding the one before: saved preference value, then defaults, then
     * experiment values. The last two layers also save the value under the field's name so the
     * first layer can restore it next launch.
     */
    protected void setFieldValues(Map<String, Object> fieldsMap, Map<String, Object> defaultsMap, Object classObject) {
        try {
            Class clazz = classObject.getClass();
            Field[] fieldArray = clazz.getDeclaredFields();
            for (Field field : fieldArray) {
                try {
                    Annotation[] annotationlist = field.getAnnotations();
                    for (Annotation annotation : annotationlist) {
                        // Only fields carrying MobiusVariable are touched. setAccessible lets
                        // private fields be written.
                        if (annotation.annotationType() == MobiusVariable.class) {
                            field.setAccessible(true);
                            // restore the locally stored value first
                            if (sharedPref.contains(field.getName())) {
                                if (field.getType().equals(int.class)) {
                                    Log.d(TAG, "Local fields : " + field.getName());
                                    field.set(classObject, sharedPref.getInt(field.getName(), 0));
                                } else if (field.getType().equals(double.class)) {
                                    Log.d(TAG, "Local fields : " + field.getName());
                                    field.set(classObject, sharedPref.getFloat(field.getName(), 0));
                                } else if (field.getType().equals(float.class)) {
                                    Log.d(TAG, "Local fields : " + field.getName());
                                    field.set(classObject, sharedPref.getFloat(field.getName(), 0));
                                } else if (field.getType().equals(long.class)) {
                                    Log.d(TAG, "Local fields : " + field.getName());
                                    field.set(classObject, sharedPref.getLong(field.getName(), 0));
                                } else if (field.getType().equals(boolean.class)) {
                                    Log.d(TAG, "Local fields : " + field.getName());
                                    field.set(classObject, sharedPref.getBoolean(field.getName(), false));
                                } else {
                                    Log.d(TAG, "Local fields : " + field.getName());
                                    // A String is assigned to any field type not handled above.
                                    // For a field of some other object type the set throws, and
                                    // the per-field catch further down skips that field.
                                    field.set(classObject, sharedPref.getString(field.getName(), ""));
                                }
                            }

                            // Scans the whole defaults map for an entry named exactly like the
                            // field. Each entry is tried inside its own catch, so one bad value
                            // does not block the rest.
                            if (defaultsMap != null) {
                                Iterator it = defaultsMap.entrySet().iterator();
                                while (it.hasNext()) {
                                    try {
                                        Map.Entry<String, Object> pairs = (Map.Entry) it.next();

                                        if (pairs.getKey().equals(field.getName())) {
                                            if (field.getType().equals(int.class)) {
                                                Log.d(TAG, "Default fields : " + field.getName());
                                                // Numbers arrive as Double and are floored for int
                                                // fields, for example 2.9 becomes 2 and -1.5 becomes
                                                // -2.
                                                int value = (int) Math.floor((Double) pairs.getValue());
                                                sharedPrefEditor.putInt(field.getName(), value).commit();
                                                field.setInt(classObject, value);
                                            } else if (field.getType().equals(double.class)) {
                                                Log.d(TAG, "Default fields : " + field.getName());
                                                // The field receives the full double, but only a
                                                // float is saved. After a restart, 0.1 therefore
                                                // comes back as 0.10000000149011612.
                                                sharedPrefEditor.putFloat(field.getName(), ((Double) pairs.getValue()).floatValue()).commit();
                                                field.setDouble(classObject, (Double) pairs.getValue());
                                            } else if (field.getType().equals(float.class)) {
                                                Log.d(TAG, "Default fields : " + field.getName());
                                                Log.d(TAG, "Float Key " + field.getName());
                                                float floatValue = ((Double) pairs.getValue()).floatValue();
                                                sharedPrefEditor.putFloat(field.getName(), floatValue).commit();
                                                field.setFloat(classObject, floatValue);
                                            } else if (field.getType().equals(long.class)) {
                                                Log.d(TAG, "Default fields : " + field.getName());
                                                sharedPrefEditor.putLong(field.getName(), ((Double) pairs.getValue()).longValue()).commit();
                                                field.setLong(classObject, ((Double) pairs.getValue()).longValue());
                                            } else if (field.getType().equals(boolean.class)) {
                                                Log.d(TAG, "Default fields : " + field.getName());
                                                sharedPrefEditor.putBoolean(field.getName(), (Boolean) pairs.getValue()).commit();
                                                field.setBoolean(classObject, (Boolean) pairs.getValue());
                                            } else {
                                                Log.d(TAG, "Default fields : " + field.getName());
                                                sharedPrefEditor.putString(field.getName(), (String) pairs.getValue()).commit();
                                                field.set(classObject, pairs.getValue());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // experiment values are only applied when defaults are given
                            if (defaultsMap != null && fieldsMap != null) {
                                // Same type handling as the defaults pass. Because it runs last,
                                // an experiment value overrides both the saved value and the
                                // default for the same field.
                                Iterator it1 = fieldsMap.entrySet().iterator();
                                while (it1.hasNext()) {
                                    try {
                                        Map.Entry<String, Object> pairs = (Map.Entry) it1.next();
                                        field.setAccessible(true);
                                        if (pairs.getKey().equals(field.getName())) {
                                            if (field.getType().equals(int.class)) {
                                                int value = (int) Math.floor((Double) pairs.getValue());
                                                sharedPrefEditor.putInt(field.getName(), value).commit();
                                                field.setInt(classObject, value);
                                            } else if (field.getType().equals(double.class)) {
                                                Log.d(TAG, "Default fields : " + field.getName());
                                                sharedPrefEditor.putFloat(field.getName(), ((Double) pairs.getValue()).floatValue()).commit();
                                                field.setDouble(classObject, (Double) pairs.getValue());
                                            } else if (field.getType().equals(float.class)) {
                                                Log.d(TAG, "Float Key " + field.getName());
                                                float floatValue = ((Double) pairs.getValue()).floatValue();
                                                sharedPrefEditor.putFloat(field.getName(), floatValue).commit();
                                                field.setFloat(classObject, floatValue);
                                            } else if (field.getType().equals(long.class)) {
                                                sharedPrefEditor.putLong(field.getName(), ((Double) pairs.getValue()).longValue()).commit();
                                                field.setLong(classObject, ((Double) pairs.getValue()).longValue());
                                            } else if (field.getType().equals(boolean.class)) {
                                                Log.d(TAG, "Default fields : " + field.getName());
                                                sharedPrefEditor.putBoolean(field.getName(), (Boolean) pairs.getValue()).commit();
                                                field.setBoolean(classObject, (Boolean) pairs.getValue());
                                            } else {
                                                sharedPrefEditor.putString(field.getName(), (String) pairs.getValue()).commit();
                                                field.set(classObject, pairs.getValue());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Stops after the first MobiusVariable annotation, so a field is
                            // processed only once.
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a script from the expression and runs it in a fresh BeanShell interpreter. For
     * example, "PERC_USERS<=50" becomes
     * "APP_VERSION=15;OS_VERSION=\"KITKAT\";PERC_USERS=37;result=PERC_USERS<=50", which returns
     * true for bucket 37.
     */
    private boolean evaluateExpression(String expr, String experimentId) {
        Interpreter bshInterpreter = new Interpreter();
        try {
            // Fallbacks for when the package lookup fails. That failure happens before the OS name
            // and random number are computed, so all three keep these values, including bucket
            // 100.
            String appVersion = "1", androidBuild = "4.0", mobiusTestingExpression = expr;
            int randNumber = 100;
            try {
                appVersion = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                androidBuild = getAndroidVersionName();
                Random r = new Random();
                // Draws a bucket from 1 to 100 inclusive. The draw is used only when no bucket is
                // saved yet for this experiment id.
                randNumber = r.nextInt(100) + 1;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // keep the same random bucket for an experiment across runs
            randNumber = context.getSharedPreferences(ABTEST_SHARED_PREF_NAME, Context.MODE_PRIVATE).getInt(experimentId, randNumber);
            // The key is the bare experiment id, such as "exp7", stored in the same file as the
            // field values. A dialog experiment and a regular experiment with the same id
            // therefore share one bucket.
            context.getSharedPreferences(ABTEST_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit().putInt(experimentId, randNumber).commit();

            mobiusTestingExpression = "result=" + expr;
            //check GUCUSTOMKEY exists
            if (mobiusTestingExpression.contains(GUCUSTOMKEY)) {
                // Example: "result=GUCUSTOMKEY==\"vip,beta\" && X" gives
                // "GUCUSTOMKEY==\"vip,beta\"". The quoted list becomes the rules vip and beta, and
                // the whole match is then replaced by "true" or "false" before the script runs.
                String customRules = getCustomRulesString(mobiusTestingExpression, GUCUSTOMKEY, "\"");
                Log.d(TAG, "CustomRuleString : " + customRules);
                String gameUserCustomKeys = getStringBetween(customRules, "\"", "\"");
                Log.d(TAG, "GUCUSTOMKEY : " + gameUserCustomKeys);
                gameUserCustomKeys = gameUserCustomKeys.replace("\"", "");
                String[] customRuleEvalArray = gameUserCustomKeys.split(",");
                boolean evaluatedCustomRules = false;
                for (String customRule : customRuleEvalArray) {
                    Log.d(TAG, "CustomRules : " + customRule);
                    // Every rule must pass, and the loop stops at the first one that fails. The
                    // outcome is false only when some rule fails.
                    evaluatedCustomRules = evaluateCustomKey(customRule);
                    if (!evaluatedCustomRules)
                        break;
                }
                mobiusTestingExpression = mobiusTestingExpression.replace(customRules, String.valueOf(evaluatedCustomRules));
            }
            // The variables are prepended so the expression can use them. OS_VERSION is a quoted
            // string, while APP_VERSION and PERC_USERS are numbers.
            mobiusTestingExpression = "APP_VERSION=" + appVersion + ";" + "OS_VERSION=\"" + androidBuild + "\";" + "PERC_USERS=" + String.valueOf(randNumber) + ";" + mobiusTestingExpression;
            Log.d(TAG, "expression : " + mobiusTestingExpression);
            bshInterpreter.eval(mobiusTestingExpression);
            return (Boolean) bshInterpreter.get("result");

        } catch (EvalError e) {
            Log.d(TAG, "Error : " + e.getScriptStackTrace());
            e.printStackTrace();
            // A script that fails to parse or run counts as not matching, so the experiment is
            // skipped.
            return false;
        }
    }

    /**
     * A rule passes when it appears anywhere inside the stored GUCUSTOMKEY value. Rule "vip"
     * therefore matches stored "vipgold,beta", and a null stored value fails every rule.
     */
    private boolean evaluateCustomKey(String rule) {
        boolean result = false;
        try {
            if (GUCUSTOMKEY_VALUE_ON_STORE != null) {
                if (GUCUSTOMKEY_VALUE_ON_STORE.contains(rule)) {

                    Log.d(TAG, "evaluateCustomKey : true");
                    return true;
                } else {
                    Log.d(TAG, "evaluateCustomKey : false");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requests only the GUCUSTOMKEY value and passes setupABTesting's callback to the store. If
     * either exception is thrown here, that callback may never run, so no experiment is evaluated
     * and onABTestingInitDone is not called.
     */
    private void getGameUserCustomKeyValue(MobiusResponseCallback onGetAllValuesAsyncGUCallback) {
        try {
            GameUserStore mGameUserStore = new GameUserStore(context);
            List<String> keysList = new ArrayList<>();
            keysList.add(GUCUSTOMKEY);
            mGameUserStore.getAllValuesAsync(keysList, onGetAllValuesAsyncGUCallback);
        } catch (IncompleteConfigException e) {
            e.printStackTrace();
        } catch (UserStorageNotInitializedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Indexes the table with SDK_INT minus 1. For example, SDK 19 gives index 18, the last entry
     * "KITKAT". SDK 20 and above fall outside the 19 entries and give "UNKNOWN_VERSION".
     */
    private String getAndroidVersionName() {
        final String[] androidVersionMapper = {"ANDROID BASE", "ANDROID BASE 1.1", "CUPCAKE", "DONUT",
                "ECLAIR", "ECLAIR_0_1", "ECLAIR_MR1", "FROYO", "GINGERBREAD", "GINGERBREAD_MR1",
                "HONEYCOMB", "HONEYCOMB", "HONEYCOMB", "ICE_CREAM_SANDWICH", "ICECREAMSANDWICH",
                "JELLYBEAN", "JELLYBEAN", "JELLYBEAN", "KITKAT"};
        int sdkVersion = Build.VERSION.SDK_INT;
        String sdkVersionName = "UNKNOWN_VERSION";
        if ((sdkVersion - 1) < androidVersionMapper.length)
            sdkVersionName = androidVersionMapper[sdkVersion - 1];
        return sdkVersionName;
    }

    private String getCustomRulesString(String expression, String startMark, String endMark) {
        // The marks are placed into the regex as written. The lazy groups give the shortest text
        // from startMark through the second endMark after it, and null is returned when there is
        // no such text.
        Pattern pattern = Pattern.compile(startMark + "(.*?)" + endMark + "(.*?)" + endMark);
        Matcher matcher = pattern.matcher(expression);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    private String getStringBetween(String expression, String startMark, String endMark) {
        // Returns the whole match with its quotes, for example "\"vip,beta\"". This is why the
        // caller strips the quotes afterwards.
        Pattern pattern = Pattern.compile(startMark + "(.*?)" + endMark);
        Matcher matcher = pattern.matcher(expression);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    /**
     * Creates the instance on the first call. Later calls ignore context_ and return the same
     * object.
     */
    public static ABTesting getInstance(Context context_) {
        if (instance == null) {
            instance = new ABTesting(context_);
        }
        return instance;
    }


}
