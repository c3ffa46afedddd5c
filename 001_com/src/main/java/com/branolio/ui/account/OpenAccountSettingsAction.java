/*
 * Opens the account settings dialog for the repository's current person, centred on the active
 * frame.
 */
package com.branolio.ui.account;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Person;
import com.branolio.repository.Repository;

import javax.swing.JDialog;
import javax.swing.JFrame;

 public class OpenAccountSettingsAction extends BaseAction {

    public OpenAccountSettingsAction() {
        super(I18nSupport.getString("person.account.action.settings"));
        // Clears the small icon so the action shows text only.
        putValue("SmallIcon", null);
    }

    @Override
	public void perform() {
        JFrame parentFrame = WindowManager.getInstance().getActiveFrame();
        Person person = Repository.getInstance().getPerson();
        // The dialog is built modal, so setVisible below blocks until it closes.
        JDialog dialog = new AccountSettingsDialog(parentFrame, person);
        dialog.pack();
        dialog.setLocationRelativeTo(parentFrame);
        dialog.setVisible(true);
    }


}
