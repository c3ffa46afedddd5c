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
 * Recurring invoices menu action.
 */
public class RecurringInvoicesAction extends BaseAction {

    /**
     * Public constructor.
     */
    public RecurringInvoicesAction() {
        super(I18nSupport.getString("recurringinvoices"));
        putValue(MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_G));
        // Shift plus the platform menu modifier, e.g. Ctrl+Shift+G on Windows or Cmd+Shift+G on
        // macOS.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G,
                            InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    @Override
    public void actionPerformed(
            final ActionEvent event) {
        // The cast assumes the frame under dialogKey is a MainWindow. The action only switches the
        // section to TASKS_TYPE.
        MainWindow frame = (MainWindow) WindowManager.getActiveWindow().findFrame(DialogKeys.dialogKey);
        frame.setSection(ViewType.TASKS_TYPE);
    }
}
