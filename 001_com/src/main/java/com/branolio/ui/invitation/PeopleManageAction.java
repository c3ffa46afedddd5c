package com.branolio.ui.invitation;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**	The actions that opens the people management dialog.
 */
public class PeopleManageAction extends BaseAction
{

    /**	Creates the people management action.
     */
    public PeopleManageAction()
    {
        super( I18nSupport.getString( "people.action.manage" ) );

        // A null SMALL_ICON means the action shows text only.
        putValue( Action.SMALL_ICON, null );
    }

    /**	Displays the people management dialog.
     */
    public void perform()
    {
        JFrame frame = WindowManager.getInstance().getActiveFrame();

        // The dialog is modal, so perform blocks at setVisible until the user closes it.
        JDialog dlg = new PeopleManageDialog( frame );
        dlg.pack();
        dlg.setLocationRelativeTo( frame );
        dlg.setVisible( true );
    }

}
