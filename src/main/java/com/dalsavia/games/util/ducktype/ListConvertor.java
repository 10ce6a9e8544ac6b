package com.dalsavia.games.util.ducktype;

import java.util.ArrayList;
import java.util.List;

public class ListConvertor {
  /**
   * Parses the "[a, b]" form that IterableConvertor writes. Elements stay Strings (callers read
   * the result as List&lt;String&gt;), except "null", which becomes null. "[]" gives an empty list;
   * text without the brackets gives null.
   */
  public static List<?> valueOf (String value) {
    if (value == null)
      return null;
    value = value.trim();

    if ((!value.startsWith("[")) || (!value.endsWith("]")))
      return null;

    value = value.substring(1, value.length()-1);

    List<String> retVal = new ArrayList<String>();

    if (!value.trim().equals("")) {
      for (String element : value.split(", ", -1)) {
        retVal.add("null".equals(element) ? null : element);
      }
    }

    return retVal;
  }

  public static String valueOf (Object value) {
    if (!(value instanceof List))
      return null;

    return IterableConvertor.valueOf(value);
  }
}
