package com.branolio.common.settings;

/**
 * @file Setting.java
 * @brief Simple setting implementation
 *
 */
public final class Setting
{
  /**
   * Setting name
   */
  private String name;

  /**
   * Setting type
   */
  private Class<?> type;

  /**
   * Default setting value
   */
  private Object value;

  /**
   * Creates a new setting with the provided name, type and default value.
   *
   * @param name the setting name
   * @param type the setting type
   * @param value the default setting value
   */
  public Setting(String name, Class<?> type, Object value)
  {
    this.name = name;
    this.type = type;
    this.value = value;
  }

  /**
   * Retrieves the setting name.
   *
   * @return the setting name
   */
  public String getName()
  {
    return name;
  }

  /**
   * Retrieves the setting type.
   *
   * @return the setting type
   */
  public Class<?> getType()
  {
    return type;
  }

  /**
   * Updates the default setting value. Note that the setting handler is
   * responsible for calling this method to change the default setting value.
   *
   * @param value the new setting value
   */
  public void setValue(Object value)
  {
    this.value = value;
  }

  /**
   * Retrieves this setting's default value.
   *
   * @return this setting's default value
   */
  public Object getValue()
  {
    return value;
  }

  /**
   * Retrieves the setting name. This name will be used in the properties file.
   *
   * @return the setting name
   */
  @Override
  public String toString()
  {
    return name;
  }
}
