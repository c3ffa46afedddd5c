/*
 * Opens the tutorial.html help page through SystemUtilities. The action has mnemonic T and no
 * icon.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TutorialHelpAction extends BaseAction {

    private static Logger log = LoggerFactory.getLogger(TutorialHelpAction.class);

    private static final String tutorialPage = "tutorial.html";

    public TutorialHelpAction() {
        super(I18nSupport.getString("help.action.tutorial"));
        putValue(SMALL_ICON, null);
        putValue(MNEMONIC_KEY, (int) 'T');
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            SystemUtilities.openHelpFile(tutorialPage);
        } catch (Exception e) {
            // Any failure is only logged as a warning, so the user sees no error and the
            // application carries on.
            log.warn("Can't open the tutorial", e);
        }
    }
}
