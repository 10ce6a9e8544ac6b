package com.dalsavia.games.social.util;

import java.util.List;

/**
 * Builds and reads formatted user tokens of the form
 * {networkId}|{appId}|{token}.
 */
public class UserTokens {
    
    private static final String TOKEN_SEPARATOR = "|";
    private static final String TOKEN_SEPARATOR_REGEX = "\\|";
    
    /**
     * Returns only the token part.
     */
    public static String getToken(List<String> tokenList, String networkId, String appId) {

        String token = null;

        for(String eachToken : tokenList) {
            String[] tokenTokens = eachToken.split(TOKEN_SEPARATOR_REGEX, 3);
            if(tokenTokens[0].equals(networkId) && tokenTokens[1].equals(appId)) {

                StringBuilder sb = new StringBuilder();

                for(int i = 2; i < tokenTokens.length; i++) {
                    sb.append(tokenTokens[i]);
                }

                token = sb.toString();
                break;
            }
        }

        return token;
    }

    /**
     * Generates a formatted token. A valid formatted token takes form of
     * {networkId}{TOKEN_SEPARATOR}{appId}{TOKEN_SEPARATOR}{token}
     *
     * @param token     - raw token
     * @param networkId - network id
     * @param appId     - app id
     *
     * @return formatted token
     */
    public static String getFormattedToken(String token, String networkId, String appId) {
        return networkId + TOKEN_SEPARATOR + appId + TOKEN_SEPARATOR + token;
    }

}
