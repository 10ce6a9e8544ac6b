/*
 * Converts strings to and from Base64 using the platform default charset; encoded output carries
 * line breaks from the DEFAULT flag.
 */
package com.dalsavia.games.jellies.utils;

import android.util.Base64;

public class Encoder {

    public static String Decode(String value){

        return new String(Base64.decode(value.getBytes(), Base64.DEFAULT));
    }
    public static String Encode(String value){

        return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);

    }
}
