package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.data.Expense;
import com.branolio.data.Tags;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.TagsDialog;
import com.jidesoft.swing.TristateCheckBox;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class ExpenseTagsDialog extends TagsDialog {

	private List<Expense> expenses;
	private DAOAccess daoAccess;


	public ExpenseTagsDialog(Frame owner, List<String> tags, List<Expense> expenses, DAOAccess daoAccess) {
		super(owner, tags);

		this.daoAccess = daoAccess;
		this.expenses = expenses;

		// set the initial state of each check box

		for (String tag : tags) {
			// For example, with three expenses, a tag on all three gives selected, on none unselected,
			// and on one or two mixed. An empty expense list gives selected for every tag.
			int count = 0;
			for (Expense expense : expenses) {
				if (expense.getTags().contains(tag)) count++;
			}

			TristateCheckBox tcb = tagBoxes.get(tag);
			if (count == expenses.size()) {
				tcb.setState(TristateCheckBox.STATE_SELECTED);
			}
			else if (count == 0) {
				tcb.setState(TristateCheckBox.STATE_UNSELECTED);
			}
			else {
				tcb.setState(TristateCheckBox.STATE_MIXED);
			}
		}

		okButton.setText(I18nSupport.getString("common.action.done"));
	}


	@Override
	protected boolean isInputValid() {
		/*
		 for each expense, collect the tags that should now be assigned and
		 make sure their string value doesn't exceed the maximum length
		 */
		for (Expense expense : expenses) {
			Tags etags = expense.getTags();

			List<String> assignedTags = new ArrayList<String>();
			// Checked adds the tag to every expense and unchecked removes it. Mixed keeps it only
			// on expenses that already had it, so the result differs per expense.
			for (String tag : tagBoxes.keySet()) {
				TristateCheckBox tcb = tagBoxes.get(tag);
				if (tcb.getState() == TristateCheckBox.STATE_SELECTED) {
					assignedTags.add(tag);
				}
				else if (tcb.getState() == TristateCheckBox.STATE_MIXED && etags.contains(tag)) {
					assignedTags.add(tag);
				}
			}

			// The limit applies to the text form of each expense's resulting tags. For example,
			// 270 characters is reported as 15 over the 255 limit. Validation stops at the first
			// expense that is too long.
			int length = Tags.valueOf(assignedTags).toString().length();
			if (length > 255) {
				JOptionPane.showMessageDialog(this, I18nSupport.getStringWithFormat("common.message.characterslimitexceeded",
						new Object[] { I18nSupport.getString("tags"), Integer.valueOf(255), Integer.valueOf(length - 255) }),
						getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}


	@Override
	protected void doInputAction() {
		for (Expense expense : expenses) {
			Tags etags = expense.getTags();

			List<String> assignedTags = new ArrayList<String>();  // the list of tags that should be assigned to the expense
			for (String tag : tagBoxes.keySet()) {
				TristateCheckBox tcb = tagBoxes.get(tag);
				if (tcb.getState() == TristateCheckBox.STATE_SELECTED) {
					assignedTags.add(tag);
				}
				else if (tcb.getState() == TristateCheckBox.STATE_MIXED && etags.contains(tag)) {
					assignedTags.add(tag);
				}
			}

			Collections.sort(assignedTags);
			Tags updatedTags = Tags.valueOf(assignedTags);
			// Only expenses whose tags actually change get a new timestamp and are persisted.
			if (!updatedTags.equals(etags)) {
				expense.setTags(updatedTags);
				expense.setUpdated(new Date());
				daoAccess.getExpenseDAO().persist(expense);
			}
		}
	}

}
