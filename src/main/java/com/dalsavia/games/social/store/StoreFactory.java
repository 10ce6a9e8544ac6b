package com.dalsavia.games.social.store;

import android.content.Context;

import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.UserStorageNotInitializedException;

/**
 *  Factory for various storage APIs
 */
public class StoreFactory {

    // cached user game store instance
    private static GameUserStore userGameStorage = null;

    // cached stats store instance
    private static StatsStore statsStorage = null;
    
    /**
     * Each store is built once and cached for the life of the process.
     */
    private static GameCommonStore gameCommonStorage = null;

    /**
     * Private so the class is used only through its static getters.
     */
    private StoreFactory() {
    }

    /**
     * Returns the shared instance of GameUserStore, creating it on first use. This is how one must obtain instance of GameUserStore
     * @param context 	The context used to create the store
     * @return	instance of GameUserStore
     * @throws IncompleteConfigException
     * @throws UserStorageNotInitializedException 
     */
    public static GameUserStore getUserGameStore(Context context) throws IncompleteConfigException, UserStorageNotInitializedException {
    	// The context is used only on the first call; later calls return the cached store whatever
    	// context is passed.
    	if (userGameStorage != null) {
    		return userGameStorage;
    	}
    	else {
    		// If the constructor throws, the field stays null and the next call tries again.
    		userGameStorage = new GameUserStore(context);
    		return userGameStorage;
    	}
    }

    public static StatsStore getStatsStore(Context ctx) throws IncompleteConfigException {
    	if(statsStorage != null) {
    		return statsStorage;
    	}
    	else {
    		statsStorage = new StatsStore(ctx);
    		return statsStorage;
    	}
    }
    
    public static GameCommonStore getGameCommonStore(Context ctx) throws IncompleteConfigException {
    	if(gameCommonStorage != null) {
    		return gameCommonStorage;
    	}
    	else {
    		gameCommonStorage = new GameCommonStore(ctx);
    		return gameCommonStorage;
    	}
    }

}
