/*
 * Opens the help page index.html through the shared system utilities when the action fires. F1 is
 * the shortcut and H the mnemonic, and on macOS the F1 accelerator is removed.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An action to open the help file.
 */
public class OpenHelpAction extends BaseAction {

    // The help file Name
    private static final String HELP_FILE = "index.html";

    private static Logger logger = LoggerFactory.getLogger(OpenHelpAction.class);

    public OpenHelpAction() {
        super(I18nSupport.getString("help.action.open"));
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_H));
        // On macOS the name is set again to the same help label and the accelerator is cleared,
        // leaving only the mnemonic and the menu entry.
        if (SystemUtils.IS_OS_MAC_OSX) {
            putValue(NAME, I18nSupport.getString("help.action.open"));
            putValue(ACCELERATOR_KEY, null);
        }

        putValue("LargeIcon", IconCache.getInstance().loadIcon(
                ClassLoader.getSystemClassLoader().getResource(
                        "com/branolio/ui/images/help-32.png")));

    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any exception from opening the file is logged as a warning and not passed on to the
        // caller.
        try {
            SystemUtilities.openHelpFile(HELP_FILE);
        } catch (Exception ex) {
            logger.warn("Can't open the changelog", ex);
        }
    }

}
