package com.branolio.common.swing.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.commons.lang.SystemUtils;

/**
 * Base action that can carry arguments and ignores small icons on Mac OS X.
 */
public abstract class BaseAction extends AbstractAction {
  static public final String LARGE_ICON = "LargeIcon";
  static public final String SHORT_NAME = "ShortName";

  /**
   * Set on each ActionManager.getAction call. It is null after clearArguments or when no arguments
   * were passed.
   */
  protected Object[] arguments;

  public BaseAction(String title) {
    super(title);
  }

  @Override
  public void putValue(String key, Object value) {
    if (key != null) {
      // On Mac OS X any SMALL_ICON value is dropped, so getValue(SMALL_ICON) stays unset there.
      // Every other key is passed on as usual.
      if (key.equals(AbstractAction.SMALL_ICON) && SystemUtils.IS_OS_MAC_OSX) {
        // Do nothing
        return;
      }
    }
    super.putValue(key, value);
  }

  /**
   * Runs perform(); actions that read the event override this instead.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    perform();
  }

  /**
   * The work of an action that needs no event.
   */
  public void perform() {
  }

  public void setArguments(Object[] args) {
    this.arguments = args;
  }

  public void setValues(Object... args) {
    setArguments(args);
  }

  public void setParameters(Object... args) {
    setArguments(args);
  }

  public Object[] getArguments() {
    return this.arguments;
  }

  public void clearArguments() {
    this.arguments = null;
  }
}
