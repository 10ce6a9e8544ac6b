/*
 * Parses "<a:b>" text into a HashSet and writes sets back in that form, passing each element
 * through DuckTypeConvertor.
 */
package com.dalsavia.games.util.ducktype;

import java.util.HashSet;
import java.util.Set;

public class SetConvertor {
  public static Set<?> valueOf (String value) {
    value = value.trim();

    if ((!value.startsWith("<")) || (!value.endsWith(">")))
      return null;

    value = value.substring(1, value.length()-1).trim();
    String[] strList = value.split(":");

    Set retVal = new HashSet();

    // The empty check stops "<>" from adding the null that split's single empty string would
    // convert to. Duplicates collapse, so "<1:2:2>" gives {1, 2}, and the original order is not
    // kept.
    if ((value != null) && (!value.equals(""))) {
      for (String element : strList) {
        retVal.add( DuckTypeConvertor.valueOf(element.trim()) );
      }
    }

    return retVal;
  }

  /**
   * Returns null for a non-set, and joins elements with ":" in the set's iteration order.
   */
  @SuppressWarnings("unchecked")
  public static String valueOf (Object value) {
    if (!(value instanceof Set))
      return null;

    Set svalue = (Set) value;
    StringBuilder result = new StringBuilder();

    boolean appended = false;
    result.append("<");
    for (Object element : svalue) {
      if (appended)
        result.append(":");

      result.append(DuckTypeConvertor.valueOf(element));

      appended = true;
    }

    result.append(">");

    return result.toString();
  }
}
