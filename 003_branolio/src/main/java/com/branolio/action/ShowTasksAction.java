/*
 * Switches the main window registered under ToolbarActions.secondary to its PROJECTS_TYPE section.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.ui.ViewType;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ShowTasksAction extends BaseAction {

    public ShowTasksAction() {
        super(I18nSupport.getString("tasks"));
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_K));
        // The accelerator is Shift plus the platform menu modifier plus K, e.g. Ctrl+Shift+K on
        // Windows; the mnemonic is K.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    public void actionPerformed(ActionEvent e) {
        MainWindow mainWindow = (MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary);
        mainWindow.setSection(ViewType.PROJECTS_TYPE);
    }

}
