package com.branolio.common.settings.convert;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;

/**
 * @file XStreamConverter.java
 * @brief Generic XStream based type converter
 *
 */
public class XStreamConverter implements Converter2
{
  private XStream xstream;

  /**
   * Formats an object to a string.
   *
   * @param object the object to format
   * @return a string representation of the specified object
   */
  public String format(Object object)
  {
    return getXStream().toXML(object);
  }

  /**
   * Parses the given string to an object.
   *
   * @param text the string to parse
   * @return an object represented by the provided string
   */
  public Object parse(String text)
  {
    return getXStream().fromXML(text);
  }

  public XStream getXStream()
  {
    if (xstream == null)
    {
      xstream = new XStream(new JettisonMappedXmlDriver());
    }

    return xstream;
  }
}
