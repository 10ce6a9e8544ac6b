/*
 * Parses "{k=v;k=v}" text into a LinkedHashMap and writes maps back in that form, converting every
 * key and value through DuckTypeConvertor.
 */
package com.dalsavia.games.util.ducktype;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapConvertor {
  public static Map<?, ?> valueOf (String value) {
    value = value.trim();

    if ((!value.startsWith("{")) || (!value.endsWith("}")))
      return null;

    value = value.substring(1, value.length()-1).trim();

    Map retVal = new LinkedHashMap();

    if ((value != null) && (!value.equals(""))) {
      String[] keyValuePairs = value.split(";");

      for (String keyValuePair : keyValuePairs) {
        // A pair must split into exactly two parts, so "a=b=c" is skipped, and so is "a=", since
        // split drops the trailing empty string. "{1=2.5; 2=true}" maps Integer 1 to Float 2.5 and
        // Integer 2 to Boolean true, and a repeated key keeps the later value.
        String[] entry = keyValuePair.split("=");

        if ((entry == null) || (entry.length != 2))
          continue;

        retVal.put(DuckTypeConvertor.valueOf(entry[0].trim()),
                   DuckTypeConvertor.valueOf(entry[1].trim()));
      }
    }

    return retVal;
  }

  /**
   * Returns null for a non-map. Entries are joined by ";" with no spaces, in the map's iteration
   * order, and a null value is written as "null".
   */
  @SuppressWarnings("unchecked")
  public static String valueOf (Object value) {
    if (!(value instanceof Map))
      return null;
    
    Map mvalue = (Map) value;
    StringBuilder result = new StringBuilder();

    boolean appended = false;
    result.append("{");

    Object elvalue;
    for (Object elkey : mvalue.keySet()) {
      elvalue = mvalue.get(elkey);

      if (appended)
        result.append(";");

      result.append(DuckTypeConvertor.valueOf(elkey));
      result.append("=");
      result.append(DuckTypeConvertor.valueOf(elvalue));

      appended = true;
    }

    result.append("}");

    return result.toString();
  }
}
