/*
 * Maps each ActionKey to an action class and creates one cached instance per key on first fetch,
 * all in a single shared registry. Classes must be registered before they are fetched, and each
 * fetch returns the cached instance with its arguments replaced. ActionKey defines no equals or
 * hashCode, so keys match by identity, and findKey recovers the registered key object from its
 * name.
 */
package com.branolio.common.swing.action;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class manages all the actions.
 */

public final class ActionManager {

  private static Logger log = LoggerFactory.getLogger(ActionManager.class.getName());
  private static ActionManager instance;

  /**
   * Hashtable rejects nulls, so registering a null key or class throws NullPointerException.
   */
  private Map<ActionKey, Class<?>> actionClasses = new Hashtable<ActionKey, Class<?>>();
  private Map<ActionKey, BaseAction> actionInstances = new Hashtable<ActionKey, BaseAction>();

  private ActionManager() {
  }

  public static ActionManager getInstance() {
    if (instance == null) {
      instance = new ActionManager();
    }
    return instance;
  }


  public void registerAction(ActionKey key, Class<?> actionClass) {
    this.actionClasses.put(key, actionClass);
  }

  public void register(ActionKey key, Class<?> actionClass) {
    registerAction(key, actionClass);
  }

  public BaseAction getAction(ActionKey key) {
    return getAction(key, (Object[]) null);
  }

  public BaseAction get(ActionKey key, Object... args) {
    return getAction(key, args);
  }

  public BaseAction create(ActionKey key, Object... args) {
    return getAction(key, args);
  }

  public BaseAction createAction(ActionKey key, Object... args) {
    return getAction(key, args);
  }

  public BaseAction getActionWithArguments(ActionKey key, Object[] args) {
    return getAction(key, args);
  }

  /**
   * An unregistered key leaves c null, and that exception is caught like a failed instantiation,
   * so either case ends in IllegalStateException.
   */
  public BaseAction getAction(ActionKey key, Object... args) {
    BaseAction action = null;
    action = this.actionInstances.get(key);
    if (action == null) {
      Class c = (Class) this.actionClasses.get(key);
      try {
        action = (BaseAction) c.newInstance();
        log.info("Created action: " + c.getName());
        this.actionInstances.put(key, action);
      } catch (Exception e) {
        log.warn("Action not found", e);
        throw new IllegalStateException("Action not found: " + key.getName(), e);
      }
    }
    // getAction(key) passes null here, which wipes the previous caller's arguments from the shared
    // instance.
    action.setArguments(args);
    return action;
  }

  /**
   * Returns the first registered key with that name, or null.
   */
  public ActionKey findKey(String name) {
    for (ActionKey key : actionClasses.keySet()) {
      if (key.getName().equals(name)) {
        return key;
      }
    }
    return null;
  }

  public ActionKey getActionId(String name) {
    return findKey(name);
  }

  public List<BaseAction> getActions() {
    return new ArrayList<BaseAction>(actionInstances.values());
  }

  /**
   * Cached instances stay cached; only their arguments are cleared.
   */
  public void resetActions() {
    for (BaseAction action : actionInstances.values()) {
      if (action != null) {
        action.clearArguments();
      }
    }
  }
}
