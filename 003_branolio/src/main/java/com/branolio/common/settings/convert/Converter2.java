package com.branolio.common.settings.convert;

/**
 * @file Converter2.java
 * @brief Simple type converter interface for strings
 *
 */
public interface Converter2
{
  /**
   * Formats an object to a string.
   *
   * @param object the object to format
   * @return a string representation of the specified object
   */
  public String format(Object object);

  /**
   * Parses the given string to an object.
   *
   * @param text the string to parse
   * @return an object represented by the provided string
   */
  public Object parse(String text);
}
