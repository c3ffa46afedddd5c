/*
 * Opens the changelog.html help page through SystemUtilities, with mnemonic N.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhatsNewAction extends BaseAction {

    private static Logger log = LoggerFactory.getLogger(WhatsNewAction.class);

    private static final String changelogPage = "changelog.html";

    public WhatsNewAction() {
        super(I18nSupport.getString("help.action.whatsnew"));
        putValue(MNEMONIC_KEY, (int) 'N');
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            SystemUtilities.openHelpFile(changelogPage);
        } catch (Exception e) {
            // Any failure is only logged as a warning, so the user sees no error and the
            // application carries on.
            log.warn("Can't open the changelog", e);
        }
    }
}
