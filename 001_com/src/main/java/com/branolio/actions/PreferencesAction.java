/*
 * Opens the preferences dialog. By default the label is the Windows-style text with mnemonic O; on
 * macOS and Linux it uses a different label with mnemonic P.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.config.PreferencesDialog;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.commons.lang.SystemUtils;

public class PreferencesAction extends BaseAction {

    public PreferencesAction() {
        super(I18nSupport.getString("preferences_windows"));
        putValue(MNEMONIC_KEY, (int) 'O');

        if (SystemUtils.IS_OS_MAC_OSX || SystemUtils.IS_OS_LINUX) {
            // "Name" is the value of Action.NAME, so this replaces the label set by the
            // constructor.
            putValue("Name", I18nSupport.getString("preferences"));
            putValue(MNEMONIC_KEY, (int) 'P');
        }
    }

    @Override
    public void perform() {
        JFrame parent = WindowManager.getInstance().getActiveFrame();
        // A hidden active frame is not used as the parent, so the dialog is then ownerless and
        // setLocationRelativeTo(null) centers it on screen.
        if (!parent.isVisible()) {
            parent = null;
        }

        final JDialog prefs = new PreferencesDialog(parent);
        prefs.pack();
        prefs.setLocationRelativeTo(parent);
        prefs.setVisible(true);
    }
}
