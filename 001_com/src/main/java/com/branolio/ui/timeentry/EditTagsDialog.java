/*
 * Edits tags across several time entries at once, using one tri-state check box per known tag. The
 * constructor sets each box from how many entries carry that tag. isInputValid and doInputAction
 * then rebuild every entry's tag list by the same rule: a selected box adds the tag, a mixed box
 * keeps the entry's current choice, and an unselected box drops it. Only entries whose tag set
 * actually changes are stamped and persisted.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.I18nSupport;
import com.branolio.data.Tags;
import com.branolio.data.TimeEntry;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.TagsDialog;
import com.jidesoft.swing.TristateCheckBox;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Dialog for editing multiple tags on multiple time entries.
 */
public class EditTagsDialog extends TagsDialog {
	private List<TimeEntry> entries;
	private DAOAccess daoAccess;

	public EditTagsDialog(Frame parent, List<String> tags,
			List<TimeEntry> entries, DAOAccess daoAccess) {
		super(parent, tags);
		this.daoAccess = daoAccess;
		this.entries = entries;

		// Initialize box states
		for (String tag : tags) {
			// Check that they are all selected, none is selected,
			// or there is a mix
			int selectedCount = 0;
			for (TimeEntry entry : entries) {
				if (entry.getTags().contains(tag)) {
					selectedCount++;
				}
			}

			TristateCheckBox box = tagBoxes.get(tag);
			// With three entries and a tag on two of them, selectedCount is 2 and the box becomes
			// mixed; an empty entry list makes every box selected, since 0 equals the size.
			if (selectedCount == entries.size()) {
				// Selected
				box.setState(TristateCheckBox.STATE_SELECTED);
			} else if (selectedCount == 0) {
				// Unselected
				box.setState(TristateCheckBox.STATE_UNSELECTED);
			} else {
				// Mixed
				box.setState(TristateCheckBox.STATE_MIXED);
			}
		}

		okButton.setText(I18nSupport.getString("common.action.done"));
	}

	@Override
	protected boolean isInputValid() {
		for (TimeEntry entry : entries) {
			Tags tags = entry.getTags();
			List<String> tagsList = new ArrayList<String>();
			for (String tag : tagBoxes.keySet()) {
				TristateCheckBox box = tagBoxes.get(tag);
				if (box.getState() == TristateCheckBox.STATE_SELECTED) {
					tagsList.add(tag);
				} else if (box.getState() == TristateCheckBox.STATE_MIXED) {
					// Don't change the selected state
					if (tags.contains(tag)) {
						tagsList.add(tag);
					}
				}
			}
			// The joined tag text must fit in 255 characters; at 300 the message reports the 255
			// limit and 45 extra, and the first failing entry stops validation.
			int length = Tags.valueOf(tagsList).toString().length();
			if (length > 255) {
				JOptionPane.showMessageDialog(this, I18nSupport
						.getStringWithFormat("common.message.characterslimitexceeded",
								new Object[] { I18nSupport.getString("tags"),
										Integer.valueOf(255),
										Integer.valueOf(length - 255) }),
						getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	@Override
	protected void doInputAction() {
		for (TimeEntry entry : entries) {
			Tags tags = entry.getTags();
			List<String> tagsList = new ArrayList<String>();
			for (String tag : tagBoxes.keySet()) {
				TristateCheckBox box = tagBoxes.get(tag);
				if (box.getState() == TristateCheckBox.STATE_SELECTED) {
					tagsList.add(tag);
				} else if (box.getState() == TristateCheckBox.STATE_MIXED) {
					// Don't change the selected state
					if (tags.contains(tag)) {
						tagsList.add(tag);
					}
				}
			}
			// Sorted before building the new Tags, so written tags come out in natural string
			// order.
			Collections.sort(tagsList);
			Tags newTags = Tags.valueOf(tagsList);
			// Entries whose rebuilt tags are equal keep their updated date and are not written
			// back.
			if (!newTags.equals(tags)) {
				entry.setTags(newTags);
				entry.setUpdated(new Date());
				daoAccess.getTimeEntryDAO().persist(entry);
			}
		}
	}
}
