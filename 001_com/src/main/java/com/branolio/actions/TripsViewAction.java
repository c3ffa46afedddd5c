/*
 * Shows the ViewType.TRIPS_TYPE section of the main window found under DialogKeys.dialogKey. The
 * action has mnemonic R and the accelerator Shift plus the platform menu key plus R.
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

public class TripsViewAction extends BaseAction {

    public TripsViewAction() {
        super(I18nSupport.getString("trips"));
        putValue(MNEMONIC_KEY, (int) 'R');
        // getMenuShortcutKeyMask supplies Ctrl or Command depending on the platform, which is
        // combined here with Shift.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.SHIFT_MASK
                | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        MainWindow frame;

        // The cast requires the window under dialogKey to be a MainWindow.
        frame = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
        frame.setSection(ViewType.TRIPS_TYPE);
    }
}
