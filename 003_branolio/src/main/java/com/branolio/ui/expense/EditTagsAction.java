/*
 * Opens the tag editor for the expenses passed as the action's first argument, which may be one
 * Expense or a List of them. The dialog receives every tag the expense DAO returns, the chosen
 * expenses and the DAO access, and is centred on the current frame.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Expense;
import com.branolio.repository.Repository;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class EditTagsAction extends BaseAction {
	
	public EditTagsAction() {
		super(I18nSupport.getString("tags.action.edit"));
		putValue(SMALL_ICON, null);
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		List<Expense> expenses = new ArrayList<Expense>();
		// With no arguments nothing opens; a first argument of any other type leaves the list
		// empty but still opens the dialog.
		if (arguments != null && arguments.length > 0) {
			// The first argument is either a single expense or a list of expenses
			if (arguments[0] instanceof Expense) {
				expenses.add((Expense) arguments[0]);
			} else if (arguments[0] instanceof List) {
				// A passed list goes to the dialog as it is, not copied.
				expenses = (List<Expense>) arguments[0];
			}
			arguments = null;
			
			JFrame parent = WindowManager.getInstance().getCurrentFrame();
			EditTagsDialog dialog = new EditTagsDialog(parent,
					Repository.getInstance().getDAOAccess().getExpenseDAO().getTags(),
					expenses,
					Repository.getInstance().getDAOAccess());
			dialog.pack();
			dialog.setLocationRelativeTo(parent);
			dialog.setVisible(true);
		}
	}
}
