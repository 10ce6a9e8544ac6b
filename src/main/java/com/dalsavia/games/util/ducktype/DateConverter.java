package com.dalsavia.games.util.ducktype;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateConverter {
  /**
   * Dates are written with their zone offset and milliseconds, so parsing the text gives back the
   * same instant.
   */
  private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

  /**
   * Null unless the whole text is a date in DATE_FORMAT.
   */
  public static Date valueOf (String value) {
    if (value == null)
      return null;

    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
    format.setLenient(false);
    ParsePosition position = new ParsePosition(0);
    Date date = format.parse(value.trim(), position);
    if ((date == null) || (position.getIndex() != value.trim().length()))
      return null;

    return date;
  }

  public static String valueOf (Object value) {
    Date date;
    if (value instanceof Date)
      date = (Date) value;
    else if (value instanceof Calendar)
      date = ((Calendar) value).getTime();
    else
      return null;

    return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
  }
}
