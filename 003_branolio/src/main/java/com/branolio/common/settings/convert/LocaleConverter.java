package com.branolio.common.settings.convert;

import java.util.Locale;

/**
 * @file LocaleConverter.java
 * @brief Type converter for locales
 *
 */
public class LocaleConverter implements Converter2
{
  /**
   * Formats an object to a string.
   *
   * @param value the object to format
   * @return a string representation of the specified object
   */
  public String format(Object value)
  {
    // Locale has its own toString() method. 
    return value.toString();
  }

  /**
   * Parses the given string to an object.
   *
   * @param text the string to parse
   * @return an object represented by the provided string
   */
  public Object parse(String text)
  {
    // Locale does not provide a way to parse a string. 
    String language = "";
    String country = "";
    String variant = "";

    int count = 0;

    for (int i = 0; i < text.length(); i++)
    {
      if (text.charAt(i) == '_')
      {
        count++;
      }
    }

    if (count == 0)
    {
      text = text + "__";
    }
    else if (count == 1)
    {
      text = text + "_";
    }

    int index1 = text.indexOf('_');
    int index2 = text.indexOf('_', index1 + 1);

    language = text.substring(0, index1);
    country = text.substring(index1 + 1, index2);
    variant = text.substring(index2 + 1);

    return new Locale(language, country, variant);
  }
}
