/*
 * Switches the main window to the section selected by ViewType.CLIENTS_TYPE. The action is bound
 * to Shift plus the platform menu shortcut and T.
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

/**
 * Show timesheet action.
 * 
 * 
 */
public class TimesheetAction extends BaseAction {

    /**
	 * Constructor.
     */
    public TimesheetAction() {
        super(I18nSupport.getString("timeentry.timesheet"));
        putValue(MNEMONIC_KEY, KeyEvent.VK_T);
        // The accelerator combines Shift with the platform menu modifier, so it differs from the
        // plain menu-shortcut+T binding pattern used by the other actions.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.SHIFT_MASK
                | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The main window must already be registered under the dialog key. A null result from
        // findFrame would fail on the setSection call.
        MainWindow mainFrame = (MainWindow) WindowManager.getInstance().findFrame(
                DialogKeys.dialogKey);
        mainFrame.setSection(
                ViewType.CLIENTS_TYPE);
    }
}
