/*
 * Opens the dialog for creating an expense, preset with a project and optionally an expense to
 * start from. The project comes from the dashboard of the secondary window, unless the action's
 * arguments supply one; an Expense argument prefills the dialog.
 */
package com.branolio.ui.expense;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Expense;
import com.branolio.data.Project;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;
import com.branolio.ui.ViewType;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class NewExpenseAction extends BaseAction {
	
	public NewExpenseAction() {
		super(I18nSupport.getString("expense.action.new"));
		putValue("LargeIcon", IconCache.getInstance().loadIcon(ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/expense-new-32.png")));
		// The mnemonic is E; the accelerator is E with the platform's menu shortcut modifier, such
		// as Ctrl on Windows or Command on macOS.
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_E));
		putValue(ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}

	@Override
	public void perform() {
		Expense expense = null;
		Project project = null;
		// The project comes from the report view only when the secondary frame is current and
		// shows the dashboard. Otherwise it stays null unless an argument supplies one.
		MainWindow window = (MainWindow) WindowManager.getInstance().getFrame(ToolbarActions.secondary);
		if (WindowManager.getInstance().getCurrentKey().equals(ToolbarActions.secondary)
				&& window.getCurrentSection().equals(ViewType.DASHBOARD_TYPE)) {
			project = window.getCurrentView().getProject();
		}
		// Arguments passed by the caller take precedence over the current view
		for (int i = 0; arguments != null && i < arguments.length; i++) {
			// When several arguments share a type, the last one wins; arguments of other types are
			// ignored.
			Object object = arguments[i];
			if (object instanceof Expense) {
				expense = (Expense) object;
			} else if (object instanceof Project) {
				project = (Project) object;
			}
		}
		// Cleared so a later run without arguments does not reuse this project or expense.
		arguments = null;
		JFrame parent = WindowManager.getInstance().getCurrentFrame();
		// Parented to whichever frame is current, which may differ from the secondary window the
		// project came from.
		NewExpenseDialog dialog = new NewExpenseDialog(parent, project, expense);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
}
