/*
 * Shows one tristate checkbox per known tag for a set of expenses, lets the user add tags through
 * a link, and writes changed tag sets back through the expense DAO. The constructor builds the
 * boxes through rebuildTags and then sets each box's starting state by counting how many of the
 * expenses carry that tag. doInputAction later reads those states back for each expense. The
 * checkBoxes map is shared by all three steps and holds one box per distinct tag name.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.data.Expense;
import com.branolio.data.Tags;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.BaseDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.TristateCheckBox;

import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class EditTagsDialog extends BaseDialog {

	/**
	 * A dialog for selecting the tags to associate with a set of expenses. It
	 * allows the selection of tags already in the system and provides a mechanism
	 * for creating new ones.
	 */

	private JXLinkLabel newTagLink;
	private JPanel tagPanel;

	// One checkbox per tag; states: 0 = not selected, 1 = selected, 2 = mixed
	private Map<String, TristateCheckBox> checkBoxes;
	private List<Expense> expenses;

	private DAOAccess daoAccess;

	static {
		// Installs the JIDE extension into a separate UIDefaults for the current look and feel,
		// then copies only the tristate icon and its mixed-state client property keys into the
		// global defaults. This lets TristateCheckBox paint and switch states once the class is
		// loaded, before any dialog is built.
		UIDefaults defaults = new UIDefaults();
		LookAndFeelFactory.installJideExtension(defaults, UIManager.getLookAndFeel(), 0);
		Icon tristateCheckboxIcon = defaults.getIcon("TristateCheckBox.icon");
		UIManager.getDefaults().put("TristateCheckBox.icon", tristateCheckboxIcon);
		UIManager.getDefaults().put("TristateCheckBox.setMixed.clientProperty", defaults.get("TristateCheckBox.setMixed.clientProperty"));
		UIManager.getDefaults().put("TristateCheckBox.clearMixed.clientProperty", defaults.get("TristateCheckBox.clearMixed.clientProperty"));
	}

	public EditTagsDialog(Frame parent, List<String> tags, List<Expense> expenses, DAOAccess daoAccess) {
		super(parent, I18nSupport.getString("tags.action.edit"), true);
		this.daoAccess = daoAccess;
		this.expenses = expenses;
		this.checkBoxes = new HashMap<String, TristateCheckBox>();
		// rebuildTags uses tagPanel and newTagLink, so createContentPanel must already have built
		// them before this constructor body runs.
		rebuildTags(tags);

		// Set the appropriate selection for the checkboxes
		for (String tag : tags) {
			// Example with three expenses: a tag found on all three starts selected, one on two
			// starts mixed, and one on none starts unselected. With an empty expense list the
			// count 0 equals the size 0, so the first branch wins and every box starts selected.
			int numWithTag = 0;
			for (Expense expense : expenses) {
				if (expense.getTags().contains(tag)) {
					numWithTag += 1;
				}
			}

			TristateCheckBox checkbox = checkBoxes.get(tag);
			if (numWithTag == expenses.size()) {
				checkbox.setState(TristateCheckBox.STATE_SELECTED);
			} else if (numWithTag == 0) {
				checkbox.setState(TristateCheckBox.STATE_UNSELECTED);
			} else {
				checkbox.setState(TristateCheckBox.STATE_MIXED);
			}
		}

		okButton.setText(I18nSupport.getString("common.action.done"));

	}

	public void rebuildTags(List<String> tags) {
		// Clears the map together with the panel so no box stays registered for a tag that is no
		// longer shown; boxes come back in sorted order, and duplicate names collapse into one box
		// through addTagBox.
		checkBoxes.clear();
		// Rebuild the tags area
		tagPanel.removeAll();
		List<String> sortedTags = new ArrayList<String>(tags);
		Collections.sort(sortedTags);
		for (String tag : sortedTags) {
			addTagBox(tag);
		}

		// New tag link
		tagPanel.remove(newTagLink);
		tagPanel.add(newTagLink);
	}

	private TristateCheckBox addTagBox(String tag) {
		// Returning the existing box makes a repeated name, whether from the list or typed into
		// the new-tag prompt, reuse one checkbox instead of registering a second.
		if (checkBoxes.containsKey(tag)) {
			return checkBoxes.get(tag);
		}
		TristateCheckBox checkbox = new TristateCheckBox(tag);
		checkBoxes.put(tag, checkbox);
		tagPanel.add(checkbox);
		// Moving the link to the end keeps it below the newest box.
		tagPanel.remove(newTagLink);
		tagPanel.add(newTagLink);
		return checkbox;
	}

	@Override
	protected JComponent createContentPanel() {
		newTagLink = new JXLinkLabel(I18nSupport.getString("common.action.new"));
		newTagLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				String newTag = JOptionPane.showInputDialog(EditTagsDialog.this, null,
						I18nSupport.getString("tags.action.new"), JOptionPane.PLAIN_MESSAGE);
				// A cancelled prompt returns null and adds nothing. Otherwise the new or already
				// existing box is selected, so on confirm the tag goes onto every expense, and
				// pack resizes the dialog for the extra row.
				if (newTag != null) {
					TristateCheckBox checkbox = addTagBox(newTag);
					checkbox.setSelected(true);
					EditTagsDialog.this.pack();
				}
			}
		});

		tagPanel = new JPanel();
		tagPanel.setLayout(new BoxLayout(tagPanel, BoxLayout.Y_AXIS));
		tagPanel.add(newTagLink);

		JPanel container = new JPanel();
		container.setLayout(new FormLayout("right:pref, 4dlu, fill:pref", "top:pref"));

		CellConstraints cc = new CellConstraints();
		container.add(new JLabel(I18nSupport.getStringWithColon("tags")), cc.xy(1, 1));
		container.add(tagPanel, cc.xy(3, 1));
		return container;
	}

	@Override
	protected void doInputAction() {
		// Only tags that have a checkbox are considered, so a tag present on an expense but absent
		// from the constructor's list, and never added here, is not carried into the new set.
		for (Expense expense : expenses) {
			Tags oldTags = expense.getTags();
			List<String> newTags = new ArrayList<String>();
			// For each expense, a selected box adds the tag, a mixed one keeps the expense's current
			// assignment, and an unselected one drops it.
			for (String tag : checkBoxes.keySet()) {
				TristateCheckBox checkbox = checkBoxes.get(tag);
				if (checkbox.getState() == TristateCheckBox.STATE_SELECTED) {
					newTags.add(tag);
				} else if (checkbox.getState() == TristateCheckBox.STATE_MIXED) {
					// Mixed state keeps the expense's current assignment
					if (oldTags.contains(tag)) {
						newTags.add(tag);
					}
				}
			}
			// Sorting builds the new Tags value in a consistent order before it is compared with
			// the old one; only expenses whose tags differ get a new update time and are
			// persisted.
			Collections.sort(newTags);
			Tags newTagsObj = Tags.valueOf(newTags);
			if (!newTagsObj.equals(oldTags)) {
				expense.setTags(newTagsObj);
				expense.setUpdated(new Date());
				daoAccess.getExpenseDAO().persist(expense);
			}
		}
	}
}
