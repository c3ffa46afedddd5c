/*
 * Shows the ViewType.PROJECTS_TYPE section of the main window found under DialogKeys.dialogKey.
 * The action has mnemonic K and the accelerator Shift plus the platform menu key plus K.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ViewType;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class TasksViewAction extends BaseAction {

    public TasksViewAction() {
        super(I18nSupport.getString("tasks"));
        putValue(MNEMONIC_KEY, (int) 'K');
        // getMenuShortcutKeyMask supplies the platform's menu modifier, Ctrl or Command, which is
        // combined here with Shift.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.SHIFT_MASK
                | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        MainWindow frame;

        // The cast requires the window under dialogKey to be a MainWindow.
        frame = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
        frame.setSection(ViewType.PROJECTS_TYPE);
    }
}
