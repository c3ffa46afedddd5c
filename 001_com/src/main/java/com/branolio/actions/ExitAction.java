/*
 * Quits the application, with a menu label, shortcut and mnemonic chosen by platform. Quitting
 * goes through the session monitor, which can refuse it.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconFactory;
import com.branolio.common.system.session.SessionMonitor;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.apache.commons.lang.SystemUtils;

/**
 * Ends the application, but only once the session monitor agrees to stop.
 */
public class ExitAction extends BaseAction {

    public ExitAction() {
        super(I18nSupport.getString("application.action.exit"));
        putValue("LargeIcon", IconFactory.getInstance().loadIcon("com/branolio/ui/images/branolio-icons-power-32dp.svg",
                32));

        // On macOS and Linux the label becomes the quit string and the action gets
        // menu-shortcut+Q. On Windows only the mnemonic changes, to X. On any other platform the
        // exit label is kept and no shortcut is set.
        if (SystemUtils.IS_OS_MAC_OSX || SystemUtils.IS_OS_LINUX) {
            putValue(NAME, I18nSupport.getString("application.action.quit"));
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                    Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
            putValue(MNEMONIC_KEY, KeyEvent.VK_Q);
        }

        if (SystemUtils.IS_OS_WINDOWS) {
            putValue(MNEMONIC_KEY, KeyEvent.VK_X);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        SessionMonitor session = SessionMonitor.getInstance();

        // System.exit is reached only when stop() returns true. A false result leaves the
        // application running with no further action here.
        if (session.stop()) {
            System.exit(0);
        }
    }
}
