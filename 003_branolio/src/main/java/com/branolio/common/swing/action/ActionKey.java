package com.branolio.common.swing.action;

/**
 * This class provides a key to identify Actions
 */
public final class ActionKey {

  /**
   * Keys compare by identity, so two keys with the same name are distinct.
   */
  private String name;

  public ActionKey(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public String getId() {
    return this.name;
  }

  public String getKey() {
    return this.name;
  }
}
