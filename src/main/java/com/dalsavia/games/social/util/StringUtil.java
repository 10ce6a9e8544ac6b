package com.dalsavia.games.social.util;

import com.dalsavia.games.client.model.GameUserData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtil {

    /**
     * Shortens strings longer than 128 characters to their first and last 63 characters,
     * joined by "..".
     *
     * @param string - The string whom length needs to shortened
     * @return the shortened string, or the given string if it is null or not longer than 128 chars
     */
    public static String summarize(String string) {
        if (string != null && string.length() > 128) {
            return string.substring(0, 63) + ".." + string.substring(string.length() - 63);
        } else {
            return string;
        }
    }

    /**
     * Joins a list-like collection with an delimiting string value. Does NOT put the delimiting
     * string at the start.
     *
     * @param del        - The delimiting String
     * @param listString - The list-like collection with items of type String
     * @return a single String which resulted from joining {@code List}'s items via {@code del}
     */
    public static String join(char del, List<String> listString) {
        if (listString == null) {
            return null;
        } else if (listString.isEmpty()) {
            return "";
        }
        StringBuilder joinedString = new StringBuilder();
        for (String element : listString) {
            joinedString.append(element).append(del);
        }
        joinedString = new StringBuilder(joinedString.toString().substring(0, joinedString.toString().length() - 1));
        return joinedString.toString();
    }

    /**
     * Joins a list-like collection with an delimiting string value. Does NOT put the delimiting
     * string at the start.
     *
     * @param del        - The delimiting String
     * @param arrString - Array of type String
     * @return a single String which resulted from joining {@code List}'s items via {@code del}
     */
    public static String join(char del, String[] arrString) {
        if (arrString == null) {
            return null;
        } else if (arrString.length == 0) {
            return "";
        }
        StringBuilder joinedString = new StringBuilder();
        for (String element : arrString) {
            joinedString.append(element).append(del);
        }
        joinedString = new StringBuilder(joinedString.toString().substring(0, joinedString.toString().length() - 1));
        return joinedString.toString();
    }

    /**
     * Glue tiny string elements back into a big one
     *
     * @param builderstring - The List of String objects to be concatenated
     * @param glueString    - The glue to put in-between each object elements
     * @return Imploded List elements
     */
    public static String implodeArray(List<String> builderstring, String glueString) {
        String output = "";
        if (builderstring.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(builderstring.get(0));
            for (int i = 1; i < builderstring.size(); i++) {
                sb.append(glueString).append(builderstring.get(i));
            }
            output = sb.toString();
        }
        return output;
    }
    
    /**
     * Implodes the values of every map in the list, each value preceded by the glue.
    */
    public static String implodeArray(ArrayList<HashMap<String, String>> builderstring, String glueString) {
        String output = "";
        if(builderstring.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for(HashMap<String, String> indexedMap : builderstring) {
                for(Map.Entry<String, String> mapEntry : indexedMap.entrySet()) {
                    sb.append(glueString).append(mapEntry.getValue());
                }
            }
            output = sb.toString();
        }
        return output;
    }

    /**
     * Converts a list of {@code GameUserData} into string to send in http request.
     * @param gameUserData - The {@code List} of type GameUserData to be converted into json string
     * @return The string containing data of type GameUserData.
     */
    public static String List2Json(List<GameUserData> gameUserData){
        Gson gson = new Gson();
        return gson.toJson(gameUserData);
    }
}
