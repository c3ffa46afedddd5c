/*
 * Connects macOS application menu events to the program's registered actions through the Apple
 * eawt Application API. Creating an instance registers one listener, then adds and enables the
 * About and Preferences menu items. Each handler looks up its action in ActionManager and runs it
 * with a null event.
 */
package com.branolio.util;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.branolio.action.ActionKeys;
import com.branolio.common.swing.action.ActionManager;

/**
 * Provides support for OSX integration.
 */
public class OSXIntegration {

  public OSXIntegration() {
    Application app = Application.getApplication();
    app.addApplicationListener(new ApplicationAdapter() {

      public void handleAbout(ApplicationEvent event) {
        ActionManager.getInstance().getAction(ActionKeys.HELP_ABOUT).actionPerformed(null);
        event.setHandled(true);
      }

      public void handlePreferences(ApplicationEvent event) {
        ActionManager.getInstance().getAction(ActionKeys.APPLICATION_OPTIONS).actionPerformed(null);
        event.setHandled(true);
      }

      public void handleQuit(ApplicationEvent event) {
        // With handled set to false, the system does not end the application by itself. The exit
        // action that runs next decides whether to quit.
        event.setHandled(false); // leave quitting to the exit action
        ActionManager.getInstance().getAction(ActionKeys.APPLICATION_EXIT).actionPerformed(null);
      }

      public void handleReOpenApplication(ApplicationEvent event) {
        ActionManager.getInstance().getAction(ActionKeys.APPLICATION_REOPEN).actionPerformed(null);
        event.setHandled(true);
      }
    });

    app.addAboutMenuItem();
    app.addPreferencesMenuItem();
    app.setEnabledAboutMenu(true);
    app.setEnabledPreferencesMenu(true);
  }
}
