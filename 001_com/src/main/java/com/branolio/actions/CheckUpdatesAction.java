/*
 * Menu action that runs an update check tied to the active frame.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.util.AutoUpdater;

import java.awt.event.KeyEvent;

/**
 * Checks for application updates.
 */
public class CheckUpdatesAction extends BaseAction {

    /**
     * Public constructor.
     */
    public CheckUpdatesAction() {
        super(I18nSupport.getString("update.action.checkupdates"));
        // Mnemonic C lets the menu entry be chosen with the C key.
        putValue(MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_C));
    }

    @Override
    public void perform() {
        // The active frame is looked up at call time rather than at construction, so it follows
        // whichever window is in front.
        AutoUpdater.checkForUpdates(false, WindowManager.getActiveWindow().getActiveFrame());
    }
}
