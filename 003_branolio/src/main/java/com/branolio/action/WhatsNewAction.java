/*
 * Opens the help file changelog.html through SystemUtilities.openHelpFile; Alt+N is the mnemonic.
 */
package com.branolio.action;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.util.SystemUtilities;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhatsNewAction extends BaseAction
{
    private static Logger logger = LoggerFactory.getLogger(WhatsNewAction.class);
    private static final String changelogFile = "changelog.html";

    public WhatsNewAction()
    {
        super(I18nSupport.getString("help.action.whatsnew"));
        putValue(Action.MNEMONIC_KEY, new Integer('N'));
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Any exception from opening the file is only logged as a warning, and the user sees no
        // message.
        try
        {
            SystemUtilities.openHelpFile(changelogFile);
        } catch (Exception ex)
        {
            logger.warn("Can't open the changelog", ex);
        }
    }
}
