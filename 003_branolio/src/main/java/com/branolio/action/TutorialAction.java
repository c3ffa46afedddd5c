/*
 * Swing action that, when fired, has SystemUtilities open the help file tutorial.html. Its label
 * comes from the i18n key help.action.tutorial, and it sets mnemonic T and an explicit null small
 * icon.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to display the tutorial.
 */
public class TutorialAction extends BaseAction {

    private static Logger LOG = LoggerFactory.getLogger(TutorialAction.class);
    private static final String TUTORIAL_FILE = "tutorial.html";

    public TutorialAction() {
        super(I18nSupport.getString("help.action.tutorial"));

        putValue(SMALL_ICON, null);
        putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any exception from opening the file is logged at warn level and swallowed, so the event
        // handler never rethrows it.
        try {
            SystemUtilities.openHelpFile(TUTORIAL_FILE);
        } catch (Exception e1) {
            LOG.warn("Can't open the changelog", e1);
        }
    }
}
