/*
 * Switches the main window to the ViewType.CLIENTS_TYPE section. The action is bound to the
 * mnemonic T and to Shift with the platform menu shortcut key and T.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.ViewType;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class TimesheetAction extends BaseAction
{
    public TimesheetAction()
    {
        super(I18nSupport.getString("timeentry.timesheet"));
        putValue(Action.MNEMONIC_KEY, new Integer('T'));
        // getMenuShortcutKeyMask gives Ctrl on Windows and Linux and Command on macOS, so the
        // accelerator is Shift+Ctrl+T or Shift+Cmd+T.
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T,
                                                                InputEvent.SHIFT_MASK |
                                                                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        WindowManager manager = WindowManager.getInstance();
        // The cast throws ClassCastException if the frame under ToolbarActions.secondary is not a
        // MainWindow.
        MainWindow frame = (MainWindow) manager.getFrame(ToolbarActions.secondary);
        frame.setSection(ViewType.CLIENTS_TYPE);
    }
}
