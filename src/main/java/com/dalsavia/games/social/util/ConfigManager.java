/*
 * Reads SDK configuration from the app's string resources by name and keeps SDK state in one
 * private SharedPreferences file. The typed getters resolve a string resource by name and parse
 * it. A missing or unparseable value becomes IncompleteConfigException, and a null context becomes
 * IllegalStateException. getString handles two names specially: the storage base path, which is
 * derived from the app mode plus an optional preference override, and a fixed key name. The app
 * mode is read from preferences (written by setAppMode) first and from a resource of the same name
 * second. Signed-in flags and the notification flag share the same preferences file.
 */
package com.dalsavia.games.social.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.ConfigVariable;

import org.apache.commons.lang.StringUtils;

public abstract class ConfigManager {

    /**
     * Name of the private preferences file used by every setter and getter here; app mode, base
     * path override, signed-in flags and the notification flag all live in it.
     */
    private static final String SDK_SHARED_PREFS = "BGS_shared_preferences";
    private static final String DEV_STORAGE_BASE_PATH = "http://dev-web-001.games-sdk.example/api";
    private static final String PROD_STORAGE_BASE_PATH = "https://prod-web.games-sdk.example/api";
    /**
     * Serves both as the name getString special-cases and as the preference key whose saved value
     * overrides the mode's base path.
     */
    private static final String STORAGE_BASE_PATH_NAME = "BGS_storage_base_path";
    /**
     * Key for the mode in preferences (written by setAppMode) and the name of the string resource
     * that getAppMode falls back to.
     */
    private static final String APPLICATION_MODE = "BGS_app_mode";
    private static final String GCM_TOKEN_REGISTERED_TIMESTAMP_NAME = "BGS_gcm_token_registered_timestamp";
    /**
     * Returned verbatim by getString when asked for GCM_TOKEN_REGISTERED_TIMESTAMP_NAME; it is a
     * key name, not a time value.
     */
    private static final String GCM_TOKEN_REGISTERED_TIMESTAMP = "gcm_token_timestamp";
    private static final String GCM_SHOW_NOTIFICATION = "gcm_show_notification";
    private static final String G_KEY = "game_key";

    /**
     * Looks up a resource id by type and name in the app's own package; getIdentifier yields 0
     * when nothing matches, which makes the caller's getString throw Resources.NotFoundException.
     */
    private static int getResourceIdByName(Context context,
                                           String className,
                                           String name) {

        Resources res = context.getResources();
        String packageName = context.getPackageName();
        return res.getIdentifier(name, className, packageName);
    }

    /**
     * For the two special names no resource is read; any other name must exist as a string
     * resource, or IncompleteConfigException is thrown.
     */
    public static String getString(Context context,
                                   String name) throws IncompleteConfigException {

        if (context == null) {
            throw new IllegalStateException("Context can not be null");
        }

        String value;

        // The base path depends on the app mode, so this branch can throw when the mode is unset
        // or invalid.
        if (name.equals(STORAGE_BASE_PATH_NAME)) {
            value = getStorageBasePath(context);
        } else if (name.equals(GCM_TOKEN_REGISTERED_TIMESTAMP_NAME)) {
            value = GCM_TOKEN_REGISTERED_TIMESTAMP;
        } else {

            try {
                value = context.getResources().getString(getResourceIdByName(context, "string", name));
            } catch (Resources.NotFoundException e) {

                throw new IncompleteConfigException("Resource " + name + "not found");
            }
        }

        return value;
    }

    /**
     * Shares getAppMode's failures; since getAppMode returns only DEV or PROD or throws, the final
     * else branch acts as a guard.
     */
    private static String getStorageBasePath(Context context) throws IncompleteConfigException {
        String storage_base_path;
        AppMode appMode = getAppMode(context);

        //... PROD and DEV map to their own base paths; anything else is an error
        if (appMode != null && appMode.equals(AppMode.PROD)) {
            storage_base_path = PROD_STORAGE_BASE_PATH;
        } else if (appMode != null && appMode.equals(AppMode.DEV)) {
            storage_base_path = DEV_STORAGE_BASE_PATH;
        } else {
            throw new IncompleteConfigException("Null Application Mode");
        }

        // A base path set in the SDK's preferences (for example a local server) replaces the
        // mode's address.
        SharedPreferences pref = context.getSharedPreferences(SDK_SHARED_PREFS, Context.MODE_PRIVATE);
        storage_base_path = pref.getString(STORAGE_BASE_PATH_NAME, storage_base_path);

        return storage_base_path;
    }

    /**
     * Parses the resource text as a base-10 long; a missing resource and text that does not parse
     * (for example "12a", or " 12" with a space) both surface as IncompleteConfigException
     * carrying the original message.
     */
    public static long getLong(Context context,
                               String name) throws IncompleteConfigException {

        if (context == null) {
            throw new IllegalStateException("Context can not be null");
        }

        try {
            String value = context.getResources().getString(getResourceIdByName(context, "string", name));
            return Long.parseLong(value);
        } catch (Resources.NotFoundException e) {

            e.printStackTrace();
            throw new IncompleteConfigException(e.getMessage());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new IncompleteConfigException(e.getMessage());
        }
    }

