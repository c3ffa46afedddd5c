/*
 * Toggles between the two windows registered under DialogKeys.dialogKey and DialogKeys.frameKey.
 * Before switching, it saves the outgoing window's bounds, records which view to start with next
 * time, and saves the settings. It then hides the active frame, makes the other key active and
 * activates it.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowKey;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.IconFactory;
import com.branolio.ui.DialogKeys;
import com.branolio.util.dialogs.WindowBounds;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class MiniTimerViewAction extends BaseAction {

    private final Icon largeIcon = IconFactory.getInstance().loadIcon(
            "com/branolio/ui/images/branolio-icons-minitimer-32dp.svg", 32);

    public MiniTimerViewAction() {
        super(I18nSupport.getString("application.action.switchview.minitimer"));

        putValue("LargeIcon", largeIcon);
        // The shortcut is Shift plus the platform's menu shortcut key plus M.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.SHIFT_MASK
                | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    @Override
    public void perform() {
        WindowKey currentKey;
        WindowKey selectedKey;
        currentKey = WindowManager.getInstance().getActiveKey();

        // initial view
        if (currentKey.equals(DialogKeys.dialogKey)) {
            selectedKey = DialogKeys.frameKey;

            // Leaving the dialogKey window stores its bounds in windowBounds and sets
            // startWithDefaultView to false; the other branch does the reverse with
            // miniWindowBounds and true.
            WindowBounds.saveBounds(WindowManager.getInstance().findFrame(DialogKeys.dialogKey),
                    com.branolio.config.AppSettings.windowBounds);

            AppSettings.getInstance().setValue(com.branolio.config.AppSettings.startWithDefaultView, false);
        }

        // mini timer view
        else {
            selectedKey = DialogKeys.dialogKey;

            WindowBounds.saveBounds(WindowManager.getInstance().findFrame(DialogKeys.frameKey),
                    com.branolio.config.AppSettings.miniWindowBounds);

            AppSettings.getInstance().setValue(com.branolio.config.AppSettings.startWithDefaultView, true);
        }

        AppSettings.getInstance().save();

        // The frame is hidden before the active key changes, so the window hidden is the one being
        // left.
        WindowManager.getInstance().getActiveFrame().setVisible(false);
        WindowManager.getInstance().setActiveKey(selectedKey);
        WindowManager.getInstance().activate();

        // On switching to frameKey, only the size from miniWindowBounds is applied, not the
        // position; that value was saved the last time frameKey was left.
        if(selectedKey.equals(DialogKeys.frameKey)) {
            WindowManager.getInstance().getActiveFrame().setSize(
                    ((Rectangle) com.branolio.config.AppSettings.miniWindowBounds.getValue()).getSize());
        }
    }
}
