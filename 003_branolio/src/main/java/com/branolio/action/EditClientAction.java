/*
 * Opens the client editing dialog for the client passed as the first inherited argument, centered
 * on the current frame.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Client;
import com.branolio.ui.client.EditClientDialog;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class EditClientAction  extends BaseAction 
{

	/*------------------------------------------------------------------------------
	 *  C O N S T R U C T O R
	 *----------------------------------------------------------------------------*/
	public EditClientAction()
	{
		super(I18nSupport.getString("client.action.edit"));
		putValue(SMALL_ICON, null);
	}
	
	/*------------------------------------------------------------------------------
	 *  P U B L I C 
	 *----------------------------------------------------------------------------*/
	@Override
	public void perform()
	{
		Client client=null;
		// The client is taken from arguments[0] and the array is then cleared, so each trigger
		// needs fresh arguments; with none the action returns without opening anything.
		if (arguments!=null&&arguments.length>0)
		{
			client=(Client)arguments[0];
		}
		else return;
		arguments=null;

		JFrame parent = WindowManager.getInstance().getCurrentFrame();
		JDialog dialog = new EditClientDialog(parent, client);
		// Packing before positioning lets setLocationRelativeTo center the dialog by its final
		// size.
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
}
