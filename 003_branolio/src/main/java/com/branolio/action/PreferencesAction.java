/*
 * Opens the preferences dialog, with a label and mnemonic that depend on the operating system.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.settings.PreferencesDialog;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.commons.lang.SystemUtils;

public class PreferencesAction extends BaseAction {

	/*------------------------------------------------------------------------------
	 *  C O N S T R U C T O R
	 *----------------------------------------------------------------------------*/
	public PreferencesAction() {
		super(I18nSupport.getString("preferences_windows"));
		
		putValue(Action.MNEMONIC_KEY,new Integer('O'));
		
		// On macOS and Linux the default label and mnemonic O set above are replaced by the plain
		// preferences label with mnemonic P.
		if (SystemUtils.IS_OS_MAC_OSX||SystemUtils.IS_OS_LINUX) {
			putValue(Action.NAME, I18nSupport.getString("preferences"));
			putValue(Action.MNEMONIC_KEY,new Integer('P'));
		} 
	}
	
	/*------------------------------------------------------------------------------
	 *  P U B L I C
	 *----------------------------------------------------------------------------*/
	@Override
	public void perform() {
		JFrame parent=WindowManager.getInstance().getCurrentFrame();
		// A hidden current frame is not used as owner; with a null parent the dialog has no owner
		// frame and setLocationRelativeTo centers it on the screen.
		if(!parent.isVisible())parent=null;
		JDialog dialog=new PreferencesDialog(parent);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
}