    /**
     * Same as getLong but parsed as an int, so a value beyond the int range, such as 3000000000,
     * also fails with IncompleteConfigException.
     */
    public static int getInteger(Context context,
                                 String name) throws IncompleteConfigException {

        if (context == null) {
            throw new IllegalStateException("Context can not be null");
        }

        try {
            String value = context.getResources().getString(getResourceIdByName(context, "string", name));
            return Integer.parseInt(value);
        } catch (Resources.NotFoundException e) {

            e.printStackTrace();
            throw new IncompleteConfigException(e.getMessage());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            throw new IncompleteConfigException(e.getMessage());
        }
    }

    /**
     * Boolean.parseBoolean never throws: "true" in any letter case gives true, and every other
     * text, including "yes" or "1", gives false, so only a missing resource raises
     * IncompleteConfigException.
     */
    public static boolean getBoolean(Context context, String name) throws IncompleteConfigException {

        if (context == null) {
            throw new IllegalStateException("Context can not be null");
        }

        try {
            String value = context.getResources().getString(getResourceIdByName(context, "string", name));
            return Boolean.parseBoolean(value);
        } catch (Resources.NotFoundException e) {

            e.printStackTrace();
            throw new IncompleteConfigException(e.getMessage());
        }
    }

    /**
     * Stores the mode by its enum name with a synchronous commit, so a getAppMode call made right
     * after sees it; this stored value takes precedence over the resource fallback.
     */
    public static void setAppMode(Context context, AppMode appMode) {
        if (context != null) {

            SharedPreferences pref = context.getSharedPreferences(SDK_SHARED_PREFS, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString(APPLICATION_MODE, appMode.name());
            editor.commit();
        } else {

            throw new IllegalStateException("Context can not be null");
        }
    }

    /**
     * Preferences are checked first, then the string resource named BGS_app_mode; a missing
     * resource throws from getString before the blank check. The value is trimmed and must equal
     * DEV or PROD exactly, so " PROD " gives PROD while "prod" is rejected.
     */
    public static AppMode getAppMode(Context context) throws IncompleteConfigException {

        if (context == null) {

            throw new IllegalStateException("Context can not be null");
        } else {

            SharedPreferences pref = context.getSharedPreferences(SDK_SHARED_PREFS, Context.MODE_PRIVATE);
            String strMode = pref.getString(APPLICATION_MODE, null);

            if (StringUtils.isBlank(strMode)) {
                strMode = getString(context, APPLICATION_MODE);
            }

            if (StringUtils.isBlank(strMode)) {
                throw new IncompleteConfigException("Apllication mode (DEV/PROD) is not set. Set it either in config file or ConfigManager.setAppMode()");
            } else {
                strMode = strMode.trim();
                if (strMode.equals(AppMode.DEV.name()) || strMode.equals(AppMode.PROD.name())) {
                    return AppMode.valueOf(strMode);
                } else {
                    throw new IncompleteConfigException("Invalid apllication mode.");
                }
            }

        }
    }

    /**
     * The flag is stored under the network name plus "-signedin", so the name "n" gives the key
     * "n-signedin"; the class lock makes the edit and commit calls of this class's synchronized
     * setters run one at a time.
     */
    public static void setSignedInStatusOf(Context context, SocialNetworkID socialNetworkID, boolean signedin) {

        synchronized (ConfigManager.class) {
            SharedPreferences pref = context.getSharedPreferences(SDK_SHARED_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(socialNetworkID.getName() + "-signedin", signedin);
            editor.commit();
        }
    }

    /**
     * A network whose flag was never stored reads as false.
     */
    public static boolean getSignedInStatusOf(Context context, SocialNetworkID socialNetworkID) {

        SharedPreferences pref = context.getSharedPreferences(SDK_SHARED_PREFS, Context.MODE_PRIVATE);
        return pref.getBoolean(socialNetworkID.getName() + "-signedin", false);
    }

    /**
     * convenience method which used ConfigVariable. Calls getString(Context, String) internaly
     *
     * @param s that is ConfigVariable
     * @return the value stored for a given key
     * @throws IncompleteConfigException
     */

    public static String getString(Context context,
                                   ConfigVariable s) throws IncompleteConfigException {
        return getString(context, s.toString());
    }


    /**
     * convenience method which used ConfigVariable. Calls getBoolean(Context, String) internaly
     */
    public static boolean getBoolean(
            Context context,
            ConfigVariable s) throws IncompleteConfigException {
        return getBoolean(context, s.toString());
    }

    /**
     * convenience method which used ConfigVariable. Calls getLong(Context, String) internaly
     */
    public static Long getLong(
            Context context,
            ConfigVariable s) throws IncompleteConfigException {
        return getLong(context, s.toString());
    }

    /**
     * Written under the same class lock as setSignedInStatusOf.
     */
    public static void setShowNotification(Context context, boolean value) {

        synchronized (ConfigManager.class) {
            SharedPreferences pref = context.getSharedPreferences(SDK_SHARED_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(GCM_SHOW_NOTIFICATION, value);
            editor.commit();
        }
    }

    /**
     * Returns true until setShowNotification has stored false.
     */
    public static boolean getShowNotification(Context context) {

        SharedPreferences pref = context.getSharedPreferences(SDK_SHARED_PREFS, Context.MODE_PRIVATE);
        return pref.getBoolean(GCM_SHOW_NOTIFICATION, true);
    }


    /**
     * The only two modes getAppMode accepts; their names are the exact strings stored and
     * compared.
     */
    public enum AppMode {DEV, PROD}
}
