/*
 * Guesses a Java type for a piece of text and turns values back into text, and the array, set, map
 * and iterable convertors call it for each element. Parsing tries the entries of classMap in
 * insertion order and keeps the first target whose static valueOf(String) yields a new non-null
 * object. Floating, boolean and character targets get extra format checks before that reflective
 * call. Formatting picks a convertor class from the value's runtime kind and reflectively calls
 * its static valueOf(Object), using toString when none applies.
 */
package com.dalsavia.games.util.ducktype;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DuckTypeConvertor {
  /**
   * Insertion order is the order in which parsing tries targets, so "5" becomes an Integer rather
   * than a Byte, and "3000000000" falls through Integer, Byte and Short to Long. Formatting also
   * looks values up by runtime class here, and wrapper classes such as Integer are not keys.
   */
  private static Map<Class<?>, Class<?>> classMap = new LinkedHashMap<Class<?>, Class<?>>();

  static {
    classMap.put(int.class, Integer.class);
    classMap.put(byte.class, Byte.class);
    classMap.put(short.class, Short.class);
    classMap.put(long.class, Long.class);
    classMap.put(BigInteger.class, BigInteger.class);
    classMap.put(float.class, Float.class);
    classMap.put(double.class, Double.class);
    classMap.put(BigDecimal.class, BigDecimal.class);
    classMap.put(boolean.class, Boolean.class);
    classMap.put(char.class, Character.class);
    classMap.put(Date.class, DateConverter.class);
    classMap.put(Set.class, SetConvertor.class);
    classMap.put(Map.class, MapConvertor.class);
    classMap.put(List.class, ListConvertor.class);
    classMap.put(Iterable.class, IterableConvertor.class);
    classMap.put(String.class, String.class);
  } //static init

  /**
   * Returns null when the text does not fit destClass, or returns value itself when the found
   * valueOf is not public and static; the caller treats both as no match.
   */
  private static Object valueOf (String value, Class<?> destClass) {    
    if ((value == null) || ("".equals(value)) || 
        ("null".equalsIgnoreCase(value)))
      return null;

    if (destClass.isPrimitive())
      destClass = classMap.get(destClass);

    if (destClass.equals(Float.class)) {
      // дробное число / но можно целое при точке?
      if (value.indexOf('.') < 0) return null;
      // The length cap sends longer text such as "-123456.12" (10 characters) on to the Double
      // attempt.
      if (value.length() >= 8) return null; //-123456.12
    }

    if (destClass.equals(Double.class)) {
      // дробное число / но можно целое при точке?
      if ((value.indexOf('.') < 0) && (value.toLowerCase().indexOf('e') < 0)) return null;
      if (value.length() >= 16) return null; //-123456.1234567890
    }

    if (destClass.equals(Boolean.class)) {
      if (!("true".equalsIgnoreCase(value)) && !("false".equalsIgnoreCase(value)))
        return null;
    }

    if (destClass.equals(BigDecimal.class)) {
      // дробное число
      if (value.indexOf('.') < 0) return null;

      Object retVal = null;
      try {
        retVal = new BigDecimal(value);
      } catch (Exception ex) {}

      return retVal;
    }

    if (destClass.equals(BigInteger.class)) {
      Object retVal = null;
      try {
        retVal = new BigInteger(value);
      } catch (Exception ex) {}

      return retVal;
    }

    if (destClass.equals(Character.class)) {
      // Only a one-character string becomes a Character, so "x" parses as 'x' once the numeric and
      // boolean attempts have failed.
      return value.length() == 1 ? Character.valueOf(value.charAt(0)) : null; 
    }

    try {
      // getMethod needs an exact String parameter, and String declares no valueOf(String), so the
      // String entry ends in NoSuchMethodException and null.
      Method met = destClass.getMethod("valueOf", String.class);

      int modifier = met.getModifiers();
      return (((Modifier.isStatic(modifier)) && (Modifier.isPublic(modifier))) ?
              met.invoke(null, value) : value);
    } catch (NoSuchMethodException ex) {
    } catch (IllegalArgumentException ex) {
    } catch (IllegalAccessException ex) {
    } catch (InvocationTargetException ex) {
    }

    // Reached after any reflective failure, for instance Integer.valueOf("2.5") throwing inside
    // InvocationTargetException, so the caller moves on to the next candidate.
    return null;
  } //valueOf (String, Class<?>)

  /**
   * Конвертирует строковое значение в значение с соответствующим типом данных
   * <br>Если конвертирование невозможно, то возвращает сам value
   * <br>Null не конвертируется и возвращает null.
   * <br>Пустая строка и 'null' тоже, чтобы не пытаться получить Object от строки.
   * <br>Если строка не содержит вариантов типов, то тип не меняется.
   */
  public static Object valueOf (String value) {
    if ((value == null) || ("".equals(value)) || 
        ("null".equalsIgnoreCase(value)))
      return null;

    // The first candidate producing a new object wins: "2.5" fails the integer types and
    // BigInteger, then becomes a Float; "true" becomes a Boolean.
    for (Class<?> srcClass: classMap.keySet()) {
      Class<?> destClass = classMap.get(srcClass);
      Object result = valueOf(value, destClass);

      if (result != null) {
        // The identity test drops the unconverted text that is returned for a non-public or
        // non-static valueOf.
        if (result != value)
          return result;
      }
    }

    // Диапазоны не распознались, возвращаем как есть
    return value;    
  }

  /**
   * Конвертирует значение в строку
   * <br>Если конвертирование невозможно, то возвращает сам value.toString()
   * <br>Null и пустая строка не конвертируются и возвращают 'null'.
   */
  public static String valueOf (Object value) {
    String retVal;
    if (value == null) {
      retVal = "null";
    } else if ((value instanceof String) && (("".equals(value)) || ("null".equals(value)))) {
      retVal = "null";
    } else {
      Class<?> srcClass = value.getClass();

      // The checks run in order and the later ones win. Every List and Set is also Iterable, so
      // both end on the Iterable key and IterableConvertor, which forwards Sets to SetConvertor. A
      // Map is not Iterable and keeps the Map key.
      if (value instanceof Set)
        srcClass = Set.class;
      if (value instanceof Map)
        srcClass = Map.class;
      if (value instanceof List)
        srcClass = List.class;
      if (value instanceof Iterable)
        srcClass = Iterable.class;

      Class<?> destClass = classMap.get(srcClass);

      // Arrays of any element type go to ArraysConvertor, whatever the map lookup gave.
      if (value.getClass().isArray())
        destClass = ArraysConvertor.class;

      if ((value instanceof Date) || (value instanceof Calendar)) {
        srcClass = Date.class;
        destClass = DateConverter.class;
      }

      // Covers unmapped classes and the keys that map to themselves, namely BigInteger, BigDecimal
      // and String.
      if ((destClass == null) || (destClass == srcClass))
        return value.toString();

      try {
        Method met = destClass.getMethod("valueOf", Object.class);

        int modifiers = met.getModifiers();
        if ((!Modifier.isStatic(modifiers)) || (!Modifier.isPublic(modifiers)))
          return value.toString();

        // Any exception, including a convertor rejecting its argument, falls through to toString
        // below.
        return (String) met.invoke(null, value);
      } catch (Exception ex) {
      }

      retVal = value.toString();
    }

    return retVal;    
  }
}
