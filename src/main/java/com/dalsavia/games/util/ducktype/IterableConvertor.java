/*
 * Routes text to the list, map or set parser by its enclosing brackets. It formats iterables as
 * "[a, b]" after forwarding maps and sets to their own convertors.
 */
package com.dalsavia.games.util.ducktype;

import java.util.Map;
import java.util.Set;

public class IterableConvertor {
  /**
   * Returns null for text with none of the three delimiter pairs, which lets DuckTypeConvertor
   * move on; the value must not be null.
   */
  public static Object valueOf (String value) {
    // List
    value = value.trim();
    if ((value.startsWith("[")) && (value.endsWith("]"))) {
      return ListConvertor.valueOf(value);
    }

    // Map
    if ((value.startsWith("{")) && (value.endsWith("}"))) {
      return MapConvertor.valueOf(value);
    }

    //Set
    if ((value.startsWith("<")) && (value.endsWith(">"))) {
      return SetConvertor.valueOf(value);
    }

    return null;
  }

  public static String valueOf (Object value) {
    if (value instanceof Map)
      return MapConvertor.valueOf(value);

    if (value instanceof Set)
      return SetConvertor.valueOf(value);

    // Any other argument must be Iterable, or the cast throws and DuckTypeConvertor's reflective
    // call falls back to toString.
    Iterable<?> ivalue = (Iterable<?>) value;
    
    StringBuffer result = new StringBuffer();
    boolean isFirst = true;
    result.append("[");

    for (Object element : ivalue) {
      if (isFirst) isFirst = false; else
        result.append(", ");
      result.append(DuckTypeConvertor.valueOf(element));
    }

    result.append("]");

    return result.toString();
  }
}
