/*
 * Converts between bracketed, comma-separated text and arrays, and hands each element to
 * DuckTypeConvertor in both directions. Parsing splits the text inside the brackets on commas and
 * guesses a type for each piece. Formatting walks a primitive or object array and joins the
 * element strings with ", ", so "[1, 2.5]" reads back as an Integer and a Float.
 */
package com.dalsavia.games.util.ducktype;

public class ArraysConvertor {
  /**
   * Returns null when the trimmed text is not wrapped in square brackets. The value must not be
   * null, because it is trimmed before any check.
   */
  public static Object[] valueOf (String value) {
    value = value.trim();

    if (!value.startsWith("[") || !value.endsWith("]"))
      return null;

    value = value.substring(1, value.length()-1).trim();
    // An empty body needs its own case because "".split(",") yields one empty string, which would
    // become a one-element array holding null.
    String[] strList = value.equals("") ? new String[0] : value.split(",");

    Object[] retVal = new Object[strList.length];
    int i = 0;
    for (String element : strList) {
      retVal[i++] = DuckTypeConvertor.valueOf(element.trim());
    }
    return retVal;
  }

  /**
   * At most one instanceof branch can match, since primitive arrays are not Object[]. A non-array
   * argument matches none and gives "[]". Each primitive is boxed, and its text comes from
   * DuckTypeConvertor.valueOf(Object), which uses toString for the wrapper types because they are
   * not keys of its classMap.
   */
  public static String valueOf (Object value) {
    StringBuffer retVal = new StringBuffer();
    boolean isFirst = true;
    retVal.append("[");

    if (value instanceof int[]) {
      for (int element : (int[]) value) {
        if (isFirst) isFirst = false; else
          retVal.append(", ");
        retVal.append(DuckTypeConvertor.valueOf(new Integer(element)));
      }
    }
       
    if (value instanceof long[]) {
      for (long element : (long[]) value) {
        if (isFirst) isFirst = false; else
          retVal.append(", ");
        retVal.append(DuckTypeConvertor.valueOf(new Long(element)));
      }
    }

    if (value instanceof float[]) {
      for (float element : (float[]) value) {
        if (isFirst) isFirst = false; else
          retVal.append(", ");
        retVal.append(DuckTypeConvertor.valueOf(new Float(element)));
      }
    }

    if (value instanceof double[]) {
      for (double element : (double[]) value) {
        if (isFirst) isFirst = false; else
          retVal.append(", ");
        retVal.append(DuckTypeConvertor.valueOf(new Double(element)));
      }
    }

    if (value instanceof byte[]) {
      for (byte element : (byte[]) value) {
        if (isFirst) isFirst = false; else
          retVal.append(", ");
        retVal.append(DuckTypeConvertor.valueOf(new Byte(element)));
      }
    }

    if (value instanceof short[]) {
      for (short element : (short[]) value) {
        if (isFirst) isFirst = false; else
          retVal.append(", ");
        retVal.append(DuckTypeConvertor.valueOf(new Short(element)));
      }
    }

    if (value instanceof boolean[]) {
      for (boolean element : (boolean[]) value) {
        if (isFirst) isFirst = false; else
          retVal.append(", ");
        retVal.append(DuckTypeConvertor.valueOf(new Boolean(element)));
      }
    }

    if (value instanceof char[]) {
      for (char element : (char[]) value) {
        if (isFirst) isFirst = false; else
          retVal.append(", ");
        retVal.append(DuckTypeConvertor.valueOf(new Character(element)));
      }
    }
    
    // Object elements may themselves be collections or arrays, and DuckTypeConvertor formats each
    // through its matching convertor.
    if (value instanceof Object[]) {
      for (Object element : (Object[]) value) {
        if (isFirst) isFirst = false; else
          retVal.append(", ");
        retVal.append(DuckTypeConvertor.valueOf(element));
      }
    }
     
    retVal.append("]");
    return retVal.toString();
  }
}
