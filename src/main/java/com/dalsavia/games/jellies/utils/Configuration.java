/*
 * Loads the game's file names, download URLs and life settings from Android string resources,
 * then, outside debug mode, lets four paths saved in the social shared-preferences file replace
 * their resource values. It is a lazily created singleton. Callers get it through getInstance and
 * must call setConfigrationReady before any getter returns a value. The static cocosFilePath, the
 * app's private data directory, is shared with other classes that build local file paths from it,
 * such as the promo image writer.
 */
package com.dalsavia.games.jellies.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsavia.games.jellies.Jellies;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Configuration {
    /**
     * Evaluated when the class loads and again in setConfigrationReady; for package name pkg it is
     * "/data/data/pkg/", ending in a slash so a bare file name can be appended.
     */
    public static String cocosFilePath = "/data/data/"+Cocos2dxHelper.getCocos2dxPackageName()+"/";
    private String LeanPlumFileName;
    /**
     * False until setConfigrationReady runs, so DebugLogger stays silent until then.
     */
    private boolean isDebug;

    private String StagesFileUrl;
    private String GameConfigName;
    private String GameConfigUrl;
    private String StagesFileName;
    /**
     * The single shared instance, created on the first call to getInstance.
     */
    private static Configuration config;

    /**
     * Kept as the raw resource string; any numeric parsing is left to callers.
     */
    private String maxLifeGenTime;
    private String maxLifeCount;
    private String QuestFilePath;
    private String QuestFileName;
    private String DailyBonusFilePath;
    private String DailyBonusFileName;

    private Configuration(){

    }
    /**
     * Synchronized so concurrent first calls create only one instance; setConfigrationReady itself
     * is not synchronized.
     */
    public static synchronized Configuration getInstance()
    {
        if(config == null)
        {
            config = new Configuration();
        }
        return config;

    }
    /**
     * Needs Jellies.jellyInstance to be set, because both the preferences and the resources come
     * from it. Calling it again rereads everything and overwrites values set earlier through the
     * setters.
     */
    public void setConfigrationReady()
    {
        String stagespath = "";
        String gameConfigpath = "";
        String questpath = "";
        String dailyBonuspath = "";
        // A failure reading preferences is only logged; the four saved paths then stay empty and
        // the resource values are kept.
        try
        {
            SharedPreferences preferences = Jellies.jellyInstance.getSharedPreferences(Jellies.jellyInstance.socialPrefsFileName,Context.MODE_PRIVATE);
            stagespath = preferences.getString("stages", "");
            gameConfigpath = preferences.getString("gameconfig", "");
            questpath = preferences.getString("quest", "");
            dailyBonuspath = preferences.getString("dailybonus", "");

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        cocosFilePath = "/data/data/"+Cocos2dxHelper.getCocos2dxPackageName()+"/";
        Context appcontext = Jellies.jellyInstance.getApplicationContext();
        String yourPackageName=Jellies.jellyInstance.getApplicationContext().getPackageName();
        // getIdentifier looks a string resource up by name and returns 0 when none exists;
        // getString then throws Resources.NotFoundException and the method stops, leaving later
        // fields unset.
        int stringID = appcontext.getResources().getIdentifier("LeanplumFileName", "string", yourPackageName);
        LeanPlumFileName = appcontext.getResources().getString(stringID);

        // Each following block repeats the same lookup for one resource name and stores the value
        // through its setter.
        appcontext = Jellies.jellyInstance.getApplicationContext();
        yourPackageName=Jellies.jellyInstance.getApplicationContext().getPackageName();
        stringID = appcontext.getResources().getIdentifier("Debug", "string", yourPackageName);
        String debug = appcontext.getResources().getString(stringID);

        appcontext = Jellies.jellyInstance.getApplicationContext();
        yourPackageName=Jellies.jellyInstance.getApplicationContext().getPackageName();
        stringID = appcontext.getResources().getIdentifier("StageFileUrl", "string", yourPackageName);
        setStagesFileUrl(appcontext.getResources().getString(stringID));

        appcontext = Jellies.jellyInstance.getApplicationContext();
        yourPackageName=Jellies.jellyInstance.getApplicationContext().getPackageName();
        stringID = appcontext.getResources().getIdentifier("StageFileName", "string", yourPackageName);
        setStagesFileName(appcontext.getResources().getString(stringID));

        appcontext = Jellies.jellyInstance.getApplicationContext();
        yourPackageName=Jellies.jellyInstance.getApplicationContext().getPackageName();
        stringID = appcontext.getResources().getIdentifier("GameConfigFile", "string", yourPackageName);
        setGameConfigName(appcontext.getResources().getString(stringID));

        appcontext = Jellies.jellyInstance.getApplicationContext();
        yourPackageName=Jellies.jellyInstance.getApplicationContext().getPackageName();
        stringID = appcontext.getResources().getIdentifier("GameConfigUrl", "string", yourPackageName);
        setGameConfigUrl(appcontext.getResources().getString(stringID));


        appcontext = Jellies.jellyInstance.getApplicationContext();
        yourPackageName=Jellies.jellyInstance.getApplicationContext().getPackageName();
        stringID = appcontext.getResources().getIdentifier("MaxLifeCount", "string", yourPackageName);
        setMaxLifeCount(appcontext.getResources().getString(stringID));

        appcontext = Jellies.jellyInstance.getApplicationContext();
        yourPackageName=Jellies.jellyInstance.getApplicationContext().getPackageName();
        stringID = appcontext.getResources().getIdentifier("MaxGenerationTime", "string", yourPackageName);
        setMaxLifeGenTime(appcontext.getResources().getString(stringID));

        appcontext = Jellies.jellyInstance.getApplicationContext();
        yourPackageName=Jellies.jellyInstance.getApplicationContext().getPackageName();
        stringID = appcontext.getResources().getIdentifier("QuestFileName", "string", yourPackageName);
        setQuestFileName(appcontext.getResources().getString(stringID));


        appcontext = Jellies.jellyInstance.getApplicationContext();
        yourPackageName=Jellies.jellyInstance.getApplicationContext().getPackageName();
        stringID = appcontext.getResources().getIdentifier("QuestFilePath", "string", yourPackageName);
        setQuestFilePath(appcontext.getResources().getString(stringID));

        appcontext = Jellies.jellyInstance.getApplicationContext();
        yourPackageName=Jellies.jellyInstance.getApplicationContext().getPackageName();
        stringID = appcontext.getResources().getIdentifier("DailyBonusFilePath", "string", yourPackageName);
        setDailyBonusFilePath(appcontext.getResources().getString(stringID));

        appcontext = Jellies.jellyInstance.getApplicationContext();
        yourPackageName=Jellies.jellyInstance.getApplicationContext().getPackageName();
        stringID = appcontext.getResources().getIdentifier("DailyBonusFileName", "string", yourPackageName);
        setDailyBonusFileName(appcontext.getResources().getString(stringID));




        // Only the text True, in any letter case, turns debug on; in debug mode the resource URLs
        // and paths are kept and saved preferences are ignored.
        if(debug.equalsIgnoreCase("True") ){
            isDebug = true;
        }
        else
        {
            // An empty saved value means nothing was stored, so the resource default stays; only
            // the stages URL, game config URL, quest path and daily bonus path can be replaced
            // here, while names and life settings come from resources.
            if(!stagespath.equalsIgnoreCase("")) {
                setStagesFileUrl(stagespath);
            }
            if(!gameConfigpath.equalsIgnoreCase(""))
            {
                setGameConfigUrl(gameConfigpath);
            }
            if(!questpath.equalsIgnoreCase("")) {
                setQuestFilePath(questpath);
            }
            if(!dailyBonuspath.equalsIgnoreCase("")) {
                setDailyBonusFilePath(dailyBonuspath);
            }
            isDebug = false;
        }
    }

    /**
     * Unlike the other getters this returns a full path: with package pkg and resource value
     * lp.json it gives "/data/data/pkg/lp.json".
     */
    public String getLeanPlumFileName() {
        return cocosFilePath+LeanPlumFileName;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public String getStagesFileUrl() {
        return StagesFileUrl;
    }

    public void setStagesFileUrl(String stagesFileUrl) {
        StagesFileUrl = stagesFileUrl;
    }

    public String getStagesFileName() {
        return StagesFileName;
    }

    public void setStagesFileName(String stagesFileName) {
        StagesFileName = stagesFileName;
    }

    public String getGameConfigName() {
        return GameConfigName;
    }

    public void setGameConfigName(String gameConfigName) {
        GameConfigName = gameConfigName;
    }

    public String getGameConfigUrl() {
        return GameConfigUrl;
    }

    public void setGameConfigUrl(String gameConfigUrl) {
        GameConfigUrl = gameConfigUrl;
    }

    public String getMaxLifeGenTime() {
        return maxLifeGenTime;
    }

    public void setMaxLifeGenTime(String maxLifeGenTime) {
        this.maxLifeGenTime = maxLifeGenTime;
    }

    public String getMaxLifeCount() {
        return maxLifeCount;
    }

    public void setMaxLifeCount(String maxLifeCount) {
        this.maxLifeCount = maxLifeCount;
    }

    public String getQuestFilePath() {
        return QuestFilePath;
    }

    public void setQuestFilePath(String questFilePath) {
        QuestFilePath = questFilePath;
    }

    public String getQuestFileName() {
        return QuestFileName;
    }

    public void setQuestFileName(String questFileName) {
        QuestFileName = questFileName;
    }

    public String getDailyBonusFilePath() {
        return DailyBonusFilePath;
    }

    public void setDailyBonusFilePath(String dailyBonusFilePath) {
        DailyBonusFilePath = dailyBonusFilePath;
    }

    public String getDailyBonusFileName() {
        return DailyBonusFileName;
    }

    public void setDailyBonusFileName(String dailyBonusFileName) {
        DailyBonusFileName = dailyBonusFileName;
    }
}
