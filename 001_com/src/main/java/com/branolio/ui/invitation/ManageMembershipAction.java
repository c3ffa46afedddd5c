/*
 * Menu action that opens MembershipDialog over the active frame, unless exactly one person is
 * active, in which case it only shows a warning. With zero, two or more active people, the dialog
 * is packed, centred on the frame and shown.
 */
package com.branolio.ui.invitation;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.repository.Repository;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ManageMembershipAction extends BaseAction {

	public ManageMembershipAction() {
		super(I18nSupport.getString("project.membership.action.manage"));
		// The icon is cleared, so the action shows as text only.
		putValue(SMALL_ICON, null);
	}

	@Override
	public void perform() {
		JFrame frame = WindowManager.getInstance().getActiveFrame();

		if (Repository.getInstance().getData().getPeopleActive().size() == 1) {
			JOptionPane.showMessageDialog(frame, I18nSupport.getString("project.membership.action.manage.oneuserwarning"), I18nSupport.getString("project.membership.action.manage"), JOptionPane.WARNING_MESSAGE);
		} else {
			JDialog dialog = new MembershipDialog(frame);
			dialog.pack();
			dialog.setLocationRelativeTo(frame);
			dialog.setVisible(true);
		}
	}

}
