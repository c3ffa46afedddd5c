/*
 * Opens the business edit dialog for the business record held by the Repository singleton, centred
 * on the current frame. Unlike the record actions beside it, it reads no arguments.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.repository.Repository;
import com.branolio.ui.business.BusinessEditDialog;

import javax.swing.Action;
import javax.swing.JFrame;

public class EditBusinessAction extends BaseAction
{
    public EditBusinessAction()
    {
        super(I18nSupport.getString("business.action.edit"));
        putValue(Action.SMALL_ICON, null);
        // Alt+B mnemonic; the small icon was set to null just above, so no icon is shown from this
        // action.
        putValue(Action.MNEMONIC_KEY, new Integer('B'));
    }

    @Override
    public void perform()
    {
        final WindowManager manager = WindowManager.getInstance();
        final JFrame parent = manager.getCurrentFrame();
        final Business business = Repository.getInstance().getData();

        final BusinessEditDialog editor = new BusinessEditDialog(parent, business);
        editor.pack();
        editor.setLocationRelativeTo(parent);
        editor.setVisible(true);
    }
}
